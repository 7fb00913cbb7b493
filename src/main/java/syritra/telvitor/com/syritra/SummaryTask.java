package syritra.telvitor.com.syritra;

import app.table.layout.PdfTableWriter;
import app.table.layout.Size;
import app.lib.core.util.bits.BitFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SummaryTask implements Runnable {
	@Override
	public void run() {
		/* settlement table */
		ExcelTableWriter settlement = null;
		// Flag 4 turns on the settlement table and flag 2 the currency table. Tables that are off
		// stay null and are skipped below.
		if (BitFlags.isSet(flags, 4))
			settlement = parent.buildSettlementSheet(source, names);

		/* currency table */
		ExcelTableWriter currencyTable = null;
		if (BitFlags.isSet(flags, 2))
			currencyTable = parent.buildCurrencySheet(currencyCode, currencyCodes, converter);

		/* expenditure tables */
		List<ExcelTableWriter> expenditures =
			parent.buildExpenditureSheets(expenditureQueries, excel);

		/* table sizes */
		float rowWidth = header.getGrid().maxColumnCount();

		// Each person takes 2 × 0.3 off the header width. For example, width 16 with 5 persons gives 16
		// − 3 = 13.
		float width = rowWidth - personIds.size() * 2 * 0.3f;
		int height = header.getGrid().rowCount();

		// Each extra table adds its row count plus 2.
		if (settlement != null) height += settlement.getGrid().rowCount() + 2;
		if (currencyTable != null) height += currencyTable.getGrid().rowCount() + 2;

		for (ExcelTableWriter expenditure : expenditures)
			height += expenditure.getGrid().rowCount() + 2;

		/* the default page size is kept only for narrow tables that are long or very narrow */
		boolean rotate = true;
		// Only tables narrower than 14 can keep the default size. They keep it when height reaches
		// 20, counting persons as well when a settlement table exists, or when width is at most 10.
		if (width < 14f) {
			if (height + (settlement == null ? 0x0 : personIds.size()) >= 20 || !(width > 10f))
				rotate = false;
		}

		// Rotating swaps the default page's width and height.
		Size pageSize = rotate
			? new Size(SummaryActivity.pageSize.height, SummaryActivity.pageSize.width) : SummaryActivity.pageSize;

		/* tables and table properties */
		PdfTableWriter writer = new PdfTableWriter();
		List<ExcelTableWriter> tables = new ArrayList<>();

		writer.setPageSize(pageSize);
		writer.setMargin(0.1f);

		writer.addTable(header);
		tables.add(header);

		if (settlement != null) {
			writer.addSpacing(110f);
			writer.addTable(settlement, false);
			tables.add(settlement);
		}

		if (currencyTable != null) {
			boolean many = currencyTable.getGrid().rowCount() > 10;

			writer.addSpacing(110f);
			writer.addTable(currencyTable, many);
			tables.add(currencyTable);
		}

		for (ExcelTableWriter expenditure : expenditures) {
			boolean many = expenditure.getGrid().rowCount() > 10;

			writer.addSpacing(110f);
			writer.addTable(expenditure, many);
			tables.add(expenditure);
		}

		SummaryActivity.SummaryCallback c = new MainThreadResultCallback(this);

		// excel selects the Excel summary; otherwise the PDF writer built above is used. In
		// either case onDone is called once for a result or an AppException.
		try {
			SummaryActivity.SummaryContent result = excel
				? parent.createExcelSummary(tables, groupName, flags)
				: parent.createPdfSummary(writer, groupName, flags);

			c.onDone(result, null);
		} catch (AppException e) {
			c.onDone(null, e);
		}
	}

	SummaryTask(SummaryActivity parent, int flags, GroupBalance source,
		Map names,
		String currencyCode, Set currencyCodes, CurrencyConverter converter,
		List expenditureQueries, boolean excel,
		ExcelTableWriter header, List personIds,
		SummaryActivity.SummaryCallback callback, String groupName) {
		this.parent = parent;
		this.flags = flags;
		this.source = source;
		this.names = names;
		this.currencyCode = currencyCode;
		this.currencyCodes = currencyCodes;
		this.converter = converter;
		this.expenditureQueries = expenditureQueries;
		this.excel = excel;
		this.header = header;
		this.personIds = personIds;
		this.callback = callback;
		this.groupName = groupName;
	}

	final SummaryActivity parent;
	final int flags;
	final GroupBalance source;
	final Map names;
	final String currencyCode;
	final Set currencyCodes;
	final CurrencyConverter converter;
	final List expenditureQueries;
	final boolean excel;
	final ExcelTableWriter header;
	final List personIds;
	final SummaryActivity.SummaryCallback callback;
	final String groupName;
}
