package co.lorrefen.study.trend1;

public class ExoPlayerVimeoActivity extends BaseActivity {
}
