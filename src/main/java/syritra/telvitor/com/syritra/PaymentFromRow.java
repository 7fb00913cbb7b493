/*
 * Name field for the paying person on the payment form; its partner is the recipient field.
 */
package syritra.telvitor.com.syritra;

class PaymentFromRow extends PaymentFragment.PersonNameField {
    final PaymentDetailsBuilder parent;

    PaymentFromRow(PaymentDetailsBuilder parent) {
        // The qualified super call is needed because PersonNameField is an inner class of
        // PaymentFragment.
        parent.owner.super();
        this.parent = parent;
    }

    @Override
    PaymentFragment.PersonNameField getPartner() {
        return this.parent.owner.paidToField;
    }

    @Override
    public String getTitle() {
        return this.parent.owner.getString(R.string.payment_from_input);
    }
}
