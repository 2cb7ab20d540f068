package co.lorrefen.study.trend1;

public class AllCoursesActivity extends BasePaymentActivity {
}
