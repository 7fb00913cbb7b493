/*
 * Background job that computes suggested payments for a group balance. It drops those that round
 * to zero in their currency and publishes the rest as SuggestedPayment items through the
 * activity's paymentsResult. It then counts down the latch and posts RefreshPaymentsRunnable to
 * the main thread. If the minimizer rejects the balance, it publishes an empty list and posts
 * ShowPaymentErrorRunnable with a one-second delay.
 */
package syritra.telvitor.com.syritra;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class PaymentsCalculationTask implements Runnable {
    final SuggestedPaymentsActivity activity;
    final GroupBalance balances;
    final CountDownLatch latch;
    /**
     * RefreshPaymentsRunnable reads this flag and skips the refresh when it is set.
     */
    final AtomicBoolean finished;

    PaymentsCalculationTask(SuggestedPaymentsActivity activity, GroupBalance balances, CountDownLatch latch, AtomicBoolean finished) {
        this.activity = activity;
        this.balances = balances;
        this.latch = latch;
        this.finished = finished;
    }

    @Override
    public void run() {
        List<ExpenseEntry> payments;
        try {
            payments = PaymentsMinimizer.minimize(balances);
        } catch (IllegalArgumentException exception) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.postDelayed(new ShowPaymentErrorRunnable(this), 1000);

            // Publish an empty list of suggested payments
            activity.paymentsResult.set(new java.util.ArrayList<SuggestedPaymentsActivity.SuggestedPayment>());
            return;
        }

        // Only keep payments that are above zero after rounding to the currency's smallest unit
        List<ExpenseEntry> filteredPayments = new ArrayList<>();
        for (ExpenseEntry payment : payments) {
            String currencyCode = payment.getCurrencyCode();
            CurrencyInfo currency = CurrencyCenter.getInstance().getCurrency(currencyCode);
            // For example, a currency with position 2 gives a divisor of 100. A total of 0.004
            // rounds to 0 and is dropped, while 0.006 rounds to 1, that is 0.01, and is kept.
            double divisor = Math.pow(10, currency.getPosition());
            double total = Math.round(payment.getTotal() * divisor);
            if (total / divisor <= 0.0) continue;

            filteredPayments.add(payment);
        }

        List<SuggestedPaymentsActivity.SuggestedPayment> result = new ArrayList<>();
        for (ExpenseEntry payment : filteredPayments) {
            result.add(new SuggestedPaymentsActivity.SuggestedPayment(payment));
        }
        activity.paymentsResult.set(result);

        // The latch is released only after paymentsResult is set, so a thread waiting on it sees
        // the published list.
        latch.countDown();
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new RefreshPaymentsRunnable(this));
    }
}
