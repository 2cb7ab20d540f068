/*
 * Shows live-class events from a JSONArray in a RecyclerView and lets the user search them by
 * event name. onBindViewHolder reads each entry's fields, loads its image and sets a click
 * handler. An entry with access "0" or isPurchased "1" opens a player chosen by videoSourceType.
 * Any other entry fetches course info and shows a buy dialog whose selected price and package id
 * go to LiveClassActivity.callPayment. The filter always reads jsonArrayOriginal, and
 * publishResults swaps jsonArray, which binding and counting read. coursePrice and coursePackageId
 * are fields on the adapter, shared by the dialog's plan rows and its buy button.
 */
package co.lorrefen.study.trend1.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.ExoPlayerLiveActivity;
import co.lorrefen.study.trend1.LiveClassActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.PlayEventVideoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtLivePlayerActivity;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter implements Filterable so a search view can call getFilter and narrow the rows shown.
 */
public class LiveClassAdapter extends RecyclerView.Adapter<LiveClassAdapter.ViewHolder> implements Filterable {

    /**
     * jsonArray is the list currently shown and jsonArrayOriginal is the full list from the
     * constructor; filtering replaces only jsonArray and never writes to the original.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    private Context context;
    /**
     * Both are written by the most recently opened buy dialog and read by its buy button, so every
     * row's dialog shares one pair of values.
     */
    String coursePrice, coursePackageId;


    /**
     * Caches the views of one item_live_class row so binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView eventName;
        public RelativeLayout videoRelativeLayout, imageRelativeLayout;
        public LinearLayout mainLayout;
        public View bottomPadding;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            eventName = itemView.findViewById(R.id.eventName);
            videoRelativeLayout = itemView.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = itemView.findViewById(R.id.imageRelativeLayout);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            bottomPadding = itemView.findViewById(R.id.bottomPadding);
        }
    }

    /**
     * Both fields start out as the same array, so the unfiltered view is the full list; a null
     * array gives zero rows through getItemCount.
     */
    public LiveClassAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        jsonArrayOriginal = jsonArray;
    }

    @Override
    public LiveClassAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // The parent is passed so the row gets its layout params, with attachToRoot false because
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_class, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // Each getString throws JSONException when its key is absent, which ends binding at
            // the catch below, so every listed key must be present in each entry.
            final JSONObject object = (JSONObject) jsonArray.get(position);
            final String eventId = object.getString("id");
            final String eventName = object.getString("eventName");
            final String courseId = object.getString("courseId");
            final String videoLink = object.getString("videoLink");
            String access = object.getString("access");
            final String videoSourceType = object.getString("videoSourceType");
            String isPurchased = object.getString("isPurchased");
            holder.eventName.setText(eventName);

            // Both branches are needed because rows are recycled; with 5 entries only position 4
            // shows the bottom padding.
            if (position == getItemCount() - 1)
                holder.bottomPadding.setVisibility(View.VISIBLE);
            else
                holder.bottomPadding.setVisibility(View.GONE);

            // The URL is EVENT_IMAGE_HOST plus eventImg, resized to 640x360 (16:9) and
            // centre-cropped to fill the view.
            if (object.has("eventImg") && ObjectUtil.jsonStringNotNull(object.getString("eventImg"))) {
                Picasso.get().load(UserFunction.EVENT_IMAGE_HOST + object.getString("eventImg")).
                        placeholder(R.drawable.ic_list_placeholder).resize(640, 360).centerCrop().into(holder.imageView);
            } else {
                // A recycled row drops the picture, or the pending load, of its last entry.
                Picasso.get().cancelRequest(holder.imageView);
                // Clearing the drawable lets the grey background show in place of a picture.
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            // The listener captures this entry's values at bind time, so a click uses the entry
            // that was bound to the row.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A free entry (access "0") or a purchased one (isPurchased "1") plays; any
                    // other entry goes to the buy flow below.
                    if (access.equals("0") || isPurchased.equals("1")) {

                        // Source type "100" opens PlayEventVideoActivity with the link, and the
                        // activity starts only while the device is connected, so offline taps do
                        // nothing here.
                        if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                            Intent intent = new Intent(context, PlayEventVideoActivity.class);
                            intent.putExtra("videoLink", videoLink);
                            if (Util.isInternetConnected(context)) {
                                context.startActivity(intent);
                            }
                        } else if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {
                            // Source type "200" first asks the user to choose a player, and the
                            // intent is built only in the callback.
                            Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                                @Override
                                public void onPlayerSelection(int player) {
                                    Intent intent = null;
                                    // Selection 1 opens the WebView live player and 2 opens the
                                    // ExoPlayer live player; any other value opens nothing.
                                    switch (player) {
                                        case 1:
                                            intent = new Intent(context, WebViewYtLivePlayerActivity.class);
                                            break;
                                        case 2:
                                            intent = new Intent(context, ExoPlayerLiveActivity.class);
                                            break;
                                        default:
                                            return;
                                    }
                                    // Both players get the same extras: the stored videoLink is
                                    // sent under the key videoId, with the event name as title and
                                    // the event id.
                                    intent.putExtra("videoId", videoLink);
                                    intent.putExtra("videoTitle", eventName);
                                    intent.putExtra("eventId", eventId);
                                    if (Util.isInternetConnected(context)) {
                                        context.startActivity(intent);
                                    }
                                }
                            });

                        } else {
                            // Any other source type, or a null one, only shows this message.
                            Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // Posts the courseInfo request for this entry's course through RunApi, and
                        // the buy dialog is built only in onSuccess.
                        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {
                                    // This local jsonArray holds the response's courses and
                                    // shadows the adapter's list field inside this callback.
                                    JSONArray jsonArray = jsonObject.getJSONArray("courses");
                                    // An empty courses array opens no dialog.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        final Dialog dialog = new Dialog(context);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.setContentView(R.layout.dialog_buy_course);

                                        final ImageView courseImageView = dialog.findViewById(R.id.imageView);
                                        final TextView courseNameText = dialog.findViewById(R.id.courseName);
                                        final TextView courseAmount = dialog.findViewById(R.id.courseAmount);
                                        final Button button = dialog.findViewById(R.id.buyButton);
                                        final TableLayout tableLayout = dialog.findViewById(R.id.table);
                                        // Clearing the table leaves only plan rows in it, and the
                                        // tap handler below casts each child to RelativeLayout.
                                        tableLayout.removeAllViews();

                                        // Only the first course in the response fills the dialog.
                                        JSONObject object = (JSONObject) jsonArray.get(0);
                                        final String courseName = object.getString("courseName");
                                        String courseImage = object.getString("courseImg");
                                        // The course price is shown until a plan replaces it.
                                        coursePrice = object.getString("coursePrice");
                                        // A course without plans sends no package, not one an earlier dialog chose.
                                        coursePackageId = "";

                                        courseNameText.setText(courseName);
                                        Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + courseImage).
                                                placeholder(R.drawable.ic_list_placeholder).into(courseImageView);
                                        // The currency string goes through Html.fromHtml before
                                        // being joined to the price with a space.
                                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                                        // Gson maps the response's plans array to PlanDetail
                                        // objects; a missing plans key throws before the dialog is
                                        // shown, ending at the catch below.
                                        PlanDetail[] planDetailList = new Gson().fromJson(jsonObject.getJSONArray("plans").toString(), PlanDetail[].class);
                                        if (planDetailList != null && planDetailList.length > 0) {
                                            for (int i = 0; i < planDetailList.length; i++) {
                                                final PlanDetail planDetail = planDetailList[i];

                                                // The row is inflated with no parent and is attached
                                                // only by addView at the end of this loop pass.
                                                View planView = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
                                                TextView amountText = planView.findViewById(R.id.selectedAmountText);
                                                TextView monthText = planView.findViewById(R.id.selectedMonthText);
                                                final ImageView imageView = planView.findViewById(R.id.selectedPlanImageView);

                                                // A plan with amount 499 shows as "499/" next to its
                                                // package display name.
                                                amountText.setText(planDetail.getAmount() + "/");
                                                monthText.setText(planDetail.getPackageDisplayName());

                                                // The last plan is preselected. Its amount replaces
                                                // the course price, its package id is stored and its
                                                // row gets the selected icon.
                                                if (i == planDetailList.length - 1) {
                                                    // With plans of 199 and then 499, the dialog opens
                                                    // showing 499 and holding the second plan's package
                                                    // id.
                                                    coursePrice = planDetail.getAmount();
                                                    courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                                    imageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                                    coursePackageId = planDetail.getCoursePackageId();
                                                }

                                                planView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Every row's icon is reset before the tapped row is
                                                        // marked, so exactly one plan shows as selected.
                                                        for (int j = 0; j < tableLayout.getChildCount(); j++) {
                                                            RelativeLayout row = (RelativeLayout) tableLayout.getChildAt(j);
                                                            ImageView rowImageView = row.findViewById(R.id.selectedPlanImageView);
                                                            rowImageView.setImageResource(R.drawable.ic_double_arrow);
                                                        }

                                                        imageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                                        // The tapped plan's amount and package id overwrite
                                                        // the shared fields that the buy button reads.
                                                        coursePrice = planDetail.getAmount();
                                                        coursePackageId = planDetail.getCoursePackageId();
                                                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                                        // The amount is animated so the user notices the
                                                        // price change.
                                                        AnimationUtil.animate(context, courseAmount);
                                                    }
                                                });

                                                tableLayout.addView(planView);
                                            }
                                        }

                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The dialog closes first; payment starts only when
                                                // the context is a LiveClassActivity, and otherwise
                                                // the button just closes the dialog.
                                                dialog.dismiss();
                                                if (context instanceof LiveClassActivity) {
                                                    ((LiveClassActivity) context).callPayment(courseId, courseName, coursePrice, coursePackageId);
                                                }
                                            }
                                        });

                                        // The dialog must be shown before its views are laid out
                                        // and get a measured width.
                                        dialog.show();

                                        //below code is to calculate height
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                                // The image container's height is set to 9/16 of its
                                                // width, so a width of 1080 gives 1080 × 0.5625 =
                                                // 607.5, cast down to 607.
                                                int imageContainerRelativeLayoutHeight = (int) (imageContainerRelativeLayout.getMeasuredWidth() * 0.5625);
                                                ViewGroup.LayoutParams params = imageContainerRelativeLayout.getLayoutParams();
                                                params.height = imageContainerRelativeLayoutHeight;
                                                imageContainerRelativeLayout.setLayoutParams(params);
                                            }
                                        }, 10);
                                    }
                                } catch (JSONException e) {
                                    // A parse failure here prints the trace and opens no dialog.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });


        } catch (JSONException e) {
            // A missing key stops binding here, so the row keeps whatever it showed before and the
            // click handler is not replaced.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (jsonArray != null) {
            return jsonArray.length();
        } else {
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter over the adapter's fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filtering reads only jsonArrayOriginal, so each query is matched against the
                // full list and not the result of the previous one.
                String charString = charSequence.toString();

                // An empty query restores the full list.
                // Only publishResults, on the main thread, changes what the list shows.
                JSONArray shownResult;
                if (charString.isEmpty()) {
                    shownResult = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            // An entry without eventName is skipped, and the loop goes on to the
                            // rest.
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String eventName = jsonObject.getString("eventName");

                            //case-insensitive match on the event name
                            if (eventName.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    shownResult = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // The result is a new array for a query or the original array itself for an empty
                // one.
                filterResults.values = shownResult;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // After the swap, notifyDataSetChanged rebinds every row, so the bottom padding
                // moves to the new last row.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
