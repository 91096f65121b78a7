/*
 * Renders one row per past order, showing its name, date, order code, a status label and the total
 * of price plus shipping. getView reuses a recycled row when the list offers one and reaches its
 * child views through a ViewHolder stored in the row's tag. Tapping a row opens the order detail
 * screen through the global current activity, passing the order's fields as string extras.
 */
package ir.zenrerix.android.store.demo.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.OrderHistoryItemActivity;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.struct.OrderHistoryStruct;

import java.util.ArrayList;

public class OrderHistoryAdapter extends ArrayAdapter<OrderHistoryStruct> {

    public OrderHistoryAdapter (ArrayList<OrderHistoryStruct> objects) {
        super(G.context, R.layout.order_history_adapter, objects);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrderHistoryStruct item = getItem(position);
        ViewHolder holder = null;
        // A null convertView means no row can be recycled, so one is inflated and its views are
        // looked up once. A recycled row already carries its holder in the tag, which saves
        // repeated findViewById calls while scrolling.
        if (convertView == null) {

            convertView = G.inflater.inflate(R.layout.order_history_adapter, parent, false);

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

        public IranSansTextView txtName , txtPrice, txtDate, txtStatus, txtOrderCode;
        public LinearLayout liniContainer;

        public ViewHolder (View convertView) {


            txtName             = (IranSansTextView) convertView.findViewById(R.id.txtName);
            txtPrice            = (IranSansTextView) convertView.findViewById(R.id.txtPrice);
            txtDate             = (IranSansTextView) convertView.findViewById(R.id.txtDate);
            txtStatus           = (IranSansTextView) convertView.findViewById(R.id.txtStatus);
            txtOrderCode        = (IranSansTextView) convertView.findViewById(R.id.txtOrderCode);
            liniContainer       = (LinearLayout) convertView.findViewById(R.id.liniContainer);

        }

        public void fill (ArrayAdapter<OrderHistoryStruct> adapter, final OrderHistoryStruct item, int position) {
            txtName.setText(item.name);
            txtDate.setText(item.created_at);

            // Both amounts arrive as decimal strings and are parsed before adding, so price
            // "120000" and shipping "15000" show as 135000 formatted. A non-numeric string makes
            // Integer.valueOf throw NumberFormatException.
            int totalPrice = Integer.valueOf(item.price) +Integer.valueOf(item.shipping_price);
            txtPrice.setText(G.format_num(totalPrice)+" تومان");

            txtOrderCode.setText(String.valueOf(item.id));

            // Only the exact string "0" selects the grey label; any other status value gets the
            // green label.
            if(item.status.equals("0")){
                txtStatus.setTextColor(Color.parseColor("#5c5c5c"));
                txtStatus.setText("در حال آماده سازی سفارش");
            }else{
                txtStatus.setTextColor(Color.parseColor("#009900"));
                txtStatus.setText("بسته سفارش ارسال شده است");
            }
            // The listener captures this call's item, and replacing it on each bind keeps a
            // recycled row from opening the previous order.
            liniContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start = new Intent(G.currentActivity , OrderHistoryItemActivity.class);
                    // Price and shipping go out as separate raw strings, so the detail screen
                    // receives the amounts unsummed.
                    start.putExtra("ID", String.valueOf(item.id));
                    start.putExtra("TITLE", item.name);
                    start.putExtra("PRICE", item.price);
                    start.putExtra("SHIPPING_PRICE", item.shipping_price);
                    start.putExtra("STATUS", item.status);
                    start.putExtra("DATE", item.created_at);
                    G.currentActivity.startActivity(start);
                    G.currentActivity.overridePendingTransition(R.anim.right_slide_in , R.anim.right_slide_out);
                }
            });
        }
    }
}
