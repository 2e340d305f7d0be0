/**
 * Stand-in for the payment providers' own records (not available here): the order numbers that
 * the WeChat and Alipay stand-ins answered paid for, which they note here. blance/pay_ok/ credits
 * only these, as a real server asks the provider before it credits. The stand-ins answer paid only
 * after a test's own setTestPaid(true), so the server run on its own never credits.
 */
package api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PaidOrders {
    private static final Set<String> sPaid = Collections.synchronizedSet(new HashSet<String>());

    private PaidOrders() {
    }

    /** A pay stand-in answered paid for this order. */
    public static void note(String orderNo) {
        sPaid.add(orderNo);
    }

    static boolean isPaid(String orderNo) {
        return sPaid.contains(orderNo);
    }
}
