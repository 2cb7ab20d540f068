package co.lorrefen.study.trend1;

public class ExoPlayerActivity extends BaseActivity {
}
