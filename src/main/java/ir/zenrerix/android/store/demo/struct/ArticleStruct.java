/*
 * Plain data holder for one article: public fields, no behaviour or checks.
 */
package ir.zenrerix.android.store.demo.struct;

public class ArticleStruct {
    public int id;
    public String title, body, created_at, image, abstract_text;
}
