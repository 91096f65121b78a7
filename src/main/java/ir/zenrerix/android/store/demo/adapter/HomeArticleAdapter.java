/*
 * This is the home-screen version of the article list: it shows ArticleStruct items in
 * home_article_adapter with the title, date and a rounded image, but no abstract. getView recycles
 * rows through a ViewHolder in the view's tag and always calls fill. fill sets the text, loads the
 * image with Picasso and wires the row click. The click sends the same six-field "ARTICLE" array
 * that ArticleAdapter sends to ArticleActivity, so the two lists open articles the same way.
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

public class HomeArticleAdapter extends ArrayAdapter<ArticleStruct> {

    public HomeArticleAdapter(ArrayList<ArticleStruct> array) {
        // getItem(position) in getView reads from this list.
        super(G.context, R.layout.home_article_adapter, array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleStruct item = getItem(position);

        ViewHolder viewHolder;

        // A new row is inflated and tagged with a fresh holder; a recycled row brings its holder
        // back through getTag.
        if (convertView == null) {
            convertView = G.inflater.inflate(R.layout.home_article_adapter, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rebinding on every call overwrites the text, image and listener left from the item a
        // recycled row showed before.
        viewHolder.fill(this, item, position);

        return convertView;
    }

    private static class ViewHolder {

        public AspectRatioImageView imgArticle1;
        public IranSansTextView txtTitle;
        public IranSansTextView txtDate;
        public Intent start;
        public LinearLayout liniMain;

        public ViewHolder(View view) {
            imgArticle1 = view.findViewById(R.id.imgArticle1);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtDate = view.findViewById(R.id.txtDate);
            liniMain = view.findViewById(R.id.liniMain);
        }

        public void fill(ArrayAdapter<ArticleStruct> adapter, final ArticleStruct item, int position) {

            txtTitle.setText(item.title);
            txtDate.setText(item.created_at);

            // A null or empty URL loads the bundled default_pic instead. default_pic is also the
            // placeholder while loading, and the error fallback differs between the two branches.
            if (item.image != null && !item.image.equals(""))
                Picasso.with(G.context)
                        .load(item.image)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.default_pic)
                        .transform(new RoundedTransformation(10, 1))
                        .into(imgArticle1);
            else
                Picasso.with(G.context)
                        .load(R.mipmap.default_pic)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.avatar_default_round)
                        .transform(new RoundedTransformation(10, 1))
                        .into(imgArticle1);

            liniMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The field order must match what ArticleActivity reads from "ARTICLE": id,
                    // title, abstract, body, created date, image. The abstract and body travel
                    // with the array even though this row does not show them.
                    String[] article = {String.valueOf(item.id), item.title, item.abstract_text,
                            item.body, item.created_at, item.image};

                    // The Intent is rebuilt on every click, so the holder field keeps only the
                    // most recent one.
                    start =
                            new Intent(G.currentActivity, ArticleActivity.class);
                    start.putExtra("ARTICLE", article);
                    G.currentActivity.startActivity(start);
                    G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }
            });
        }
    }
}
