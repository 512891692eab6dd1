// Stand-in for the Alipay SDK (a payment service, not rebuilt): it answers unpaid. The cashier is the
// main thread: payV2 waits on its worker thread until the main looper has taken the user's answer,
// which is "left without paying" unless a test's own call let the next payment through.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class PayTask {
    private static boolean letThrough;

    public PayTask(Activity activity) {}

    /** The next payment is paid. Nothing outside a test calls this. */
    public static synchronized void letNextPaymentThrough() {
        letThrough = true;
    }

    private static synchronized boolean takePayment() {
        boolean paid = letThrough;
        letThrough = false;
        return paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) throws InterruptedException {
        boolean[] paid = new boolean[1];
        CountDownLatch answered = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            paid[0] = takePayment();
            answered.countDown();
        });
        answered.await();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid[0] ? "9000" : "6001");
        result.put("memo", paid[0] ? "" : "用户中途取消");
        result.put("result", "");
        return result;
    }
}
