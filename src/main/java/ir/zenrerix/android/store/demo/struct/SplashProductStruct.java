/*
 * Plain data holder with the same field set as ProductStruct, declared in another order.
 */
package ir.zenrerix.android.store.demo.struct;

public class SplashProductStruct {
    public int id;
    public String title, category_title, category_id, image, price, discount, quantity, liked, visits;
}
