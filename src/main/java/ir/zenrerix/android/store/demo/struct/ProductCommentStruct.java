/*
 * Plain data holder for one product comment: id, message text and creation time.
 */
package ir.zenrerix.android.store.demo.struct;

public class ProductCommentStruct {
    public int id;
    public String message, created_at;
}
