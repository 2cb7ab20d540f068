/*
 * Shows a list of multiple-choice questions as ViewPager pages, one inflated item_test view per
 * TestDetail, and computes results from the same list. instantiateItem fills in the question and
 * five option rows with text and optional images. It then does one of two things: in answer mode
 * it wires click handlers that record one chosen letter into the TestDetail, and in solution mode
 * it colours the correct and chosen rows and reveals the solution. The TestDetail objects are the
 * shared state: clicks write userAnswer, the next build of that page marks it attempted, and the
 * counting methods read both back. Because getItemPosition returns POSITION_NONE,
 * setViewSolutionMode rebuilds every live page in the new mode.
 */
package co.lorrefen.study.trend1.menu;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestDetail;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;

import com.squareup.picasso.Picasso;

import java.util.List;

public class TestAdapter extends PagerAdapter {

    Context  context;
    LayoutInflater layoutInflater;
    /**
     * Only the exact string "1" shows the option E row; any other value hides it. It must not be
     * null, because every page build calls equals on it.
     */
    private String supportAdvance;
    /**
     * The caller's list is kept by reference, not copied, so answers written by the click handlers
     * are visible to the caller and to the counting methods below.
     */
    public List<TestDetail> testDetailList;
    /**
     * Read only when a page is built, so it should be changed through setViewSolutionMode, which
     * also forces the pages to be rebuilt.
     */
    public boolean isViewSolutionMode;

    public TestAdapter(Context context, List<TestDetail> testDetailList, String supportAdvance) {
        this.context = context;
        this.testDetailList = testDetailList;
        this.supportAdvance = supportAdvance;
        layoutInflater = LayoutInflater.from(context);

    }


    @Override
    public int getCount() {
        // One page per TestDetail, so page positions and list indexes are the same numbers.
        return testDetailList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so the key check is just
        // equality with the view.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false because the view is added to the container explicitly
        // at the end of this method.
        View view= layoutInflater.inflate(R.layout.item_test, container, false);
        TextView questionTextView = view.findViewById(R.id.questionTextView);
        ImageView questionImageView = view.findViewById(R.id.questionImageView);
        TextView questionOptionATextView = view.findViewById(R.id.optionATextView);
        ImageView optionAImageView = view.findViewById(R.id.optionAImageView);
        LinearLayout optionALayout = view.findViewById(R.id.optionALayout);


        TextView questionOptionBTextView = view.findViewById(R.id.optionBTextView);
        ImageView optionBImageView = view.findViewById(R.id.optionBImageView);
        LinearLayout optionBLayout = view.findViewById(R.id.optionBLayout);

        TextView questionOptionCTextView = view.findViewById(R.id.optionCTextView);
        ImageView optionCImageView = view.findViewById(R.id.optionCImageView);
        LinearLayout optionCLayout = view.findViewById(R.id.optionCLayout);

        TextView questionOptionDTextView = view.findViewById(R.id.optionDTextView);
        ImageView optionDImageView = view.findViewById(R.id.optionDImageView);
        LinearLayout optionDLayout = view.findViewById(R.id.optionDLayout);

        TextView questionOptionETextView = view.findViewById(R.id.optionETextView);
        ImageView optionEImageView = view.findViewById(R.id.optionEImageView);
        LinearLayout optionELayout = view.findViewById(R.id.optionELayout);


        LinearLayout solutionLayout = view.findViewById(R.id.solutionLinearLayout);
        // The solution block starts hidden and is shown only in solution mode when the question
        // has solution text.
        solutionLayout.setVisibility(View.GONE);

        TextView solutionTextView = view.findViewById(R.id.solutionTextView);
        ImageView solutionImageView = view.findViewById(R.id.solutionImageView);



        // The position must be a valid index into testDetailList, which holds because getCount
        // returns the list size.
        TestDetail testDetail = testDetailList.get(position);
        // Html.fromHtml renders markup in the question and option strings instead of showing the
        // raw tags.
        questionTextView.setText(Html.fromHtml(testDetail.getQuestion()));

        questionOptionATextView.setText(Html.fromHtml(testDetail.getOptionA()));
        questionOptionBTextView.setText(Html.fromHtml(testDetail.getOptionB()));
        questionOptionCTextView.setText(Html.fromHtml(testDetail.getOptionC()));
        questionOptionDTextView.setText(Html.fromHtml(testDetail.getOptionD()));
        questionOptionETextView.setText(Html.fromHtml(testDetail.getOptionE()));

        if (supportAdvance.equals("1")){
            optionELayout.setVisibility(View.VISIBLE);
        }else {
            optionELayout.setVisibility(View.GONE);
        }

        // An answer already stored (for example after a mode switch or a page rebuild) marks the
        // question attempted and highlights that row. An answer outside A to E matches no case, so
        // every row keeps its layout default background.
        if (ObjectUtil.notNull(testDetail.getUserAnswer())){
            testDetail.setAttempt(true);
            switch (testDetail.getUserAnswer()){
                case "A":
                    optionALayout.setBackgroundResource(R.color.list_bg_background);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;
                case "B":
                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.list_bg_background);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;
                case "C":
                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.list_bg_background);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;
                case "D":
                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.list_bg_background);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;
                case "E":
                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.list_bg_background);
                    break;

            }
        }

        // Each image is loaded asynchronously by Picasso from QUESTION_IMAGE_HOST with the stored
        // path appended. When ObjectUtil.notNull rejects the path, the ImageView is set to GONE so
        // it takes no space.
        if (ObjectUtil.notNull(testDetail.getQuestionImg())){
            questionImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST+testDetail.getQuestionImg()).into(questionImageView);
        }else {
            questionImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionAImg())){
            optionAImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST+testDetail.getOptionAImg()).into(optionAImageView);
        }else {
            optionAImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionBImg())){
            optionBImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST+testDetail.getOptionBImg()).into(optionBImageView);
        }else {
            optionBImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionCImg())){
            optionCImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST+testDetail.getOptionCImg()).into(optionCImageView);
        }else {
            optionCImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionDImg())){
            optionDImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST+testDetail.getOptionDImg()).into(optionDImageView);
        }else {
            optionDImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionEImg())){
            optionEImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST+testDetail.getOptionEImg()).into(optionEImageView);
        }else {
            optionEImageView.setVisibility(View.GONE);
        }

        // In answer mode, each row's handler highlights its own row, whites out the other four,
        // and stores its letter.
        if (!isViewSolutionMode){
            optionALayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard reads the attempted flag, which this class sets only while
                    // building a page. The user can therefore switch between options while this
                    // page instance lives, but once the page is rebuilt with an answer, clicks are
                    // ignored.
                    if (!testDetail.isAttempt()){
                        optionALayout.setBackgroundResource(R.color.list_bg_background);
                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.white);
                        testDetail.setUserAnswer("A");
                    }
                }
            });

            // Same pattern as row A. Exactly one row ends up highlighted and userAnswer holds "B".
            optionBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()){
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.list_bg_background);
                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.white);
                        testDetail.setUserAnswer("B");

                    }
                }
            });

            // Same pattern for row C, storing "C".
            optionCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()){
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.list_bg_background);
                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.white);
                        testDetail.setUserAnswer("C");

                    }

                }
            });

            // Same pattern for row D, storing "D".
            optionDLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.list_bg_background);
                        optionELayout.setBackgroundResource(R.color.white);
                        testDetail.setUserAnswer("D");
                    }
                }
            });

            // Row E gets a handler even when it is hidden by supportAdvance, but a GONE view
            // cannot be clicked.
            optionELayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.list_bg_background);
                        testDetail.setUserAnswer("E");

                    }
                }
            });
        }else {
            //View Solution mode checking correct option and wrong option by android drawable
            optionALayout.setBackgroundResource(R.color.white);
            // Every row is reset to white first, because the answer-mode highlight from the code
            // above may already be on a row, and only the marked rows should stand out.
            optionBLayout.setBackgroundResource(R.color.white);
            optionCLayout.setBackgroundResource(R.color.white);
            optionDLayout.setBackgroundResource(R.color.white);
            optionELayout.setBackgroundResource(R.color.white);

            /**
             * check user given answer
             * if user attempt this question then high light wrong selected option and right option
             */

            if (testDetail.isAttempt() && ObjectUtil.notNull(testDetail.getUserAnswer())){
                // getAnswer must be non-null here because equals is called on it. If the user was
                // right, only the correct row gets the correct background.
                if (testDetail.getAnswer().equals(testDetail.getUserAnswer())){
                    switch (testDetail.getAnswer()){
                        case "A":
                            optionALayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "B":
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "C":
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "D":
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "E":
                            optionELayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                    }
                }else {
                    // A wrong answer paints the correct row first and then the chosen row with the
                    // wrong background. For example, with answer "C" and user answer "A", row C
                    // shows correct and row A shows wrong; the two letters differ, so neither
                    // paint overwrites the other.
                    switch (testDetail.getAnswer()){
                        case "A":
                            optionALayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "B":
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "C":
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "D":
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "E":
                            optionELayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                    }

                    // The chosen letter is switched on separately, so a user answer outside A to E
                    // leaves only the correct row marked.
                    switch (testDetail.getUserAnswer()){
                        case "A":
                            optionALayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                        case "B":
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                        case "C":
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                        case "D":
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                        case "E":
                            optionELayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                    }
                }
            }else {
                // A question with no attempt or no stored answer still shows the correct row,
                // using the default correct background rather than the one for answered questions.
                switch (testDetail.getAnswer()){
                    case "A":
                        optionALayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                    case "B":
                        optionBLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                    case "C":
                        optionCLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                    case "D":
                        optionDLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                    case "E":
                        optionELayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                }
            }

            // The solution image is only considered when solution text exists, so an image with no
            // text stays hidden together with the whole block.
            if (ObjectUtil.notNull(testDetail.getSolution())){
                solutionLayout.setVisibility(View.VISIBLE);
                solutionTextView.setText(Html.fromHtml(testDetail.getSolution()));

                if (ObjectUtil.notNull(testDetail.getSolutionImg())){
                    solutionImageView.setVisibility(View.VISIBLE);
                    Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST+testDetail.getSolutionImg()).into(solutionImageView);
                }else {

                    solutionImageView.setVisibility(View.GONE);
                }

            }
        }
        // The page is added to the container here, and the same view is returned as the key that
        // isViewFromObject and destroyItem expect.
        container.addView(view, 0);
        return  view;

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged call destroy and recreate all live pages,
        // which applies the new mode and turns stored answers into the attempted flag.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is the page view, so removing it from the container is all the cleanup a
        // page needs.
        container.removeView((View) object);
    }

    /**
     * Counts only the attempted flag. A choice clicked on a page that has not been rebuilt yet has
     * a userAnswer but is not counted here.
     */
    public int getAttemptCount(){
        int counter=0;
        for (TestDetail testDetail: testDetailList) {
            if (testDetail.isAttempt()){
                counter++;
            }
        }
        return counter;
    }

    /**
     * Compares userAnswer with the answer field directly and ignores the attempted flag, so a
     * freshly clicked choice does count. For example, three questions with answers A, B, C and
     * user answers A, C, none give a score of 1.
     */
    public int getScore(){
        int counter =0;
        for (TestDetail testDetail : testDetailList){
            if (ObjectUtil.notNull(testDetail.getUserAnswer()) && (ObjectUtil.notNull(testDetail.answer))){
                if (testDetail.getUserAnswer().equals(testDetail.answer)){
                    counter++;
                }
            }
        }
        return counter;

    }

    /**
     * Percentage of attempted questions answered correctly, computed in float arithmetic. For
     * example, 8 attempted with 6 correct gives 600 / 8 = 75.0.
     */
    public float getAccuracy(){
        float counter =0;
        float totalAttempt = 0;
        for (TestDetail testDetail : testDetailList){
            // Unlike getScore, only attempted questions count toward the numerator and the
            // denominator here.
            if (testDetail.isAttempt()){
                totalAttempt++;
                if (ObjectUtil.notNull(testDetail.getUserAnswer()) && (ObjectUtil.notNull(testDetail.answer))){
                    if (testDetail.getUserAnswer().equals(testDetail.answer)){
                        counter++;
                    }
                }
            }

        }

        // With no attempted questions the method returns 0 instead of dividing by zero.
        if (totalAttempt>0){
            return ((counter*100)/totalAttempt);
        }else {
            return 0;
        }
    }

    /**
     * Subject wise result as per the Starting index and ending index passed
     * @param startingIndex
     * @param endingIndex
     * @return Correct answer count in particular subject;
     */

    public int getSubjectWiseResult(int startingIndex, int endingIndex){
        int counter = 0;

        // The range is half-open: startingIndex is included and endingIndex is excluded, so (0,
        // 25) checks indexes 0 through 24. endingIndex must not exceed the list size, or get
        // throws.
        for (int i = startingIndex; i < endingIndex; i++) {
            // A question counts only when it is attempted, has both letters, and they match. This
            // is stricter than getScore, which skips the attempted check.
            if (testDetailList.get(i).isAttempt() && ObjectUtil.notNull(testDetailList.get(i).getUserAnswer()) && ObjectUtil.notNull(testDetailList.get(i).getAnswer())
            &&testDetailList.get(i).getUserAnswer().equals(testDetailList.get(i).getAnswer())){
                counter++;
            }

        }

        return counter;
    }

    /**
     * Nothing is restored, so pages always come back from the current contents of testDetailList.
     */
    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {

    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state of its own across save and restore; the
        // answers live only in the TestDetail objects.
        return null;
    }

    public void setViewSolutionMode(boolean viewSolutionMode){
        // Setting the field alone would not redraw the pages that already exist;
        // notifyDataSetChanged combined with POSITION_NONE rebuilds them in the new mode.
        this.isViewSolutionMode = viewSolutionMode;
        notifyDataSetChanged();
    }
}
