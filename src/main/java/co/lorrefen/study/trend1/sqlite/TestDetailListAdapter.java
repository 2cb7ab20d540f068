/*
 * Binds a JSON array of online tests to RecyclerView rows. Each row shows its free or paid state,
 * question count, time and participant count, a start button whose label and action depend on the
 * attempt and finish flags, and a buy button for paid tests that are not purchased. Starting a
 * test pairs two comma-separated strings into a per-category list and launches TestActivity; when
 * a saved or finished attempt exists, a dialog asks first. Buying fetches course info and shows a
 * plan picker, and the chosen plan is held in the adapter's coursePrice and coursePackageId fields
 * until payment. Filtering by test name swaps the shown array between the original and a filtered
 * copy.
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
import co.lorrefen.study.trend1.TestActivity;
import co.lorrefen.study.trend1.TestCategoryDetail;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter rows come from jsonArray, while getFilter searches jsonArrayOriginal, so the shown rows
 * can narrow without losing the full set.
 */
public class TestDetailListAdapter extends RecyclerView.Adapter<TestDetailListAdapter.ViewHolder> implements Filterable {

    /**
     * Used to inflate views, start activities, build dialogs and, when it is a
     * BasePaymentActivity, to start payment.
     */
    private Context context;
    /**
     * The rows currently shown; getItemCount and onBindViewHolder read it, and publishResults
     * replaces it.
     */
    private JSONArray jsonArray;
    /**
     * A single course id for the whole list, so the buy button on every row opens the same course.
     */
    String courseId;
    /**
     * Written only by showCourseDetail and its plan-row clicks.
     */
    String coursePackageId;
    String coursePrice;
    /**
     * Never reassigned after construction, so each filter pass searches the full list and
     * narrowing a query never compounds an earlier result.
     */
    private JSONArray jsonArrayOriginal;

    /**
     * Both arrays start as the same instance, so until a filter runs the rows come straight from
     * the caller's array.
     */
    public TestDetailListAdapter(Context context, JSONArray jsonArray, String courseId) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.courseId = courseId;
    }

    @Override
    public TestDetailListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_test, parent, false);
        return new TestDetailListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TestDetailListAdapter.ViewHolder holder, int position) {
        // If any key below is missing, a JSONException skips the rest of the binding, and the
        // recycled holder keeps the text, visibility and listeners of the item it showed before.
        try {
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);

            // Every field is read as a string, and the flags below are compared with the literal
            // strings "1" and "0".
            final String testId = jsonObject.getString("testId");
            final String testName = jsonObject.getString("testName");
            final String testTime = jsonObject.getString("testTime");
            final String totalQuestion = jsonObject.getString("totalQuestion");
            final String participants = jsonObject.getString("participants");
            final String questionsNo = jsonObject.getString("questionsNo");
            final String category = jsonObject.getString("category");
            final String access = jsonObject.getString("access");
            final String isTestAttempt = jsonObject.getString("isTestAttempt");
            final String isTestFinished = jsonObject.getString("isTestFinished");
            final String supportAdvance = jsonObject.getString("supportAdvance");
            String isPurchased = jsonObject.getString("isPurchased");

            // Only "1" marks a paid test; any other access value is treated as free.
            if (access.equals("1")) {

                holder.freeOrPaidTextView.setText("PAID");
                holder.freeOrPaidTextView.setTextColor(context.getResources().getColor(R.color.red));

                // A paid test shows either start or buy, never both, depending on purchase; a free
                // test always shows start.
                if (isPurchased.equals("1")) {
                    holder.buyNowButton.setVisibility(View.GONE);
                    holder.startNowButton.setVisibility(View.VISIBLE);
                } else {
                    holder.buyNowButton.setVisibility(View.VISIBLE);
                    holder.startNowButton.setVisibility(View.GONE);
                }

            } else {

                holder.startNowButton.setVisibility(View.VISIBLE);
                holder.buyNowButton.setVisibility(View.GONE);

                holder.freeOrPaidTextView.setText("FREE");
                holder.freeOrPaidTextView.setTextColor(context.getResources().getColor(R.color.green));

            }

            holder.testNameTextView.setText(testName);
            // For example, totalQuestion "50" and testTime "60" give "50 question * 60 min".
            holder.questionQuantityTextView.setText(totalQuestion + " question * " + testTime + " min");
            holder.participantsCountTextView.setText(participants);

            // Finished takes priority over the attempt flag. An unfinished, attempted test
            // resumes, and every other combination is treated as a fresh start.
            if (isTestFinished.equals("1")) {
                holder.startNowButton.setText("VIEW SOLUTIONS");
                holder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_blue);
                holder.startNowButton.setTextColor(context.getResources().getColor(R.color.blue));
            } else if (isTestFinished.equals("0") && isTestAttempt.equals("1")) {
                holder.startNowButton.setText("RESUME TEST");
                holder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_yellow);
                holder.startNowButton.setTextColor(context.getResources().getColor(R.color.yellow));
            } else {
                holder.startNowButton.setText("START NOW");
                holder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_green);
                holder.startNowButton.setTextColor(context.getResources().getColor(R.color.green));
            }

            // The listener captures this item's final strings, so rebinding a recycled holder
            // replaces it with one for the new item.
            holder.startNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    List<TestCategoryDetail> categoryList = new ArrayList<>();

                    // questionsNo and category are parallel lists paired by index. For example,
                    // "10, 5" and "Math, English" give (Math, 10) and (English, 5), and the loop
                    // runs once per questionsNo entry.
                    String[] questionsNoArray = questionsNo.split(",");
                    String[] testCategoryArray = category.split(",");

                    for (int i = 0; i < questionsNoArray.length; i++) {
                        TestCategoryDetail testCategoryDetail = new TestCategoryDetail();
                        // All spaces are removed, not just trimmed, so "General Knowledge" becomes
                        // "GeneralKnowledge".
                        testCategoryDetail.setCategory(testCategoryArray[i].replace(" ", "").trim());
                        // The count is 0 when ObjectUtil.notNull rejects the cleaned entry;
                        // otherwise the entry is parsed as an int.
                        testCategoryDetail.setQuestionsNo(ObjectUtil.notNull(questionsNoArray[i].replace(" ", "").trim()) ? Integer.parseInt(questionsNoArray[i].replace(" ", "").trim()) : 0);
                        categoryList.add(testCategoryDetail);
                    }

                    // The intent is built once before the branch, so every path launches with the
                    // same extras, and only the view-solution path adds isViewSolutions.
                    final Intent intent = new Intent(context, TestActivity.class);
                    intent.putExtra("testId", testId);
                    intent.putExtra("questionsNo", questionsNo);
                    intent.putExtra("category", category);
                    intent.putExtra("categoryList", (Serializable) categoryList);
                    intent.putExtra("testTime", testTime);
                    intent.putExtra("supportAdvance", supportAdvance);

                    // The branch conditions repeat those used for the button label at bind time,
                    // so the dialog always matches what the button said.
                    if (isTestFinished.equals("1")) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // A transparent window background lets the layout's own shape show without
                        // the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_saved_test_options);

                        TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                        // Only this dialog sets the title; the resume dialog below keeps whatever
                        // title the layout defines.
                        titleTextView.setText("Choose option");

                        TextView msgTextView = dialog.findViewById(R.id.messageTextView);
                        msgTextView.setText("You already submitted this test, do you want to view solution?");

                        Button noButton = dialog.findViewById(R.id.noButton);
                        Button yesButton = dialog.findViewById(R.id.yesButton);

                        noButton.setText("Start New");
                        yesButton.setText("View Solution");

                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Start New first deletes the user's saved test on the server. The
                                // dialog is dismissed and the test launched only on success, and
                                // the error callback does nothing, so on failure the dialog stays
                                // open.
                                new RunApi(context).post(new UserFunction().deleteSavedTest(new AppManager(context).getUserId(), testId), "Deleting saved questions...", new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        dialog.dismiss();

                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onErrorMessage(Context context, String errorMessage) {

                                    }
                                });
                            }
                        });

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // This extra makes TestActivity open in solution mode rather than
                                // starting the test.
                                intent.putExtra("isViewSolutions", true);
                                context.startActivity(intent);
                            }
                        });

                        dialog.show();


                    } else if (isTestFinished.equals("0") && isTestAttempt.equals("1")) {

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_saved_test_options);

                        TextView msgTextView = dialog.findViewById(R.id.messageTextView);
                        msgTextView.setText("You are in middle of this test, do you want to resume this test?");

                        Button noButton = dialog.findViewById(R.id.noButton);
                        Button yesButton = dialog.findViewById(R.id.yesButton);

                        noButton.setText("Start New");
                        yesButton.setText("Resume");

                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same delete-then-launch sequence as the finished-test dialog, so
                                // a new attempt never begins while the saved progress still exists
                                // on the server.
                                new RunApi(context).post(new UserFunction().deleteSavedTest(new AppManager(context).getUserId(), testId), "Deleting saved questions...", new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        dialog.dismiss();

                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onErrorMessage(Context context, String errorMessage) {

                                    }
                                });
                            }
                        });

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Resume launches without deleting anything, so TestActivity can
                                // pick up the saved attempt.
                                context.startActivity(intent);
                            }
                        });

                        dialog.show();

                    } else {
                        // A test with no saved or finished attempt launches directly with no
                        // dialog.
                        context.startActivity(intent);
                    }

                }
            });

            holder.buyNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the adapter's courseId rather than anything from this row's JSON.
                    showCourseDetail(courseId);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shown array, so after filtering only matching tests are rows.
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter that shares the adapter's arrays.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android runs performFiltering on a worker thread, and this method only reads
                // jsonArrayOriginal.
                String charString = charSequence.toString();
                // Only publishResults, on the main thread, changes what the list shows.
                JSONArray shownResult;
                // An empty query returns the original instance itself, not a copy.
                if (charString.isEmpty()) {
                    shownResult = jsonArrayOriginal;
                } else {
                    JSONArray jsonArrayFilter = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String testName = jsonObject.getString("testName");
                            // A case-insensitive substring match, so "alg" matches "Algebra Test
                            // 1". Items without testName are skipped after their stack trace is
                            // printed.
                            if (testName.toLowerCase().contains(charString.toLowerCase())) {
                                jsonArrayFilter.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    shownResult = jsonArrayFilter;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownResult;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The reference is swapped and then the whole list is refreshed, because no
                // per-item change notifications are computed.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each view once per inflated row so binding does no repeated findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView freeOrPaidTextView, participantsCountTextView, testNameTextView, questionQuantityTextView;
        public Button startNowButton, buyNowButton;
        public RelativeLayout startNowRelativeLayout;

        public ViewHolder(View v) {
            super(v);
            freeOrPaidTextView = v.findViewById(R.id.freeOrPaidTextView);
            participantsCountTextView = v.findViewById(R.id.participantsCountTextView);
            testNameTextView = v.findViewById(R.id.testNameTextView);
            questionQuantityTextView = v.findViewById(R.id.questionQuantityTextView);
            startNowRelativeLayout = v.findViewById(R.id.startNowRelativeLayout);
            startNowButton = v.findViewById(R.id.startNowButton);
            buyNowButton = v.findViewById(R.id.buyNowButton);
        }
    }

    /**
     * Posts a courseInfo request. On success it builds a purchase dialog from the first course and
     * its plans; if the response has no courses, no dialog appears.
     */
    private void showCourseDetail(final String courseId) {

        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A missing "courses" key throws a JSONException, caught below, so no dialog
                    // is shown.
                    JSONArray courses = jsonObject.getJSONArray("courses");

                    if (courses != null && courses.length() > 0) {

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);

                        final ImageView imageView = dialog.findViewById(R.id.imageView);
                        final TextView courseNameTextView = dialog.findViewById(R.id.courseName);
                        final TextView courseAmountTextView = dialog.findViewById(R.id.courseAmount);
                        final Button buyNowButton = dialog.findViewById(R.id.buyButton);
                        final TableLayout tableLayout = dialog.findViewById(R.id.table);

                        // The table is cleared before plan rows are added, so only this response's
                        // plans appear.
                        tableLayout.removeAllViews();

                        JSONObject courseJSONObject = (JSONObject) courses.get(0);
                        final String courseName = courseJSONObject.getString("courseName");
                        final String courseImg = courseJSONObject.getString("courseImg");
                        // Starts from the course's own price, which the last plan overrides below
                        // when any plans exist.
                        coursePrice = courseJSONObject.getString("coursePrice");
                        // A course without plans sends no package, not one an earlier dialog chose.
                        coursePackageId = "";

                        courseNameTextView.setText(courseName);
                        // The image URL is the host constant joined with courseImg, and the
                        // placeholder shows while it loads.
                        Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + courseImg).placeholder(R.drawable.ic_list_placeholder).into(imageView);
                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        // A missing "plans" key throws a JSONException after the fields above are
                        // set, and no dialog is shown.
                        JSONArray plans = jsonObject.getJSONArray("plans");

                        Gson gson = new Gson();
                        // Gson maps the plan array to PlanDetail objects, which supply each row's
                        // amount, display name and package id.
                        final PlanDetail[] plansDetails = gson.fromJson(plans.toString(), PlanDetail[].class);

                        // coursePrice and coursePackageId are adapter fields shared by every row
                        // and every dialog. The buy button reads them at click time, so they hold
                        // the plan chosen most recently. If plans is empty, coursePackageId stays
                        // empty.
                        if (plansDetails != null && plansDetails.length > 0) {
                            for (int i = 0; i < plansDetails.length; i++) {
                                final PlanDetail planDetail = plansDetails[i];

                                // Inflated without a parent; the TableLayout supplies layout
                                // params when the row is added.
                                final View rowView = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
                                final TextView selectedAmountTextView = rowView.findViewById(R.id.selectedAmountText);
                                final TextView selectedMonthTextView = rowView.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = rowView.findViewById(R.id.selectedPlanImageView);

                                // For example, an amount of "499" shows as "499/", followed by the
                                // plan's display name in the next view.
                                selectedAmountTextView.setText(planDetail.getAmount() + "/");
                                selectedMonthTextView.setText(planDetail.getPackageDisplayName());

                                // The last plan is selected by default
                                if (i == plansDetails.length - 1) {
                                    coursePrice = planDetail.getAmount();
                                    courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }

                                rowView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Every row's marker is reset before this row's is set, so
                                        // exactly one row looks selected. Each child is cast to
                                        // RelativeLayout, so plan_list_item's root must be a
                                        // RelativeLayout.
                                        for (int j = 0; j < tableLayout.getChildCount(); j++) {

                                            RelativeLayout child = (RelativeLayout) tableLayout.getChildAt(j);
                                            ImageView imageView = child.findViewById(R.id.selectedPlanImageView);
                                            imageView.setImageResource(R.drawable.ic_double_arrow);
                                        }
                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        // Updates the shared fields that the buy button reads when
                                        // clicked.
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                                        // The amount is animated to signal that the price changed.
                                        AnimationUtil.animate(context, courseAmountTextView);
                                    }
                                });

                                tableLayout.addView(rowView);
                            }
                        }

                        // The button reads coursePrice and coursePackageId at click time, not when
                        // this listener is created.
                        buyNowButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Payment starts only when the context is a BasePaymentActivity;
                                // otherwise the click just closes the dialog.
                                if (context instanceof BasePaymentActivity) {
                                    ((BasePaymentActivity) context).callPayment(courseId, courseName, coursePrice, coursePackageId);
                                }
                            }
                        });

                        // The dialog must be shown before the delayed task below can read a
                        // measured width.
                        dialog.show();

                        // The short delay gives the shown dialog a chance to lay out, so
                        // getMeasuredWidth returns the container's real width rather than zero.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout parentLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);

                                // 16:9 aspect ratio for the image container
                                double height = parentLayout.getMeasuredWidth() * .5625;

                                // For example, a width of 1080 gives 607.5, which is cast to a
                                // height of 607.
                                ViewGroup.LayoutParams imageParams = parentLayout.getLayoutParams();
                                imageParams.height = (int) height;

                                parentLayout.setLayoutParams(imageParams);
                            }
                        }, 10);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
