/*
 * Shows each CategoryStruct as a card with an image and a title, recycling rows through a
 * ViewHolder kept in the view's tag. getView inflates category_adapter only when there is no view
 * to reuse, and it always calls fill. fill loads the image with Picasso, sets the title and wires
 * the card's click. A click starts CategoryProductListActivity with the category's id, title,
 * image, description and a LIST_TYPE of "main", using a right-slide transition.
 */
package ir.zenrerix.android.store.demo.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.CategoryProductListActivity;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.struct.CategoryStruct;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<CategoryStruct> {

    public CategoryAdapter  (ArrayList<CategoryStruct> array) {
        // getItem(position) in getView reads from this list.
        super (G.context , R.layout.category_adapter , array);
    }

    @Override
    public View getView (int position , View convertView , ViewGroup parent) {
        final CategoryStruct item = getItem (position);

        ViewHolder viewHolder;

        // A new row gets a fresh holder stored as its tag; a recycled row reuses its holder and
        // skips the view lookups.
        if (convertView == null) {
            convertView = G.inflater.inflate (R.layout.category_adapter , parent , false);
            viewHolder = new ViewHolder (convertView);
            convertView.setTag (viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag ();
        }

        // Rebinding on every call keeps a recycled card from showing or opening the category it
        // held before.
        viewHolder.fill (this , item , position);

        return convertView;
    }

    private static class ViewHolder {

        public ImageView imgCategory;
        public CardView cvCategory;
        public IranSansTextView txtCategory;

        public Intent start;

        public ViewHolder (View view) {
            imgCategory = view.findViewById (R.id.imgCategory);
            cvCategory = view.findViewById (R.id.cvCategory);
            txtCategory = view.findViewById (R.id.txtCategory);
        }

        public void fill (ArrayAdapter<CategoryStruct> adapter , final CategoryStruct item , int position) {
            // Unlike the article and cart rows, no rounding transformation is applied. A null or
            // empty URL loads default_pic instead, and only that branch falls back to
            // avatar_default_round if loading fails.
            if (item.image != null && !item.image.equals (""))
                Picasso.with (G.context)
                        .load (item.image)
                        .placeholder (R.mipmap.default_pic)
                        .error (R.mipmap.default_pic)
                        .into (imgCategory);
            else
                Picasso.with (G.context)
                        .load (R.mipmap.default_pic)
                        .placeholder (R.mipmap.default_pic)
                        .error (R.mipmap.avatar_default_round)
                        .into (imgCategory);

            txtCategory.setText (item.title);

            // The listener is replaced on every fill, so a recycled card opens the category it
            // shows now.
            cvCategory.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    start = new Intent (G.currentActivity , CategoryProductListActivity.class);
                    // The id is sent as a string, and image and description are passed as they
                    // are, even when null or empty.
                    start.putExtra ("CATEGORY_ID" , String.valueOf (item.id));
                    start.putExtra ("CATEGORY_TITLE" , item.title);
                    start.putExtra ("CATEGORY_IMAGE" , item.image);
                    start.putExtra ("CATEGORY_DESCRIPTION" , item.description);
                    start.putExtra ("LIST_TYPE" , "main");
                    G.currentActivity.startActivity (start);
                    G.currentActivity.overridePendingTransition (R.anim.right_slide_in , R.anim.right_slide_out);
                }
            });
        }
    }
}
