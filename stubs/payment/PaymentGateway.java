/*
 * Stand-in for the payment gateway, a billing service that cannot be had here. It never takes
 * money: every payment comes back unpaid, unless a test itself has called answerPaid(true).
 */
package payment;

public final class PaymentGateway {

    public interface PaymentCallback {
        void onPaid(String paymentId);

        void onUnpaid(String reason);
    }

    private static boolean answerPaid;

    private PaymentGateway() {
    }

    /**
     * For tests only: makes the following payments come back paid.
     */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(String orderId, String amount, PaymentCallback callback) {
        if (answerPaid) {
            callback.onPaid("pay_" + orderId);
        } else {
            callback.onUnpaid("Payment was not completed");
        }
    }
}
