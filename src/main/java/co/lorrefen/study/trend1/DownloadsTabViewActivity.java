package co.lorrefen.study.trend1;

public class DownloadsTabViewActivity extends MenuActivity {
}
