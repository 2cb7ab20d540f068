package co.lorrefen.study.trend1;

public class LiveClassActivity extends BasePaymentActivity {
}
