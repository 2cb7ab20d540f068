/*
 * Feeds a ViewPager with one banner page per element of a JSON array, and each page shows a remote
 * image loaded through Picasso. Tapping a page opens the play list when the course is already
 * purchased. Otherwise it fetches course info through RunApi and shows a purchase dialog that
 * lists the returned plans as rows. The adapter fields coursePackageId and coursePrice hold the
 * dialog's current selection: the last plan is chosen when the dialog opens, and each row tap
 * changes it. The buy button hands that selection to DashboardActivity.callPayment.
 */
package co.lorrefen.study.trend1.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.PlayListActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingViewPageAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private JSONArray jsonArray;
    /**
     * Shared by every purchase dialog this adapter opens, so it holds whatever the most recently
     * loaded dialog, or its last tapped row, set.
     */
    String coursePackageId;
    /**
     * Kept as the server's string and never parsed, so it is shown and passed to callPayment
     * exactly as received.
     */
    String coursePrice;

    /**
     * The context also starts activities and builds dialogs, and callPayment is reached only when
     * it is a DashboardActivity.
     */
    public SlidingViewPageAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it undoes that
        // call.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null array gives zero pages rather than a NullPointerException.
        return (jsonArray != null) ? jsonArray.length() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached yet, so the view is added to the container only after its JSON has been
        // read.
        View view = inflater.inflate(R.layout.sliding_image_item, container, false);

        JSONObject json;
        try {
            // If any of the three keys is missing, getString throws and the view is returned
            // without being added to the container and without a click listener.
            json = (JSONObject) jsonArray.get(position);
            // The image URL is the banner host constant with the bannerPic value appended.
            String link = UserFunction.BANNER_IMAGE_HOST + json.getString("bannerPic");
            String courseId = json.getString("courseId");
            String isPurchased = json.getString("isPurchased");
            ImageView imageView = view.findViewById(R.id.slidingImageView);
            Picasso.get()
                    .load(link)
                    .placeholder(R.drawable.ic_list_placeholder)
                    .into(imageView);
            // Reached only after all three keys were read, so a failed parse leaves the container
            // unchanged.
            container.addView(view, 0);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact string "1" counts as purchased, and any other value opens the
                    // purchase dialog instead.
                    if (isPurchased.equals("1")) {
                        Intent intent = new Intent(context, PlayListActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("activityName", "allCourse");
                        context.startActivity(intent);
                    } else {
                        showCourseDetail(courseId);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own views, so a page matches only the view it created.
        return view.equals(object);
    }

    /**
     * No pager state is restored or saved, and saveState returning null means nothing is kept
     * across recreation.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Only onSuccess is handled, and a dialog is built only when the response has a non-empty
     * "courses" array, so in any other case the tap shows nothing.
     */
    private void showCourseDetail(final String courseId) {
        new RunApi(context).post(
                new UserFunction().courseInfo(courseId),
                new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject serverObject) {
                        try {
                            // A missing "courses" key throws here and is caught below, so no
                            // dialog is built.
                            JSONArray jsonArray = serverObject.getJSONArray("courses");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                final Dialog dialog = new Dialog(context);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setContentView(R.layout.dialog_buy_course);
                                ImageView imageView = dialog.findViewById(R.id.imageView);
                                final TextView courseNameTextView = dialog.findViewById(R.id.courseName);
                                final TextView courseAmountTextView = dialog.findViewById(R.id.courseAmount);
                                Button buyButton = dialog.findViewById(R.id.buyButton);
                                final TableLayout tableLayout = dialog.findViewById(R.id.table);
                                // Clears any rows the dialog layout already holds before plan rows
                                // are added.
                                tableLayout.removeAllViews();

                                // Only the first course entry is used, even if more are returned.
                                JSONObject object = (JSONObject) jsonArray.get(0);
                                final String courseName = object.getString("courseName");
                                String courseImg = object.getString("courseImg");
                                // This course price holds only until a non-empty plan list
                                // replaces it with the last plan's amount.
                                coursePrice = object.getString("coursePrice");
                                // A course without plans sends no package, not one an earlier dialog chose.
                                coursePackageId = "";

                                courseNameTextView.setText(courseName);
                                Picasso.get()
                                        .load(UserFunction.COURSE_IMAGE_HOST + courseImg)
                                        .placeholder(R.drawable.ic_list_placeholder)
                                        .into(imageView);
                                // The currency string resource goes through Html.fromHtml and is
                                // turned into plain text by concatenation, so markup in the
                                // resource shows as its rendered characters.
                                String rupee = "" + Html.fromHtml(context.getResources().getString(R.string.Rs));
                                courseAmountTextView.setText(rupee + " " + coursePrice);

                                Gson gson = new Gson();
                                JSONArray planArray = serverObject.getJSONArray("plans");
                                // Gson maps each plan object to a PlanDetail. A missing "plans"
                                // key throws before any row is built, and the dialog is then never
                                // shown.
                                final PlanDetail[] planDetails = gson.fromJson(planArray.toString(), PlanDetail[].class);
                                if (planDetails != null && planDetails.length > 0) {
                                    for (int i = 0; i < planDetails.length; i++) {
                                        final PlanDetail planDetail = planDetails[i];
                                        // Each row is inflated without a parent and attached to
                                        // the table at the end of the loop. It captures its own
                                        // planDetail and arrow image for its click handler.
                                        final View planView = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
                                        final TextView selectedAmountTextView = planView.findViewById(R.id.selectedAmountText);
                                        final TextView selectedMonthTextView = planView.findViewById(R.id.selectedMonthText);
                                        final ImageView selectedPlanImageView = planView.findViewById(R.id.selectedPlanImageView);
                                        selectedAmountTextView.setText(planDetail.getAmount() + "/");
                                        selectedMonthTextView.setText(planDetail.getPackageDisplayName());
                                        // The last plan is selected by default
                                        if (i == (planDetails.length - 1)) {
                                            coursePrice = planDetail.getAmount();
                                            courseAmountTextView.setText(rupee + " " + coursePrice);
                                            selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                            coursePackageId = planDetail.getCoursePackageId();
                                        }
                                        planView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Resets every row's arrow first. Each table child
                                                // is cast to RelativeLayout, so the plan row
                                                // layout's root must be one, or the cast throws.
                                                for (int j = 0; j < tableLayout.getChildCount(); j++) {
                                                    RelativeLayout row = (RelativeLayout) tableLayout.getChildAt(j);
                                                    ImageView selectedPlanImageView = row.findViewById(R.id.selectedPlanImageView);
                                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow);
                                                }
                                                // Then marks only the tapped row, leaving exactly
                                                // one selected arrow.
                                                selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                                coursePrice = planDetail.getAmount();
                                                coursePackageId = planDetail.getCoursePackageId();
                                                String rupee = "" + Html.fromHtml(context.getResources().getString(R.string.Rs));
                                                courseAmountTextView.setText(rupee + " " + coursePrice);
                                                // Animates the amount so the price change is
                                                // visible.
                                                AnimationUtil.animate(context, courseAmountTextView);
                                            }
                                        });
                                        tableLayout.addView(planView);
                                    }
                                }

                                buyButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog closes on any tap, but payment starts only
                                        // when the context is a DashboardActivity. Otherwise the
                                        // tap just dismisses.
                                        dialog.dismiss();
                                        if (context instanceof DashboardActivity) {
                                            ((DashboardActivity) context).callPayment(courseId, courseName, coursePrice, coursePackageId);
                                        }

                                    }
                                });

                                dialog.show();

                                // Resize the image container to a 16:9 ratio once it has been measured
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RelativeLayout relativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                        double width = relativeLayout.getMeasuredWidth();
                                        // Height is width times 9/16, truncated, so a 1080 px wide
                                        // container gets 607 px.
                                        int height = (int) (width * 0.5625);
                                        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
                                        params.height = height;
                                        relativeLayout.setLayoutParams(params);
                                    }
                                }, 10);
                            }
                        } catch (JSONException e) {
                            // Parse errors are only logged, so the user sees no dialog and no
                            // message.
                            e.printStackTrace();
                        }
                    }
                }
        );

    }
}
