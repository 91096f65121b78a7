/*
 * Plain data holder for one product's details; every field except id is a string.
 */
package ir.zenrerix.android.store.demo.struct;

public class MainProductStruct {
    public int id;
    public String title, description, image, category_title, category_id, price, discount,
            quantity, weight, size, color, liked, visits;
}
