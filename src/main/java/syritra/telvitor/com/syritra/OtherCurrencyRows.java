/*
 * Visitable that turns a list of currency codes into CurrencyFragment rows; it builds each row
 * through the fragment's createRow, the same factory RecentCurrencyRows uses.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.RowVisitor;
import app.groupedlist.Visitable;

import java.util.List;

class OtherCurrencyRows implements Visitable {
	final CurrencyFragment parent;

	final List<String> currencyCodes;

	OtherCurrencyRows(CurrencyFragment parent, List<String> currencyCodes) {
		this.parent = parent;
		this.currencyCodes = currencyCodes;
	}

	@Override
	public void accept(RowVisitor visitor) {
		// Rows are visited in list order. An empty list produces no rows.
		for (String code : currencyCodes)
			visitor.visit(parent.createRow(code));
	}

}
