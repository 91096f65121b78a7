/*
 * Plain data holder for one past order; prices and status are kept as strings.
 */
package ir.zenrerix.android.store.demo.struct;

public class OrderHistoryStruct {
    public int id;
    public String image, name, price, status, created_at, shipping_price;
}
