/*
 * A row tied to one person ID, titled with the benefits-from string and reporting the fixed filter
 * flags 28; it keeps its builder as parent.
 */
package syritra.telvitor.com.syritra;

class BenefitsRow extends BaseRow {
	BenefitsRow(BenefitsRowBuilder parent, String personId) {
		super(parent.parent, personId);
		this.parent = parent;
		this.personId = personId;
	}

	@Override
	public CharSequence getTitle() {
		return parent.parent.getString(R.string.benefits_from);
	}

	@Override
	int filterFlags() {
		return 28;
	}

	final BenefitsRowBuilder parent;
	final String personId;
}
