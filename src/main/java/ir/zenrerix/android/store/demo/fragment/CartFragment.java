/*
 * Shows the shopping cart held in G.netProductCart, totals it, and runs checkout through an order
 * dialog and an order-status dialog. onCreateView inflates the page, builds both dialogs, fills
 * the state and city spinners from the local Database and wires the buttons to onClick, so it must
 * run before setCart, paySubmit or submitOrder touch the static views. In the order dialog,
 * choosing a city or a delivery method calls getPostPrice, whose reply sets postPrice, the visible
 * payment options and the selected payType. btnCartSubmit then copies the form into
 * G.cartRequestParam, and submitOrder posts it and either shows a tracking code or opens the
 * payment page. Static fields let the static methods share the cart views, the total and the
 * current request with the instance.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Spinner;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.OrderHistoryActivity;
import ir.zenrerix.android.store.demo.activity.SplashActivity;
import ir.zenrerix.android.store.demo.adapter.CartAdapter;
import ir.zenrerix.android.store.demo.database.Database;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansButton;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.struct.CartStruct;
import ir.zenrerix.android.store.demo.webservice.webService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from the page and from both dialogs all go through the one onClick below, which
 * dispatches on the view id.
 */
public class CartFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the most recent request task; checkOrderStatus, submitOrder and getPostPrice each
     * replace it before calling execute.
     */
    private static webService wb;
    /**
     * Static so that the static methods setCart, paySubmit and submitOrder can reach them; they
     * are assigned only in onCreateView and orderDlgInit, so those methods need a created view.
     */
    private static LinearLayout liniMessage, liniProgress, liniMain, liniOrderCode
            , liniRdoPost, liniRdoPishtaz, liniRdoMotor,liniCartButtons, liniRdoDoor
            , liniRdoCard, liniRdoGateway, liniPay, liniCardNumber;
    private static IranSansTextView txtPrice, txtCartPrice, txtSendPrice, txtCartTotalPrice
            , txtPriceTitle, txtCartNumber, txtSendPriceTitle, txtOrderCode;
    private static ListView lstCart;
    /**
     * Built over G.netProductCart itself, so after that list changes setCart only has to call
     * notifyDataSetChanged.
     */
    private static ArrayAdapter cartAdapter;
    private IranSansButton btnSubmit;
    private com.rey.material.widget.LinearLayout btnHistory, btnOrderBack, btnCartSubmit
            , btnOrderStatus, btnOrderCodeBack, btnDlgOrderStatus;
    private EditText edtName, edtMobile, edtPostalCode, edtAddress, edtDescription, edtOrderCode;
    /**
     * Set by the pull-to-refresh listener and reset by setCart, so the list fades in once per
     * swipe and not on other refreshes.
     */
    private static boolean refresh = false;
    private RadioButton rdoPost, rdoPishtaz, rdoMotor, rdoCard, rdoGateway, rdoDoor;
    private Intent start;
    /**
     * Public and static so paySubmit can show it; paySubmit treats null as meaning no view has
     * been created yet and does nothing.
     */
    public static Dialog dlgOrder;
    private static SwipeRefreshLayout swipeRefreshingLayout;
    /**
     * Opened and closed around each group of queries rather than held open between them.
     */
    private Database db = new Database(G.context);
    private ProgressView progressBar, progressBarOrderStatus;
    private static ProgressView progressBarPostPrice, progressBarCartSubmit;
    /**
     * selectedStateId and selectedCityId start at "8" and "280" until a spinner or the profile changes them.
     * postType "1" is post and payType "1" is door, matching checkPost and checkDoor.
     */
    private String cityId = "", stateId, strState, strCity, states, cities, selectedStateId = "8", selectedCityId = "280", postType = "1",
            payType = "1";
    /**
     * Cart total without shipping, recomputed by setCart and read by the order dialog, by
     * getPostPrice's free-shipping check and by btnCartSubmit.
     */
    private static int totalPrice = 0;
    /**
     * Shipping cost of the checked delivery method from the latest price reply; it is 0 when
     * shipping is free, and it is sent as field 10 of the order.
     */
    private int postPrice = 0;
    // 0: request name
    // 1: city id
    private String[] postPriceRequestParam = new String[2];
    private Spinner spnState, spnCity;
    private ArrayAdapter<String> adapterDistrict;
    private boolean postPriceRequset = false;
    /**
     * Incremented on each getPostPrice call; each listener keeps the number it started with and
     * ignores its reply unless that number is still the current one.
     */
    private int postPriceRequestCount = 0;
    private Dialog dlgOrderStatus;
    private LinearLayout liniOrderStatus;
    private static IranSansTextView txtOrderStatusButton, txtOrderStatus;
    /**
     * Values from the last reply whose "price" was an object. They start empty and survive replies
     * whose "price" is the text "null", so the earlier prices keep driving the dialog.
     */
    private String netPostPrice = "", netPostPishtazPrice = "", netPostMotorPrice = "", netPostDeliveryType = ""
            , netDoorPayment = "", netOnlinePayment = "", netCardPayment = "";
    private ScrollView scrollView;

    public static CartFragment newInstance() {
        CartFragment fragment = new CartFragment();
        return fragment;
    }

    /**
     * Builds the cart page, then both dialogs, then the spinners and their listeners, and returns
     * the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cart_fragment, container, false);

        swipeRefreshingLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshingLayout);
        lstCart = (ListView) v.findViewById(R.id.lstCart);
        progressBar = (ProgressView) v.findViewById(R.id.progressBar);
        liniMessage = (LinearLayout) v.findViewById(R.id.liniMessage);
        btnHistory = (com.rey.material.widget.LinearLayout) v.findViewById(R.id.btnHistory);
        btnOrderStatus = (com.rey.material.widget.LinearLayout) v.findViewById(R.id.btnOrderStatus);
        txtPrice = (IranSansTextView) v.findViewById(R.id.txtPrice);
        txtPriceTitle = (IranSansTextView) v.findViewById(R.id.txtPriceTitle);
        btnSubmit = (IranSansButton) v.findViewById(R.id.btnSubmit);

        // Must run before the spinner code below, because spnState, spnCity and the static dialog
        // views are only looked up inside orderDlgInit.
        orderDlgInit();
        OrderStatusDlgInit();

        // The adapter reads the shared cart list directly, so a paySubmit or submitOrder that
        // clears it empties the visible list on the next setCart.
        cartAdapter = new CartAdapter(G.netProductCart);
        lstCart.setAdapter(cartAdapter);

        btnHistory.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnOrderStatus.setOnClickListener(this);

        // Comes after the lookups above because setCart writes to liniMessage, txtPrice,
        // swipeRefreshingLayout and the list.
        setCart();

        swipeRefreshingLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = true;
                setCart();
            }
        });

        // Each string holds records separated by "~". Each record is split on "/" into a first
        // part kept as the id and a second part shown as the label. Cities are read for the
        // current selectedStateId.
        try {
            db.open();
            states = db.get_states();
            cities = db.get_cities(selectedStateId);
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        String[] arr_state = states.split("~");
        String[] arr_city = cities.split("~");
        final String[] spinnerArrayState = new String[arr_state.length];
        final String[] spinnerArrayDistrict = new String[arr_city.length];
        final HashMap<String, String> spinnerMapState = new HashMap<String, String>();
        final HashMap<String, String> spinnerMapDistrict = new HashMap<String, String>();

        // For a record "3/Name" the spinner shows "Name" and the map returns "3" for it; when two
        // records share a label, the map keeps only the later id.
        for (int i = 0; i < arr_state.length; i++) {

            String[] arr_state_items = arr_state[i].split("/");

            spinnerMapState.put(arr_state_items[1], arr_state_items[0]);
            spinnerArrayState[i] = arr_state_items[1];
        }

        for (int i = 0; i < arr_city.length; i++) {

            String[] arr_district_items = arr_city[i].split("/");

            spinnerMapDistrict.put(arr_district_items[1], arr_district_items[0]);
            spinnerArrayDistrict[i] = arr_district_items[1];
        }

        ArrayAdapter<String> adapterState = new ArrayAdapter<String>
                (G.currentActivity, R.layout.spinner, spinnerArrayState);
        adapterState.setDropDownViewResource(R.layout.spinner_dropdown);
        spnState.setAdapter(adapterState);

        adapterDistrict = new ArrayAdapter<String>
                (G.currentActivity, R.layout.spinner, spinnerArrayDistrict);
        adapterDistrict.setDropDownViewResource(R.layout.spinner_dropdown);
        spnCity.setAdapter(adapterDistrict);

        // Maps an id to position id minus one, so "8" selects the eighth entry. This lines up only
        // while the state list is ordered by consecutive ids from 1, and a non-numeric id throws
        // NumberFormatException.
        spnState.setSelection(Integer.valueOf(selectedStateId) - 1);

        // On a new state, the city spinner gets that state's cities, both ids are looked up again
        // by their titles, and checkPost resets delivery to post and requests the price for the
        // new city.
        spnState.setOnItemSelectedListener(new com.rey.material.widget.Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected
                    (com.rey.material.widget.Spinner parent, View view, int position, long lg) {

                // The city adapter is replaced before spnCity's selection is read, so selectedCityId
                // comes from the newly chosen state's list and not the old one.
                String name = spnState.getSelectedItem().toString();
                String id = spinnerMapState.get(name);

                db.open();
                String[] arr_selected_district = db.get_cities(id).split("~");
                db.close();

                final String[] spinnerArraySelectedDistrict = new String[arr_selected_district.length];
                final HashMap<String, String> spinnerMapSelectedDistrict = new HashMap<String, String>();

                for (int i = 0; i < arr_selected_district.length; i++) {

                    String[] arr_selected_district_items = arr_selected_district[i].split("/");

                    spinnerMapSelectedDistrict.put(arr_selected_district_items[1], arr_selected_district_items[0]);
                    spinnerArraySelectedDistrict[i] = arr_selected_district_items[1];
                }

                ArrayAdapter<String> adapterSelectedDistrict = new ArrayAdapter<String>
                        (G.currentActivity, R.layout.spinner, spinnerArraySelectedDistrict);
                adapterSelectedDistrict.setDropDownViewResource(R.layout.spinner_dropdown);
                spnCity.setAdapter(adapterSelectedDistrict);

                // The state id comes from the database by title here, not from spinnerMapState
                // built above.
                strState = spnState.getSelectedItem().toString();

                try {
                    db.open();
                    stateId = db.get_state_id(strState);
                    db.close();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // selectedStateId and selectedCityId are what submission sends as fields 4 and 5. Both spinner
                // listeners refresh both values.
                selectedStateId = stateId;

                strCity = spnCity.getSelectedItem().toString();

                try {
                    db.open();
                    cityId = db.get_city_id(strCity);
                    db.close();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                selectedCityId = cityId;

                // Changing the state therefore drops any earlier pishtaz or motor choice and shows
                // a fresh price.
                checkPost();
            }
        });

        // Resolves the picked city and the current state to ids, then requests the post price for
        // that city, again resetting delivery to post.
        spnCity.setOnItemSelectedListener(new com.rey.material.widget.Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(com.rey.material.widget.Spinner parent, View view, int position, long ld) {

                strCity = spnCity.getSelectedItem().toString();
                try {
                    db.open();
                    cityId = db.get_city_id(strCity);
                    db.close();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                selectedCityId = cityId;

                strState = spnState.getSelectedItem().toString();

                try {
                    db.open();
                    stateId = db.get_state_id(strState);
                    db.close();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                selectedStateId = stateId;

                checkPost();
            }

        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // liniMessage stays null until onCreateView has run, and setCart would fail on its views
        // before then.
        if (liniMessage != null)
            setCart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs when the view pager shows or hides this page. On show it sets the title and bottom bar
     * in MainActivity, pauses the home slider, refreshes the cart, clears G.submit_order_clicked
     * and G.payStatus, and restarts at SplashActivity when G.runStatus is false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MainActivity.activateBottomCart();
            MainActivity.getTextView().startAnimation(G.animAlpha);
            MainActivity.getTextView().setText("سبد خرید");
            G.currentFragment = "cart";
            HomeFragment.sliderShow.stopAutoCycle();
            if (liniMessage != null)
                setCart();
            if (G.submit_order_clicked) {
                G.submit_order_clicked = false;
            }
            // Go To SplashActivity if application stop
            if (!G.runStatus) {
                // With FLAG_ACTIVITY_CLEAR_TOP, if SplashActivity is already in the task, the
                // activities above it are closed instead of a second copy being stacked.
                start = new Intent(G.currentActivity.getApplicationContext(), SplashActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                G.currentActivity.startActivity(start);
            }
            if (G.payStatus) {
                G.payStatus = false;
            }
            MainActivity.liniDrawerSearch.setVisibility(View.VISIBLE);
            MainActivity.searchView.closeSearch();
        }
    }

    /**
     * Static entry point that completes an order paid outside the dialog: it empties the cart and
     * shows the order dialog with G.payRefID as the tracking code. It does nothing until
     * onCreateView has created dlgOrder.
     */
    public static void paySubmit() {
        if (dlgOrder != null) {
            G.netProductCart.clear();
            setCart();

            // The progress panel is shown and hidden again within this same call, so the panel
            // that stays on screen is the tracking-code one.
            liniProgress.setVisibility(View.VISIBLE);
            progressBarCartSubmit.setVisibility(View.VISIBLE);
            liniMain.setVisibility(View.GONE);

            txtOrderCode.setText("کد پیگیری سفارش : " + G.payRefID);

            liniProgress.setVisibility(View.GONE);
            liniOrderCode.setVisibility(View.VISIBLE);

            // Made non-cancelable so the user leaves through btnOrderCodeBack, which turns
            // cancelling back on before dismissing.
            dlgOrder.setCancelable(false);
            dlgOrder.show();

            G.msg("سفارش شما با موفقیت ثبت شد");
        }
    }

    /**
     * setCart is static so paySubmit and submitOrder can refresh the cart without an instance. It
     * rebuilds totalPrice from G.netProductCart on every call, so an empty cart shows a total of 0.
     */
    public static void setCart() {
        // Starts from 0 so that repeated calls do not add onto the previous sum.
        totalPrice = 0;
        // With items, the list is shown, the pull-to-refresh spinner is stopped and the list fades
        // in only after a user refresh.
        if (G.netProductCart.size() > 0) {
            liniMessage.setVisibility(View.GONE);
            swipeRefreshingLayout.setVisibility(View.VISIBLE);

            cartAdapter.notifyDataSetChanged();
            swipeRefreshingLayout.setRefreshing(false);
            if (refresh)
                lstCart.startAnimation(G.animAlpha);
            refresh = false;

            for (int i = 0; i < G.netProductCart.size(); i++) {
                String cartPrice;
                CartStruct product = G.netProductCart.get(i);

                // A discount of "0" means full price times quantity. Otherwise the percentage is
                // taken off one unit, truncated, and then multiplied: price 25000, discount 15 and
                // quantity 2 give 25000 - 3750 = 21250 per unit and 42500 in all.
                if (product.product_discount.equals("0")) {
                    cartPrice = String.valueOf(Integer.valueOf(product.product_price) * product.product_quantity);
                } else {
                    // The long cast keeps price times discount from overflowing int before the
                    // division by 100. Price or discount strings that aren't integers throw
                    // NumberFormatException.
                    int price = Integer.valueOf(product.product_price) - (int) (Integer.valueOf(product.product_price)
                            * (long) Integer.valueOf(product.product_discount) / 100);
                    cartPrice = String.valueOf(product.product_quantity * price);

                }

                totalPrice += Integer.valueOf(cartPrice);
            }

            // Uses one title when more than one line is in the cart and another for a single line.
            if (G.netProductCart.size() > 1) {
                txtPriceTitle.setText("جمع کل سفارشات : ");

            } else {
                txtPriceTitle.setText("جمع کل سفارش : ");
            }
        } else {
            liniMessage.setVisibility(View.VISIBLE);
            swipeRefreshingLayout.setVisibility(View.GONE);
        }
        // Runs in both branches, so an empty cart shows 0 and G.total_order_price becomes "0".
        txtPrice.setText(G.format_num(totalPrice) + " تومان");
        G.total_order_price = String.valueOf(totalPrice);
    }

    private void orderDlgInit() {
        // Builds the order dialog once per onCreateView on G.currentActivity, untitled,
        // transparent and full width, and stores its views in fields, several of them static for
        // setCart, paySubmit and submitOrder.
        dlgOrder = new Dialog(G.currentActivity);
        dlgOrder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgOrder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlgOrder.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dlgOrder.setContentView(R.layout.order_dlg);
        dlgOrder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        edtName = (EditText) dlgOrder.findViewById(R.id.edtName);
        edtMobile = (EditText) dlgOrder.findViewById(R.id.edtMobile);
        edtPostalCode = (EditText) dlgOrder.findViewById(R.id.edtPostalCode);
        edtAddress = (EditText) dlgOrder.findViewById(R.id.edtAddress);
        edtDescription = (EditText) dlgOrder.findViewById(R.id.edtDescription);
        rdoPost = (RadioButton) dlgOrder.findViewById(R.id.rdoPost);
        rdoPishtaz = (RadioButton) dlgOrder.findViewById(R.id.rdoPishtaz);
        rdoMotor = (RadioButton) dlgOrder.findViewById(R.id.rdoMotor);
        rdoCard = (RadioButton) dlgOrder.findViewById(R.id.rdoCard);
        rdoGateway = (RadioButton) dlgOrder.findViewById(R.id.rdoGateway);
        rdoDoor = (RadioButton) dlgOrder.findViewById(R.id.rdoDoor);
        liniRdoPost = (LinearLayout) dlgOrder.findViewById(R.id.liniRdoPost);
        liniRdoPishtaz = (LinearLayout) dlgOrder.findViewById(R.id.liniRdoPishtaz);
        liniRdoMotor = (LinearLayout) dlgOrder.findViewById(R.id.liniRdoMotor);
        liniCartButtons = (LinearLayout) dlgOrder.findViewById(R.id.liniCartButtons);
        liniPay = (LinearLayout) dlgOrder.findViewById(R.id.liniPay);
        liniRdoCard = (LinearLayout) dlgOrder.findViewById(R.id.liniRdoCard);
        liniRdoGateway = (LinearLayout) dlgOrder.findViewById(R.id.liniRdoGateway);
        liniRdoDoor = (LinearLayout) dlgOrder.findViewById(R.id.liniRdoDoor);
        liniCardNumber = (LinearLayout) dlgOrder.findViewById(R.id.liniCardNumber);
        liniMain = (LinearLayout) dlgOrder.findViewById(R.id.liniMain);
        liniProgress = (LinearLayout) dlgOrder.findViewById(R.id.liniProgress);
        liniOrderCode = (LinearLayout) dlgOrder.findViewById(R.id.liniOrderCode);
        txtCartPrice = (IranSansTextView) dlgOrder.findViewById(R.id.txtCartPrice);
        txtSendPrice = (IranSansTextView) dlgOrder.findViewById(R.id.txtSendPrice);
        txtCartTotalPrice = (IranSansTextView) dlgOrder.findViewById(R.id.txtCartTotalPrice);
        txtCartNumber = (IranSansTextView) dlgOrder.findViewById(R.id.txtCartNumber);
        txtSendPriceTitle = (IranSansTextView) dlgOrder.findViewById(R.id.txtSendPriceTitle);
        txtOrderCode = (IranSansTextView) dlgOrder.findViewById(R.id.txtOrderCode);
        spnState = (Spinner) dlgOrder.findViewById(R.id.spnState);
        spnCity = (Spinner) dlgOrder.findViewById(R.id.spnCity);
        btnOrderBack = (com.rey.material.widget.LinearLayout) dlgOrder.findViewById(R.id.btnOrderBack);
        btnCartSubmit = (com.rey.material.widget.LinearLayout) dlgOrder.findViewById(R.id.btnCartSubmit);
        btnOrderCodeBack = (com.rey.material.widget.LinearLayout) dlgOrder.findViewById(R.id.btnOrderCodeBack);
        scrollView = (ScrollView) dlgOrder.findViewById(R.id.scrollView);
        progressBarPostPrice = (ProgressView) dlgOrder.findViewById(R.id.progressBarPostPrice);
        progressBarCartSubmit = (ProgressView) dlgOrder.findViewById(R.id.progressBarCartSubmit);

        edtName.setTypeface(G.font);
        edtMobile.setTypeface(G.font);
        edtPostalCode.setTypeface(G.font);
        edtAddress.setTypeface(G.font);
        edtDescription.setTypeface(G.font);

        // Both the row and its radio button are registered, so a tap on either one reaches the
        // same check method in onClick.
        liniRdoPost.setOnClickListener(this);
        liniRdoPishtaz.setOnClickListener(this);
        liniRdoMotor.setOnClickListener(this);
        rdoPost.setOnClickListener(this);
        rdoPishtaz.setOnClickListener(this);
        rdoMotor.setOnClickListener(this);
        btnOrderBack.setOnClickListener(this);
        btnCartSubmit.setOnClickListener(this);
        liniRdoCard.setOnClickListener(this);
        liniRdoGateway.setOnClickListener(this);
        rdoCard.setOnClickListener(this);
        rdoGateway.setOnClickListener(this);
        liniRdoDoor.setOnClickListener(this);
        rdoDoor.setOnClickListener(this);
        btnOrderCodeBack.setOnClickListener(this);
    }

    private void OrderStatusDlgInit() {
        // The status dialog takes an order code. Only its button is wired, and checkOrderStatus
        // drives its progress bar, result row and cancelability.
        dlgOrderStatus = new Dialog(G.currentActivity);
        dlgOrderStatus.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgOrderStatus.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlgOrderStatus.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dlgOrderStatus.setContentView(R.layout.order_check_dlg);

        edtOrderCode = (EditText) dlgOrderStatus.findViewById(R.id.edtOrderCode);
        progressBarOrderStatus = (ProgressView) dlgOrderStatus.findViewById(R.id.progressBarOrderStatus);
        txtOrderStatusButton = (IranSansTextView) dlgOrderStatus.findViewById(R.id.txtOrderStatusButton);
        txtOrderStatus = (IranSansTextView) dlgOrderStatus.findViewById(R.id.txtOrderStatus);
        liniOrderStatus = (LinearLayout) dlgOrderStatus.findViewById(R.id.liniOrderStatus);
        btnDlgOrderStatus = (com.rey.material.widget.LinearLayout) dlgOrderStatus.findViewById(R.id.btnDlgOrderStatus);

        edtOrderCode.setTypeface(G.font);

        btnDlgOrderStatus.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String order_code;
        switch (view.getId()) {
            // btnHistory, btnOrderStatus and btnSubmit require G.loged_in; the other ids belong to
            // the two dialogs and can only be clicked once a dialog is shown.
            case R.id.btnHistory:
                if (G.loged_in) {
                    start = new Intent(G.currentActivity, OrderHistoryActivity.class);
                    G.currentActivity.startActivity(start);
                    G.currentActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                } else {
                    G.msg("لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید");
                }
                break;
            case R.id.btnOrderStatus:
                if (G.loged_in) {
                    // Resets the dialog to its input state so the previous lookup's result is not
                    // shown again.
                    edtOrderCode.setText("");
                    liniOrderStatus.setVisibility(View.GONE);
                    progressBarOrderStatus.setVisibility(View.GONE);
                    txtOrderStatusButton.setVisibility(View.VISIBLE);
                    dlgOrderStatus.setCancelable(true);

                    dlgOrderStatus.show();
                } else {
                    G.msg("لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید");
                }
                break;
            case R.id.btnSubmit:
                if (G.loged_in) {
                    // Autocomplete
                    if (G.profile != null) {
                        // The profile stores absent values as the text "null", so in that case the
                        // field is left empty rather than showing the word.
                        if (G.profile.name.equals("null")) {
                            edtName.setText("");
                        } else {
                            edtName.setText(G.profile.name);
                        }
                        if (G.profile.mobile.equals("null")) {
                            edtMobile.setText("");
                        } else {
                            edtMobile.setText(G.profile.mobile);
                        }
                        if (G.profile.postal_code.equals("null")) {
                            edtPostalCode.setText("");
                        } else {
                            edtPostalCode.setText(G.profile.postal_code);
                        }
                        if (G.profile.address.equals("null")) {
                            edtAddress.setText("");
                            G.msg("برای ذخیره اطلاعات خود در سیستم به بخش حساب کاربری رفته و اطلاعات خود را ویرایش کنید");
                        } else {
                            edtAddress.setText(G.profile.address);
                        }

                        // The profile's state and city replace whatever the spinners last chose,
                        // so a form left untouched sends the profile's location.
                        selectedStateId = String.valueOf(G.profile.state_id);
                        selectedCityId = String.valueOf(G.profile.city_id);

                        spnState.setSelection(Integer.valueOf(selectedStateId) - 1);

                        // Finds the profile city's index in its state's list by title; it stays 0,
                        // the first city, when no title matches or the database throws.
                        int cityPosition = 0;
                        try {
                            db.open();

                            ArrayList<String> arrCity = db.get_cities_by_state_id(selectedStateId);
                            String city_title = db.get_city_by_id(String.valueOf(G.profile.city_id));
                            for (int i = 0; i < arrCity.size(); i++) {
                                if (arrCity.get(i).equals(city_title)) {
                                    cityPosition = i;
                                    break;
                                }
                            }

                            db.close();
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                        spnCity.setSelection(cityPosition);
                    }

                    // Shipping shows 0 and the total equals the cart total until the price request
                    // started by checkPost returns.
                    txtCartPrice.setText(G.format_num(totalPrice) + " تومان");
                    txtCartTotalPrice.setText(G.format_num(totalPrice) + " تومان");
                    txtSendPrice.setText("0 تومان");
                    edtDescription.setText("");

                    liniCartButtons.setVisibility(View.VISIBLE);
                    liniProgress.setVisibility(View.GONE);
                    liniMain.setVisibility(View.VISIBLE);
                    liniOrderCode.setVisibility(View.GONE);

                    // Select post as the default send type
                    checkPost();

                    if (!G.app_owner_card.equals("")) {
                        // Inserts " - " after every four characters, then drops the last two
                        // characters; for example "abcdefghijklmnop" becomes "abcd - efgh - ijkl -
                        // mnop " with one trailing space.
                        String card = G.app_owner_card.replaceAll("....", "$0 - ").replaceFirst("..$", "");
                        txtCartNumber.setText("بانک " + G.nameOfBank(G.app_owner_card) + "\n" + card + "\nبه نام " + G.app_owner_name);

                    } else {
                        txtCartNumber.setText("لطفا با ما تماس بگیرید");
                    }
                    liniCardNumber.setVisibility(View.GONE);
                    // Door payment is the starting choice. The price reply may switch it, because
                    // the reply reselects the pay type from the options the server allows.
                    checkDoor();
                    dlgOrder.show();
                    // Scrolls back so that a reopened dialog starts at the top rather than where
                    // it was left.
                    scrollView.scrollTo(0, 0);
                } else {
                    // The flag is set before the pager moves to item 0; setUserVisibleHint clears
                    // it the next time this page is shown.
                    G.submit_order_clicked = true;
                    ((MainActivity) getActivity()).getViewPager().setCurrentItem(0);
                    // Tell the user to log in before submitting an order
                    G.msg("لطفا وارد حساب کاربری خود شده و یا ثبت نام کنید");
                }
                break;
            case R.id.btnDlgOrderStatus:
                // Codes that are blank or only whitespace are refused before any request is made.
                order_code = edtOrderCode.getText().toString().trim();
                if (!order_code.equals("")) {
                    checkOrderStatus(order_code);
                } else {
                    G.msg("لطفا کد پیگیری سفارش را وارد کنید");
                }

                break;
            // Each delivery and payment case handles both the row and its radio button; the
            // delivery cases also start a new price request.
            case R.id.liniRdoMotor:
                checkMotor();
                break;
            case R.id.rdoMotor:
                checkMotor();
                break;
            case R.id.liniRdoPishtaz:
                checkPishtaz();
                break;
            case R.id.rdoPishtaz:
                checkPishtaz();
                break;
            case R.id.liniRdoPost:
                checkPost();
                break;
            case R.id.rdoPost:
                checkPost();
                break;
            case R.id.liniRdoCard:
                checkCard();
                break;
            case R.id.rdoCard:
                checkCard();
                break;
            case R.id.liniRdoGateway:
                checkGateway();
                break;
            case R.id.rdoGateway:
                checkGateway();
                break;
            case R.id.liniRdoDoor:
                checkDoor();
                break;
            case R.id.rdoDoor:
                checkDoor();
                break;
            case R.id.btnCartSubmit:
                // While a price request is running, postPrice may still belong to an earlier city
                // or method, so the order is not built.
                if (!postPriceRequset) {
                    // Fixed field layout for the "ordersubmit" request: 0 is the request name, 1
                    // to 7 are the contact and address fields, 8 is the delivery type, 9 to 11 are
                    // the cart total, shipping and their sum, 12 is the items, 13 the pay type, 14
                    // the user id and 15 the payment reference.
                    G.cartRequestParam[0] = "Cart";
                    G.cartRequestParam[1] = edtName.getText().toString().trim();
                    G.cartRequestParam[2] = edtMobile.getText().toString().trim();
                    G.cartRequestParam[3] = edtPostalCode.getText().toString().trim();
                    G.cartRequestParam[4] = selectedStateId;
                    G.cartRequestParam[5] = selectedCityId;
                    G.cartRequestParam[6] = edtAddress.getText().toString().trim();
                    G.cartRequestParam[7] = edtDescription.getText().toString().trim();
                    G.cartRequestParam[8] = postType; // post type
                    G.cartRequestParam[9] = String.valueOf(totalPrice); // total price
                    G.cartRequestParam[10] = String.valueOf(postPrice); // transport cost
                    // For example, totalPrice 42500 and postPrice 8000 send "42500", "8000" and
                    // "50500".
                    G.cartRequestParam[11] = String.valueOf(totalPrice + postPrice); // total order price
                    G.cartRequestParam[12] = ""; // order items list

                    // Each line adds "~id|quantity|discount|price", so two products give
                    // "~5|2|0|1000~7|1|10|500".
                    for (int i = 0; i < G.netProductCart.size(); i++) {
                        CartStruct product = G.netProductCart.get(i);

                        G.cartRequestParam[12] += "~" + product.product_id + "|" + product.product_quantity + "|" +
                                product.product_discount + "|" + product.product_price;
                    }

                    // The regex deletes each "null~" that is followed by a word character,
                    // together with whitespace around it, and substring(1) then drops the leading
                    // "~", leaving "5|2|0|1000~7|1|10|500" in the example above.
                    String regex = "\\s*\\bnull~\\b\\s*";
                    G.cartRequestParam[12] = G.cartRequestParam[12].replaceAll(regex, "");
                    G.cartRequestParam[12] = G.cartRequestParam[12].substring(1);

                    G.cartRequestParam[13] = payType; // pay type
                    G.cartRequestParam[14] = G.customerUserID; // user id
                    G.cartRequestParam[15] = G.payRefID; // Ref ID

                    // Name, mobile, postal code and address are required; the description may be
                    // empty.
                    if (!G.cartRequestParam[1].equals("") && !G.cartRequestParam[2].equals("") && !G.cartRequestParam[3].equals("") && !G.cartRequestParam[6].equals("")) {

                        // "2" is online, "3" is card and "1" is door, as set by checkGateway,
                        // checkCard and checkDoor. Each branch replaces the form with the progress
                        // panel and blocks cancelling until submitOrder's reply either dismisses
                        // the dialog or shows the tracking code.
                        if (payType.equals("2")) {
                            // Online
                            submitOrder();
                            liniProgress.setVisibility(View.VISIBLE);
                            progressBarCartSubmit.setVisibility(View.VISIBLE);
                            liniMain.setVisibility(View.GONE);
                            dlgOrder.setCancelable(false);
                            // G.payStatus marks that payment has moved to the gateway;
                            // setUserVisibleHint clears it when the page is shown again.
                            G.payStatus = true;
                        } else if (payType.equals("3")) {
                            // Card
                            submitOrder();
                            G.msg("لطفا پس از کارت به کارت مبلغ سفارش از طریق صفحه تماس با ما پرداخت موفق را به ما اطلاع دهید");
                            G.msg("لطفا پس از کارت به کارت مبلغ سفارش از طریق صفحه تماس با ما پرداخت موفق را به ما اطلاع دهید");
                            liniProgress.setVisibility(View.VISIBLE);
                            progressBarCartSubmit.setVisibility(View.VISIBLE);
                            liniMain.setVisibility(View.GONE);
                            dlgOrder.setCancelable(false);
                        } else if (payType.equals("1")) {
                            // Door
                            submitOrder();
                            liniProgress.setVisibility(View.VISIBLE);
                            progressBarCartSubmit.setVisibility(View.VISIBLE);
                            liniMain.setVisibility(View.GONE);
                            dlgOrder.setCancelable(false);
                        }
                    } else {
                        // The form stays open with what was typed so the user can fill in the
                        // missing fields.
                        liniCartButtons.setVisibility(View.VISIBLE);
                        liniMain.setVisibility(View.VISIBLE);
                        liniProgress.setVisibility(View.GONE);
                        G.msg("لطفا تمامی قسمت های ستاره دار را تکمیل نمایید");
                    }
                } else {
                    G.msg("لطفا منتظر بمانید ، سیستم در حال دریافت هزینه ارسال می باشد");
                }
                break;
            case R.id.btnOrderBack:
                dlgOrder.dismiss();
                break;
            case R.id.btnOrderCodeBack:
                // Cancelling is turned back on because the submit path made the dialog
                // non-cancelable.
                dlgOrder.setCancelable(true);
                dlgOrder.dismiss();
                break;
        }
    }

    /**
     * Asks the server for the status of one order code with a GET to "checkorderstatus/" plus the
     * code, and locks the dialog while it waits.
     */
    private void checkOrderStatus(String order_id) {
        progressBarOrderStatus.setVisibility(View.VISIBLE);
        txtOrderStatusButton.setVisibility(View.GONE);
        liniOrderStatus.setVisibility(View.GONE);
        dlgOrderStatus.setCancelable(false);

        wb = new webService() {
            @Override
            protected String doInBackground(String... strings) {
                Get(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!G.published)
                            Log.d("response", response);

                        // Progress and cancelling are restored before parsing, so a parse failure
                        // still leaves the dialog usable.
                        progressBarOrderStatus.setVisibility(View.GONE);
                        txtOrderStatusButton.setVisibility(View.VISIBLE);
                        dlgOrderStatus.setCancelable(true);

                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            String order_status = object.getString("order_status");

                            // A status of "true" with order_status "1" shows one text and colour,
                            // and any other order_status shows the other. Any other status, a
                            // missing key or malformed JSON shows the not-found message and closes
                            // the dialog.
                            if (status.equals("true")) {
                                if (order_status.equals("1")) {
                                    liniOrderStatus.setVisibility(View.VISIBLE);
                                    txtOrderStatus.setText("بسته سفارش ارسال شده است");
                                    txtOrderStatus.setTextColor(Color.parseColor("#509423"));
                                } else {
                                    liniOrderStatus.setVisibility(View.VISIBLE);
                                    txtOrderStatus.setText("در حال آماده سازی سفارش");
                                    txtOrderStatus.setTextColor(Color.parseColor("#7b7b7b"));
                                }
                            } else {
                                G.msg("سفارش مورد نظر یافته نشد");
                                dlgOrderStatus.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            G.msg("سفارش مورد نظر یافته نشد");
                            dlgOrderStatus.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
                    // Network errors take the same not-found path and also restore the button and
                    // cancelling.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        G.msg("سفارش مورد نظر یافته نشد");
                        dlgOrderStatus.dismiss();
                        progressBarOrderStatus.setVisibility(View.GONE);
                        txtOrderStatusButton.setVisibility(View.VISIBLE);
                        dlgOrderStatus.setCancelable(true);
                    }
                }, "checkorderstatus/" + order_id);
                return null;
            }
        };
        wb.execute();
    }

    /**
     * submitOrder's listeners update the static order-dialog views. It sends whatever
     * G.cartRequestParam holds at call time.
     */
    private static void submitOrder() {
        // The reply must carry status, message, order_code and auth_key. getString throws when any
        // of them is missing, and the catch then reports failure even if status was "true".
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
                            String order_code = object.getString("order_code");
                            String auth_key = object.getString("auth_key");

                            if (status.equals("true")) {
                                // A real order code means the order is complete: the cart is
                                // emptied, the total is recomputed and the code is shown. The text
                                // "null" means the server expects online payment, so the payment
                                // page for auth_key is opened instead.
                                if (!order_code.equals("null")) {
                                    G.netProductCart.clear();
                                    setCart();
                                    txtOrderCode.setText("کد پیگیری سفارش : " + order_code);

                                    liniProgress.setVisibility(View.GONE);
                                    liniOrderCode.setVisibility(View.VISIBLE);

                                    G.msg(msg);
                                } else {
                                    // Gateway Pay
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/apppay/" + auth_key));
                                    // ACTION_VIEW with an https Uri goes to whichever app the
                                    // system picks for web links, and the order dialog is closed
                                    // behind it.
                                    G.currentActivity.startActivity(intent);
                                    dlgOrder.dismiss();
                                }
                            } else {
                                // On any failure the dialog closes and the cart is kept, so the
                                // user can try again.
                                G.msg("خطا در ثبت سفارش");
                                dlgOrder.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            G.msg("خطا در ثبت سفارش");
                            dlgOrder.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        G.msg("خطا در ثبت سفارش");
                        dlgOrder.dismiss();
                    }
                }, "ordersubmit", G.cartRequestParam);
                return null;
            }
        };
        wb.execute();
    }

    private void getPostPrice() {
        // This flag is set before the request and cleared in every listener path of the latest
        // request; a reply to an earlier one is dropped. While it is true, btnCartSubmit refuses
        // to send, so an order never goes out with a postPrice from an earlier city or method.
        postPriceRequset = true;
        // For example, choosing post and then pishtaz quickly makes calls 1 and 2. The reply to
        // call 1 sees the count at 2 and returns early, so only the pishtaz price is applied, and
        // the flag stays set until reply 2 arrives.
        final int request = ++postPriceRequestCount;
        progressBarPostPrice.setVisibility(View.VISIBLE);
        // The same array is reused and overwritten on every call.
        postPriceRequestParam[0] = "PostPrice";
        postPriceRequestParam[1] = selectedCityId;

        wb = new webService() {
            @Override
            protected String doInBackground(String... strings) {
                Post(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!G.published)
                            Log.d("response", response);
                        // The check comes before the progress bar is hidden, so a stale reply
                        // leaves the newer request's spinner running.
                        if (request != postPriceRequestCount)
                            return;

                        try {
                            // Cleared before parsing so that a malformed reply, caught below,
                            // cannot leave submission blocked.
                            progressBarPostPrice.setVisibility(View.GONE);
                            postPriceRequset = false;

                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            String msg = object.getString("message");

                            if (status.equals("true")) {
                                JSONObject priceObject;
                                try {
                                    // getString returns the object's JSON text when "price" is an
                                    // object, so only the literal "null" skips the update and
                                    // keeps the earlier values.
                                    if (!object.getString("price").equals("null")) {
                                        priceObject = object.getJSONObject("price");
                                        netPostPrice = priceObject.getString("post");
                                        netPostPishtazPrice = priceObject.getString("pishtaz");
                                        netPostMotorPrice = priceObject.getString("motor");
                                        netPostDeliveryType = priceObject.getString("delivery_type");
                                        netDoorPayment = priceObject.getString("door_payment");
                                        netOnlinePayment = priceObject.getString("online_payment");
                                        netCardPayment = priceObject.getString("card_payment");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // A motor price of "0" hides that option; "free" still shows
                                    // it.
                                    if (netPostMotorPrice.equals("0")) {
                                        liniRdoMotor.setVisibility(View.GONE);
                                    } else {
                                        liniRdoMotor.setVisibility(View.VISIBLE);
                                    }

                                    // A delivery_type of "0" means there is no free-shipping
                                    // threshold: the checked method's price applies, and "free"
                                    // gives 0.
                                    if (netPostDeliveryType.equals("0")) {
                                        txtSendPriceTitle.setText("هزینه ارسال");
                                        if (rdoPost.isChecked()) {
                                            if (netPostPrice.equals("free")) {
                                                postPrice = 0;
                                                txtSendPrice.setText("ارسال رایگان");
                                            } else {
                                                postPrice = Integer.valueOf(netPostPrice);
                                                txtSendPrice.setText(G.format_num(postPrice) + " تومان");
                                            }
                                        } else if (rdoPishtaz.isChecked()) {
                                            if (netPostPishtazPrice.equals("free")) {
                                                postPrice = 0;
                                                txtSendPrice.setText("ارسال رایگان");
                                            } else {
                                                postPrice = Integer.valueOf(netPostPishtazPrice);
                                                txtSendPrice.setText(G.format_num(postPrice) + " تومان");
                                            }
                                        } else if (rdoMotor.isChecked()) {
                                            if (netPostMotorPrice.equals("free")) {
                                                txtSendPrice.setText("ارسال رایگان");
                                                postPrice = 0;
                                            } else {
                                                postPrice = Integer.valueOf(netPostMotorPrice);
                                                txtSendPrice.setText(G.format_num(postPrice) + " تومان");
                                            }
                                        }
                                    } else if (netPostDeliveryType != null && !netPostDeliveryType.equals("")) {
                                        txtSendPriceTitle.setText("هزینه ارسال" + " (سفارش بیش از " + G.format_num(Integer.valueOf(netPostDeliveryType)) + " تومان رایگان)");
                                        if (totalPrice > Integer.valueOf(netPostDeliveryType)) {
                                            postPrice = 0;
                                            txtSendPrice.setText("ارسال رایگان");
                                        } else {
                                            if (rdoPost.isChecked()) {
                                                postPrice = Integer.valueOf(netPostPrice);
                                                txtSendPrice.setText(G.format_num(postPrice) + " تومان");
                                            } else if (rdoPishtaz.isChecked()) {
                                                postPrice = Integer.valueOf(netPostPishtazPrice);
                                                txtSendPrice.setText(G.format_num(postPrice) + " تومان");
                                            } else if (rdoMotor.isChecked()) {
                                                postPrice = Integer.valueOf(netPostMotorPrice);
                                                txtSendPrice.setText(G.format_num(postPrice) + " تومان");
                                            }
                                        }
                                    }

                                    // Each payment row shows when its flag is non-empty and not
                                    // "0". The selection prefers door, then gateway, then card, so
                                    // a reply replaces the user's earlier payment choice. For
                                    // example, door "0", online "1" and card "1" hide door and
                                    // check gateway twice, ending on gateway. If no option is
                                    // enabled, payType keeps its previous value.
                                    if (!netDoorPayment.equals("") && !netDoorPayment.equals("0")) {
                                        liniRdoDoor.setVisibility(View.VISIBLE);
                                        checkDoor();
                                    } else {
                                        liniRdoDoor.setVisibility(View.GONE);
                                    }

                                    if (!netOnlinePayment.equals("") && !netOnlinePayment.equals("0")) {
                                        liniRdoGateway.setVisibility(View.VISIBLE);
                                        if (liniRdoDoor.getVisibility() == View.VISIBLE)
                                            checkDoor();
                                        else
                                            checkGateway();
                                    } else {
                                        liniRdoGateway.setVisibility(View.GONE);
                                    }

                                    if (!netCardPayment.equals("") && !netCardPayment.equals("0")) {
                                        liniRdoCard.setVisibility(View.VISIBLE);
                                        if (liniRdoDoor.getVisibility() == View.VISIBLE)
                                            checkDoor();
                                        else if (liniRdoGateway.getVisibility() == View.VISIBLE)
                                            checkGateway();
                                        else
                                            checkCard();
                                    } else {
                                        liniRdoCard.setVisibility(View.GONE);
                                    }

                                    // The grand total uses the postPrice that was just set for the
                                    // checked method.
                                    int price = totalPrice + postPrice;
                                    txtCartTotalPrice.setText(G.format_num(price) + " تومان");
                                    txtSendPrice.startAnimation(G.animAlpha);
                                    txtCartTotalPrice.startAnimation(G.animAlpha);
                                }
                            } else {
                                G.msg(msg);
                                dlgOrder.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBarPostPrice.setVisibility(View.GONE);
                            postPriceRequset = false;
                            G.msg("خطا در دریافت اطلاعات");
                            dlgOrder.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Same stale-request check as in onResponse, so an old failure cannot
                        // close a dialog that a newer request is serving.
                        if (request != postPriceRequestCount)
                            return;
                        progressBarPostPrice.setVisibility(View.GONE);
                        postPriceRequset = false;
                        G.msg("خطا در دریافت اطلاعات");
                        dlgOrder.dismiss();
                    }
                }, "postprice", postPriceRequestParam);
                return null;
            }
        };
        wb.execute();
    }

    /**
     * Sets payType "3" and shows the card panel. The scroll is posted so it runs after the panel
     * has been laid out and can reach the new bottom.
     */
    private void checkCard() {
        payType = "3";
        rdoCard.setChecked(true);
        rdoGateway.setChecked(false);
        rdoDoor.setChecked(false);
        liniCardNumber.setVisibility(View.VISIBLE);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Choosing a payment type changes only payType, the radio states and the card panel; unlike
     * the delivery methods it sends no request.
     */
    private void checkGateway() {
        payType = "2";
        rdoCard.setChecked(false);
        rdoGateway.setChecked(true);
        rdoDoor.setChecked(false);
        liniCardNumber.setVisibility(View.GONE);
    }

    /**
     * Door is also the type that onClick and getPostPrice fall back to first.
     */
    private void checkDoor() {
        payType = "1";
        rdoCard.setChecked(false);
        rdoGateway.setChecked(false);
        rdoDoor.setChecked(true);
        liniCardNumber.setVisibility(View.GONE);
    }

    /**
     * Selecting a method starts a new price request, so postPrice always follows the checked
     * method and the current selectedCityId.
     */
    private void checkPost() {
        // The radios are set before getPostPrice because the reply chooses the price by whichever
        // radio is checked when it arrives.
        postType = "1";
        rdoPost.setChecked(true);
        rdoPishtaz.setChecked(false);
        rdoMotor.setChecked(false);
        getPostPrice();
    }

    private void checkPishtaz() {
        // "2" is sent as the delivery type; the reply uses netPostPishtazPrice because rdoPishtaz
        // is the checked radio.
        postType = "2";
        rdoPost.setChecked(false);
        rdoPishtaz.setChecked(true);
        rdoMotor.setChecked(false);
        getPostPrice();
    }

    private void checkMotor() {
        // "3" is only reachable while its row is visible, and each price reply hides that row when
        // the motor price is "0".
        postType = "3";
        rdoPost.setChecked(false);
        rdoPishtaz.setChecked(false);
        rdoMotor.setChecked(true);
        getPostPrice();
    }
}
