package co.lorrefen.study.trend1;

public class PlayEventVideoActivity extends BaseActivity {
}
