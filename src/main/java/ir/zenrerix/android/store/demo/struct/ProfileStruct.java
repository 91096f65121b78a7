/*
 * Plain data holder for the user's profile; id, city_id and state_id are ints.
 */
package ir.zenrerix.android.store.demo.struct;

public class ProfileStruct {
    public int id, city_id, state_id;
    public String name, mobile, postal_code, address, email, username, app_key;
}
