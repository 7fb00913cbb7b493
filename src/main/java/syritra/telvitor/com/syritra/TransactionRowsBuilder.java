package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.List;

class TransactionRowsBuilder implements Visitable {
	final PersonFragment parent;

	final String groupId;

	TransactionRowsBuilder(PersonFragment parent, String groupId) {
		this.parent = parent;
		this.groupId = groupId;
	}

	@Override
	public void accept(RowVisitor visitor) {
		// The expenses row is always visited and stored before the payments row, so it comes
		// first in personItems.
		List items = parent.personItems;
		ExpensesSection syncDateListener = new ExpensesSection(this, groupId);
		visitor.visit(syncDateListener);
		items.add(syncDateListener);

		List moreItems = parent.personItems;
		PaymentsSection benefitsListener = new PaymentsSection(this, groupId);
		visitor.visit(benefitsListener);
		moreItems.add(benefitsListener);
	}

}
