/*
 * Single SQLite helper for downloads. The videos and pdfs tables share one schema, so one insert
 * routine and one reader serve both, with PDFModel reusing VideoModel's fields. Rows are added on
 * enqueue, then marked finished by DownloadManager id, then removed by videoId.
 */
package co.lorrefen.study.trend1.encypt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.lorrefen.study.trend1.players.exo.model.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The downloads database: one table of video downloads and one of PDF downloads, each row keyed
 * by videoId and keeping the user id it was added with.
 */
public class DbManager extends SQLiteOpenHelper {

    /**
     * These are the table names, used both to create the tables and to choose one in every query.
     */
    private static final String VIDEOS = "videos", PDFS = "pdfs";
    /**
     * This is the one shared helper, so all callers use the same database connection.
     */
    private static DbManager dbManager;

    private DbManager(Context context) {
        // The application context keeps the long-lived singleton from holding on to an activity.
        super(context.getApplicationContext(), "downloads.db", null, 1);
    }

    /**
     * synchronized makes sure two threads calling at once cannot build two helpers.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (dbManager == null) dbManager = new DbManager(context);
        return dbManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables get identical columns, which is what lets add and getAll work for either
        // one.
        for (String table : new String[]{VIDEOS, PDFS}) {
            db.execSQL("CREATE TABLE " + table + " (videoId TEXT PRIMARY KEY, videoTitle TEXT, imageURL TEXT, "
                    + "downloadId TEXT, userId TEXT, downloadingState TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addVideo(VideoModel videoModel) {
        add(VIDEOS, videoModel);
    }

    public void addPdf(PDFModel pdfModel) {
        add(PDFS, pdfModel);
    }

    public List<VideoModel> getAllVideos() {
        return getAll(VIDEOS, VideoModel::new);
    }

    public List<PDFModel> getAllPdfs() {
        return getAll(PDFS, PDFModel::new);
    }

    public void removeVideo(String videoId) {
        // Removing a videoId that is not present deletes nothing and does not fail.
        getWritableDatabase().delete(VIDEOS, "videoId = ?", new String[]{videoId});
    }

    public void removePdf(String videoId) {
        // PDF rows are also keyed by the videoId column.
        getWritableDatabase().delete(PDFS, "videoId = ?", new String[]{videoId});
    }

    /**
     * Marks the download with this DownloadManager id as finished.
     */
    public void updateVideoDownloadingState(String downloadId) {
        markFinished(VIDEOS, downloadId);
    }

    public void updatePdfDownloadingState(String downloadId) {
        markFinished(PDFS, downloadId);
    }

    /**
     * PDFModel extends VideoModel, so this one method covers both tables.
     */
    private void add(String table, VideoModel model) {
        ContentValues values = new ContentValues();
        values.put("videoId", model.getVideoId());
        values.put("videoTitle", model.getVideoTitle());
        values.put("imageURL", model.getImageURL());
        values.put("downloadId", model.getDownloadId());
        values.put("userId", model.getUserId());
        values.put("downloadingState", model.getDownloadingState());
        // With CONFLICT_REPLACE, adding a videoId that is already stored overwrites the whole row
        // rather than failing.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The Supplier creates the right subclass, so a single loop returns either VideoModel or
     * PDFModel. Rows come back ordered by rowid.
     */
    private <T extends VideoModel> List<T> getAll(String table, Supplier<T> newModel) {
        List<T> list = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading a column throws.
        try (Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                T model = newModel.get();
                // getColumnIndexOrThrow fails loudly if a column is missing, rather than returning
                // -1.
                model.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
                model.setVideoTitle(cursor.getString(cursor.getColumnIndexOrThrow("videoTitle")));
                model.setImageURL(cursor.getString(cursor.getColumnIndexOrThrow("imageURL")));
                model.setDownloadId(cursor.getString(cursor.getColumnIndexOrThrow("downloadId")));
                model.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
                model.setDownloadingState(cursor.getString(cursor.getColumnIndexOrThrow("downloadingState")));
                list.add(model);
            }
        }
        return list;
    }

    /**
     * This matches on downloadId, not videoId. If no row matches, nothing changes; if several rows
     * share the id, all of them are marked.
     */
    private void markFinished(String table, String downloadId) {
        ContentValues values = new ContentValues();
        // "1" is the finished state described on VideoModel.
        values.put("downloadingState", "1");
        getWritableDatabase().update(table, values, "downloadId = ?", new String[]{downloadId});
    }
}
