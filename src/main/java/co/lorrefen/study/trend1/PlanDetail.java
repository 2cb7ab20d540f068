/*
 * Holds one plan's package id, amount and display name as strings, read only through getters;
 * nothing in the class sets them.
 */
package co.lorrefen.study.trend1;

/**
 * One purchase plan of a course, as courseInfo's "plans" array gives it.
 */
public class PlanDetail {

    private String coursePackageId, amount, packageDisplayName;

    public String getCoursePackageId() {
        return coursePackageId;
    }

    public String getAmount() {
        return amount;
    }

    public String getPackageDisplayName() {
        return packageDisplayName;
    }
}
