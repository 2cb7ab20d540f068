package co.lorrefen.study.trend1;

public class WebViewYtLivePlayerActivity extends BaseActivity {
}
