/*
 * Lists downloaded PDFs stored by DbManager in a RecyclerView, shows a not-found message when
 * there are none, and can start a download passed in through its arguments. onViewCreated starts
 * that download when the type is "PDF" and a URL is present. It also registers a receiver for
 * DownloadManager completions that reloads the list, then loads the list. downloadFromUrl saves
 * the file under the app's external Downloads folder in .CourseFilesV16, named after the video id,
 * and stores a PDFModel with state "0". cancelDownloading removes the queued download, the
 * database row and the file. onTextChanged passes search text to the adapter's filter.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.application.DownloadsPdfAdapter;
import co.lorrefen.study.trend1.encypt.DbManager;
import co.lorrefen.study.trend1.players.exo.model.PDFModel;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.DownloadFinishedReceiver;

import java.io.File;
import java.util.List;

public class DownloadsPdfFragmentTabView extends BaseFragment {
    /**
     * Arguments are the only route for a download request. videoId both names the saved file and
     * keys the database row.
     */
    public static DownloadsPdfFragmentTabView newInstance(String videoTitle, String videoId, String videoImg, String videoStreamURL, String downloadType) {
        DownloadsPdfFragmentTabView downloadsFragment = new DownloadsPdfFragmentTabView();
        Bundle bundle = new Bundle();
        bundle.putString("videoTitle", videoTitle);
        bundle.putString("videoId", videoId);
        bundle.putString("videoImg", videoImg);
        bundle.putString("videoStreamURL", videoStreamURL);
        bundle.putString("downloadType", downloadType);
        downloadsFragment.setArguments(bundle);
        return downloadsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    RecyclerView downloadsRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_downloads, container, false);
    }

    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // The receiver is built with the type "PDF" and a runnable that rebuilds the list.
        downloadFinishedReceiver = new DownloadFinishedReceiver("PDF", new Runnable() {
            @Override
            public void run() {
                loadList();
            }
        });
        getActivity().registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // All of these conditions must hold. With no arguments or any other downloadType, the
        // fragment only lists existing downloads.
        if (getArguments() != null && ObjectUtil.notNull(getArguments().getString("videoStreamURL")) &&
                ObjectUtil.notNull(getArguments().getString("downloadType")) && "PDF".equals(getArguments().getString("downloadType"))) {
            // For example, a videoId of "42" gives the file name "42.mp3" under .CourseFilesV16.
            downloadFromUrl(getArguments().getString("videoStreamURL"), "Course Notes", getArguments().getString("videoId") + ".mp3");
            // Started once: a view made again (rotation, back stack) only lists it.
            getArguments().remove("videoStreamURL");
        }

        loadList();
    }

    DownloadFinishedReceiver downloadFinishedReceiver;

    @Override
    public void onDestroyView() {
        // The receiver lives as long as the view it reloads.
        getActivity().unregisterReceiver(downloadFinishedReceiver);
        super.onDestroyView();
    }

    private void init(View view) {
        downloadsRecyclerView = view.findViewById(R.id.downloadsRecyclerView);
        downloadsRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);
        // Stays hidden until loadList finds no rows.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
    }

    DownloadsPdfAdapter adapter;

    private void loadList() {
        List<PDFModel> pdfModels = DbManager.getInstance(context).getAllPdfs();
        if (pdfModels != null && pdfModels.size() > 0) {
            resultNotFoundLinearLayout.setVisibility(View.GONE);
            // A fresh adapter is built on each reload, so any filter starts again from the full
            // list. The adapter receives this fragment as well as the models.
            adapter = new DownloadsPdfAdapter(context, this, pdfModels);
            downloadsRecyclerView.setAdapter(adapter);
            AnimationUtil.animate(context, downloadsRecyclerView);
        } else {
            showEmpty();
        }
    }

    /**
     * Public so code holding this fragment can switch to the not-found message.
     */
    public void showEmpty() {
        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
        resultNotFoundTextView.setText("No download content found!");
    }

    public void cancelDownloading(PDFModel pdfModel) {
        // Only a row still in state "0" has its DownloadManager entry removed, and only when
        // ObjectUtil.notNull accepts the id, which must parse as a long. The database row and the
        // file are removed in every case.
        if (pdfModel.getDownloadingState().equals("0")) {
            if(ObjectUtil.notNull(pdfModel.getDownloadId())) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.remove(Long.parseLong(pdfModel.getDownloadId()));
            }
        }
        DbManager.getInstance(context).removePdf(pdfModel.getVideoId());
        // Repeats the path that downloadFromUrl and isPdfAlreadyDownloaded build, so the three
        // must change together.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.CourseFilesV16/" + pdfModel.getVideoId() + ".mp3");
        if (file.exists()) {
            file.delete();
        }
    }

    // Enqueues the download unless the file is already present, then records it in the database.
    private void downloadFromUrl(String downloadUrl, String downloadTitle, String fileName) {

        Log.e("ExoPlayer", "Start download process...");

        // When the file already exists, nothing is enqueued and downloadID stays 0, but a row is
        // still added.
        boolean pdfAlreadyDownloaded = isPdfAlreadyDownloaded();
        long downloadID = 0;

        if (!pdfAlreadyDownloaded) {
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(downloadTitle);
            request.setVisibleInDownloadsUi(false);
            request.setDestinationUri(Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.CourseFilesV16/", fileName)));
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadID = manager.enqueue(request);
        }

        PDFModel pdfModel = new PDFModel();
        pdfModel.setVideoTitle(getArguments().getString("videoTitle"));
        pdfModel.setVideoId(getArguments().getString("videoId"));
        pdfModel.setImageURL(getArguments().getString("videoImg"));
        pdfModel.setDownloadId(String.valueOf(downloadID));
        pdfModel.setUserId(new AppManager(context).getUserId());
        pdfModel.setDownloadingState("0");
        DbManager.getInstance(context).addPdf(pdfModel);

        // For an existing file, no completion broadcast follows, so after 2 seconds the state is
        // updated using the id string "0" and the list is reloaded.
        if(pdfAlreadyDownloaded) {
            long finalDownloadId = downloadID;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    DbManager.getInstance(context).updatePdfDownloadingState(String.valueOf(finalDownloadId));
                    loadList();
                }
            }, 2000);
        }

    }

    private boolean isPdfAlreadyDownloaded() {
        // Uses the same path the download writes to, keyed by the videoId argument.
        File f = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.CourseFilesV16/" + getArguments().getString("videoId") + ".mp3");
        return f.exists();
    }

    public void onTextChanged(String s) {
        // Does nothing until a loadList call with results has created an adapter.
        if(adapter != null) {
            adapter.getFilter().filter(s);
        }
    }
}
