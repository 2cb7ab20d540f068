package co.lorrefen.study.trend1;

public class DashboardActivity extends BasePaymentActivity {
}
