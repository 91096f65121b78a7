/*
 * Drives a profile tab that shows either a login form or the signed-in user's details, depending
 * on G.loged_in when the view is created. Login and each profile edit fill a small String array
 * and pass it, with a success listener and an error listener, to the Post call of an anonymous
 * webService subclass. On the response, those listeners update G.profile, the shared login flags
 * and the visible panel. Three dialogs (logout question, single-field edit, password change) are
 * built on every onCreateView and use the fragment as their click listener, so every tap is routed
 * through onClick by view id. Several view fields are static so setProfile can run without an
 * instance; onCreateView must have run first.
 */
package ir.zenrerix.android.store.demo.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.ProgressView;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.OrderHistoryActivity;
import ir.zenrerix.android.store.demo.activity.ProductListActivity;
import ir.zenrerix.android.store.demo.activity.RegisterActivity;
import ir.zenrerix.android.store.demo.activity.SplashActivity;
import ir.zenrerix.android.store.demo.database.Database;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansButton;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One View.OnClickListener serves the fragment's own buttons and the buttons inside its three
 * dialogs, and onClick tells them apart by view id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener 
{
    // views
    private EditText edtUsername, edtPassword, edtEmail, edtMobile, edtPostalCode, edtAddress, edtLastPass, edtNewPass, edtNewPassRepeat;
    /**
     * Material-style layouts used as buttons: btnLogin starts login, btnEditTextView submits the
     * single-field dialog and btnEditPass submits the password dialog.
     */
    private com.rey.material.widget.LinearLayout btnLogin, btnEditTextView, btnEditPass;
    /**
     * Public and static so other classes can switch panels; after onCreateView, login and logout,
     * exactly one of the two is visible and the other is GONE.
     */
    public static LinearLayout liniLogin, liniMain;
    /**
     * txtButtonLogin swaps with progressBar during login; editButtonText and txtEditPass are the
     * labels inside the two edit dialogs and swap with progressBar1 and progressBar2.
     */
    private IranSansTextView txtButtonLogin, txtForget, editButtonText, txtEditPass;
    /**
     * Static so the static setProfile can write to them; each onCreateView overwrites them, so
     * they always refer to the most recently inflated layout.
     */
    private static IranSansTextView txtRegister, txtName, txtEmail, txtPostalCode, txtAddress, txtMobile, txtUsername, btnEmailEdit, btnMobileEdit, btnPostalCodeEdit, btnPassEdit;
    /**
     * Text of the logout question dialog, set once in ExitDlgInit.
     */
    private static IranSansTextView txtQuestion;
    private IranSansButton btnAddressEdit, btnLikedList, btnHistory, btnLogout, btnYes, btnNo;
    /**
     * progressBar belongs to the login form, progressBar1 to the single-field dialog and
     * progressBar2 to the password dialog; onClick treats a visible progressBar1 as a pending edit
     * request.
     */
    private ProgressView progressBar, progressBar1, progressBar2;
    /**
     * Reused for every activity this fragment launches; each click case builds a new Intent into
     * it.
     */
    private Intent start;
    private webService wb;
    /**
     * Login request body: index 0 holds the action name, 1 the trimmed username and 2 the trimmed
     * password, refilled on each login call.
     */
    private String[] loginRequestParam = new String[3];
    /**
     * Each edit array holds the action name at index 0 and the trimmed new value at index 1; the
     * success listener reads index 1 back into G.profile, so the array must not be refilled while
     * its request is pending.
     */
    private String[] emailEditRequestParam = new String[2];
    private String[] mobileEditRequestParam = new String[2];
    private String[] postalEditRequestParam = new String[2];
    private String[] addressEditRequestParam = new String[2];
    /**
     * Password change body: action name, current password and new password, in that order.
     */
    private String[] passEditRequestParam = new String[3];
    /**
     * False while a login request is in flight; onClick ignores login taps until one of the three
     * response paths sets it back to true.
     */
    private boolean btnLoginSt = true;
    /**
     * Created along with the fragment object; login opens and closes it around set_register, and
     * logout around logout.
     */
    private Database db = new Database(G.context);     // create database instance
    /**
     * Chooses which field the shared edit dialog submits: "email", "mobile", "postal_code" or
     * "address", set by the edit button that opened the dialog. While it is empty, a submit tap
     * matches no case and does nothing.
     */
    private String editType = "";
    /**
     * Used with String.matches, so the whole trimmed input must fit: letters, digits, dots,
     * underscores or hyphens, then @, a domain label and at least one dot-prefixed label. Input
     * with no dot after the @, or with a plus sign before it, fails.
     */
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    /**
     * The three dialogs are built in onCreateView by the init methods and are then only shown and
     * dismissed.
     */
    private Dialog dlgQuestion;
    private Dialog dlgEditText;
    private Dialog dlgEditPass;

    /**
     * Factory with no arguments; all state comes from shared fields, so no Bundle is set.
     */
    public static ProfileFragment newInstance() { return (new ProfileFragment()); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, because the fragment machinery attaches the
        // returned view itself.
        View v = inflater.inflate(R.layout.profile_fragment, container, false);

        edtUsername         =(EditText) v.findViewById(R.id.edtUsername);
        edtPassword         =(EditText) v.findViewById(R.id.edtPassword);
        btnLogin            =(com.rey.material.widget.LinearLayout) v.findViewById(R.id.btnLogin);
        progressBar         =(ProgressView) v.findViewById(R.id.progressBar);

        txtRegister         =(IranSansTextView) v.findViewById(R.id.txtRegister);
        // These assignments replace the static panel references on every inflation, including ones
        // other classes may hold through the class.
        liniLogin           = (LinearLayout) v.findViewById(R.id.liniLogin);
        liniMain            = (LinearLayout) v.findViewById(R.id.liniMain);

        txtName             = (IranSansTextView) v.findViewById(R.id.txtName);
        txtEmail            = (IranSansTextView) v.findViewById(R.id.txtEmail);
        btnEmailEdit        = (IranSansTextView) v.findViewById(R.id.btnEmailEdit);
        txtMobile           = (IranSansTextView) v.findViewById(R.id.txtMobile);
        btnMobileEdit       = (IranSansTextView) v.findViewById(R.id.btnMobileEdit);
        txtPostalCode       = (IranSansTextView) v.findViewById(R.id.txtPostalCode);
        btnPostalCodeEdit   = (IranSansTextView) v.findViewById(R.id.btnPostalCodeEdit);
        txtAddress          = (IranSansTextView) v.findViewById(R.id.txtAddress);
        btnAddressEdit      = (IranSansButton) v.findViewById(R.id.btnAddressEdit);
        txtUsername         = (IranSansTextView) v.findViewById(R.id.txtUsername);
        btnPassEdit         = (IranSansTextView) v.findViewById(R.id.btnPassEdit);
        txtButtonLogin      = (IranSansTextView) v.findViewById(R.id.txtButtonLogin);
        txtForget           = (IranSansTextView) v.findViewById(R.id.txtForget);
        btnLikedList        = (IranSansButton) v.findViewById(R.id.btnLikedList);
        btnHistory          = (IranSansButton) v.findViewById(R.id.btnHistory);
        btnLogout           = (IranSansButton) v.findViewById(R.id.btnLogout);

        // The first panel depends on the login flag at this moment; setProfile fills the profile
        // text views before the panel is shown, so those static views must be assigned above
        // first.
        if (!G.loged_in) {
            liniMain.setVisibility(View.GONE);
            liniLogin.setVisibility(View.VISIBLE);
        }
        else {
            setProfile();
            liniMain.setVisibility(View.VISIBLE);
            liniLogin.setVisibility(View.GONE);
        }

        // Only the two login fields get the font here; the dialog fields get it in their own init
        // methods.
        edtUsername.setTypeface(G.font);
        edtPassword.setTypeface(G.font);

        // Every clickable view is routed to onClick; a view not registered here or in a dialog
        // init method never reaches its case.
        txtRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnEmailEdit.setOnClickListener(this);
        btnMobileEdit.setOnClickListener(this);
        btnPostalCodeEdit.setOnClickListener(this);
        btnAddressEdit.setOnClickListener(this);
        btnPassEdit.setOnClickListener(this);
        btnLikedList.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        txtForget.setOnClickListener(this);

        // Each call builds a new dialog and reassigns the dialog field and view references that
        // onClick and the post methods use.
        ExitDlgInit();
        EditTextDlgInit();
        EditPassDlgInit();

        return v;
    }

    /**
     * Pass-through lifecycle overrides that add no work.
     */
    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onStop() { super.onStop(); }

    /**
     * Called when a pager shows or hides this page, possibly before onCreateView, so the visible
     * branch touches only MainActivity, HomeFragment and shared fields, not this fragment's views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        if (isVisibleToUser)
        {
            MainActivity.activateBottomProfile();
            MainActivity.getTextView().startAnimation(G.animAlpha);
            MainActivity.getTextView().setText("حساب کاربری");
            G.currentFragment = "profile";
            // Stops the home slider's automatic cycling while this tab is visible;
            // HomeFragment.sliderShow must already be assigned, or this line throws
            // NullPointerException.
            HomeFragment.sliderShow.stopAutoCycle();

            // When G.runStatus is false, SplashActivity is started with FLAG_ACTIVITY_CLEAR_TOP,
            // so if one is already in the task, the activities above it are finished instead of a
            // new copy being stacked on top.
            if (!G.runStatus)
            {
                start = new Intent(G.currentActivity.getApplicationContext(), SplashActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                G.currentActivity.startActivity(start);
            }

            // Hides the drawer search bar and closes any open search on the host activity when
            // this tab becomes visible.
            MainActivity.liniDrawerSearch.setVisibility(View.GONE);
            MainActivity.searchView.closeSearch();
        }

        // The superclass is told last, after the header and search updates.
        super.setUserVisibleHint(isVisibleToUser);
    }

    // end of activity life cycle

    // login method
    private void login()
    {
        // load progress bar
        btnLoginSt = false;
        // The button label is hidden while the spinner shows; each of the three response paths
        // below restores both views and the tap flag.
        progressBar.setVisibility(View.VISIBLE);
        txtButtonLogin.setVisibility(View.GONE);

        // Both values are trimmed, so spaces typed before or after either field are not sent.
        loginRequestParam[0] = "Login";
        loginRequestParam[1] = edtUsername.getText().toString().trim();
        loginRequestParam[2] = edtPassword.getText().toString().trim();

        // doInBackground only hands the listeners, the "login" tag and the parameter array to
        // Post; all handling of the result happens inside the two listeners.
        wb = new webService() {
            @Override
            protected String doInBackground(String... strings) {
                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // the login response carries the app key, so only its arrival is logged
                        if (!G.published)
                            Log.d("response", "login response received");

                        // The spinner, label and tap flag are reset before parsing, and the catch
                        // block resets them again, so they come back whatever the body holds.
                        try {
                            progressBar.setVisibility(View.GONE);
                            txtButtonLogin.setVisibility(View.VISIBLE);

                            btnLoginSt = true;

                            JSONObject object = new JSONObject(response);
                            // org.json's getString also turns a JSON boolean into text, so both
                            // status true and status "true" take the success branch; a missing
                            // status or message key throws and lands in the outer catch.
                            String status = object.getString("status");
                            String msg = object.getString("message");
                            if (status.equals("true"))
                            {
                                try
                                {
                                        // For a JSON null profile, getString returns the text
                                        // "null" and the copy is skipped, which leaves G.profile
                                        // as it was. A missing key inside profile throws at that
                                        // key, so the fields read before it keep their new values.
                                        if (!object.getString("profile").equals("null"))
                                        {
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
                                }
                                catch (JSONException e) { e.printStackTrace(); }
                                finally
                                {
                                        // These nested finally blocks run whether or not the
                                        // profile copy threw, so every success status saves the
                                        // current id and app_key and switches to the profile
                                        // panel.
                                        try
                                        {
                                            db.open();
                                            // Stores the id and app key through the Database
                                            // helper; an SQLiteException is only printed, and the
                                            // finally block still shows the profile.
                                            db.set_register(G.profile.id, G.profile.app_key);
                                            db.close();
                                        }
                                        catch (SQLiteException e) { e.printStackTrace(); }
                                        finally
                                        {
                                            // The text views are filled from G.profile before the
                                            // profile panel is made visible and faded in.
                                            setProfile();

                                            G.loged_in = true;
                                            liniLogin.setVisibility(View.GONE);
                                            liniMain.setVisibility(View.VISIBLE);
                                            liniMain.startAnimation(G.animAlpha);
                                            // The id is copied as a decimal string (id 42 becomes
                                            // "42") and the app key as is, into the shared fields.
                                            G.customerUserID = String.valueOf(G.profile.id);
                                            G.appKey = G.profile.app_key;

                                            // When G.submit_order_clicked is set, the host pager
                                            // moves to page index 1; the cast and call need the
                                            // fragment to still be attached to a MainActivity when
                                            // the response arrives.
                                            if (G.submit_order_clicked)
                                                ((MainActivity) getActivity()).getViewPager().setCurrentItem(1);
                                        }
                                }
                            }
                            else
                            {
                                // A parsed reply whose status is anything other than "true" keeps
                                // the login form visible and passes the server's message to G.msg.
                                G.loged_in = false;
                                G.msg(msg);
                                liniLogin.setVisibility(View.VISIBLE);
                                liniMain.setVisibility(View.GONE);
                            }
                        }
                        catch (JSONException e)
                        {
                            // Covers an unparsable body or a missing status or message key: the
                            // same reset as the network-error path, with a fixed message instead
                            // of the server's.
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            txtButtonLogin.setVisibility(View.VISIBLE);

                            btnLoginSt = true;

                            G.loged_in = false;
                            G.msg("خطا در ورود به حساب کاربری");
                            liniLogin.setVisibility(View.VISIBLE);
                            liniMain.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure reported by Volley, for example no connection or an HTTP error
                        // status, restores the spinner, tap flag and login form and clears
                        // G.loged_in.
                        error.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        txtButtonLogin.setVisibility(View.VISIBLE);
                        G.loged_in = false;

                        btnLoginSt = true;

                        G.msg("خطا در ورود به حساب کاربری");
                        liniLogin.setVisibility(View.VISIBLE);
                        liniMain.setVisibility(View.GONE);
                    }
                }, "login", loginRequestParam);

                return null;
            }
        };

        // Starts the request; doInBackground ignores its strings argument and reads
        // loginRequestParam from the field instead.
        wb.execute();
    }

    // edit email method
    private void postEmailEdit()
    {
        // The spinner replaces the dialog's button label, and onClick reads this visible spinner
        // as a pending request, ignoring further submit taps.
        progressBar1.setVisibility(View.VISIBLE);
        editButtonText.setVisibility(View.GONE);

        emailEditRequestParam[0] = "EmailEdit";
        emailEditRequestParam[1] = edtEmail.getText().toString().trim();

        // Back presses and outside taps cannot close the dialog while the request runs; every
        // listener path below makes it cancelable again.
        dlgEditText.setCancelable(false);

        // Same pattern as login: doInBackground only calls Post with the two listeners, the
        // "editemail" tag and the parameter array.
        wb = new webService() {
            @Override
            protected String doInBackground(String... strings) {
                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!G.published)
                            Log.d("response", response);

                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            String msg = object.getString("message");
                            // On success, the value that was sent (index 1 of the array) is stored
                            // rather than anything echoed by the server, then the dialog closes
                            // and setProfile refreshes the text views.
                            if (status.equals("true"))
                            {
                                G.msg(msg);
                                G.profile.email = emailEditRequestParam[1];
                                progressBar1.setVisibility(View.GONE);
                                editButtonText.setVisibility(View.VISIBLE);
                                dlgEditText.setCancelable(true);
                                dlgEditText.dismiss();
                                setProfile();
                            }
                            else
                            {
                                // A failure status keeps the dialog open with the typed value, so
                                // the user can correct it and submit again.
                                G.msg(msg);
                                progressBar1.setVisibility(View.GONE);
                                editButtonText.setVisibility(View.VISIBLE);
                                dlgEditText.setCancelable(true);
                            }
                        } catch (JSONException e)
                        {
                                e.printStackTrace();
                                // Here the exception's own text, not a fixed message, is passed to
                                // G.msg.
                                G.msg(e.toString());
                                progressBar1.setVisibility(View.GONE);
                                editButtonText.setVisibility(View.VISIBLE);
                                dlgEditText.setCancelable(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A network failure also leaves the dialog open and passes the error's
                        // text to G.msg.
                        G.msg(error.toString());
                        progressBar1.setVisibility(View.GONE);
                        editButtonText.setVisibility(View.VISIBLE);
                        dlgEditText.setCancelable(true);
                    }
                }, "editemail", emailEditRequestParam);

                return null;
            }
        };

        wb.execute();
    }

    // edit phone method
    private void postMobileEdit()
    {
        // Same flow as postEmailEdit, but with the mobile field and the "editmobile" tag; only
        // G.profile.mobile changes on success.
        progressBar1.setVisibility(View.VISIBLE);
        editButtonText.setVisibility(View.GONE);

        mobileEditRequestParam[0] = "MobileEdit";
        mobileEditRequestParam[1] = edtMobile.getText().toString().trim();

        dlgEditText.setCancelable(false);

        wb = new webService() {
            @Override
            protected String doInBackground(String... strings) {
                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!G.published)
                            Log.d("response", response);

                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            String msg = object.getString("message");
                            if (status.equals("true"))
                            {
                                G.msg(msg);
                                // The sent value, already at least 11 characters from the check in
                                // onClick, becomes the new G.profile.mobile.
                                G.profile.mobile = mobileEditRequestParam[1];
                                progressBar1.setVisibility(View.GONE);
                                editButtonText.setVisibility(View.VISIBLE);
                                dlgEditText.setCancelable(true);
                                dlgEditText.dismiss();
                                setProfile();
                            }
                            else
                            {
                                G.msg(msg);
                                progressBar1.setVisibility(View.GONE);
                                editButtonText.setVisibility(View.VISIBLE);
                                dlgEditText.setCancelable(true);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            G.msg(e.toString());
                            progressBar1.setVisibility(View.GONE);
                            editButtonText.setVisibility(View.VISIBLE);
                            dlgEditText.setCancelable(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        G.msg(error.toString());
                        progressBar1.setVisibility(View.GONE);
                        editButtonText.setVisibility(View.VISIBLE);
                        dlgEditText.setCancelable(true);
                    }
                }, "editmobile", mobileEditRequestParam);

                return null;
            }
        };

        wb.execute();
    }

    // edit postal code method
    private void postPostalCodeEdit()
    {
        // Same flow as postEmailEdit for the postal code, tagged "editpostalcode".
        progressBar1.setVisibility(View.VISIBLE);
        editButtonText.setVisibility(View.GONE);

        postalEditRequestParam[0] = "PostalCodeEdit";
        postalEditRequestParam[1] = edtPostalCode.getText().toString().trim();

        dlgEditText.setCancelable(false);

        wb = new webService() {
            @Override
            protected String doInBackground(String... strings) {
                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!G.published)
                            Log.d("response", response);

                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            String msg = object.getString("message");
                            if (status.equals("true"))
                            {
                                G.msg(msg);
                                // Stored as typed and trimmed; setProfile shows it once the dialog
                                // has closed.
                                G.profile.postal_code = postalEditRequestParam[1];
                                progressBar1.setVisibility(View.GONE);
                                editButtonText.setVisibility(View.VISIBLE);
                                dlgEditText.setCancelable(true);
                                dlgEditText.dismiss();
                                setProfile();
                            }
                            else
                            {
                                G.msg(msg);
                                progressBar1.setVisibility(View.GONE);
                                editButtonText.setVisibility(View.VISIBLE);
                                dlgEditText.setCancelable(true);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            G.msg(e.toString());
                            progressBar1.setVisibility(View.GONE);
                            editButtonText.setVisibility(View.VISIBLE);
                            dlgEditText.setCancelable(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        G.msg(error.toString());
                        progressBar1.setVisibility(View.GONE);
                        editButtonText.setVisibility(View.VISIBLE);
                        dlgEditText.setCancelable(true);
                    }
                }, "editpostalcode", postalEditRequestParam);

                return null;
            }
        };

        wb.execute();
    }

    // edit address method
    private void postAddressEdit()
    {
        // Same flow for the address, tagged "editaddress"; onClick only checks the address for
        // emptiness, with no length rule.
        progressBar1.setVisibility(View.VISIBLE);
        editButtonText.setVisibility(View.GONE);

        addressEditRequestParam[0] = "AddressEdit";
        addressEditRequestParam[1] = edtAddress.getText().toString().trim();

        dlgEditText.setCancelable(false);

        wb = new webService() {
            @Override
            protected String doInBackground(String... strings) {
                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!G.published)
                            Log.d("response", response);

                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            String msg = object.getString("message");
                            if (status.equals("true"))
                            {
                                G.msg(msg);
                                G.profile.address = addressEditRequestParam[1];
                                progressBar1.setVisibility(View.GONE);
                                editButtonText.setVisibility(View.VISIBLE);
                                dlgEditText.setCancelable(true);
                                dlgEditText.dismiss();
                                setProfile();
                            }
                            else
                            {
                                G.msg(msg);
                                progressBar1.setVisibility(View.GONE);
                                editButtonText.setVisibility(View.VISIBLE);
                                dlgEditText.setCancelable(true);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            G.msg(e.toString());
                            progressBar1.setVisibility(View.GONE);
                            editButtonText.setVisibility(View.VISIBLE);
                            dlgEditText.setCancelable(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        G.msg(error.toString());
                        progressBar1.setVisibility(View.GONE);
                        editButtonText.setVisibility(View.VISIBLE);
                        dlgEditText.setCancelable(true);
                    }
                }, "editaddress", addressEditRequestParam);

                return null;
            }
        };

        wb.execute();
    }

    // edit pass method
    private void postPassEdit(String lastPass, String newPass)
    {
        // The password dialog has its own spinner and label, separate from those of the
        // single-field dialog.
        progressBar2.setVisibility(View.VISIBLE);
        txtEditPass.setVisibility(View.GONE);

        passEditRequestParam[0] = "PassEdit";
        // Both passwords arrive already trimmed from onClick.
        passEditRequestParam[1] = lastPass;
        passEditRequestParam[2] = newPass;

        dlgEditPass.setCancelable(false);

        wb = new webService() {
            @Override
            protected String doInBackground(String... strings) {
                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!G.published)
                            Log.d("response", response);

                        // The status is not read: any reply that parses and has a message key
                        // closes the dialog and passes that message on, whether the change was
                        // accepted or not.
                        try {
                            JSONObject object = new JSONObject(response);
                            String msg = object.getString("message");

                            // The spinner is left as it is; the btnPassEdit case resets it and the
                            // label before the dialog is shown again.
                            dlgEditPass.dismiss();
                            G.msg(msg);
                        } catch (JSONException e)
                        {
                            // An unparsable reply keeps the dialog open and makes it cancelable
                            // again, with a fixed error text.
                            e.printStackTrace();
                            G.msg("خطا در ویرایش رمز عبور");
                            dlgEditPass.setCancelable(true);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is handled like an unparsable reply: the dialog
                        // becomes cancelable again and a fixed error text goes to G.msg.
                        error.printStackTrace();
                        G.msg("خطا در ویرایش رمز عبور");
                        dlgEditPass.setCancelable(true);
                    }
                }, "editpass", passEditRequestParam);

                return null;
            }
        };

        wb.execute();
    }

    // fill profile views
    public static void setProfile()
    {
        // Name, email and username are shown as stored; only mobile, postal code and address swap
        // the text "null" (what org.json's getString returns for a JSON null) for a not-entered
        // label.
        txtName.setText("نام و نام خانوادگی : " + G.profile.name);
        txtEmail.setText("ایمیل : " + G.profile.email);
        if (G.profile.mobile.equals("null"))
            txtMobile.setText("موبایل : درج نشده");
        else
            txtMobile.setText("موبایل : " + G.profile.mobile);
        if (G.profile.postal_code.equals("null"))
            txtPostalCode.setText("کد پستی : درج نشده");
        else
            txtPostalCode.setText("کد پستی : " + G.profile.postal_code);
        if (G.profile.address.equals("null"))
            txtAddress.setText("آدرس : درج نشده");
        else
            txtAddress.setText("آدرس : " + G.profile.address);
        txtUsername.setText("نام کاربری : " + G.profile.username);
    }

    // logout
    private void logout()
    {
        // The local record is cleared first; an SQLiteException is only printed, and the in-memory
        // logout in the finally block still runs.
        try
        {
            db.open();
            db.logout();
            db.close();
        }
        catch (SQLiteException e) { e.printStackTrace(); }
        finally
        {
            // Resets the login flag, sets the user id string to "0", empties the text profile
            // fields and both login inputs, and shows the login form; app_key, state_id and
            // city_id in G.profile are not changed here.
            G.loged_in = false;
            G.customerUserID = "0";
            liniMain.setVisibility(View.GONE);
            liniLogin.setVisibility(View.VISIBLE);
            G.profile.id = 0;
            G.profile.name = "";
            G.profile.email = "";
            G.profile.mobile = "";
            G.profile.postal_code = "";
            G.profile.address = "";
            G.profile.username = "";
            edtUsername.setText("");
            edtPassword.setText("");
        }
    }

    // init exit question dialog
    private void ExitDlgInit()
    {
        // The dialog is built on G.currentActivity, so it belongs to whichever activity that field
        // holds when onCreateView runs.
        dlgQuestion = new Dialog(G.currentActivity);
        // requestWindowFeature must come before setContentView, or Android throws; the other two
        // init methods keep the same order.
        dlgQuestion.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own background is drawn.
        dlgQuestion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sets the open and close animation style, which all three dialogs share.
        dlgQuestion.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dlgQuestion.setContentView(R.layout.question_dlg);

        txtQuestion = (IranSansTextView) dlgQuestion.findViewById(R.id.txtQuestion);
        btnYes = (IranSansButton) dlgQuestion.findViewById(R.id.btnYes);
        btnNo = (IranSansButton) dlgQuestion.findViewById(R.id.btnNo);

        txtQuestion.setText("آیا می خواهید از حساب کاربری خود خارج شوید؟");

        // Yes and No are both handled in onClick: Yes runs logout and closes the dialog, No only
        // closes it.
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
    }

    // init edit text dialog
    private void EditTextDlgInit()
    {
        // A single dialog serves all four field edits: it holds four EditTexts, and each
        // edit-button case in onClick shows one of them and hides the other three.
        dlgEditText = new Dialog(G.currentActivity);
        dlgEditText.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgEditText.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlgEditText.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dlgEditText.setContentView(R.layout.edit_text_dlg);

        edtEmail = (EditText) dlgEditText.findViewById(R.id.edtEmail);
        edtMobile = (EditText) dlgEditText.findViewById(R.id.edtMobile);
        edtPostalCode = (EditText) dlgEditText.findViewById(R.id.edtPostalCode);
        edtAddress = (EditText) dlgEditText.findViewById(R.id.edtAddress);
        // progressBar1 and editButtonText swap while an edit request is pending.
        progressBar1 = (ProgressView) dlgEditText.findViewById(R.id.progressBar1);
        editButtonText = (IranSansTextView) dlgEditText.findViewById(R.id.editButtonText);
        btnEditTextView = (com.rey.material.widget.LinearLayout) dlgEditText.findViewById(R.id.btnEditTextView);

        edtEmail.setTypeface(G.font);
        edtMobile.setTypeface(G.font);
        edtPostalCode.setTypeface(G.font);
        edtAddress.setTypeface(G.font);

        btnEditTextView.setOnClickListener(this);
    }

    // init edit password dialog
    private void EditPassDlgInit()
    {
        // Password dialog with current, new and repeated new password fields; onClick checks its
        // submit tap before postPassEdit runs.
        dlgEditPass = new Dialog(G.currentActivity);
        dlgEditPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgEditPass.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlgEditPass.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dlgEditPass.setContentView(R.layout.edit_pass_dlg);

        edtLastPass = (EditText) dlgEditPass.findViewById(R.id.edtLastPass);
        edtNewPass = (EditText) dlgEditPass.findViewById(R.id.edtNewPass);
        edtNewPassRepeat = (EditText) dlgEditPass.findViewById(R.id.edtNewPassRepeat);
        txtEditPass = (IranSansTextView) dlgEditPass.findViewById(R.id.txtEditPass);
        progressBar2 = (ProgressView) dlgEditPass.findViewById(R.id.progressBar2);
        btnEditPass = (com.rey.material.widget.LinearLayout) dlgEditPass.findViewById(R.id.btnEditPass);

        edtLastPass.setTypeface(G.font);
        edtNewPass.setTypeface(G.font);
        edtNewPassRepeat.setTypeface(G.font);

        btnEditPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Routes every tap by view id; R.id values can serve as case labels because they are
        // compile-time constants in an application module.
        switch (view.getId())
        {
            // show order history
            case R.id.btnHistory:
                // Order history and the liked list launch through G.currentActivity, so
                // overridePendingTransition applies the right-slide animation to that activity.
                start = new Intent(G.currentActivity, OrderHistoryActivity.class);
                G.currentActivity.startActivity(start);
                G.currentActivity.overridePendingTransition(
                        R.anim.right_slide_in,
                        R.anim.right_slide_out);
                break;

            // edit pass clicked in edit pass dialog
            case R.id.btnEditPass:
                // Checks run in order: all three fields filled, the repeat equal to the new
                // password, at least 6 characters, not on the blocked list. The first check that
                // fails passes its message to G.msg, and nothing is sent.
                String lastPass = edtLastPass.getText().toString().trim();
                String newPass = edtNewPass.getText().toString().trim();
                String newPassRepeat = edtNewPassRepeat.getText().toString().trim();

                if (!lastPass.equals("") && !newPass.equals("") && !newPassRepeat.equals(""))
                {
                    if (newPassRepeat.equals(newPass))
                    {
                        // Length counts UTF-16 chars after trimming: "abc12" (5) is rejected,
                        // while "abc123" (6) goes on to the next check.
                        if (newPass.length() >= 6)
                        {
                            // Exact, case-sensitive matches against a short blocked list that
                            // includes one digit run in both ASCII and Persian digits; a variant
                            // such as "PASSWORD" is not on the list and is accepted.
                            if (
                                    !newPass.equals("password") &&
                                    !newPass.equals("Password") &&
                                    !newPass.equals("admin") &&
                                    !newPass.equals("examplestore") &&
                                    !newPass.equals("Admin") &&
                                    !newPass.equals("Examplestore") &&
                                    !newPass.equals("123456") &&
                                    !newPass.equals("۱۲۳۴۵۶"))
                                postPassEdit(lastPass, newPass);
                            else
                                G.msg("لطفا رمز عبور دیگری وارد کنید");
                        }
                        else
                            G.msg("طول رمز عبور نباید کمتر از ۶ کاراکتر باشد ");
                    }
                    else
                        G.msg("تکرار رمز عبور جدید باید با رمز عبور جدید برابر باشد");
                }
                else
                    G.msg("لطفا تمامی بخش های رمز عبور را وارد کنید");
                break;

            // edit text clicked in edit text dialog
            case R.id.btnEditTextView:
                // Taps are ignored while an edit request is pending.
                if (progressBar1.getVisibility() == View.VISIBLE)
                    break;
                // editType, set by the button that opened the dialog, chooses which check and
                // which request apply.
                switch (editType)
                {
                    case "email":
                        // The trimmed input must match emailPattern in full before the request is
                        // sent.
                        if (edtEmail.getText().toString().trim().matches(emailPattern))
                            postEmailEdit();
                        else
                            G.msg("لطفا ایمیل معتبر وارد کنید");
                        break;
                    case "mobile":
                        // Requires a non-empty field and at least 11 characters; the characters
                        // themselves are not checked, so any 11-character entry passes, while a
                        // 10-character one is rejected.
                        if (!edtMobile.getText().toString().trim().equals(""))
                            if (edtMobile.getText().toString().trim().length() >= 11)
                                postMobileEdit();
                            else
                                G.msg("لطفا شماره موبایل معتبر وارد کنید");
                        else
                            G.msg("لطفا شماره موبایل خود را وارد کنید");
                        break;
                    case "postal_code":
                        // Same shape with a 10-character minimum: "123456789" (9) is rejected, and
                        // any 10 or more characters pass.
                        if (!edtPostalCode.getText().toString().trim().equals(""))
                            if (edtPostalCode.getText().toString().trim().length() >= 10)
                                postPostalCodeEdit();
                            else
                                G.msg("لطفا کد پستی معتبر وارد کنید");
                        else
                            G.msg("لطفا کد پستی خود را وارد کنید");
                        break;
                    case "address":
                        if (!edtAddress.getText().toString().trim().equals(""))
                            postAddressEdit();
                        else
                            G.msg("لطفا آدرس خود را وارد کنید");
                        break;
                }
                break;

            // register button click
            case R.id.txtRegister:
                // Register starts through the fragment's own startActivity, without the slide
                // transition that the other launches add.
                start = new Intent(G.currentActivity, RegisterActivity.class);
                startActivity(start);
                break;

            // login button click
            case R.id.btnLogin:
                // While a login request is pending, the tap is ignored without any message.
                if (btnLoginSt)
                {
                    // Both fields must be non-empty; otherwise a prompt goes to G.msg and no
                    // request is sent.
                    if (!edtUsername.getText().toString().equals("") && !edtPassword.getText().toString().equals(""))
                    {
                        G.imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        login();
                    }
                    else
                        G.msg("لطفا نام کاربری و رمز عبور خود را وارد کنید");
                }
                break;

            // forget pass link
            case R.id.txtForget:
                // Opens a web URL ending in the app_id string resource through an ACTION_VIEW
                // intent; startActivity throws ActivityNotFoundException if no installed app can
                // handle it.
                start = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/user/passforget/" + G.currentActivity.getResources().getString(R.string.app_id)));
                startActivity(start);
                break;

            // email edit clicked
            case R.id.btnEmailEdit:
                // Each field-edit case resets the shared dialog: it shows it, fills the field from
                // G.profile (the text "null" becomes empty), shows only that field, clears any
                // leftover spinner, and sets editType and the button label.
                dlgEditText.show();
                if (G.profile.email.equals("null"))
                    edtEmail.setText("");
                else
                    edtEmail.setText(G.profile.email);
                edtEmail.setVisibility(View.VISIBLE);
                edtMobile.setVisibility(View.GONE);
                edtPostalCode.setVisibility(View.GONE);
                edtAddress.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
                editButtonText.setVisibility(View.VISIBLE);
                editType = "email";
                dlgEditText.setCancelable(true);
                editButtonText.setText("ویرایش ایمیل");
                break;

            // phone edit clicked
            case R.id.btnMobileEdit:
                // Same reset as the email case, for the mobile field.
                dlgEditText.show();
                if (G.profile.mobile.equals("null"))
                    edtMobile.setText("");
                else
                    edtMobile.setText(G.profile.mobile);
                edtMobile.setVisibility(View.VISIBLE);
                edtEmail.setVisibility(View.GONE);
                edtPostalCode.setVisibility(View.GONE);
                edtAddress.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
                editButtonText.setVisibility(View.VISIBLE);
                editType = "mobile";
                dlgEditText.setCancelable(true);
                editButtonText.setText("ویرایش موبایل");
                break;

            // postal code edit clicked
            case R.id.btnPostalCodeEdit:
                // Same reset, for the postal code field.
                dlgEditText.show();
                if (G.profile.postal_code.equals("null"))
                    edtPostalCode.setText("");
                else
                    edtPostalCode.setText(G.profile.postal_code);
                edtPostalCode.setVisibility(View.VISIBLE);
                edtEmail.setVisibility(View.GONE);
                edtMobile.setVisibility(View.GONE);
                edtAddress.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
                editButtonText.setVisibility(View.VISIBLE);
                editType = "postal_code";
                dlgEditText.setCancelable(true);
                editButtonText.setText("ویرایش کد پستی");
                break;

            // address edit clicked
            case R.id.btnAddressEdit:
                // Same reset, for the address field.
                dlgEditText.show();
                if (G.profile.address.equals("null"))
                    edtAddress.setText("");
                else
                    edtAddress.setText(G.profile.address);
                edtAddress.setVisibility(View.VISIBLE);
                edtEmail.setVisibility(View.GONE);
                edtMobile.setVisibility(View.GONE);
                edtPostalCode.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
                editButtonText.setVisibility(View.VISIBLE);
                editType = "address";
                dlgEditText.setCancelable(true);
                editButtonText.setText("ویرایش آدرس");
                break;

            // edit pass button clicked
            case R.id.btnPassEdit:
                // Clears all three password fields and restores the label and spinner, which an
                // earlier request may have left swapped, before the dialog is shown.
                edtLastPass.setText("");
                edtNewPass.setText("");
                edtNewPassRepeat.setText("");
                txtEditPass.setVisibility(View.VISIBLE);
                progressBar2.setVisibility(View.GONE);
                dlgEditPass.setCancelable(true);
                dlgEditPass.show();
                break;

            // show liked product list
            case R.id.btnLikedList:
                start = new Intent(G.currentActivity, ProductListActivity.class);
                // ProductListActivity is started with the boolean extra LIKED_LIST set to true,
                // plus the same slide transition as the order history.
                start.putExtra("LIKED_LIST", true);
                G.currentActivity.startActivity(start);
                G.currentActivity.overridePendingTransition(
                        R.anim.right_slide_in,
                        R.anim.right_slide_out);
                break;

            // logout button clicked
            case R.id.btnLogout:
                // Logout asks first; the real work happens when btnYes is tapped.
                dlgQuestion.show();
                break;

            // yes button clicked on logout
            case R.id.btnYes:
                // logout() runs before dismiss, so the login panel is already showing when the
                // dialog closes.
                logout();
                dlgQuestion.dismiss();
                break;

            // no button clicked on logout
            case R.id.btnNo:
                dlgQuestion.dismiss();
                break;
        }
    }
}
