/*
 * Plain data holder for one slider entry; product_id is kept as a string.
 */
package ir.zenrerix.android.store.demo.struct;

public class SliderStruct {
    public int id;
    public String image, url, product_id;
}
