/*
 * Binds a JSON array of courses into RecyclerView rows that show each course's name, price and
 * picture, plus either a Buy button or a purchased-style playlist button, and supports filtering
 * by name. Tapping the playlist button opens PlayListActivity for that course. Tapping Buy fetches
 * course details through RunApi and opens a dialog listing the course's plans. The price and
 * package id of the selected plan are kept in adapter fields until the dialog's buy button passes
 * them to the host activity's callPayment. The filter always searches the array given at
 * construction and replaces only the array the rows read.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.AllCoursesActivity;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.PlayListActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCoursesAdapter extends RecyclerView.Adapter<AllCoursesAdapter.ViewHolder> implements Filterable {
    /**
     * jsonArray is what getItemCount and onBindViewHolder read. jsonArrayOriginal is never
     * reassigned after construction, so each filter pass searches the full list rather than the
     * previous result.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    /**
     * Used for resources, system services, starting activities and building the dialog. Payment is
     * reached only when it is an AllCoursesActivity or DashboardActivity.
     */
    private Context context;

    /**
     * Same as the four-argument constructor with latestCourse false, so rows use the standard
     * layout and keep their layout width.
     */
    public AllCoursesAdapter(Context context, JSONArray jsonArray, String activityName) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        latestCourse = false;
    }

    public AllCoursesAdapter(Context context, JSONArray jsonArray, String activityName, boolean latestCourse) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.latestCourse = latestCourse;
    }

    /**
     * Not read here except to pass it to PlayListActivity as the "activityName" extra.
     */
    private String activityName;
    /**
     * Chooses the row layout in onCreateViewHolder and, in onBindViewHolder, makes each row 80
     * percent of the screen width.
     */
    private boolean latestCourse;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // The layout is chosen per adapter, not per viewType, so every row of one adapter shares
        // it.
        View packageListItem = LayoutInflater.from(parent.getContext()).inflate(latestCourse ? R.layout.item_all_courses_new_latest_course : R.layout.item_all_courses, parent, false);
        return new ViewHolder(packageListItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Position indexes the current, possibly filtered, array. A missing id, courseName or
            // coursePrice throws JSONException, which the catch at the end logs, and the rest of
            // the binding for that row is skipped.
            final JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String courseId = jsonObject.getString("id"),
                    courseName = jsonObject.getString("courseName"),
                    coursePrice = jsonObject.getString("coursePrice");

            holder.courseName.setText(courseName);
            // R.string.Rs is parsed as HTML and then followed by a space and the raw price text.
            holder.courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
            if (jsonObject.has("courseImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("courseImg"))) {
                // Loading into the same ImageView replaces any request still pending from the
                // holder's previous entry. The 640 by 360 resize with centerCrop fills a 16:9 box.
                Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + jsonObject.getString("courseImg")).placeholder(R.drawable.ic_list_placeholder).resize(640, 360).centerCrop().into(holder.imageView);
            } else {
                // A recycled row drops the picture, or the pending load, of its last entry.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            // org.json reads a JSON null as the text "null", so an unassigned course shows Buy.
            // Any other value hides the buy button and gives the playlist button the purchased
            // background. A missing assignedId throws, and the listeners below are then not set
            // for this row.
            if (jsonObject.getString("assignedId") != null && "null".equals(jsonObject.getString("assignedId"))) {
                holder.buyButton.setVisibility(View.VISIBLE);
                holder.buyButton.setText("Buy");
                holder.buyButton.setBackgroundResource(R.drawable.button_buy_bg);
                holder.playListButton.setBackgroundResource(R.drawable.button_buy_bg);
            } else if (jsonObject.getString("assignedId") != null) {

                holder.buyButton.setText("Upgrade");
                holder.buyButton.setBackgroundResource(R.drawable.button_upgrade_bg);
                holder.buyButton.setVisibility(View.GONE);
                holder.playListButton.setBackgroundResource(R.drawable.button_purchased_bg);
            }

            // Listeners are set on every bind, so a recycled holder acts on the course at its
            // current position, captured in the final courseId.
            holder.playListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PlayListActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("activityName", activityName);
                    context.startActivity(intent);

                }
            });

            // Buy does not go straight to payment; showCourseInfo first loads the course's plans.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCourseInfo(courseId);
                }
            });

            // For example, a 1080-pixel-wide display gives a row width of 864 pixels; the cast to
            // int drops any fraction.
            if (latestCourse) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                double layoutWidth = width * 0.8;
                ViewGroup.LayoutParams params = holder.mainLinearLayout.getLayoutParams();
                params.width = (int) layoutWidth;
                holder.mainLinearLayout.setLayoutParams(params);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every dialog this adapter opens. showCourseInfo resets them, a plan tap overwrites
     * them, and the dialog's buy button reads them when tapped, so they hold whichever plan was
     * selected last.
     */
    String coursePrice, coursePackageId;

    /**
     * The dialog appears only after the request succeeds and returns a non-empty courses array. On
     * an empty array or a JSONException, nothing is shown.
     */
    private void showCourseInfo(final String courseId) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("courses");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);
                        ImageView imageView = dialog.findViewById(R.id.imageView);
                        final TextView courseNameTextView = dialog.findViewById(R.id.courseName), courseAmountTextView = dialog.findViewById(R.id.courseAmount);
                        Button buyButton = dialog.findViewById(R.id.buyButton);

                        final TableLayout tableLayout = dialog.findViewById(R.id.table);
                        // Removes any rows the layout itself supplies, so the table holds only the
                        // plan rows added below, which the selection loop walks.
                        tableLayout.removeAllViews();

                        // Only the first course in the array is used. A missing courseImg throws
                        // here, so no dialog is shown.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                        final String courseName = jsonObject.getString("courseName"), courseImg = jsonObject.getString("courseImg");
                        // Starts as the course's own price and stays that way when no plans
                        // arrive.
                        coursePrice = jsonObject.getString("coursePrice");
                        // A course without plans sends no package, not one an earlier dialog chose.
                        coursePackageId = "";
                        courseNameTextView.setText(courseName);

                        Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + courseImg).placeholder(R.drawable.ic_list_placeholder).into(imageView);
                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        // Gson maps each element of "plans" to a PlanDetail. A missing plans key
                        // throws, so no dialog appears. An empty array keeps the course price and
                        // an empty package id.
                        PlanDetail[] planDetailsArray = new Gson().fromJson(response.getJSONArray("plans").toString(), PlanDetail[].class);
                        if (planDetailsArray != null && planDetailsArray.length > 0) {
                            for (int i = 0; i < planDetailsArray.length; i++) {
                                final PlanDetail planDetail = planDetailsArray[i];
                                View view = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
                                final TextView selectedAmountText = view.findViewById(R.id.selectedAmountText), selectedMonthText = view.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = view.findViewById(R.id.selectedPlanImageView);

                                selectedAmountText.setText(planDetail.getAmount() + "/");
                                selectedMonthText.setText(planDetail.getPackageDisplayName());

                                // The last plan starts selected. With three plans, for example,
                                // index 2 sets the price, package id and marked arrow before any
                                // tap.
                                if (i == planDetailsArray.length - 1) {
                                    coursePrice = planDetail.getAmount();
                                    courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }

                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Every table child is cast to RelativeLayout and has its
                                        // arrow reset, so exactly one plan appears marked after
                                        // the tapped row is set below.
                                        for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                            RelativeLayout tableRow = (RelativeLayout) tableLayout.getChildAt(i);
                                            ImageView planImageView = tableRow.findViewById(R.id.selectedPlanImageView);
                                            planImageView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        // These overwrite the shared fields that the buy button
                                        // reads.
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                        AnimationUtil.animate(context, courseAmountTextView);
                                    }
                                });

                                tableLayout.addView(view);

                            }
                        }

                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The fields are read at tap time, so the last plan chosen is the
                                // one paid for. With any other host, the tap only closes the
                                // dialog.
                                dialog.dismiss();
                                if(context instanceof AllCoursesActivity) {
                                    ((AllCoursesActivity) context).callPayment(courseId, courseName, coursePrice, coursePackageId);
                                } else if(context instanceof DashboardActivity) {
                                    ((DashboardActivity) context).callPayment(courseId, courseName, coursePrice, coursePackageId);
                                }
                            }
                        });

                        dialog.show();

                        // Runs 10 ms after show so the container has a measured width. Height is
                        // width times 0.5625, a 16:9 box; for example, 640 wide gives 360 high.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                int width = imageContainerRelativeLayout.getMeasuredWidth();
                                double height = width * 0.5625;
                                ViewGroup.LayoutParams params = imageContainerRelativeLayout.getLayoutParams();
                                params.height = (int) height;
                                imageContainerRelativeLayout.setLayoutParams(params);
                            }
                        }, 10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as no rows.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    /**
     * Looks up each row's views once per inflation. mainLinearLayout is resized only when
     * latestCourse is set.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView courseName, courseAmount;
        public Button buyButton, playListButton;
        public LinearLayout mainLinearLayout;

        public ViewHolder(View packageListItem) {
            super(packageListItem);
            imageView = packageListItem.findViewById(R.id.imageView);
            courseName = packageListItem.findViewById(R.id.courseName);
            courseAmount = packageListItem.findViewById(R.id.courseAmount);
            buyButton = packageListItem.findViewById(R.id.buyButton);
            playListButton = packageListItem.findViewById(R.id.playListButton);
            mainLinearLayout = packageListItem.findViewById(R.id.mainLinearLayout);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread. The test is a case-insensitive substring match on
                // courseName, so "JAV" matches "Java Basics". Entries that fail to parse are left
                // out rather than ending the pass.
                String charString = charSequence.toString();
                // An empty query restores the full list.
                // Only publishResults, on the main thread, changes what the list shows.
                JSONArray shownResult;
                if (charString.isEmpty()) {
                    shownResult = jsonArrayOriginal;
                } else {
                    JSONArray jsonArrayNew = new JSONArray();

                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String courseName = jsonObject.getString("courseName");
                            if (courseName.toLowerCase().contains(charString.toLowerCase())) {
                                jsonArrayNew.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    shownResult = jsonArrayNew;

                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shownResult;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the array the rows read and redraws every row, because a filtered list
                // has no per-item change events.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
