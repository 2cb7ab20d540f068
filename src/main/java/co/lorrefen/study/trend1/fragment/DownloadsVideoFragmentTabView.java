/*
 * Lists the downloaded videos stored in the local database, and starts a new download when the
 * arguments carry a stream URL with download type "VIDEO". onViewCreated binds the views,
 * registers a DownloadFinishedReceiver for DownloadManager completion broadcasts, may enqueue the
 * download, and then calls loadList. onDestroyView unregisters the receiver. Files go into
 * ".MediaCache16" under the app's external Downloads directory and are named by video id plus
 * ".doc"; downloadFromUrl, isVideoAlreadyDownloaded and cancelDownloading each rebuild that same
 * path. The adapter is given a reference to this fragment, and onTextChanged passes search text to
 * the adapter's filter.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.application.DownloadsVideoAdapter;
import co.lorrefen.study.trend1.encypt.DbManager;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.DownloadFinishedReceiver;

import java.io.File;
import java.util.List;

public class DownloadsVideoFragmentTabView extends BaseFragment {
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    RecyclerView downloadsRecyclerView;
    DownloadsVideoAdapter adapter;

    /**
     * Packs the five values into the arguments Bundle under the keys that onViewCreated and
     * downloadFromUrl read back. Any value may be null. A download starts only when videoStreamURL
     * and downloadType are both non-null and downloadType equals "VIDEO".
     */
    public static DownloadsVideoFragmentTabView newInstance(String videoTitle, String videoId, String videoImg, String videoStreamURL, String downloadType){
        DownloadsVideoFragmentTabView downloadsVideoFragment = new DownloadsVideoFragmentTabView();
        Bundle args = new Bundle();
        args.putString("videoTitle", videoTitle);
        args.putString("videoId", videoId);
        args.putString("videoImg", videoImg);
        args.putString("videoStreamURL", videoStreamURL);
        args.putString("downloadType", downloadType);
        downloadsVideoFragment.setArguments(args);
        return downloadsVideoFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_downloads, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);

        // The receiver gets the "VIDEO" type and a callback to loadList, so a completion broadcast
        // refreshes the list from the database.
        downloadFinishedReceiver = new DownloadFinishedReceiver("VIDEO", new Runnable() {
            @Override
            public void run() {
                loadList();
            }
        });
        // Registering on the activity requires getActivity() to be non-null here, and each
        // registration is matched by the unregister in onDestroyView.
        getActivity().registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        if(getArguments() != null && ObjectUtil.notNull(getArguments().getString("videoStreamURL")) && ObjectUtil.notNull(getArguments().getString("downloadType")) && "VIDEO".equals(getArguments().getString("downloadType"))){
            // The file name is videoId plus ".doc". It must match the path checked in
            // isVideoAlreadyDownloaded and deleted in cancelDownloading, or those methods will
            // miss the file.
            downloadFromUrl(getArguments().getString("videoStreamURL"), "Example Classes", getArguments().getString("videoId") + ".doc");
            // Started once: a view made again (rotation, back stack) only lists it.
            getArguments().remove("videoStreamURL");
        }
        // This runs after downloadFromUrl has called addVideo, so a newly requested entry can
        // appear in the first listing.
        loadList();
    }

    DownloadFinishedReceiver downloadFinishedReceiver;

    @Override
    public void onDestroyView() {
        // The receiver lives as long as the view it reloads.
        getActivity().unregisterReceiver(downloadFinishedReceiver);
        super.onDestroyView();
    }

    /**
     * The empty message starts hidden, and only loadList shows it when no rows come back.
     */
    private void init(View view){
        downloadsRecyclerView = view.findViewById(R.id.downloadsRecyclerView);
        downloadsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);

        resultNotFoundLinearLayout.setVisibility(View.GONE);
    }

    /**
     * A fresh adapter replaces the old one on each call, so the adapter field always points to the
     * list that onTextChanged filters. A null list and an empty list both lead to showEmpty.
     */
    private void loadList(){
        List<VideoModel> videoList = DbManager.getInstance(context).getAllVideos();
        if(videoList != null && videoList.size() > 0){
            resultNotFoundLinearLayout.setVisibility(View.GONE);
            adapter = new DownloadsVideoAdapter(context, this, videoList);
            downloadsRecyclerView.setAdapter(adapter);
            AnimationUtil.animate(context, downloadsRecyclerView);
        }else{
            showEmpty();
        }
    }

    public void showEmpty() {
        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
        resultNotFoundTextView.setText("No download content found!");
    }

    public void cancelDownloading(VideoModel video){
        // Only a download still in state "0" with a stored id is removed from DownloadManager. The
        // id must be numeric text, as String.valueOf writes it in downloadFromUrl, or parseLong
        // throws.
        if(video.getDownloadingState().equals("0") && ObjectUtil.notNull(video.getDownloadId())){
            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(Long.parseLong(video.getDownloadId()));
        }
        // The database row and the file are removed in every case, even when no DownloadManager
        // entry was cancelled.
        DbManager.getInstance(context).removeVideo(video.getVideoId());
        File file = new File (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.MediaCache16/" + video.getVideoId() + ".doc");

        if(file.exists()){
            file.delete();
        }
    }

    /**
     * If the target file already exists, nothing is enqueued, so downloadId stays 0. Either way a
     * VideoModel with state "0" is saved.
     */
    private void downloadFromUrl(String downloadUrl, String downloadTitle, String fileName) {
        Log.e("ExoPlayer", "Start download process...");
        long downloadId = 0;
        boolean isVideoDownloaded = isVideoAlreadyDownloaded();

        if(!isVideoDownloaded) {
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(downloadTitle);
            // The request is hidden from the system Downloads app, and the file is written into
            // the app's own external directory.
            request.setVisibleInDownloadsUi(false);
            request.setDestinationUri(Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.MediaCache16/", fileName)));
            downloadId = ((DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }

        VideoModel videoModel = new VideoModel();
        videoModel.setVideoTitle(getArguments().getString("videoTitle"));
        videoModel.setVideoId(getArguments().getString("videoId"));
        videoModel.setImageURL(getArguments().getString("videoImg"));
        // When the enqueue was skipped, the stored id is "0".
        videoModel.setDownloadId(String.valueOf(downloadId));
        videoModel.setUserId(new AppManager(context).getUserId());
        videoModel.setDownloadingState("0");
        DbManager.getInstance(context).addVideo(videoModel);

        // This branch runs only when the file already existed. After 2000 ms it updates the state
        // for id "0" and reloads the list. The Handler is created here, so the delayed code runs
        // on this thread's looper.
        if(isVideoDownloaded){
            final long finalDownloadId = downloadId;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DbManager.getInstance(context).updateVideoDownloadingState(String.valueOf(finalDownloadId));
                    loadList();
                }
            }, 2000);
        }
    }

    private boolean isVideoAlreadyDownloaded(){
        // Builds the same path used for the download destination, from the "videoId" argument.
        File file = new File (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.MediaCache16/" + getArguments().getString("videoId") + ".doc");
        return file.exists();
    }

    /**
     * Text that arrives before loadList has attached an adapter is ignored.
     */
    public void onTextChanged(String text) {
        if(adapter!=null){
            adapter.getFilter().filter(text);
        }
    }

}
