/*
 * Shows each product as a card with a rounded picture, title, category, visit count, stock label
 * and a price that may be discounted or hidden. getView recycles rows through a ViewHolder kept in
 * the row's tag, and fill rebinds every view on each call. What the price area shows depends on
 * two globals, G.product_price_status and G.loged_in, read on every bind. Tapping a card opens the
 * product screen with the product's fields packed into a string array and raises the visit count
 * shown on the card.
 */
package ir.zenrerix.android.store.demo.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.ProductActivity;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.AspectRatioImageView;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.helper.RoundedTransformation;
import ir.zenrerix.android.store.demo.struct.ProductStruct;

import java.util.ArrayList;

public class ProductAdapter extends ArrayAdapter<ProductStruct> {

    public ProductAdapter (ArrayList<ProductStruct> objects) {
        super(G.context, R.layout.product_adapter, objects);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductStruct item = getItem(position);
        ViewHolder holder = null;
        // Inflation and view lookups happen only for a fresh row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {

            convertView = G.inflater.inflate(R.layout.product_adapter, parent, false);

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

        public AspectRatioImageView imgProduct;
        public IranSansTextView     txtTitle, txtPrice, txtOffer, txtAvailable, txtVisits ,txtCategory;
        public LinearLayout liniOffer ,liniMain;
        public ViewHolder (View convertView) {

            imgProduct          = (AspectRatioImageView) convertView.findViewById(R.id.imgProduct);
            txtTitle            = (IranSansTextView) convertView.findViewById(R.id.txtTitle);
            txtPrice            = (IranSansTextView) convertView.findViewById(R.id.txtPrice);
            txtOffer            = (IranSansTextView) convertView.findViewById(R.id.txtOffer);
            txtAvailable        = (IranSansTextView) convertView.findViewById(R.id.txtAvailable);
            txtVisits           = (IranSansTextView) convertView.findViewById(R.id.txtVisits);
            txtCategory         = (IranSansTextView) convertView.findViewById(R.id.txtCategory);

            liniOffer           = (LinearLayout) convertView.findViewById(R.id.liniOffer);
            liniMain            = (LinearLayout) convertView.findViewById(R.id.liniMain);

        }

        public void fill (ArrayAdapter<ProductStruct> adapter, final ProductStruct item, int position) {
            // A null or empty image URL falls back to the bundled default picture. In that branch
            // a failed load shows the round avatar resource, whereas a real URL that fails to load
            // shows the default picture.
            if (item.image != null && !item.image.equals("")) {
                Picasso.with(G.context)
                        .load(item.image)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.default_pic)
                        .transform(new RoundedTransformation(15,1))
                        .into(imgProduct);
            } else {
                Picasso.with(G.context)
                        .load(R.mipmap.default_pic)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.avatar_default_round)
                        .transform(new RoundedTransformation(15,1))
                        .into(imgProduct);
            }
            txtTitle.setText(item.title);
            txtVisits.setText(item.visits);
            txtCategory.setText(item.category_title);
            // Stock is compared as a string: only exactly "0" shows the out-of-stock label, and
            // any other value, including a negative or non-numeric one, shows the in-stock label.
            if(item.quantity.equals("0")){
                txtAvailable.setText("ناموجود");
            }else{
                txtAvailable.setText("موجود در انبار");
            }

            // When G.product_price_status is "1", prices appear only if G.loged_in is true;
            // otherwise a red members-only label replaces the price. Any other status value shows
            // the price to everyone, logged in or not, with the same discount handling.
            if (G.product_price_status.equals("1")) {
                if(G.loged_in){
                    // A discount of exactly "0" hides the offer row; any other value is treated as
                    // a whole percent and shown in the offer row.
                    if(item.discount.equals("0")) {
                        txtPrice.setText(G.format_num(Integer.valueOf(item.price)) + " تومان");
                        liniOffer.setVisibility(View.GONE);
                    }else{
                        // The percent discount uses int arithmetic and truncates. Price 125000 at
                        // 15 gives 125000 - 1875000/100 = 106250, and price 999 at 10 gives 999 -
                        // 99 = 900.
                        int productPrice = Integer.valueOf(item.price)-(int) ((Integer.valueOf(item.price) * (long) Integer.valueOf(item.discount))/100);
                        txtPrice.setText(G.format_num(productPrice)+" تومان");
                        liniOffer.setVisibility(View.VISIBLE);
                        txtOffer.setText(item.discount+" درصد تخفیف");
                    }
                    // Green is set on every bind because a recycled row may still carry the red
                    // members-only colour.
                    txtPrice.setTextColor(Color.parseColor("#009900"));
                }else{
                    txtPrice.setText("نمایش قیمت برای اعضا");
                    txtPrice.setTextColor(Color.parseColor("#d93d3d"));
                }
            } else {
                if(item.discount.equals("0")) {
                    txtPrice.setText(G.format_num(Integer.valueOf(item.price)) + " تومان");
                    liniOffer.setVisibility(View.GONE);
                }else{
                    // Same truncating long-based percent calculation as in the logged-in branch.
                    int productPrice = Integer.valueOf(item.price)-(int) ((Integer.valueOf(item.price) * (long) Integer.valueOf(item.discount))/100);
                    txtPrice.setText(G.format_num(productPrice)+" تومان");
                    liniOffer.setVisibility(View.VISIBLE);
                    txtOffer.setText(item.discount+" درصد تخفیف");
                }
                txtPrice.setTextColor(Color.parseColor("#009900"));
            }
            liniMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Element order is the only key for these fields: id, title, category_id,
                    // image, price, discount, quantity, category_title.
                    String[] product = {
                            String.valueOf(item.id),
                            item.title,
                            item.category_id,
                            item.image,
                            item.price,
                            item.discount,
                            item.quantity,
                            item.category_title
                    };
                    start = new Intent(G.currentActivity , ProductActivity.class);
                    start.putExtra("PRODUCT", product);
                    G.currentActivity.startActivity(start);
                    G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    // The count rises only on the in-memory item, after the screen has been
                    // launched. Because item is the adapter's own list element, the higher count
                    // survives rebinding while the list is held. A non-numeric visits string makes
                    // Integer.valueOf throw.
                    item.visits = String.valueOf(Integer.valueOf(item.visits) + 1);
                    txtVisits.setText(item.visits);
                }
            });
        }
    }
}
