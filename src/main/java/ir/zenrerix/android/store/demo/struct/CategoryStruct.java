/*
 * Plain data holder for one category; parent_id is kept as a string.
 */
package ir.zenrerix.android.store.demo.struct;

public class CategoryStruct {
    public int id;
    public String title, description, image, parent_id;
}
