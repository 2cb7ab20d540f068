package co.lorrefen.study.trend1;

public class WebViewYtPlayerActivity extends BaseActivity {
}
