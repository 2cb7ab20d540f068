package co.lorrefen.study.trend1;

public class PlayListActivity extends BasePaymentActivity {
}
