package co.lorrefen.study.trend1;

public class TestActivity extends MenuActivity {
}
