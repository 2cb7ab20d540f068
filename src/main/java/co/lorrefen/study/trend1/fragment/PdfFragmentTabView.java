package co.lorrefen.study.trend1.fragment;

import co.lorrefen.study.trend1.BasePaymentActivity;

public class PdfFragmentTabView extends BaseFragment {

    /**
     * Buying a course from a row goes through the hosting screen's payment flow.
     */
    public void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId) {
        ((BasePaymentActivity) getActivity()).callPayment(courseId, courseName, coursePrice, coursePackageId);
    }
}
