/*
 * Plain Serializable holder that travels in the "categoryList" intent extra. TestActivity.submit
 * reads it back and adds each questionsNo to a running question offset.
 */
package co.lorrefen.study.trend1;

import java.io.Serializable;

/**
 * A category of an online test and how many of its questions, in order, belong to it.
 */
public class TestCategoryDetail implements Serializable {

    private String category;
    /**
     * Each category's count moves the next category's start, so the counts must follow the order
     * of the questions.
     */
    private int questionsNo;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getQuestionsNo() {
        return questionsNo;
    }

    public void setQuestionsNo(int questionsNo) {
        this.questionsNo = questionsNo;
    }
}
