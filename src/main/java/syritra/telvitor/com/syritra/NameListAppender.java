package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.List;

class NameListAppender implements Visitable {
	final CurrencyFragment parent;

	final List<String> names;

	NameListAppender(CurrencyFragment parent, List<String> names) {
		this.parent = parent;
		this.names = names;
	}

	@Override
	public void accept(RowVisitor visitor) {
		// Rows are visited in list order. An empty list produces no rows.
		for (String name : names)
			visitor.visit(parent.createRow(name));
	}

}
