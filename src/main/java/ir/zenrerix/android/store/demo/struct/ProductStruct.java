/*
 * Plain data holder for one listed product; id is its only int field.
 */
package ir.zenrerix.android.store.demo.struct;

public class ProductStruct {
    public String title, category_id, category_title, image, price, discount, quantity, liked, visits;
    public int id;
}
