/*
 * Shows a list of ArticleStruct items in the article_adapter row layout and reuses row views
 * through a ViewHolder kept in each view's tag. getView inflates a row only when no recycled view
 * is passed in, then calls ViewHolder.fill. fill sets the title, date and abstract, loads the
 * image with Picasso and attaches a click listener. A click packs the article into a six-string
 * array and starts ArticleActivity from G.currentActivity with a right-slide transition.
 */
package ir.zenrerix.android.store.demo.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.ArticleActivity;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.AspectRatioImageView;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.helper.RoundedTransformation;
import ir.zenrerix.android.store.demo.struct.ArticleStruct;

import java.util.ArrayList;

public class ArticleAdapter extends ArrayAdapter<ArticleStruct> {

    /**
     * getItem(position) in getView reads from this list, so the rows reflect its current contents.
     */
    public ArticleAdapter (ArrayList<ArticleStruct> array) {
        super (G.context , R.layout.article_adapter , array);
    }

    @Override
    public View getView (int position , View convertView , ViewGroup parent) {
        final ArticleStruct item = getItem (position);

        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so one is inflated with
        // attachToRoot false (the AdapterView adds it itself) and its holder is stored as the tag.
        // A recycled view already carries its holder, which skips the findViewById lookups.
        if (convertView == null) {
            convertView = G.inflater.inflate (R.layout.article_adapter , parent , false);
            viewHolder = new ViewHolder (convertView);
            convertView.setTag (viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag ();
        }

        // fill runs for new and recycled rows alike, so the text, image and click listener left
        // over from a previous item are always overwritten.
        viewHolder.fill (this , item , position);

        return convertView;
    }

    private static class ViewHolder {

        public AspectRatioImageView imgArticle;
        public IranSansTextView txtTitle;
        public IranSansTextView txtDate,txtAbstract;
        public LinearLayout liniMain;
        public Intent start;

        public ViewHolder (View view) {
            imgArticle = view.findViewById (R.id.imgArticle);
            txtTitle = view.findViewById (R.id.txtTitle);
            txtDate = view.findViewById (R.id.txtDate);
            txtAbstract = view.findViewById (R.id.txtAbstract);
            liniMain = view.findViewById (R.id.liniMain);
        }

        public void fill (ArrayAdapter<ArticleStruct> adapter , final ArticleStruct item , int position) {

            txtTitle.setText (item.title);
            txtDate.setText(item.created_at);
            txtAbstract.setText(item.abstract_text);

            // A null or empty URL gives Picasso nothing to fetch, so the bundled default_pic is
            // loaded instead. In both branches default_pic shows as the placeholder while loading,
            // and a fallback image shows if loading fails.
            if (item.image != null && !item.image.equals (""))
                Picasso.with (G.context)
                        .load (item.image)
                        .placeholder (R.mipmap.default_pic)
                        .error (R.mipmap.default_pic)
                        .transform (new RoundedTransformation (10 , 1))
                        .into (imgArticle);
            else
                Picasso.with (G.context)
                        .load (R.mipmap.default_pic)
                        .placeholder (R.mipmap.default_pic)
                        .error (R.mipmap.avatar_default_round)
                        .transform (new RoundedTransformation (10 , 1))
                        .into (imgArticle);

            liniMain.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {

                    // This order is what ArticleActivity receives under "ARTICLE": id, title,
                    // abstract, body, created date, image URL. The id is turned into a string so
                    // all six values fit in one String array.
                    String[] article = {String.valueOf(item.id) , item.title,item.abstract_text,
                            item.body , item.created_at , item.image};

                    // A new Intent is built on each click and stored in the holder field, which
                    // keeps only the most recent one.
                    start =
                            new Intent (G.currentActivity , ArticleActivity.class);
                    start.putExtra ("ARTICLE", article);
                    G.currentActivity.startActivity (start);
                    G.currentActivity.overridePendingTransition (R.anim.right_slide_in , R.anim.right_slide_out);
                }
            });
        }
    }
}
