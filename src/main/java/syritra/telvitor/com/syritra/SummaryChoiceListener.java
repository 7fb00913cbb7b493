/*
 * Reloads the summary whenever the user makes a choice in the summary options popup.
 */
package syritra.telvitor.com.syritra;

class SummaryChoiceListener implements SummaryOptionsPopup.ChoiceListener {

    final SummaryActivity activity;

    SummaryChoiceListener(SummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChoice(int choice) {
        // The choice value is ignored, so every option triggers the same reload.
        activity.loadSummary();
    }

}
