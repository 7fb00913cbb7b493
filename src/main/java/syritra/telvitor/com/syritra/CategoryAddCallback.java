package syritra.telvitor.com.syritra;

import app.groupedlist.ListRow;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CategoryAddCallback implements ErrorCallback {

    final CategoryFragment owner;
    final String name;

    CategoryAddCallback(CategoryFragment owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void onError(ModelException error) {
        // A null error means the category was stored; anything else is only reported.
        if (error != null) {
            owner.showError(error);
            return;
        }
        final ExpenseEntry.Category category = new ExpenseEntry.Category(name);
        owner.categories.add(category);
        // Because the list is sorted, indexOf gives the slot for the new row in the item list. The
        // rows are edited on a copy, which is passed back through setRows.
        Collections.sort(owner.categories);
        List<ListRow> model = owner.categoryList.getRows();
        if (model == null) {
            model = new ArrayList<>();
        } else {
            model = new ArrayList<>(model);
        }
        final ListRow item = owner.new CategoryRow(category);
        model.add(owner.categories.indexOf(category), item);
        owner.categoryList.setRows(model);
        item.setEnabled(false);
        owner.addItems(Collections.singletonList(item), true);
    }

}
