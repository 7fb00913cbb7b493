/*
 * Produces a person's two transaction sections when a RowVisitor accepts it. Each section is built
 * from this builder and the person id, visited, and then appended to the parent fragment's
 * personItems. Every accept call adds two more entries to that list.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.List;

class TransactionRowsBuilder implements Visitable {
	final PersonFragment parent;

	final String personId;

	TransactionRowsBuilder(PersonFragment parent, String personId) {
		this.parent = parent;
		this.personId = personId;
	}

	@Override
	public void accept(RowVisitor visitor) {
		// The expenses row is always visited and stored before the payments row, so it comes
		// first in personItems.
		List items = parent.personItems;
		ExpensesSection expensesRow = new ExpensesSection(this, personId);
		visitor.visit(expensesRow);
		items.add(expensesRow);

		List moreItems = parent.personItems;
		PaymentsSection paymentsRow = new PaymentsSection(this, personId);
		visitor.visit(paymentsRow);
		moreItems.add(paymentsRow);
	}

}
