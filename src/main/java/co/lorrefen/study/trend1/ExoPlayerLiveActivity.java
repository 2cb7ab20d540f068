package co.lorrefen.study.trend1;

public class ExoPlayerLiveActivity extends BaseActivity {
}
