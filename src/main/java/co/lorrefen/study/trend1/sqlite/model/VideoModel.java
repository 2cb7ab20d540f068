/*
 * Plain row object that DbManager writes and reads field by field for both downloads tables.
 */
package co.lorrefen.study.trend1.sqlite.model;

/**
 * One downloaded or downloading item as DbManager stores it. downloadingState is "0" while
 * DownloadManager is still fetching it and "1" once it has finished.
 */
public class VideoModel {

    /**
     * downloadId is DownloadManager's numeric id stored as text; DbManager matches on it to mark a
     * row finished, while videoId is the table key.
     */
    private String videoTitle, videoId, imageURL, downloadId, userId, downloadingState;

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDownloadingState() {
        return downloadingState;
    }

    public void setDownloadingState(String downloadingState) {
        this.downloadingState = downloadingState;
    }
}
