/*
 * Currency-amount row for one person in the overview. Clicking its content logs the click and
 * starts that person's activity from the owning fragment's activity.
 */
package syritra.telvitor.com.syritra;


class PersonRow extends CurrencyAmountRow {

    final OverviewFragment owner;

    final Person person;

    PersonRow(OverviewFragment owner, String title, double balance, SideItem sign, boolean secondarySide, Person person) {
        super(title, balance, sign, secondarySide);
        this.owner = owner;
        this.person = person;
    }

    @Override
    public void onContentClicked() {
        Analytics.logPersonClicked();
        this.owner.startActivity(PersonActivity.createIntent(this.owner.getActivity(), this.person));
    }
}
