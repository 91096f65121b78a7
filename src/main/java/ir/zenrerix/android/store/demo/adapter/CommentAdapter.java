/*
 * Shows each ProductCommentStruct in a comment_adapter row with its creation date and message, and
 * adds no click handling. getView reuses a recycled row and its holder from the view's tag when
 * one is passed in. Otherwise it inflates the layout and stores a new holder. It then always calls
 * fill, so a recycled row shows the current comment.
 */
package ir.zenrerix.android.store.demo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.struct.ProductCommentStruct;

import java.util.ArrayList;

public class CommentAdapter extends ArrayAdapter<ProductCommentStruct> {

    public CommentAdapter (ArrayList<ProductCommentStruct> array) {
        super (G.context , R.layout.comment_adapter , array);
    }

    @Override
    public View getView (int position , View convertView , ViewGroup parent) {
        final ProductCommentStruct item = getItem (position);

        ViewHolder viewHolder;

        // Inflating with attachToRoot false leaves adding the row to the AdapterView.
        if (convertView == null) {
            convertView = G.inflater.inflate (R.layout.comment_adapter , parent , false);
            viewHolder = new ViewHolder (convertView);
            convertView.setTag (viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag ();
        }

        viewHolder.fill (this , item , position);

        return convertView;
    }

    private static class ViewHolder {

        public IranSansTextView txtDate;
        public IranSansTextView txtMessage;

        /**
         * These lookups run once per inflated row; recycled rows reuse the stored references.
         */
        public ViewHolder (View view) {
            txtDate = view.findViewById (R.id.txtDate);
            txtMessage = view.findViewById (R.id.txtMessage);
        }

        public void fill (ArrayAdapter<ProductCommentStruct> adapter , final ProductCommentStruct item , int position) {
            txtDate.setText (item.created_at);
            txtMessage.setText (item.message);
        }
    }
}
