package co.lorrefen.study.trend1;

public class TestDetailListActivity extends BasePaymentActivity {
}
