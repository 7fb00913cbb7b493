/*
 * Name field for the receiving person on the payment form, paired with the payer field as its
 * partner.
 */
package syritra.telvitor.com.syritra;

class PaymentToRow extends PaymentFragment.PersonNameField {
    final PaymentDetailsBuilder parent;

    PaymentToRow(PaymentDetailsBuilder parent) {
        parent.owner.super();
        this.parent = parent;
    }

    @Override
    PaymentFragment.PersonNameField getPartner() {
        return this.parent.owner.paidByField;
    }

    @Override
    public String getTitle() {
        return this.parent.owner.getString(R.string.payment_to_input);
    }
}
