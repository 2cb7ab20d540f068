/*
 * Runs a course purchase as a chain of callbacks. An initiated checkout is posted to the study
 * API, and only after that succeeds is PaymentGateway asked to pay. A paid result posts the
 * completed checkout and recreates the activity; an unpaid one posts a failed update and shows the
 * reason. One orderId ties all three posts together.
 */
package co.lorrefen.study.trend1;

import android.widget.Toast;

import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONObject;

import payment.PaymentGateway;

/**
 * A drawer screen that can sell a course: callPayment records the order, hands it to the payment
 * gateway and reports the outcome to the study API. A paid order reloads the screen so the course
 * shows as bought.
 */
public class BasePaymentActivity extends MenuActivity {

    public void callPayment(final String courseId, final String courseName, final String coursePrice, final String coursePackageId) {
        // One id per attempt: "ORDER" plus the current epoch milliseconds, shared by the
        // initiated, completed and failed posts so they refer to the same order.
        final String orderId = "ORDER" + System.currentTimeMillis();
        final RunApi runApi = new RunApi(context);
        final UserFunction userFunction = new UserFunction();
        runApi.post(userFunction.checkoutInitiated(context, orderId, courseId, courseName, coursePrice, coursePrice, "initiated"), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                PaymentGateway.pay(orderId, coursePrice, new PaymentGateway.PaymentCallback() {
                    @Override
                    public void onPaid(String paymentId) {
                        runApi.post(userFunction.checkoutCompleted(orderId, paymentId, "success", coursePackageId), new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Toast.makeText(context, "Payment successful", Toast.LENGTH_SHORT).show();
                                // recreate reruns onCreate, so the subclass loads its lists from
                                // the API again.
                                recreate();
                            }
                        });
                    }

                    @Override
                    public void onUnpaid(String reason) {
                        // No callback is given, so the reason is shown without waiting for the
                        // failed update's reply.
                        runApi.post(userFunction.checkoutUpdate(orderId, "failed"), false, null);
                        Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
