/*
 * Shows a list of videos held as JSON objects in a RecyclerView, with a text filter over video
 * names, and turns a tap on a row into either a player launch or a course purchase dialog. Rows
 * are drawn from the current array, which starts as the array passed in and is later swapped by
 * the filter, while the untouched original stays the source for every search. A tap is routed by
 * the activity name given at construction: "myCourse" opens a player at once, and "allCourse"
 * opens one only for free or purchased videos and otherwise asks the server for the course and
 * offers its plans to buy. The chosen price and package live in adapter fields that the dialog
 * updates and the buy button hands to the fragment's payment call.
 */
package co.lorrefen.study.trend1.sqlite;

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

import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;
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
 * Implements Filterable so a search can narrow the rows; getItemCount and onBindViewHolder both
 * read jsonArray, so whatever publishResults stores there is what the list shows.
 */
public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.ViewHolder>
        implements Filterable {
    /**
     * Used to start players, show toasts, build the buy dialog and read resources, so it needs to
     * be an activity context: a Dialog cannot be shown from an application context.
     */
    private Context context;
    /**
     * jsonArray is what the list shows and may be a filtered array; jsonArrayOriginal keeps the
     * full list given to the constructor and is never modified here, so an empty query can return
     * to it.
     */
    private JSONArray jsonArray,jsonArrayOriginal;
    /**
     * Receives the callPayment call when the buy button in the purchase dialog is tapped.
     */
    private VideoFragmentTabView videoFragmentTabView;

    /**
     * Selects the tap behaviour: only "myCourse" and "allCourse" are handled, and with any other
     * value, including null, a tap does nothing.
     */
    private String activityName;
    /**
     * One course for every row; it is sent with the course-info request and passed on to payment.
     */
    private String courseId;


    /**
     * Holds the views of one item_my_video row so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView videoName;
        public RelativeLayout videoRelativeLayout;
        public RelativeLayout imageRelativeLayout;
        public LinearLayout mainLayout;
        public ViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
            videoName = view.findViewById(R.id.videoName);

            videoRelativeLayout = view.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = view.findViewById(R.id.imageRelativeLayout);

            mainLayout = view.findViewById(R.id.mainLayout);
        }
    }

    /**
     * Both array fields start as the same reference, so until a filter runs, the bound rows and
     * the filter source are one array; a null array makes getItemCount report zero.
     */
    public MyVideoAdapter(Context context, VideoFragmentTabView videoFragmentTabView, JSONArray jsonArray, String activityName, String courseId) {
         this.context = context;
         this.videoFragmentTabView = videoFragmentTabView;

         this.jsonArray = jsonArray;
         this.jsonArrayOriginal = jsonArray;

         this.activityName = activityName;
         this.courseId = courseId;
    }

    @Override
    public MyVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_video, parent, false);
        return new MyVideoAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyVideoAdapter.ViewHolder holder, int position) {
        try {
            // get throws JSONException for a position with no value, and each getString below
            // throws when its key is absent, so a row missing any of these five keys lands in the
            // catch at the end.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String videoName = jsonObject.getString("videoName");
            final String videoLink = jsonObject.getString("videoLink");
            final String access = jsonObject.getString("access");
            final String isPurchased = jsonObject.getString("isPurchased");
            final String videoSourceType = jsonObject.getString("videoSourceType");

            final String videoImg;
            // The image is optional: an absent key, or a value jsonStringNotNull rejects, gives an
            // empty string, so the final value can be captured by the click handlers and still be
            // put into every intent.
            if (jsonObject.has("videoImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("videoImg"))) {
                videoImg = jsonObject.getString("videoImg");
            } else {
                videoImg = "";
            }

            holder.videoName.setText(videoName);

            if (ObjectUtil.notNull(videoImg)) {
                // Loads the image from VIDEO_IMAGE_HOST, resized and cropped to 640 by 360 so
                // every thumbnail has the same 16:9 shape; the placeholder shows until the load
                // completes.
                Picasso.get().load(UserFunction.VIDEO_IMAGE_HOST + videoImg).placeholder(R.drawable.ic_list_placeholder).resize(640, 360).centerCrop().into(holder.imageView);

            } else {
                // A recycled row drops the picture, or the pending load, of its last entry.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            // A new listener replaces the previous one on each bind, so a recycled row always acts
            // on the video it now shows; every value it uses is captured from this bind.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Videos of the user's own course: there is no access check, and only the
                    // source type chooses the player.
                    if(ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {
                        // Source type "100" goes straight to one player, "200" lets the user pick
                        // one, and any other value, including null, only shows a toast.
                        if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")){

                            Intent intent = new Intent(context, ExoPlayerVimeoActivity.class);
                            intent.putExtra("videoId", videoLink);
                            intent.putExtra("videoTitle", videoName);
                            intent.putExtra("videoImg", videoImg);

                            // Without a connection the intent is built but not started.
                            if (Util.isInternetConnected(context)) {
                                context.startActivity(intent);
                            }
                        }else if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")){

                            // The intent is made inside the selection callback, so nothing starts
                            // until the user picks a player.
                            Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                                @Override
                                public void onPlayerSelection(int selectedIndex) {
                                    Intent intent = null;
                                    // Index 1 opens the web view player and 2 the ExoPlayer one;
                                    // any other index returns before the extras are put, so the
                                    // null intent is never used.
                                    switch (selectedIndex) {
                                        case 1:
                                            intent = new Intent(context, WebViewYtPlayerActivity.class);
                                            break;
                                        case 2:
                                            intent = new Intent(context, ExoPlayerActivity.class);
                                            break;
                                        default:
                                            return;
                                    }

                                    intent.putExtra("videoId", videoLink);
                                    intent.putExtra("videoTitle", videoName);
                                    intent.putExtra("videoImg", videoImg);

                                    if (Util.isInternetConnected(context)) {
                                        context.startActivity(intent);
                                    }

                                }
                            });



                        }else{
                            Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                        }
                    }else if(ObjectUtil.notNull(activityName) && activityName.equals("allCourse")){
                        // A video is playable here when access is "0" or isPurchased is "1"; for
                        // example access "1" with isPurchased "0" goes to the purchase flow below.
                        // The playable branch repeats the myCourse routing by source type.
                        if (access.equals("0") || isPurchased.equals("1")) {
                            if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")){

                                Intent intent = new Intent(context, ExoPlayerVimeoActivity.class);
                                intent.putExtra("videoId", videoLink);
                                intent.putExtra("videoTitle", videoName);
                                intent.putExtra("videoImg", videoImg);

                                if (Util.isInternetConnected(context)) {
                                    context.startActivity(intent);
                                }
                            }else if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")){

                                Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                                    @Override
                                    public void onPlayerSelection(int selectedIndex) {
                                        Intent intent = null;
                                        switch (selectedIndex) {
                                            case 1:
                                                intent = new Intent(context, WebViewYtPlayerActivity.class);
                                                break;
                                            case 2:
                                                intent = new Intent(context, ExoPlayerActivity.class);
                                                break;
                                            default:
                                                return;
                                        }

                                        intent.putExtra("videoId", videoLink);
                                        intent.putExtra("videoTitle", videoName);
                                        intent.putExtra("videoImg", videoImg);

                                        if (Util.isInternetConnected(context)) {
                                            context.startActivity(intent);
                                        }

                                    }
                                });



                            }else{
                                Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // Locked video: posts the courseInfo request for courseId, and the buy
                            // dialog is built only when the response arrives in onSuccess.
                            new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {

                                    try {
                                        JSONArray courseArray = jsonObject.getJSONArray("courses");

                                        // Only a non-empty courses array builds a dialog, and only
                                        // its first entry is read.
                                        if(courseArray != null && courseArray.length() > 0) {

                                            final Dialog dialog = new Dialog(context);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.setContentView(R.layout.dialog_buy_course);

                                            ImageView courseImageView = dialog.findViewById(R.id.imageView);
                                            TextView courseNameText = dialog.findViewById(R.id.courseName);
                                            TextView courseAmount = dialog.findViewById(R.id.courseAmount);

                                            Button button = dialog.findViewById(R.id.buyButton);

                                            final TableLayout tableLayout = dialog.findViewById(R.id.table);
                                            // Removes any rows the layout itself defines, so the
                                            // table holds only the plan rows added below; the plan
                                            // click handler relies on every child being a plan
                                            // row.
                                            tableLayout.removeAllViews();

                                            JSONObject courseObject = (JSONObject) courseArray.get(0);
                                            final String courseName = courseObject.getString("courseName");
                                            final String courseImg = courseObject.getString("courseImg");
                                            // Starts as the course price, which the dialog keeps
                                            // when there are no plans; otherwise the last plan
                                            // replaces it.
                                            coursePrice = courseObject.getString("coursePrice");
                                            // A course without plans sends no package, not one an earlier dialog chose.
                                            coursePackageId = "";

                                            courseNameText.setText(courseName);
                                            Picasso.get().load(UserFunction.COURSE_IMAGE_HOST+ courseImg).placeholder(R.drawable.ic_list_placeholder).into(courseImageView);

                                            // Html.fromHtml turns the currency string resource
                                            // into text, then a space and the price follow, so a
                                            // price of 499 shows as the symbol, a space and 499.
                                            courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs) ) + " " +coursePrice);


                                            Gson gson = new Gson();
                                            // getJSONArray throws when the response has no plans
                                            // key, which jumps to the catch before show, so no
                                            // dialog appears at all in that case.
                                            PlanDetail[] planArray = gson.fromJson(jsonObject.getJSONArray("plans").toString(), PlanDetail[].class);

                                            if (planArray != null && planArray.length > 0) {

                                                for (int i = 0; i < planArray.length; i++) {

                                                    final PlanDetail planDetail = planArray[i];

                                                    // Inflated without a parent; the row only joins the
                                                    // dialog when addView puts it in the table.
                                                    View planView = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);

                                                    final TextView amountText = planView.findViewById(R.id.selectedAmountText);
                                                    final TextView monthText = planView.findViewById(R.id.selectedMonthText);
                                                    final ImageView selectedPlanImageView = planView.findViewById(R.id.selectedPlanImageView);

                                                    amountText.setText(planDetail.getAmount() + "/");
                                                    monthText.setText(planDetail.getPackageDisplayName());

                                                    // The last plan is selected by default
                                                    if (i == planArray.length - 1) {
                                                        // With plans, the dialog opens on the last plan's
                                                        // amount and package instead of the course price;
                                                        // plans of 299 and 499, in that order, open on 499.
                                                        coursePrice = planDetail.getAmount();
                                                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs))  + " " + coursePrice);

                                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                                        coursePackageId = planDetail.getCoursePackageId();
                                                    }

                                                    // Each row's listener captures its own planDetail
                                                    // and arrow view, so a tap selects exactly that
                                                    // plan.
                                                    planView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Resets the arrow on every row before marking the
                                                            // tapped one, so one plan shows as selected at a
                                                            // time; each child is cast to RelativeLayout, so
                                                            // plan_list_item must have one as its root.
                                                            for (int j = 0; j < tableLayout.getChildCount(); j++) {
                                                                RelativeLayout relativeLayout = (RelativeLayout) tableLayout.getChildAt(j);
                                                                ImageView imageView = relativeLayout.findViewById(R.id.selectedPlanImageView);
                                                                imageView.setImageResource(R.drawable.ic_double_arrow);
                                                            }

                                                            selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                                            // These adapter fields are what the buy button
                                                            // reads, so the last plan tapped before buying
                                                            // decides the price and package.
                                                            coursePrice = planDetail.getAmount();
                                                            coursePackageId = planDetail.getCoursePackageId();
                                                            courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs))  + " " + coursePrice);
                                                            AnimationUtil.animate(context, courseAmount);
                                                        }
                                                    });

                                                    tableLayout.addView(planView);
                                                }
                                            }


                                            // Dismisses first, then passes the price and package
                                            // as they stand at tap time; with no plans the package
                                            // is the empty string set above.
                                            button.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();

                                                    videoFragmentTabView.callPayment(courseId, courseName, coursePrice, coursePackageId);

                                                }
                                            });

                                            // The dialog has to be showing before its container
                                            // can be measured, which the delayed task below
                                            // depends on.
                                            dialog.show();


                                            // Give the image container a 16:9 height once it has been measured
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                                    // The height is the width times 0.5625, truncated to
                                                    // int: a measured width of 1080 gives 607 (607.5
                                                    // truncated). A width still 0 when this runs gives a
                                                    // height of 0.
                                                    int h = (int) (imageContainerRelativeLayout.getMeasuredWidth() * 0.5625);
                                                    ViewGroup.LayoutParams params = imageContainerRelativeLayout.getLayoutParams();
                                                    params.height = h;
                                                    imageContainerRelativeLayout.setLayoutParams(params);
                                                }
                                            }, 10);
                                        }

                                    } catch (JSONException e) {
                                        // A malformed response is only logged and no dialog is
                                        // shown, because every JSON read comes before show.
                                        e.printStackTrace();
                                    }

                                }
                            });

                        }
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

        // A null array counts as an empty list instead of failing.
        return (jsonArray != null) ? jsonArray.length()  : 0;
    }


    /**
     * Shared by every buy dialog this adapter opens: each response resets them, the default last
     * plan and plan taps update them, and the buy button reads them.
     */
    String coursePrice, coursePackageId;
    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; performFiltering runs on a worker thread, so it only
        // reads jsonArrayOriginal and builds a new array instead of touching the shown one.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {


                String charString = constraint.toString();
                // An empty query restores the full list.
                // Only publishResults, on the main thread, changes what the list shows.
                JSONArray shownResult;
                if (charString.isEmpty()) {
                    shownResult = jsonArrayOriginal;

                } else {

                    // Matches are case-insensitive substrings of videoName, so the query "ALG"
                    // keeps "Intro to algebra"; an entry without videoName is logged and left out.
                    JSONArray jsonArrayFiltered = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String videoName = jsonObject.getString("videoName");
                            if (videoName.toLowerCase().contains(charString.toLowerCase())) {
                                jsonArrayFiltered.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    shownResult = jsonArrayFiltered;
                }

                FilterResults filterResults = new FilterResults();
                // The chosen array, either the original or the filtered copy, reaches
                // publishResults through values.
                filterResults.values = shownResult;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps only the reference and redraws all rows; the original array is untouched,
                // so a later query filters the full list again.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
