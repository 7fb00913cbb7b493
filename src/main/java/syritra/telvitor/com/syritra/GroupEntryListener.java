package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.List;

class GroupEntryListener implements Visitable {
	final PersonFragment parent;

	final String groupId;

	GroupEntryListener(PersonFragment parent, String groupId) {
		this.parent = parent;
		this.groupId = groupId;
	}

	@Override
	public void accept(RowVisitor visitor) {
		// The sync-date row is always visited and stored before the benefits row, so it comes
		// first in personItems.
		List items = parent.personItems;
		SyncDateListener syncDateListener = new SyncDateListener(this, groupId);
		visitor.visit(syncDateListener);
		items.add(syncDateListener);

		List moreItems = parent.personItems;
		BenefitsListener benefitsListener = new BenefitsListener(this, groupId);
		visitor.visit(benefitsListener);
		moreItems.add(benefitsListener);
	}

}
