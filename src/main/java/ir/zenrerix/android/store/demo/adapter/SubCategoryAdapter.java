/*
 * Lists subcategories as buttons, one per category, each labelled with the category title. getView
 * recycles rows through a ViewHolder kept in the row's tag, and fill resets the label and the
 * click handler on each call. Pressing a button opens the product list for that category.
 */
package ir.zenrerix.android.store.demo.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.CategoryProductListActivity;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansButton;
import ir.zenrerix.android.store.demo.struct.CategoryStruct;

import java.util.ArrayList;

public class SubCategoryAdapter extends ArrayAdapter<CategoryStruct> {

    public SubCategoryAdapter (ArrayList<CategoryStruct> objects) {
        super(G.context, R.layout.sub_category_adapter, objects);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CategoryStruct item = getItem(position);
        ViewHolder holder = null;
        // Only a fresh row is inflated and searched for its button; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {

            convertView = G.inflater.inflate(R.layout.sub_category_adapter, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(this, item, position);

        return convertView;
    }
    private static class ViewHolder {

        public Intent start;

        public IranSansButton btnSubCategory;

        public ViewHolder (View convertView) {

            btnSubCategory = (IranSansButton) convertView.findViewById(R.id.btnSubCategory);

        }

        public void fill (ArrayAdapter<CategoryStruct> adapter, final CategoryStruct item, int position) {
            btnSubCategory.setText(item.title);

            // The listener captures this bind's item, so replacing it on each call keeps a
            // recycled button from opening the earlier category. The id is sent as a string along
            // with title, image and description, and LIST_TYPE is fixed to "sub" for every button
            // this adapter creates.
            btnSubCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start = new Intent(G.currentActivity , CategoryProductListActivity.class);
                    start.putExtra("CATEGORY_ID", String.valueOf(item.id));
                    start.putExtra("CATEGORY_TITLE", item.title);
                    start.putExtra("CATEGORY_IMAGE", item.image);
                    start.putExtra("CATEGORY_DESCRIPTION", item.description);
                    start.putExtra("LIST_TYPE", "sub");
                    G.currentActivity.startActivity(start);
                    G.currentActivity.overridePendingTransition(R.anim.right_slide_in , R.anim.right_slide_out);
                }
            });
        }
    }
}
