/*
 * Runs a sign-up screen that collects name, username, password, email, state and city, then
 * registers the user with a web service. State and city lists are read from the local Database as
 * delimited strings and turned into spinner adapters. Changing either spinner refreshes the
 * selected ids that registration sends. Leaving the username field starts a server-side
 * availability check. registerSt and usernameSt are shared between that check's callbacks and the
 * register button, so a registration can only start after a check has finished and approved the
 * name. A successful registration copies the returned profile into G, stores its id and key
 * through Database, updates ProfileFragment and closes the activity.
 */
package ir.zenrerix.android.store.demo.activity;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Spinner;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.database.Database;
import ir.zenrerix.android.store.demo.fragment.ProfileFragment;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.FontAwesomTextView;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.webservice.webService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends ActivityEnhanced implements
        View.OnClickListener {

    private EditText edtUsername, edtName, edtPassword, edtPasswordRepeat,
            edtEmail;
    private LinearLayout btnRegister, liniBtnBack;
    private IranSansTextView txtLogin, txtButtonRegister;
    private Spinner spnState, spnCity;
    /**
     * Arguments for the username check: index 0 holds the action name "UsernameCheck" and index 1
     * the trimmed username. postUsernameCheck fills both just before each request.
     */
    private String[] usernameCheckRequestParam = new String[2];
    /**
     * Register arguments in fixed order: action name, name, username, password, email, state id,
     * city id. postRegister overwrites all seven slots on every call.
     */
    private String[] registerRequestParam = new String[7];
    private webService wb;
    /**
     * registerSt is false only while a username check is in flight, and it blocks the register
     * button. usernameSt becomes true only when the server reports the last checked name as
     * available. A short name, a taken name, a parse error or a network error resets it to false.
     */
    private boolean registerSt = true, usernameSt = false;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    private ProgressView progressBarUsernameCheck, progressBarRegister;
    private FontAwesomTextView txtCheck, txtNotCheck;
    /**
     * Initial city adapter built in activitySet. The state listener puts a new adapter on spnCity
     * rather than changing this one.
     */
    private ArrayAdapter<String> adapterDistrict;
    private String states;
    private String cities;
    private String strState;
    private String strCity;
    private String stateId;
    /**
     * Both spinner listeners set this from a database lookup by name and then copy it into
     * selectedCityId.
     */
    private String cityId = "";
    /**
     * One Database instance is reused by every lookup, and each use opens it and closes it right
     * after.
     */
    private Database db = new Database(G.context);
    /**
     * Default state and city ids are sent at registration when neither spinner fires a selection.
     * selectedStateId also sets the initial state index below.
     */
    private String selectedStateId = "8";
    private String selectedCityId = "280";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // xmlInit must bind the views before activitySet sets fonts and listeners on them.
        xmlInit();
        activitySet();
    }

    private void xmlInit() {
        edtUsername = (EditText) findViewById(R.id.edtUsername);
        progressBarUsernameCheck = (ProgressView) findViewById(R.id.progressBarUsernameCheck);
        progressBarRegister = (ProgressView) findViewById(R.id.progressBarRegister);
        txtCheck = (FontAwesomTextView) findViewById(R.id.txtCheck);
        txtNotCheck = (FontAwesomTextView) findViewById(R.id.txtNotCheck);
        edtName = (EditText) findViewById(R.id.edtName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtPasswordRepeat = (EditText) findViewById(R.id.edtPasswordRepeat);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        btnRegister = (LinearLayout) findViewById(R.id.btnRegister);
        liniBtnBack = (LinearLayout) findViewById(R.id.liniBtnBack);
        txtLogin = (IranSansTextView) findViewById(R.id.txtLogin);
        txtButtonRegister = (IranSansTextView) findViewById(R.id.txtButtonRegister);
        spnState = (Spinner) findViewById(R.id.spnState);
        spnCity = (Spinner) findViewById(R.id.spnCity);
    }

    /**
     * Applies fonts and wires the click and focus listeners. It then fills both spinners from the
     * database, starting from the default state id, and finally moves the spinners to their
     * starting positions.
     */
    private void activitySet() {

        edtName.setTypeface(G.font);
        edtUsername.setTypeface(G.font);
        edtPassword.setTypeface(G.font);
        edtPasswordRepeat.setTypeface(G.font);
        edtEmail.setTypeface(G.font);

        btnRegister.setOnClickListener(this);
        txtLogin.setOnClickListener(this);
        liniBtnBack.setOnClickListener(this);

        // The username check runs when the field loses focus, not on each key stroke.
        edtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Names shorter than 3 characters after trimming only show a warning. No check
                    // is sent, and an earlier approval no longer holds.
                    if (edtUsername.getText().toString().trim().length() < 3) {
                        usernameSt = false;
                        G.msg("نام کاربری نباید از ۳ حرف کمتر باشد");
                    } else
                        postUsernameCheck();
                }
            }
        });

        // Loads every state and the cities of the default state id. An SQLiteException is only
        // printed, and states and cities keep their earlier values.
        try {
            db.open();
            states = db.get_states();
            cities = db.get_cities(selectedStateId);
            db.close();
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
        }

        // Each string holds records separated by "~", each record being an id and a display name
        // separated by "/". For example, "3/X~5/Y" gives the array [X, Y] and the map X to 3, Y to
        // 5, so a spinner label can be turned back into its id. A repeated name keeps only its
        // last id in the map, but it still appears twice in the array.
        String[] arr_state = states.split("~");
        String[] arr_city = cities.split("~");
        String[] arr_state_items, arr_district_items = null;
        String[] spinnerArrayState = new String[arr_state.length];
        String[] spinnerArrayDistrict = new String[arr_city.length];
        Map<String, String> spinnerMapState = new HashMap<String, String>();
        Map<String, String> spinnerMapDistrict = new HashMap<String, String>();

        // Array order follows record order, so spinner position i shows the name from record i.
        for (int i = 0; i < arr_state.length; i++) {
            arr_state_items = arr_state[i].split("/");
            spinnerMapState.put(arr_state_items[1], arr_state_items[0]);
            spinnerArrayState[i] = arr_state_items[1];
        }
        for (int i = 0; i < arr_city.length; i++) {
            arr_district_items = arr_city[i].split("/");
            spinnerMapDistrict.put(arr_district_items[1], arr_district_items[0]);
            spinnerArrayDistrict[i] = arr_district_items[1];
        }

        // Both spinners use the same item and dropdown layouts. The city spinner starts with the
        // default state's cities.
        ArrayAdapter<String> adapterState = new ArrayAdapter<String>(
                G.currentActivity, R.layout.spinner, spinnerArrayState);
        adapterState.setDropDownViewResource(R.layout.spinner_dropdown);
        spnState.setAdapter(adapterState);
        adapterDistrict = new ArrayAdapter<String>(G.currentActivity,
                R.layout.spinner, spinnerArrayDistrict);
        adapterDistrict.setDropDownViewResource(R.layout.spinner_dropdown);
        spnCity.setAdapter(adapterDistrict);

        // Picking a state reloads the city list for that state and then refreshes both selected
        // ids from the current spinner labels.
        spnState.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(Spinner arg0, View arg1, int arg2,
                                       long arg3) {
                String state_select = spnState.getSelectedItem().toString();
                // Converts the shown name back into the state id through spinnerMapState and loads
                // that state's cities, which arrive in the same "~" and "/" format.
                String state_id_select = spinnerMapState.get(state_select);
                db.open();
                String[] arr_selected_district = db.get_cities(state_id_select).split("~");
                db.close();
                String[] spinnerArraySelectedDistrict = new String[arr_selected_district.length];
                Map<String, String> spinnerMapSelectedDistrict = new HashMap<String, String>();
                for (int i = 0; i < arr_selected_district.length; i++) {
                    String[] arr_selected_district_items = arr_selected_district[i]
                            .split("/");
                    spinnerMapSelectedDistrict.put(
                            arr_selected_district_items[1],
                            arr_selected_district_items[0]);
                    spinnerArraySelectedDistrict[i] = arr_selected_district_items[1];
                }
                ArrayAdapter<String> adapterSelectedDistrict = new ArrayAdapter<String>(
                        G.currentActivity, R.layout.spinner,
                        spinnerArraySelectedDistrict);
                adapterSelectedDistrict
                        .setDropDownViewResource(R.layout.spinner_dropdown);
                // The city label read a few lines below is taken from spnCity after this adapter
                // replaces its list.
                spnCity.setAdapter(adapterSelectedDistrict);

                // The state id is looked up again by name through Database rather than taken from
                // the map. If that lookup throws, stateId keeps its earlier value, and that value
                // is copied to selectedStateId.
                strState = spnState.getSelectedItem().toString();
                try {
                    db.open();
                    stateId = db.get_state_id(strState);
                    db.close();
                } catch (SQLiteException sqle) {
                    sqle.printStackTrace();
                }
                selectedStateId = stateId;
                strCity = spnCity.getSelectedItem().toString();
                try {
                    db.open();
                    cityId = db.get_city_id(strCity);
                    db.close();
                } catch (SQLiteException sqle) {
                    sqle.printStackTrace();
                }
                selectedCityId = cityId;
            }
        });

        // Picking a city refreshes both ids by name in the same way, so the two selected ids come
        // from the labels shown at the last selection.
        spnCity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(Spinner arg0, View arg1, int arg2,
                                       long arg3) {
                strCity = spnCity.getSelectedItem().toString();
                try {
                    db.open();
                    cityId = db.get_city_id(strCity);
                    db.close();
                } catch (SQLiteException sqle) {
                    sqle.printStackTrace();
                }
                selectedCityId = cityId;
                strState = spnState.getSelectedItem().toString();
                try {
                    db.open();
                    stateId = db.get_state_id(strState);
                    db.close();
                } catch (SQLiteException sqle) {
                    sqle.printStackTrace();
                }
                selectedStateId = stateId;
            }
        });
        // The selected position is the default id minus one, so "8" selects index 7.
        spnState.setSelection(Integer.valueOf(selectedStateId) - 1);
        // Selects the city at index 12 of the current city adapter.
        spnCity.setSelection(12);
    }

    @Override
    public void onClick(View v) {
        // The back layout and the login text both just close this activity. Only the register
        // button does any work.
        switch (v.getId()) {
            case R.id.liniBtnBack:
                finish();
                break;

            case R.id.btnRegister:
                String name = edtName.getText().toString().trim();
                String username = edtUsername.getText().toString().trim();
                String pass = edtPassword.getText().toString().trim();
                String repass = edtPasswordRepeat.getText().toString().trim();
                String email = edtEmail.getText().toString().trim();
                // The checks run in a fixed order and stop at the first failure, each passing its
                // own message to G.msg. The order is: no check in flight, all five fields
                // non-empty after trimming, username approved, repeat equal to password, length at
                // least 6, password not one of the listed words, and email matching emailPattern.
                if (registerSt) {
                    if (!name.equals("") && !username.equals("")
                            && !pass.equals("") && !repass.equals("")
                            && !email.equals("")) {
                        // usernameSt reflects the last completed check, which ran on the name as
                        // it was when the field last lost focus.
                        if (usernameSt) {
                            if (repass.equals(pass)) {
                                // Length is counted after trimming, so "  abc12  " counts as 5 and
                                // is rejected.
                                if (pass.length() < 6) {
                                    G.msg("طول رمز عبور نباید کمتر از ۶ کاراکتر باشد ");
                                } else if (pass.equals("password")
                                        || pass.equals("Password")
                                        || pass.equals("admin")
                                        || pass.equals("examplestore")
                                        || pass.equals("Admin")
                                        || pass.equals("Examplestore")
                                        || pass.equals("123456")
                                        || pass.equals("۱۲۳۴۵۶")) {
                                    // Reached when the password exactly equals one of the listed
                                    // words. String.equals is case-sensitive, so only the
                                    // capitalisations listed are caught.
                                    G.msg("لطفا برای امنیت بیشتر رمز عبور دیگری وارد کنید");
                                } else if (email.matches(emailPattern)) {
                                    // Hides the soft keyboard before sending. postRegister reads
                                    // the fields again itself rather than using these local
                                    // strings.
                                    G.imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
                                            0);
                                    postRegister();
                                } else {
                                    G.msg("لطفا ایمیل معتبر وارد کنید");
                                }
                            } else {
                                G.msg("تکرار رمز عبور باید با رمز عبور برابر باشد");
                            }
                        } else {
                            G.msg("لطفا نام کاربری دیگری وارد کنید");
                        }
                    } else {
                        G.msg("لطفا تمامی اطلاعات را وارد کنید");
                    }
                } else {
                    G.msg("سیستم در حال بررسی نام کاربری می باشد ، لطفا دوباره تلاش کنید");
                }
                break;

            case R.id.txtLogin:
                finish();
                break;
        }
    }

    /**
     * Marks a check as in flight, hides both result icons, shows the progress view, then sends the
     * trimmed username. Both callbacks set registerSt back to true.
     */
    private void postUsernameCheck() {
        registerSt = false;
        progressBarUsernameCheck.setVisibility(View.VISIBLE);
        txtCheck.setVisibility(View.GONE);
        txtNotCheck.setVisibility(View.GONE);
        usernameCheckRequestParam[0] = "UsernameCheck";
        usernameCheckRequestParam[1] = edtUsername.getText().toString().trim();
        // Each call creates a new webService whose doInBackground only calls Post with the success
        // and error listeners, the name "checkusername" and the argument array, and then returns
        // null.
        wb = new webService() {
            @Override
            protected String doInBackground(String... params) {
                Post(new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The raw reply goes to Log.d only when G.published is false.
                        if (!G.published)
                            Log.d("response", response);

                        progressBarUsernameCheck.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only a "status" value equal to the string "true" approves the name,
                            // and any other value marks it taken. A reply that is not JSON or
                            // lacks "status" lands in the catch, which also clears approval.
                            if (object.getString("status").equals("true")) {
                                txtCheck.setVisibility(View.VISIBLE);
                                txtNotCheck.setVisibility(View.GONE);
                                usernameSt = true;
                            } else {
                                txtCheck.setVisibility(View.GONE);
                                txtNotCheck.setVisibility(View.VISIBLE);
                                G.msg("نام کاربری وارد شده توسط شخص دیگری ثبت شده است");
                                usernameSt = false;
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            G.msg("خطا دریافت اطلاعات");
                            usernameSt = false;
                        }
                        // Re-enables registration once the reply is handled, whatever its outcome.
                        registerSt = true;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a request error both icons are hidden, so neither approval nor
                        // rejection is shown, and the name counts as unapproved.
                        error.printStackTrace();
                        G.msg("خطا دریافت اطلاعات");
                        progressBarUsernameCheck.setVisibility(View.GONE);
                        txtCheck.setVisibility(View.GONE);
                        txtNotCheck.setVisibility(View.GONE);
                        registerSt = true;
                        usernameSt = false;
                    }
                }, "checkusername", usernameCheckRequestParam);
                return null;
            }
        };
        wb.execute();
    }

    /**
     * Swaps the button label for a progress view, fills the seven arguments from the fields and
     * the selected ids, and sends them as "register". Both the reply path and the error path
     * restore the label.
     */
    private void postRegister() {
        txtButtonRegister.setVisibility(View.GONE);
        progressBarRegister.setVisibility(View.VISIBLE);
        registerRequestParam[0] = "Register";
        registerRequestParam[1] = edtName.getText().toString().trim();
        registerRequestParam[2] = edtUsername.getText().toString().trim();
        registerRequestParam[3] = edtPassword.getText().toString().trim();
        registerRequestParam[4] = edtEmail.getText().toString().trim();
        registerRequestParam[5] = selectedStateId;
        registerRequestParam[6] = selectedCityId;
        wb = new webService() {
            @Override
            protected String doInBackground(String... params) {
                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!G.published)
                            Log.d("response", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A "status" of "true" starts the sign-in path. Any other status sets
                            // G.loged_in to false and passes an error message to G.msg, leaving
                            // the activity open.
                            if (object.getString("status").equals("true")) {
                                try {
                                    // A "profile" whose string form is "null" skips the copy, so
                                    // G.profile keeps its earlier values. A nested object reads as
                                    // its JSON text, which is not "null".
                                    if (!object.getString("profile").equals("null")) {
                                        JSONObject profileObject = object.getJSONObject("profile");
                                        G.profile.id = profileObject.getInt("id");
                                        G.profile.username = profileObject.getString("username");
                                        G.profile.name = profileObject.getString("name");
                                        G.profile.email = profileObject.getString("email");
                                        G.profile.mobile = profileObject.getString("mobile");
                                        G.profile.address = profileObject.getString("address");
                                        G.profile.postal_code = profileObject.getString("postal_code");
                                        G.profile.state_id = profileObject.getInt("state_id");
                                        G.profile.city_id = profileObject.getInt("city_id");
                                        G.profile.app_key = profileObject.getString("app_key");
                                    }
                                } catch (JSONException je) {
                                    // A missing field, or one of the wrong type, stops the copy
                                    // part-way. The finally blocks below still run, so the stored
                                    // id and key and the sign-in steps use whatever G.profile
                                    // holds at that point.
                                    je.printStackTrace();
                                } finally {
                                    // Stores the profile id and app key through Database. A
                                    // failure there is only printed, and the inner finally still
                                    // completes the sign-in.
                                    try {
                                        db.open();
                                        db.set_register(G.profile.id, G.profile.app_key);
                                        db.close();
                                    } catch (SQLiteException sqle) {
                                        sqle.printStackTrace();
                                    } finally {
                                        // Refreshes ProfileFragment, copies the id and key into G,
                                        // swaps the fragment's login layout for its main layout
                                        // and closes this activity. This still runs after a JSON
                                        // error in the profile copy or a database error.
                                        ProfileFragment.setProfile();
                                        G.loged_in = true;
                                        G.customerUserID = String.valueOf(G.profile.id);
                                        G.appKey = G.profile.app_key;
                                        ProfileFragment.liniLogin.setVisibility(View.GONE);
                                        ProfileFragment.liniMain.setVisibility(View.VISIBLE);
                                        finish();
                                    }
                                }
                            } else {
                                G.loged_in = false;
                                G.msg("خطا در ثبت نام");
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            G.msg("خطا دریافت اطلاعات");
                            // Restores registerSt here and in the error path. It is already true
                            // whenever a registration starts, since the button requires it.
                            registerSt = true;
                            G.loged_in = false;
                        }
                        // Runs for every reply, including after finish in the success path, and
                        // brings the register label back.
                        progressBarRegister.setVisibility(View.GONE);
                        txtButtonRegister.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request restores the label and registerSt and leaves G.loged_in
                        // false. The entered fields are untouched, so the button can be pressed
                        // again.
                        error.printStackTrace();
                        G.msg("خطا دریافت اطلاعات");
                        progressBarRegister.setVisibility(View.GONE);
                        txtButtonRegister.setVisibility(View.VISIBLE);
                        registerSt = true;
                        G.loged_in = false;
                    }
                }, "register", registerRequestParam);
                return null;
            }
        };
        wb.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
