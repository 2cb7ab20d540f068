/*
 * Listens for download-complete broadcasts, marks the matching row in the videos or pdfs table,
 * and then calls back so the screen can reload.
 */
package co.lorrefen.study.trend1.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorrefen.study.trend1.encypt.DbManager;

/**
 * Marks a finished DownloadManager download as done in DbManager for its type ("VIDEO" or "PDF"),
 * then runs onFinished, so the open list can reload.
 */
public class DownloadFinishedReceiver extends BroadcastReceiver {

    /**
     * Only "VIDEO" selects the videos table; any other value, including null, updates pdfs.
     */
    private final String type;
    /**
     * This runs on the thread that delivers the broadcast.
     */
    private final Runnable onFinished;

    public DownloadFinishedReceiver(String type, Runnable onFinished) {
        this.type = type;
        this.onFinished = onFinished;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // The id is turned into text to match the downloadId column. A missing extra gives "-1",
        // which updates only rows with that downloadId.
        String downloadId = String.valueOf(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        if ("VIDEO".equals(type)) {
            DbManager.getInstance(context).updateVideoDownloadingState(downloadId);
        } else {
            DbManager.getInstance(context).updatePdfDownloadingState(downloadId);
        }
        // This runs after every completed download, including ones that matched no row.
        onFinished.run();
    }
}
