/*
 * Shows a list of PDF entries, held as JSON objects, in a RecyclerView and lets the user search
 * them by title. Tapping a row's view area opens the PDF viewer, and tapping its download area
 * starts a download in the downloads screen. In "allCourse" mode, a row that is neither free nor
 * purchased fetches the course details instead and shows a purchase dialog. That dialog's Buy
 * button passes the chosen price and package to the fragment's callPayment. jsonArray holds the
 * rows on screen and jsonArrayOriginal holds the full list; the filter reads the full list and
 * swaps in the result on the main thread.
 */
package co.lorrefen.study.trend1.adapter;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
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
 * The adapter also serves as the search source through getFilter, so search results and rows on
 * screen come from the same jsonArray field.
 */
public class MyDpfAdapter extends RecyclerView.Adapter<MyDpfAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Both start as the same array reference. jsonArray is replaced on each filter run, while
     * jsonArrayOriginal stays the list every search is matched against.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    private PdfFragmentTabView pdfFragmentTabView;
    /**
     * activityName picks the click behaviour: "myCourse" opens or downloads every row, "allCourse"
     * checks access first, and any other value or null makes both taps do nothing. courseId is
     * sent to the course info request and to callPayment.
     */
    private String activityName, courseId;
    /**
     * Written by the purchase dialog and read by its Buy button. They live on the adapter, so a
     * later dialog overwrites them.
     */
    String coursePrice, coursePackageId;

    public MyDpfAdapter(Context context, PdfFragmentTabView pdfFragmentTabView, JSONArray jsonArray, String activityName, String courseId) {
        this.context = context;
        this.pdfFragmentTabView = pdfFragmentTabView;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.courseId = courseId;
    }

    @Override
    public MyDpfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_pdf, parent, false);
        return new MyDpfAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // Each of the four keys must be present. A missing key throws JSONException, which is
            // caught below, so a recycled holder keeps the text and listeners from its earlier
            // bind.
            final JSONObject jsonObject = (JSONObject) jsonArray.get(position);

            final String pdf = jsonObject.getString("pdfFile");
            final String pdfTitle = jsonObject.getString("pdfTitle");
            final String pdfAccess = jsonObject.getString("access");
            final String isPurchased = jsonObject.getString("isPurchased");

            holder.pdfNameTextView.setText(pdfTitle);

            // Both branches are needed because holders are recycled: a holder that was once the
            // last row must show its divider again when it binds a middle row.
            if (position==(getItemCount()-1)){
                holder.dividerLine.setVisibility(View.GONE);
            }
            else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            holder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notNull check comes before equals, so a null activityName skips the row
                    // instead of throwing.
                    if (ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {
                        Intent intent = new Intent(context, PDF_View.class);
                        intent.putExtra("pdf", UserFunction.PDF_HOST + pdf);
                        context.startActivity(intent);
                    }
                    else if (ObjectUtil.notNull(activityName) && activityName.equals("allCourse")) {
                        // Access and purchase flags are compared as strings. For example, access
                        // "1" with isPurchased "0" fails both tests and opens the purchase dialog.
                        if (pdfAccess.equals("0")||isPurchased.equals("1")){
                            Intent intent = new Intent(context, PDF_View.class);
                            intent.putExtra("pdf", UserFunction.PDF_HOST + pdf);
                            context.startActivity(intent);
                        }
                        else {
                            showCourseInfo(courseId);
                        }
                    }
                }
            });

            holder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {
                        // With no connection the tap is silently ignored. downloadPDF checks the
                        // connection again before starting the activity.
                        if (Util.isInternetConnected(context))
                            downloadPDF(pdf, pdfTitle + ".pdf");
                    }
                    else if (ObjectUtil.notNull(activityName) && activityName.equals("allCourse")) {
                        if (pdfAccess.equals("0")||isPurchased.equals("1")){
                            if (Util.isInternetConnected(context))
                                downloadPDF(pdf, pdfTitle + ".pdf");
                        }
                        else {
                            showCourseInfo(courseId);
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than a crash.
        return (jsonArray != null) ? jsonArray.length() : 0;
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
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Only publishResults, on the main thread, changes what the list shows.
                JSONArray shownResult;
                // An empty query restores the full list, undoing any earlier search.
                if (charString.isEmpty()) {
                    shownResult = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();

                    for (int i = 0; i < jsonArrayOriginal.length(); i++)
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            // Matching is a case-insensitive substring test; for example, "ch"
                            // matches "Chapter 1". An entry whose title cannot be read is skipped
                            // and the loop continues.
                            if (jsonObject.getString("pdfTitle").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    shownResult = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownResult;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // After this swap, positions in onBindViewHolder refer to the filtered array, so
                // click handlers read the filtered entries.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * fileName is a path relative to PDF_HOST and also serves as the download's id. The download
     * screen receives it through extras with video-style keys, type "PDF", an empty image and tab
     * 1.
     */
    private void downloadPDF(String fileName, String title) {
        String fileUrl = UserFunction.PDF_HOST + fileName;
        if (hasFilePermission()) {
            if (Util.isInternetConnected(context)) {
                Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                // With CLEAR_TOP, an existing DownloadsTabViewActivity in the task is brought
                // forward and the activities above it are removed, instead of stacking a second
                // copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("videoStreamURL", fileUrl);
                intent.putExtra("downloadType", "PDF");
                intent.putExtra("videoTitle", title);
                intent.putExtra("videoId", fileName);
                intent.putExtra("videoImg", "");
                intent.putExtra("selectedTab", 1);
                context.startActivity(intent);
            }
        } else {
            requestFilePermission();
        }
    }

    /**
     * Returns true only when both storage permissions are granted. The first one that is not
     * granted ends the check.
     */
    private boolean hasFilePermission() {
        String permissions[] = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        for (String p : permissions) {
            int result = ActivityCompat.checkSelfPermission(context, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestFilePermission() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The request goes through the fragment, so the result arrives in its permission callback
        // with request code 5. The adapter does not retry the download after it.
        pdfFragmentTabView.requestPermissions(permissions, 5);
    }

    /**
     * On success the dialog is built only if "courses" is non-empty, and only the first course is
     * used. A JSONException on the way is caught before dialog.show(), so no dialog appears.
     */
    private void showCourseInfo(String courseId) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                try {
                    // This local jsonArray shadows the adapter's field of the same name; the rows
                    // on screen are untouched.
                    JSONArray jsonArray = jsonObject.getJSONArray("courses");
                    if (jsonArray != null && jsonArray.length()>0) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_buy_course);


                    ImageView courseImageView = dialog.findViewById(R.id.imageView);
                    TextView courseNameTextView = dialog.findViewById(R.id.courseName);
                    final TextView courseAmount = dialog.findViewById(R.id.courseAmount);
                    Button buyButton = dialog.findViewById(R.id.buyButton);
                    final TableLayout tableLayout = dialog.findViewById(R.id.table);
                    // Clearing the table leaves only the plan rows added below as its children,
                    // which the row click handler relies on when it resets the icons.
                    tableLayout.removeAllViews();

                        final JSONObject course = (JSONObject) jsonArray.get(0);
                        final String courseName,courseImg;

                        courseName = course.getString("courseName");
                        courseImg = course.getString("courseImg");
                        // The course price is the default. It is replaced when at least one plan
                        // follows.
                        coursePrice = course.getString("coursePrice");
                        // A course without plans sends no package, not one an earlier dialog chose.
                        coursePackageId = "";

                        courseNameTextView.setText(courseName);
                        Picasso.get()
                                .load(UserFunction.COURSE_IMAGE_HOST + courseImg)
                                .placeholder(R.drawable.ic_list_placeholder)
                                .into(courseImageView);
                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs))+" "+coursePrice);


                    // A missing "plans" key throws here, so the dialog is never shown even though
                    // the course fields are already filled in.
                    PlanDetail[] planDetails = new Gson().fromJson((jsonObject.getJSONArray("plans")).toString(), PlanDetail[].class);
                    if (planDetails !=null && planDetails.length > 0) {
                        for (int i = 0; i < planDetails.length; i++) {
                            final PlanDetail planDetail = planDetails[i];
                            View view = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);

                            TextView selectedAmountTextView = view.findViewById(R.id.selectedAmountText);
                            TextView selectedMonthTextView = view.findViewById(R.id.selectedMonthText);
                            final ImageView selectedPlanImageView = view.findViewById(R.id.selectedPlanImageView);

                            selectedAmountTextView.setText(planDetail.getAmount()+"/");
                            selectedMonthTextView.setText(planDetail.getPackageDisplayName());

                            // The last plan starts selected. For example, with three plans, index
                            // 2 sets the price, the package id and the selected icon.
                            if (i==planDetails.length-1){
                                coursePrice = planDetail.getAmount();
                                courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs))+" "+coursePrice);
                                selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                coursePackageId = planDetail.getCoursePackageId();
                            }

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Every row's icon is reset before the tapped one is marked,
                                    // so exactly one plan looks selected. The cast assumes each
                                    // row's root view is a RelativeLayout.
                                    for (int j = 0; j < tableLayout.getChildCount(); j++) {
                                        RelativeLayout relativeLayout = (RelativeLayout) tableLayout.getChildAt(j);
                                        ImageView imageView = relativeLayout.findViewById(R.id.selectedPlanImageView);
                                        imageView.setImageResource(R.drawable.ic_double_arrow);
                                    }
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePrice = planDetail.getAmount();
                                    coursePackageId = planDetail.getCoursePackageId();
                                    courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs))+" "+coursePrice);
                                    AnimationUtil.animate(context, courseAmount);
                                }
                            });
                            tableLayout.addView(view);
                        }
                    }

                    // The Buy button reads the adapter fields when it is tapped: the last chosen
                    // plan, or the course price with an empty package when there are no plans.
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            pdfFragmentTabView.callPayment(courseId,courseName,coursePrice,coursePackageId);
                        }
                    });
                    dialog.show();

                    // The short delay after show() lets the layout pass run first, so the
                    // container's measured width is no longer zero.
                    Handler handler = new Handler();//to get the dimension of the element programmatically
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                            int width = imageContainerRelativeLayout.getMeasuredWidth();
                            // The container is sized to a 16:9 ratio; for example, a width of 800
                            // gives a height of 450.
                            int height = (int) (width * 0.56250);

                            ViewGroup.LayoutParams params = imageContainerRelativeLayout.getLayoutParams();
                            params.height = height;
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
}
