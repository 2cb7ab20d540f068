/*
 * Shows videos from a JSON array as rows with a thumbnail and a name, opens a player on tap, and
 * filters the rows by name. The constructor keeps the same array in two fields: jsonArrayOriginal
 * is the full list that filtering reads, and jsonArray is the list that binding and the item count
 * use. jsonArray is replaced only in publishResults. A tap chooses by videoSourceType: "100" opens
 * ExoPlayerVimeoActivity, "200" first asks through Util.showSelectPlayerDialog which player to
 * use, and any other value only shows a toast.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.Util;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeVideoAdapter extends RecyclerView.Adapter<FreeVideoAdapter.ViewHolder> implements Filterable {

    /**
     * The list now shown, either the full list or the result of the last filter; onBindViewHolder
     * and getItemCount both index into it.
     */
    private JSONArray jsonArray;
    /**
     * The full list; filtering always starts from it, so results of earlier filters do not narrow
     * later ones.
     */
    private JSONArray jsonArrayOriginal;
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView videoName;
        public RelativeLayout videoRelativeLayout;
        public LinearLayout mainLayout;
        public RelativeLayout imageRelativeLayout;

        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
            videoName = v.findViewById(R.id.videoName);
            videoRelativeLayout = v.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = v.findViewById(R.id.imageRelativeLayout);
            mainLayout = v.findViewById(R.id.mainLayout);
        }
    }

    public FreeVideoAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        // Both fields point at the same array until the first filter result is published.
        this.jsonArrayOriginal = jsonArray;
    }

    @Override
    public FreeVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_video, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // videoName, videoLink and videoSourceType are required. A missing key stops binding
            // at that point, and the catch leaves the row blank.
            final JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String videoName = jsonObject.getString("videoName");
            final String videoLink = jsonObject.getString("videoLink");
            final String videoSourceType = jsonObject.getString("videoSourceType");
            // The image is optional: a missing key, or a value that fails jsonStringNotNull, gives
            // "" and so no image load.
            final String videoImg = (jsonObject.has("videoImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("videoImg")) ? jsonObject.getString("videoImg") : "");

            holder.videoName.setText(videoName);
            if(ObjectUtil.notNull(videoImg)){
                // The relative path is joined to VIDEO_IMAGE_HOST, and the picture is cropped to
                // fill a 640x360 (16:9) frame, with the placeholder shown while it loads.
                Picasso.get().load(UserFunction.VIDEO_IMAGE_HOST + videoImg).placeholder(R.drawable.ic_list_placeholder).resize(640,360).centerCrop().into(holder.imageView);
            } else {
                // A recycled row drops the picture, or the pending load, of its last entry.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Source types are compared as strings, so a numeric 100 in the JSON matches
                    // only because getString turns it into "100".
                    if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                        Intent intent = new Intent(context, ExoPlayerVimeoActivity.class);
                        intent.putExtra("videoId", videoLink);
                        intent.putExtra("videoTitle", videoName);
                        intent.putExtra("videoImg", videoImg);
                        if (Util.isInternetConnected(context)) {
                            context.startActivity(intent);
                        }
                    } else if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {
                        Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                            @Override
                            public void onPlayerSelection(int player) {
                                Intent intent = null;
                                // The dialog reports 1 for the WebView YouTube player and 2 for
                                // ExoPlayerActivity. Any other value returns without opening
                                // anything.
                                switch(player){
                                    case 1:
                                        intent = new Intent(context, WebViewYtPlayerActivity.class);
                                        break;
                                    case 2:
                                        intent = new Intent(context, ExoPlayerActivity.class);
                                        break;
                                    default:
                                        return;
                                }
                                // Every player gets the same three extras, taken from this row
                                // when it was bound.
                                intent.putExtra("videoId", videoLink);
                                intent.putExtra("videoTitle", videoName);
                                intent.putExtra("videoImg", videoImg);
                                if (Util.isInternetConnected(context)) {
                                    context.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A recycled row that cannot be read keeps neither the name nor the tap of its last video.
            holder.videoName.setText("");
            holder.mainLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null array is shown as an empty list.
        return (jsonArray != null ? jsonArray.length() : 0);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. performFiltering runs on a worker thread, so it reads
        // only jsonArrayOriginal and builds a fresh array.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // An empty constraint restores the full list. Otherwise entries are kept by a
                // case-insensitive substring match on videoName, so "alg" matches "Linear
                // Algebra". Entries without a videoName are skipped.
                // Only publishResults, on the main thread, changes what the list shows.
                JSONArray shownResult;
                if (charString.isEmpty()) {
                    shownResult = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = jsonArrayOriginal.getJSONObject(i);
                            // Both sides are lowercased with the default locale before the
                            // substring check.
                            if (jsonObject.getString("videoName").toLowerCase().contains(charString.toLowerCase())) {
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
                // Only the reference is swapped, and the full list is kept, so an empty query can
                // later bring every row back.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
