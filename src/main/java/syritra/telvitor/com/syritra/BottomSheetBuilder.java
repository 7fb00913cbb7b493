/*
 * Gathers rows through chained addRow calls, then show builds a BottomSheetDialog with one
 * inflated view per row, in the order added, stacked in a vertical LinearLayout. A click on a row
 * goes to a listener that is given the builder, the row and the dialog; each row subclass supplies
 * its own onSelected action.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetBuilder
{

    public static abstract class BottomSheetRow {
        private final int iconRes;
        private final String title;

        public BottomSheetRow(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;

        }
        public abstract void onSelected();

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }
    }

    private List<BottomSheetRow> rows = new ArrayList<>();

    /**
     * Returns this for chaining and does no deduplication, so a row added twice is shown twice.
     */
    public BottomSheetBuilder addRow(BottomSheetRow row) {
        rows.add(row);
        return this;
    }

    public void show(Context context) {

        // Each call makes a new dialog from the kept rows list, so calling show again shows the
        // same rows plus any added since.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        for (BottomSheetRow row : rows) {
            // Inflating against the LinearLayout with attachToRoot false applies its layout
            // params, and the next line then attaches the view.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.row_bottom_sheet, linearLayout, false);
            linearLayout.addView(view);
            ((ImageView)view.findViewById(R.id.bottom_sheet_icon)).setImageResource(row.getIconRes());

            ((TextView)view.findViewById(R.id.bottom_sheet_row_title)).setText(row.getTitle());
            view.setOnClickListener(new BottomSheetActionClickListener(this, row, bottomSheetDialog));

        }

        bottomSheetDialog.setContentView(linearLayout);
        bottomSheetDialog.show();
    }

}
