package co.lorrefen.study.trend1;

/**
 * The Exo player for Vimeo links (source type "100"); it plays, resumes and downloads as
 * ExoPlayerActivity does.
 */
public class ExoPlayerVimeoActivity extends ExoPlayerActivity {
}
