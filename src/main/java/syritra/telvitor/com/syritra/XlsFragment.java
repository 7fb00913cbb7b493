/*
 * Shows a spreadsheet workbook with one tab per sheet, above a SheetView that draws the selected
 * sheet. show and setWorkbook store the workbook and call render, which replaces the container's
 * SheetView each time. When the view does not exist yet, the workbook is kept and onViewCreated
 * renders it at sheet 0. show rebuilds the tabs from the sheet names, while setWorkbook keeps the
 * existing tabs and only switches to the given sheet.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class XlsFragment extends Fragment {
    @Override
    public void onStart() {
        super.onStart();
        redraw();
    }

    private void redraw() {
        // sheetView stays null until the first render, so this is a no-op before then.
        if (sheetView == null) return;

        sheetView.requestRedraw();
        sheetView.invalidate();
    }

    private ViewGroup container;
    private SheetView sheetView;
    com.google.android.material.tabs.TabLayout tabLayout;
    jxl.write.WritableWorkbook workbook;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xls, container, false);

        this.container = view.findViewById(R.id.xls_container);
        tabLayout = view.findViewById(R.id.xls_tabs);
        // The tab listener is attached once for each view that is created.
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(this));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (workbook != null) {
            render(getActivity(), 0, true);
        }
    }

    public void show(Context context, jxl.write.WritableWorkbook workbook) {
        this.workbook = workbook;
        render(context, 0, true);
    }

    void setWorkbook(Context context, jxl.write.WritableWorkbook workbook, int tabIndex) {
        this.workbook = workbook;
        render(context, tabIndex, false);
    }

    private void render(Context context, int tabIndex, boolean buildTabs) {
        // Nothing is rendered while getView() returns null. The workbook is kept for a later render.
        if (getView() == null) return;

        // The old view is removed first, so the container holds only one SheetView.
        if (sheetView != null) container.removeView(sheetView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        sheetView = new SheetView(context);
        container.addView(sheetView, params);

        // A missing or sheetless workbook hides both the new view and the tabs, leaving an empty
        // area.
        if (workbook == null || workbook.getNumberOfSheets() == 0) {
            sheetView.setVisibility(View.INVISIBLE);
            tabLayout.setVisibility(View.INVISIBLE);

            return;
        }

        sheetView.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);

        // Tabs are rebuilt only when asked. setWorkbook passes false, so the existing tabs are
        // left in place.
        if (buildTabs) {
            tabLayout.removeAllTabs();
            jxl.write.WritableSheet[] sheets = workbook.getSheets();
            for (jxl.Sheet sheet : sheets) {
                com.google.android.material.tabs.TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(sheet.getName());
                tabLayout.addTab(tab);
            }
        }

        // tabIndex must be a valid sheet index. show and onViewCreated always pass 0.
        jxl.Sheet sheet = workbook.getSheet(tabIndex);
        sheetView.setSheet(context, sheet);
        redraw();
    }
}
