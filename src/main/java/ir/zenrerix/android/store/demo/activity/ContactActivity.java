/*
 * Contact form that sends a name, an email and a message to the "contact" endpoint through Post
 * and reports the outcome with G.msg. onCreate calls menuInit before xmlInit and activitySet,
 * because the drawer icon handler and menuContact use the menu it prepares. Name and email are
 * prefilled from G.profile. onClick validates all three fields and only then calls postContact,
 * which swaps the send label for a progress view until a response or an error puts it back.
 */
package ir.zenrerix.android.store.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends ActivityEnhanced implements View.OnClickListener {

    private webService wb;
    private LinearLayout btnSend;
    private EditText edtName , edtEmail , edtMessage;
    private ProgressView progressBarSend;
    private Intent start;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /**
     * Fixed four-slot array reused on every send. postContact overwrites all four slots in order:
     * the constant "Contact" first, then name, email and message.
     */
    private String[] postContactRequestParam = new String[4];
    private LinearLayout liniDrawerIcon;
    private IranSansTextView txtButtonSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        menuInit();
        xmlInit();
        activitySet();
    }

    private void xmlInit(){

        liniDrawerIcon = (LinearLayout) findViewById(R.id.liniDrawerIcon);

        btnSend = (LinearLayout) findViewById(R.id.btnSend);
        progressBarSend = (ProgressView) findViewById(R.id.progressBarSend);
        edtName = (EditText) findViewById(R.id.edtName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtMessage = (EditText) findViewById(R.id.edtMessage);
        txtButtonSend = (IranSansTextView) findViewById(R.id.txtButtonSend);
    }

    private void activitySet(){

        liniDrawerIcon.setOnClickListener(this);

        btnSend.setOnClickListener(this);

        edtName.setTypeface(G.font);
        edtEmail.setTypeface(G.font);
        edtMessage.setTypeface(G.font);

        // Prefilled from G.profile; the user can still edit both fields before sending.
        edtName.setText(G.profile.name);
        edtEmail.setText(G.profile.email);

        menuContact();

    }

    private void postContact(String name , String email , String message){

        // The label stays hidden and the progress view shown for the whole request; every response
        // path reverses this.
        txtButtonSend.setVisibility(View.GONE);
        progressBarSend.setVisibility(View.VISIBLE);

        postContactRequestParam[0] = "Contact";
        postContactRequestParam[1] = name;
        postContactRequestParam[2] = email;
        postContactRequestParam[3] = message;

        wb=new webService() {
            @Override
            protected String doInBackground(String... strings) {

                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!G.published) {
                            Log.d("response", response);
                        }

                        try {
                            JSONObject responseObject = new JSONObject(response);

                            // Only a status of exactly "true" counts as success. On success only
                            // the message box is cleared, so name and email stay for the next
                            // message.
                            if (responseObject.getString("status").equals("true")) {
                                G.msg("پیام شما با موفقیت ارسال شد");
                                edtMessage.setText("");
                            }else{
                                G.msg("خطا در ارسال پیام");
                            }

                            txtButtonSend.setVisibility(View.VISIBLE);
                            progressBarSend.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();

                            G.msg("خطا در ارسال پیام");

                            txtButtonSend.setVisibility(View.VISIBLE);
                            progressBarSend.setVisibility(View.GONE);

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                        G.msg("خطا در ارسال پیام");

                        txtButtonSend.setVisibility(View.VISIBLE);
                        progressBarSend.setVisibility(View.GONE);

                    }
                }, "contact" , postContactRequestParam);

                return null;
            }
        };
        wb.execute();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.liniDrawerIcon:
                // menu is inherited and may be null, so the drawer opens only when it exists.
                if (menu != null) {
                    menu.showMenu();
                }
                break;

            case R.id.btnSend:

                // Values are trimmed first, so a field holding only spaces counts as empty.
                String name = edtName.getText().toString().trim();
                String email = edtEmail.getText().toString().trim();
                String message = edtMessage.getText().toString().trim();

                // Empty fields are reported before the email format is checked, so each tap shows
                // at most one message.
                if (!name.equals("") && !email.equals("") && !message.equals("")) {

                    if (edtEmail.getText().toString().trim().matches(emailPattern)) {
                        // hide keyboard
                        G.imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                        //post Contact
                        postContact(name, email, message);

                    } else {
                        G.msg("لطفا ایمیل معتبر وارد کنید");
                    }
                } else {
                    G.msg("لطفا تمامی بخش های ستاره دار را وارد کنید");
                }
                break;

            default:
                break;
        }

    }
}
