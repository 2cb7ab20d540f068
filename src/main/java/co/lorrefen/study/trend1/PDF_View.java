package co.lorrefen.study.trend1;

public class PDF_View extends BaseActivity {
}
