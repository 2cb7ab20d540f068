/*
 * Gson builds one of these per entry of the questions array. The option and image fields are read
 * only, while userAnswer and attempt are the user's state on top of the parsed question.
 */
package co.lorrefen.study.trend1;

/**
 * One question of an online test, as onlineTest's "questions" array gives it, with the answer the
 * user picked and whether it was counted as attempted.
 */
public class TestDetail {

    /**
     * Gson fills these by matching JSON keys to the field names, so renaming a field stops that
     * key from being read.
     */
    private String question, optionA, optionB, optionC, optionD, optionE, questionImg, optionAImg, optionBImg, optionCImg, optionDImg, optionEImg, solution, solutionImg, userAnswer;
    /**
     * This is filled from the reply like the other fields, and it is public as well as having a
     * getter.
     */
    public String answer;
    /**
     * This is false until TestActivity.submit sets it for a non-blank userAnswer, and nothing in
     * that method ever clears it.
     */
    private boolean attempt;

    public String getQuestion() {
        return question;
    }

    public String getOptionA() {
        return optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public String getOptionE() {
        return optionE;
    }

    public String getQuestionImg() {
        return questionImg;
    }

    public String getOptionAImg() {
        return optionAImg;
    }

    public String getOptionBImg() {
        return optionBImg;
    }

    public String getOptionCImg() {
        return optionCImg;
    }

    public String getOptionDImg() {
        return optionDImg;
    }

    public String getOptionEImg() {
        return optionEImg;
    }

    public String getAnswer() {
        return answer;
    }

    public String getSolution() {
        return solution;
    }

    public String getSolutionImg() {
        return solutionImg;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    /**
     * A blank or whitespace-only answer counts as unanswered when submit decides what was
     * attempted.
     */
    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public boolean isAttempt() {
        return attempt;
    }

    public void setAttempt(boolean attempt) {
        this.attempt = attempt;
    }
}
