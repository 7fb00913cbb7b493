/*
 * Supplies the balance row of the person screen. On each visit it reads the owner's current group
 * and person, computes the whole group balance afresh without BalanceCache, and shows this
 * person's balance in the group's default currency.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import com.telvitor.groupmodel.Group;

/**
 * The person's balance in the group's currency, as the first row of the person screen.
 */
class BalanceSource implements Visitable {

    final PersonFragment owner;

    BalanceSource(PersonFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(RowVisitor visitor) {
        Group group = owner.personContext.getGroup();
        GroupInfo info = ModelUtilities.getGroupInfo(group);
        // A group without group info passes null as the currency code.
        CurrencyInfo currency = CurrencyCenter.getInstance().getCurrency(info != null ? info.getDefaultCurrencyCode() : null);
        double balance = GroupBalance.calculate(group, 0).getBalance(owner.getPerson());
        visitor.visit(new CurrencyAmountRow(owner.getString(R.string.balance), balance, currency));
    }
}
