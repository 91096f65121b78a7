/*
 * Lists the products inside one past order, each row showing title, quantity, price and a rounded
 * thumbnail. getView recycles rows through a ViewHolder kept in the row's tag, and fill rebinds
 * the text, the image and both listeners on every call. Tapping either the row or its image opens
 * the product screen with only the product id.
 */
package ir.zenrerix.android.store.demo.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.ProductActivity;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.helper.RoundedTransformation;
import ir.zenrerix.android.store.demo.struct.CartStruct;

import java.util.ArrayList;

public class OrderHistoryItemAdapter extends ArrayAdapter<CartStruct> {

    public OrderHistoryItemAdapter (ArrayList<CartStruct> objects) {
        super(G.context, R.layout.order_history_item_adapter, objects);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CartStruct item = getItem(position);
        ViewHolder holder = null;
        // Only a fresh row pays for inflation and the view lookups; a recycled row reuses the
        // holder saved in its tag.
        if (convertView == null) {

            convertView = G.inflater.inflate(R.layout.order_history_item_adapter, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(this, item, position);

        return convertView;
    }

    private static class ViewHolder {

        /**
         * Reassigned by whichever of the two click listeners fires last.
         */
        public Intent start;

        public IranSansTextView txtTitle ,txtQuantity, txtPrice;
        public LinearLayout liniContainer;
        public ImageView imgProduct;

        public ViewHolder (View convertView) {

            txtTitle            = (IranSansTextView) convertView.findViewById(R.id.txtTitle);
            txtQuantity         = (IranSansTextView) convertView.findViewById(R.id.txtQuantity);
            txtPrice            = (IranSansTextView) convertView.findViewById(R.id.txtPrice);
            liniContainer       = (LinearLayout) convertView.findViewById(R.id.liniContainer);
            imgProduct          = (ImageView) convertView.findViewById(R.id.imgProduct);

        }

        public void fill (ArrayAdapter<CartStruct> adapter, final CartStruct item, int position) {
            txtTitle.setText(item.product_title);
            txtQuantity.setText("تعداد : "+item.product_quantity);
            // Quantity is not applied to the price here, so quantity 3 with product_price "5000"
            // still shows 5000 formatted. A non-numeric price string makes Integer.valueOf throw.
            txtPrice.setText(G.format_num(Integer.valueOf(item.product_price))+" تومان");

            // A null or empty image URL loads the bundled default picture instead, through the
            // same rounded transformation so every thumbnail has the same shape. Picasso cancels
            // any request still pending for this ImageView from its earlier binding, so a recycled
            // row does not end up showing another item's picture.
            if (item.product_image != null && !item.product_image.equals("")) {
                Picasso.with(G.context)
                        .load(item.product_image)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.default_pic)
                        .transform(new RoundedTransformation(20,1))
                        .into(imgProduct);
            } else {
                Picasso.with(G.context)
                        .load(R.mipmap.default_pic)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.default_pic)
                        .transform(new RoundedTransformation(20,1))
                        .into(imgProduct);
            }
            // The container and the image open the same product screen, and each sends only
            // PRODUCT_ID as a string, while the product list passes a full string array under
            // PRODUCT.
            liniContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start = new Intent(G.currentActivity , ProductActivity.class);
                    start.putExtra("PRODUCT_ID", String.valueOf(item.product_id));
                    G.currentActivity.startActivity(start);
                    G.currentActivity.overridePendingTransition(R.anim.right_slide_in , R.anim.right_slide_out);
                }
            });
            imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start = new Intent(G.currentActivity , ProductActivity.class);
                    start.putExtra("PRODUCT_ID", String.valueOf(item.product_id));
                    G.currentActivity.startActivity(start);
                    G.currentActivity.overridePendingTransition(R.anim.right_slide_in , R.anim.right_slide_out);
                }
            });
        }
    }
}
