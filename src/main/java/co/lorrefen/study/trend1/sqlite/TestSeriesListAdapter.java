/*
 * Shows a list of test-series courses from a JSON array in a RecyclerView, filters it by course
 * name, and offers a purchase dialog for courses that are not open. onBindViewHolder reads each
 * row's fields and either makes the row open TestDetailListActivity or shows a buy button. The buy
 * button calls showCourseDetail, which posts a course-info request through RunApi and builds the
 * dialog from the response. The filter reads jsonArrayOriginal and replaces jsonArray, which
 * getItemCount and onBindViewHolder both read. The dialog's plan rows and its buy button share
 * coursePrice and coursePackageId, which go to BasePaymentActivity.callPayment when the context is
 * one.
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
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestDetailListActivity;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSeriesListAdapter extends RecyclerView.Adapter<TestSeriesListAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * The array currently shown; publishResults replaces it, so adapter positions index into the
     * filtered set, not the full list.
     */
    private JSONArray jsonArray;
    /**
     * Same reference as the constructor's array; the filter only reads it, so every search starts
     * again from the full list.
     */
    private JSONArray jsonArrayOriginal;
    private String myTest;

    public TestSeriesListAdapter(Context context, JSONArray jsonArray, String myTest) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.myTest = myTest;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // rows itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_test_series_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Each position holds one course object; if any of the five keys below is missing,
            // getString throws before any view is touched, so the row keeps whatever its recycled
            // holder last showed, listeners included.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String courseName = jsonObject.getString("courseName");
            String courseImage = jsonObject.getString("courseImg");
            String courseId = jsonObject.getString("courseId");
            String isPurchased = jsonObject.getString("isPurchased");
            String access = jsonObject.getString("access");

            holder.courseNameTextView.setText(courseName);

            if (courseImage != null && !"".equals(courseImage)) {
                String courseImagePath = UserFunction.COURSE_IMAGE_HOST + courseImage;
                Picasso.get().load(courseImagePath).into(holder.courseImageView);
            } else {
                // A recycled row drops the picture, or the pending load, of its last course.
                Picasso.get().cancelRequest(holder.courseImageView);
                holder.courseImageView.setImageDrawable(null);
            }


            // Free or already purchased courses open directly; others offer "buy now"
            if (access.equals("0") || isPurchased.equals("1")) {
                holder.buyNowButton.setVisibility(View.GONE);
                holder.arrowImageView.setVisibility(View.VISIBLE);
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TestDetailListActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("label", courseName);
                        context.startActivity(intent);
                    }
                });

            } else {
                holder.buyNowButton.setVisibility(View.VISIBLE);
                holder.arrowImageView.setVisibility(View.GONE);
                // Clearing the listener matters because holders are recycled: without it a locked
                // course would keep the open-detail click of a row bound earlier.
                holder.relativeLayout.setOnClickListener(null);
            }


            // Set on every bind, even while the button is hidden, so a visible button always
            // targets this row's courseId.
            holder.buyNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCourseDetail(courseId);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test; for example, the query "mat"
                // keeps both "Mathematics" and "Applied Maths".
                String charString = charSequence.toString();

                // Only publishResults, on the main thread, changes what the list shows.
                JSONArray shownResult;
                if (charString.isEmpty()) {
                    // An empty query restores the original array itself rather than a copy.
                    shownResult = jsonArrayOriginal;
                } else {
                    JSONArray tempJsonArray = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String name = jsonObject.getString("courseName");
                            if (name.toLowerCase().contains(charString.toLowerCase())) {
                                tempJsonArray.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    shownResult = tempJsonArray;

                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownResult;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the matched array before the refresh, so getItemCount reports the
                // filtered length.
                jsonArray = (JSONArray) filterResults.values;

                // refresh the list with filtered data
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Shared by the open dialog's plan rows and its buy button: the plan last chosen sets them,
     * and the buy click passes them to callPayment.
     */
    String coursePrice, coursePackageId;

    private void showCourseDetail(final String courseId) {
        // Only the first entry of the response's courses array is used; an empty array shows no
        // dialog.
        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray courses = jsonObject.getJSONArray("courses");

                    if (courses != null && courses.length() > 0) {
                        // show buy course dialog
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);

                        ImageView courseImageView = dialog.findViewById(R.id.imageView);
                        TextView courseNameTextView = dialog.findViewById(R.id.courseName);
                        TextView courseAmountTextView = dialog.findViewById(R.id.courseAmount);
                        Button buyNowButton = dialog.findViewById(R.id.buyButton);

                        final TableLayout tableLayout = dialog.findViewById(R.id.table);

                        // After this the table holds only the plan rows added below, which the row
                        // click handler relies on when it casts every child.
                        tableLayout.removeAllViews();

                        JSONObject course = (JSONObject) courses.get(0);
                        final String courseName = course.getString("courseName");
                        String courseImage = course.getString("courseImg");
                        // The shown price starts as the course price; when plans exist, the last
                        // plan's amount replaces it.
                        coursePrice = course.getString("coursePrice");
                        // A course without plans sends no package, not one an earlier dialog chose.
                        coursePackageId = "";

                        courseNameTextView.setText(courseName);
                        Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + courseImage).placeholder(R.drawable.ic_list_placeholder).into(courseImageView);
                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        // The response must contain a plans key, or getJSONArray throws and the
                        // dialog is never shown.
                        JSONArray plansJsonArray = jsonObject.getJSONArray("plans");
                        Gson gson = new Gson();
                        // Gson maps the plans JSON onto PlanDetail objects, whose amount and
                        // package id drive both the row text and the payment arguments.
                        final PlanDetail[] plans = gson.fromJson(plansJsonArray.toString(), PlanDetail[].class);
                        if (plans != null && plans.length > 0) {

                            for (int i = 0; i < plans.length; i++) {
                                final PlanDetail planDetail = plans[i];
                                // Each plan row is inflated without a parent and added to the
                                // table at the end of this iteration.
                                View view = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
                                final TextView selectedAmountTextView = view.findViewById(R.id.selectedAmountText);
                                final TextView selectedMonthTextView = view.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = view.findViewById(R.id.selectedPlanImageView);
                                selectedAmountTextView.setText(planDetail.getAmount() + "/");
                                selectedMonthTextView.setText(planDetail.getPackageDisplayName());

                                // the last plan is preselected
                                if (i == plans.length - 1) {
                                    coursePrice = planDetail.getAmount();
                                    courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Resets every row's arrow before marking this one, so
                                        // exactly one row looks selected; with three plans,
                                        // clicking the first clears the preselected third. The
                                        // cast needs plan_list_item's root to be a RelativeLayout.
                                        int noOfChild = tableLayout.getChildCount();

                                        for (int i = 0; i < noOfChild; i++) {
                                            RelativeLayout relativeLayout = (RelativeLayout) tableLayout.getChildAt(i);
                                            ImageView selectedPlanArrowImageView = relativeLayout.findViewById(R.id.selectedPlanImageView);
                                            selectedPlanArrowImageView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                                        // The amount text is animated on each plan click.
                                        AnimationUtil.animate(context, courseAmountTextView);
                                    }
                                });

                                tableLayout.addView(view);
                            }
                        }

                        buyNowButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The dialog closes first; if the context is not a
                                // BasePaymentActivity, the click only closes it.
                                dialog.dismiss();
                                if (context instanceof BasePaymentActivity) {
                                    ((BasePaymentActivity) context).callPayment(courseId, courseName, coursePrice, coursePackageId);
                                }
                            }
                        });

                        dialog.show();

                        // keep the image container at a 16:9 ratio once it has been measured
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);

                                // 0.5625 is 9/16; a measured width of 1080 px gives 607.5, which
                                // the int cast truncates to a height of 607 px.
                                float height = 0.5625f * imageContainerRelativeLayout.getMeasuredWidth();
                                ViewGroup.LayoutParams lp = imageContainerRelativeLayout.getLayoutParams();
                                lp.height = (int) height;
                                imageContainerRelativeLayout.setLayoutParams(lp);
                            }
                        }, 10);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Looks up the row's child views once per inflated item, so later binds reuse them without
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView courseImageView;
        public TextView courseNameTextView;
        public RelativeLayout relativeLayout;
        public Button buyNowButton;
        public ImageView arrowImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            courseImageView = itemView.findViewById(R.id.courseImageView);
            courseNameTextView = itemView.findViewById(R.id.courseNameTextView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            buyNowButton = itemView.findViewById(R.id.buyNowButton);
            arrowImageView = itemView.findViewById(R.id.arrowImageView);
        }
    }
}
