/*
 * Plain data holder for one cart line; quantities are ints, prices are strings.
 */
package ir.zenrerix.android.store.demo.struct;

public class CartStruct {
    public int product_id, product_quantity, product_main_quantity;
    public String product_title, product_price, product_discount, product_image;
}
