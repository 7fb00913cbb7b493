/*
 * Screen listing suggested payments for the current group, each with a checkbox. onCreate starts
 * the calculation in loadPayments before inflating the layout, and afterwards the list, progress
 * view and empty-state view all read the same paymentsResult reference, which stays null until a
 * result is stored there. updateState must run after the views are found, since it uses them
 * without null checks. Selecting any payment fades in the button container, whose click listener
 * receives this activity.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;


/**
 * Activity used to display suggested payments between persons in the group
 */

public class SuggestedPaymentsActivity extends AppCompatActivity {

    Group store;

    RecyclerView recyclerView;
    /**
     * loading, refreshing and paymentsResult are package-visible, so helper classes given this
     * activity can read or change them.
     */
    AtomicBoolean loading = new AtomicBoolean(true);
    boolean refreshing = false;
    AtomicReference<List<SuggestedPayment>> paymentsResult = new AtomicReference<>();
    private View rootView;
    private View noPaymentsView;
    private View progressView;
    private View buttonContainer;
    private List<Person> persons;
    private boolean buttonVisible = true;
    /**
     * resumed is true only between onResume and onPause, and gates showError.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        store = GroupsCenter.getInstance().getCurrentGroup();
        persons = store.getObjects(Person.class);

        // Runs before setContentView, so the calculation can already be under way while the views
        // are set up.
        loadPayments();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0.0F);

        setContentView(R.layout.activity_suggested_payments);

        rootView = findViewById(R.id.suggested_payment_root);
        noPaymentsView = findViewById(R.id.suggested_payment_no_payments);
        progressView = findViewById(R.id.suggested_payment_progress);

        recyclerView = findViewById(R.id.suggested_payments_list);
        buttonContainer = findViewById(R.id.suggested_payments_button_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PaymentAdapter());

        Button paymentsButton = buttonContainer.findViewById(R.id.suggested_payments_button);
        paymentsButton.setOnClickListener(new SuggestedPaymentsClickListener(this));

        updateState(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    private void loadPayments() {
        // canceledRef starts true and becomes false only once the wait below ends without
        // interruption; the task receives both this flag and the latch.
        final AtomicBoolean canceledRef = new AtomicBoolean(true);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        GroupBalance balance = BalanceCache.getInstance(store).getBalance();
        GroupInfo info = ModelUtilities.getGroupInfo(store);

        if (info != null) {
            info.getDefaultCurrencyCode();
        }
        Thread paymentsThread = new Thread(new PaymentsCalculationTask(this, balance, countDownLatch, canceledRef));
        paymentsThread.start();
        try {
            // Blocks the calling thread until the latch counts down or 500 ms pass, whichever
            // comes first; a timeout still clears the flag, but an interrupt returns with it left
            // true.
            countDownLatch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return;
        }
        canceledRef.set(false);
    }

    final List<SuggestedPayment> getPayments() {
        return paymentsResult.get();
    }

    void updateState(boolean animate) {
        updateButton(animate);
        // done means a result list exists: the empty-state view shows only for a done, empty list,
        // and the progress view shows until done.
        boolean done = paymentsResult.get() != null;
        noPaymentsView.setVisibility(done && paymentsResult.get().size() == 0 ? View.VISIBLE : View.GONE);
        progressView.setVisibility(done ? View.GONE : View.VISIBLE);
    }

    private void updateButton(boolean animate) {
        // buttonContainer is set in onCreate, so a call that arrives earlier does nothing.
        if (buttonContainer == null) return;

        boolean shouldShow = false;
        if (getPayments() != null) {
            for (SuggestedPayment payment : getPayments()) {
                if (payment.selected) {
                    shouldShow = true;
                    break;
                }
            }
        }

        // Only animate the button visibility if the state has changed
        if (buttonVisible != shouldShow) {
            // Update the visibility
            buttonVisible = shouldShow;

            float toVal = shouldShow ? 1 : 0;
            // Starting from the opposite alpha makes the animation run the full range, e.g.
            // showing goes from 0 to 1 over 300 ms; buttonVisible starts true, so the first call
            // with nothing selected drops it to 0.
            buttonContainer.setAlpha(1 - toVal);

            if (animate) {
                buttonContainer.animate()
                        .alpha(toVal)
                        .setDuration(300)
                        .start();
            } else {
                buttonContainer.setAlpha(toVal);
            }
        }

    }

    void showError(AppException exception) {
        // Errors are dropped while paused or before the layout exists.
        if (resumed && rootView != null) {
            exception.show(this, rootView);
        }
    }

    /**
     * Pairs an entry with the selection flag that updateButton checks and that rebinding shows as
     * the checkbox state.
     */
    static class SuggestedPayment {
        final ExpenseEntry payment;
        boolean selected = false;

        SuggestedPayment(ExpenseEntry payment) {
            this.payment = payment;
        }
    }

    private class PaymentAdapter extends RecyclerView.Adapter<PaymentRowHolder> {

        @Override
        public PaymentRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PaymentRowHolder(SuggestedPaymentsActivity.this, parent);
        }

        @Override
        public void onBindViewHolder(PaymentRowHolder holder, int position) {
            if (getPayments() != null) {
                SuggestedPayment item = getPayments().get(position);
                holder.bind(item.payment, persons, item.selected);
            }
        }

        @Override
        public int getItemCount() {
            // Reports no rows until a result list is stored, so binding never indexes a missing
            // list.
            return getPayments() != null ? getPayments().size() : 0;
        }


    }

    class PaymentRowHolder extends EntryViewHolder {
        CheckBox checkBox;

        PaymentRowHolder(Context context, ViewGroup parent) {
            super(context, LayoutInflater.from(context).inflate(R.layout.row_suggested_payment, parent, false));
            checkBox = itemView.findViewById(R.id.suggested_payment_checkbox);

            checkBox.setOnCheckedChangeListener(new PaymentCheckedListener(this, SuggestedPaymentsActivity.this));

            View content = itemView.findViewById(R.id.suggested_payment_content);
            content.setOnClickListener(new CheckToggleClickListener(this, SuggestedPaymentsActivity.this));
        }

        @Override
        void bind(ExpenseEntry entry, List<Person> persons, boolean selected) {
            // Selection is passed to the superclass as false, because this row shows it through
            // its own checkbox.
            super.bind(entry, persons, false);
            checkBox.setChecked(selected);
        }
    }
}
