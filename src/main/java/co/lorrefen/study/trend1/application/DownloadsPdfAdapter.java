/*
 * Shows downloaded and still-downloading PDF entries as RecyclerView rows, with a title search
 * filter. onBindViewHolder fills a row from the list currently shown. For rows whose downloading
 * state is "0" it starts a background thread that queries DownloadManager every 300 ms and posts
 * progress to the Activity's UI thread. Those posts are dropped once the row has been rebound. The
 * filter builds a new list from the original on a worker thread and swaps it in on the main
 * thread. Deleting hands the entry to the fragment and removes it from both the shown and the
 * original list.
 */
package co.lorrefen.study.trend1.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.players.exo.model.PDFModel;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DownloadsPdfAdapter extends RecyclerView.Adapter<DownloadsPdfAdapter.ViewHolder> implements Filterable {

    /**
     * Used to start activities, build dialogs and read resources, and cast to Activity so polling
     * threads can post to its UI thread.
     */
    private Context context;
    private DownloadsPdfFragmentTabView downloadsPdfFragmentTabView;
    /**
     * pdfModelList feeds the rows and pdfModelListOriginal is what the filter searches. Both start
     * as the same list object, and they differ only after a non-empty query replaces pdfModelList
     * with a filtered copy.
     */
    private List<PDFModel> pdfModelList, pdfModelListOriginal;
    /**
     * Looked up once in the constructor and shared by every row's polling thread.
     */
    DownloadManager manager;

    /**
     * Caches one row's views, looked up once at inflation, so binding only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView subjectNameTextView;
        public Button playButton;
        public ImageView optionButton;
        public ProgressBar progressBar;
        public LinearLayout progressBarContainer;
        public TextView currentDownloadSizeTextView, currentProgressPercentageTextView, totalSizeTextView;
        // The thread polling the download this row shows, if any.
        public Thread progressThread;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            subjectNameTextView = itemView.findViewById(R.id.subjectNameTextView);
            playButton = itemView.findViewById(R.id.playButton);
            optionButton = itemView.findViewById(R.id.optionButton);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressBarContainer = itemView.findViewById(R.id.progressBarContainer);
            currentDownloadSizeTextView = itemView.findViewById(R.id.currentDownloadSizeTextView);
            currentProgressPercentageTextView = itemView.findViewById(R.id.currentProgressPercentageTextView);
            totalSizeTextView = itemView.findViewById(R.id.totalSizeTextView);
        }
    }

    /**
     * The caller's list is stored without copying, so deletes made through this adapter also
     * change the caller's list.
     */
    public DownloadsPdfAdapter(Context context, DownloadsPdfFragmentTabView downloadsPdfFragmentTabView, List<PDFModel> pdfModelList) {
        this.context = context;
        this.downloadsPdfFragmentTabView = downloadsPdfFragmentTabView;
        this.pdfModelList = pdfModelList;
        this.pdfModelListOriginal = pdfModelList;
        this.manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @NonNull
    @Override
    public DownloadsPdfAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_downloads, parent, false);
        return new DownloadsPdfAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull DownloadsPdfAdapter.ViewHolder holder, int position) {
        // position indexes the shown list, which may be a filtered copy rather than the original.
        PDFModel pdfModel = pdfModelList.get(position);
        holder.subjectNameTextView.setText(pdfModel.getVideoTitle());
        // The state is compared as a string: only "0" counts as downloading, and any other value
        // shows the View button with no progress bar.
        if (pdfModel.getDownloadingState().equals("0")) {
            holder.playButton.setText("Downloading...");
            holder.progressBarContainer.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);
            // The download id must be a decimal number here, or Long.parseLong throws; ids of zero
            // or less start no polling and only stop the row's earlier poller.
            progressBarThread(holder, Long.parseLong(pdfModel.getDownloadId()));
        } else {
            holder.playButton.setText("View");
            holder.progressBarContainer.setVisibility(View.GONE);
            // Passing 0 starts no thread but still stops a poller left over from the entry this
            // recycled row showed before.
            progressBarThread(holder, 0);
        }

        if (ObjectUtil.notNull(pdfModel.getImageURL())) {
            // Loads the host plus the stored image path, cropped to 640x360, showing the
            // placeholder until it arrives.
            Picasso.get().load(UserFunction.VIDEO_IMAGE_HOST + pdfModel.getImageURL()).placeholder(R.drawable.ic_list_placeholder).resize(640, 360).centerCrop().into(holder.imageView);
        } else {
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The listener is set for both states, so tapping while "Downloading..." also
                    // opens the viewer with the same extras.
                    Intent intent = new Intent(context, PDF_View.class);
                    intent.putExtra("videoId", pdfModel.getVideoId());
                    intent.putExtra("videoTitle", pdfModel.getVideoTitle());
                    intent.putExtra("videoImg", pdfModel.getImageURL());
                    context.startActivity(intent);
            }
        });
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new sheet is built on each tap, so its listeners capture the pdfModel of the
                // row as it was when the row was bound.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_downloads_options);
                TextView titleTextView = bottomSheetDialog.findViewById(R.id.titleTextView);
                TextView downloadPauseButton = bottomSheetDialog.findViewById(R.id.downloadPauseButton);
                TextView downloadResumeButton = bottomSheetDialog.findViewById(R.id.downloadResumeButton);
                TextView downloadDeleteButton = bottomSheetDialog.findViewById(R.id.downloadDeleteButton);
                    // Hiding pause and resume leaves delete as the only action that can be tapped.
                    downloadPauseButton.setVisibility(View.GONE);
                    downloadResumeButton.setVisibility(View.GONE);

                    titleTextView.setText(pdfModel.getVideoTitle());

                    downloadPauseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    downloadResumeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                downloadDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Outside DownloadsTabViewActivity the tap does nothing and the sheet
                        // stays open.
                        if (context instanceof DownloadsTabViewActivity) {
                            // Not cancelable, so the dialog closes only through Yes or No, and
                            // both also dismiss the sheet.
                            new AlertDialog.Builder(context).setTitle("Alert").setMessage("Are you sure want to remove it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The fragment gets the entry before it leaves the lists.
                                    downloadsPdfFragmentTabView.cancelDownloading(pdfModel);
                                    // This removes from the list currently shown; with a filter
                                    // active that is a separate copy, so the entry leaves the
                                    // original too.
                                    pdfModelList.remove(pdfModel);
                                    // When both fields still point to one list, this second remove
                                    // finds nothing and returns false.
                                    pdfModelListOriginal.remove(pdfModel);
                                    bottomSheetDialog.dismiss();
                                    // A full refresh follows, and getItemCount may then find zero
                                    // rows and show the empty state.
                                    notifyDataSetChanged();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    bottomSheetDialog.dismiss();
                                }
                            }).create().show();
                        }
                    }
                });

                bottomSheetDialog.show();
            }
        });
    }

    // Polls the download manager and updates the progress views until the download completes.
    private void progressBarThread(ViewHolder holder, long downloadId) {
        // Interrupting wakes the old thread from its sleep or makes its next sleep throw at once.
        // Clearing the field makes any of its UI posts still queued fail the poller check and do
        // nothing.
        if (holder.progressThread != null) {
            holder.progressThread.interrupt();
            holder.progressThread = null;
        }
        if (downloadId > 0) {
            // One polling thread per row; it ends when the download succeeds or fails, its row
            // disappears, or the row is bound again, which interrupts it.
            holder.progressThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The flag is local to the thread, so each poller stops on its own terms.
                    boolean downloading = true;
                    while (downloading) {
                        try {
                            // Sleeping first means the first query happens 300 ms after binding.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            downloading = false;
                            // continue jumps to the loop test, which is now false, so the thread
                            // exits without querying.
                            continue;
                        }
                        // The query matches only this row's download id.
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);
                        Cursor cursor = manager.query(q);
                        try {
                            // If the id no longer matches a row, moveToFirst leaves the cursor
                            // before the first row and the next read throws
                            // CursorIndexOutOfBoundsException, which ends the loop below.
                            cursor.moveToFirst();

                            long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long total_size = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // Success or failure stops polling; a paused download keeps being
                            // queried. The flag is checked on the next pass, so this pass still
                            // posts the final figures.
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                downloading = false;
                            }
                            // Example: 5,242,880 of 20,971,520 bytes gives 0.25 × 100 = 25.0, so
                            // the bar is set to 25 and the text reads "25%".
                            double dl_progress = ((double) bytes_downloaded / (double) total_size) * 100f;
                            Log.d("Adapter", "dl_progress = " + dl_progress);


                            // The context must be an Activity for the cast below, and views are
                            // only touched on its UI thread, and only while this thread still
                            // polls for the row.
                            final Thread poller = Thread.currentThread();
                            ((Activity) context).runOnUiThread(new Runnable() {

                                // The values captured here are this pass's figures, final locals
                                // read later on the UI thread.
                                @Override
                                public void run() {
                                    if (holder.progressThread != poller) {
                                        return;
                                    }
                                    // The int cast truncates, so 99.9 shows as 99 until the pass
                                    // that reports the full size.
                                    holder.progressBar.setProgress((int) dl_progress);
                                    // Both size labels are formatted from raw byte counts by Util.
                                    holder.currentDownloadSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_downloaded));
                                    holder.currentProgressPercentageTextView.setText(((int) dl_progress) + "%");
                                    holder.totalSizeTextView.setText(new Util().bytesIntoHumanReadable(total_size));

                                }
                            });
                            // statusMessage reads the cursor again, so it must run before the
                            // cursor is closed in finally.
                            Log.d("Adapter", statusMessage(cursor));
                        } catch (CursorIndexOutOfBoundsException e) {
                            // A missing download row stops this thread, and the views keep their
                            // last figures.
                            e.printStackTrace();
                            downloading = false;
                        } finally {
                            // Closed after the status has been read for the log line, or after
                            // the row was found missing.
                            cursor.close();
                        }
                    }
                }
            });
            // The field is assigned before start, so the thread's own posts pass the poller check
            // from the first pass.
            holder.progressThread.start();
        }
    }

    /**
     * Maps a DownloadManager status code to a log message, and any other code falls to the default
     * text. The cursor must be positioned on a row.
     */
    private String statusMessage(Cursor c) {
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        switch (status) {
            case DownloadManager.STATUS_FAILED:
                return "Download failed!";
            case DownloadManager.STATUS_PAUSED:
                return "Download paused!";
            case DownloadManager.STATUS_PENDING:
                return "Download pending!";
            case DownloadManager.STATUS_RUNNING:
                return "Download in progress!";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "Download complete!";
            default:
                return "Download is nowhere in sight";
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        int itemCount = pdfModelList != null ? pdfModelList.size() : 0;
        // showEmpty runs on every count request that returns zero, which RecyclerView may make
        // several times per layout.
        if (itemCount == 0)
            downloadsPdfFragmentTabView.showEmpty();
        return itemCount;
    }

    @Override
    public Filter getFilter() {
        // A fresh Filter is returned on each call, but every instance reads and replaces the same
        // adapter fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs performFiltering off the main thread, so this method only reads
                // pdfModelListOriginal and builds a result.
                String charString = charSequence.toString();

                // An empty query restores the full original list.
                // Only publishResults, on the main thread, changes what the list shows.
                List<PDFModel> shownResult;
                if (charString.isEmpty()) {
                    // The original list object itself is returned, so after an empty query both
                    // fields point to the same list again.
                    shownResult = pdfModelListOriginal;
                } else {
                    List<PDFModel> filteredList = new ArrayList<>();

                    for (int i = 0; i < pdfModelListOriginal.size(); i++) {
                        PDFModel pdfModel = pdfModelListOriginal.get(i);

                        // The match is a case-insensitive substring: the query "notes" matches the
                        // title "Algebra Notes" because both sides are lowercased. Each title must
                        // be non-null.
                        if (pdfModel.getVideoTitle().toLowerCase().contains(charString.toLowerCase())
                        ) {
                            filteredList.add(pdfModel);
                        }
                    }

                    shownResult = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownResult;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // values holds the List built in performFiltering, so this unchecked cast matches
                // what was stored.
                pdfModelList = (List<PDFModel>) filterResults.values;
                // A full refresh is needed because the row list may have changed entirely.
                notifyDataSetChanged();
            }
        };
    }
}
