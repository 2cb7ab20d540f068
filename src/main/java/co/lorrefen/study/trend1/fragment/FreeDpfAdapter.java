/*
 * A RecyclerView adapter that shows PDF entries from a JSONArray whose objects hold "pdfFile" and
 * "pdfTitle". Each row has a view action and a download action. Viewing opens PDF_View with
 * PDF_HOST plus the file name, but only when a connection exists. Downloading first checks storage
 * permissions, then opens DownloadsTabViewActivity with extras named like the fragment's argument
 * keys. Filtering works on two references: jsonArrayOriginal holds the full list and jsonArray
 * holds what is shown, and publishResults swaps jsonArray.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeDpfAdapter extends RecyclerView.Adapter<FreeDpfAdapter.ViewHolder> implements Filterable {
    private Context context;
    private AppCompatActivity activity;
    private JSONArray jsonArray;
    /**
     * Starts as the same object as jsonArray. Filtering only builds new arrays and never changes
     * this one, so it keeps the full list that an empty search restores.
     */
    private JSONArray jsonArrayOriginal;

    public FreeDpfAdapter(Context context, AppCompatActivity activity, JSONArray jsonArray) {
        this.context = context;
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_my_pdf, viewGroup, false);

        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pdfNameTextView;
        public RelativeLayout viewPdfRelativeLayout, downloadPdfRelativeLayout;
        public View dividerLine;

        public ViewHolder(View v) {
            super(v);
            pdfNameTextView = v.findViewById(R.id.pdfNameTextView);
            viewPdfRelativeLayout = v.findViewById(R.id.viewPdfRelativeLayout);
            downloadPdfRelativeLayout = v.findViewById(R.id.downloadPdfRelativeLayout);
            dividerLine = v.findViewById(R.id.dividerLine);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        try {
            // If either key is missing, a JSONException is caught and the rest of this binding is
            // skipped. The recycled holder then keeps its previous text and listeners.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String pdfFile = jsonObject.getString("pdfFile");
            final String pdfTitle = jsonObject.getString("pdfTitle");

            viewHolder.pdfNameTextView.setText(pdfTitle);

            // The divider is hidden only on the last row; with 3 items, only position 2 hides it.
            // Both branches are needed because holders are reused for other positions.
            if (position == getItemCount() - 1) {
                viewHolder.dividerLine.setVisibility(View.GONE);
            } else {
                viewHolder.dividerLine.setVisibility(View.VISIBLE);
            }

            viewHolder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built first, but without a connection the click does nothing.
                    Intent intent = new Intent(context, PDF_View.class);
                    intent.putExtra("pdf", UserFunction.PDF_HOST+pdfFile);
                    if (Util.isInternetConnected(context)) {
                        context.startActivity(intent);
                    }
                }
            });

            viewHolder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.isInternetConnected(context)) {
                        // ".pdf" is appended to the title, which is then sent as "videoTitle". The
                        // raw pdfFile becomes "videoId".
                        downloadPDF(pdfFile, pdfTitle+".pdf");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Empty text restores the full list. Otherwise matching is a case-insensitive
                // substring test on "pdfTitle", e.g. "alg" matches "Algebra".
                // Only publishResults, on the main thread, changes what the list shows.
                JSONArray shownResult;
                if (charString.isEmpty()) {
                    shownResult = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    // An object that cannot be read is skipped with a stack trace, and the others
                    // are still checked.
                    for (int i=0; i<jsonArrayOriginal.length();i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            if (jsonObject.getString("pdfTitle").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    shownResult = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownResult;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown array with the filtered result and redraws every row.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private void downloadPDF(String pdfFile, String pdfTitle){
        // Without permission, this only requests it and starts no download, so the user must tap
        // again after granting.
        if (hasFilePermission()) {
            String downloadUrl = UserFunction.PDF_HOST + pdfFile;
            if (Util.isInternetConnected(context)) {
                Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                // CLEAR_TOP clears any activities above an existing DownloadsTabViewActivity in
                // the task, so it returns to the front. selectedTab 1 picks the tab to open.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("videoStreamURL", downloadUrl);
                intent.putExtra("downloadType", "PDF");
                intent.putExtra("videoTitle", pdfTitle);
                intent.putExtra("videoId", pdfFile);
                intent.putExtra("videoImg", "");
                intent.putExtra("selectedTab", 1);
                context.startActivity(intent);
            }
        }else{
            requestFilePermission();
        }
    }

    private boolean hasFilePermission() {
        String[] PERMISSIONS = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Both permissions must be granted. The first one missing returns false.
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestFilePermission(){
        String[] PERMISSIONS = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Uses request code 5, and the result is delivered to the activity, not to this adapter.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 5);
    }
}
