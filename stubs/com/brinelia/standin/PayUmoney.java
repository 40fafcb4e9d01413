/*
 * Stand-in for the PayUmoney payment service, a billing service that is not rebuilt here. It
 * answers that a payment was not made; only a test's own call to setPaid changes that.
 */
package com.brinelia.standin;

public class PayUmoney {
    private static boolean paid = false;

    /**
     * For a test's own call only.
     */
    public static void setPaid(boolean paid) {
        PayUmoney.paid = paid;
    }

    /**
     * Asks for the amount of the order to be paid, and tells whether it was.
     */
    public static boolean pay(String orderId, String amount) {
        return paid;
    }
}
