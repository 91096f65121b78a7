/*
 * Shows the shared category list G.netCategory in a ListView and refills it from the web service's
 * "category" endpoint. onCreateView binds the views, picks the list panel or the message panel by
 * whether the list is empty, and wires two triggers: pull-to-refresh and the retry button. Both
 * reach getCategory, where the requestRunning flag allows one request at a time. The response
 * callback parses JSON into CategoryStruct items, appends them to G.netCategory and switches the
 * panels again. refreshStatus tells that callback to clear the old items first when a swipe
 * started the fetch.
 */
package ir.zenrerix.android.store.demo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.activity.MainActivity;
import ir.zenrerix.android.store.demo.activity.SplashActivity;
import ir.zenrerix.android.store.demo.adapter.CategoryAdapter;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.struct.CategoryStruct;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment implements View.OnClickListener {

    private webService wb;
    public ListView lstCategory;
    /**
     * Wraps G.netCategory itself, so adding to that list and calling notifyDataSetChanged is
     * enough to show new rows.
     */
    public ArrayAdapter adapter;
    private SwipeRefreshLayout swipeRefreshingLayout;
    /**
     * One fetch guard per instance; it is set before a request starts and cleared on every
     * completion path.
     */
    private boolean requestRunning = false;
    /**
     * Set only by a swipe refresh so the response callback clears G.netCategory before appending,
     * and the fresh result replaces the old rows instead of doubling them; it is reset only after
     * a response whose status is "true".
     */
    private boolean refreshStatus = false;
    private Intent start;
    private LinearLayout btnRetry;
    /**
     * Message panel shown in place of the list whenever the list is empty or a request fails.
     */
    private android.widget.LinearLayout liniMessage;
    private IranSansTextView txtMessage;
    /**
     * Made visible only by the retry path; every response path hides it again.
     */
    private ProgressView progressBar;

    /**
     * Takes no arguments, because the fragment reads its data from G rather than from a Bundle.
     */
    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();

        return fragment;
    }

    public CategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, since the container adds the returned view itself.
        View v = inflater.inflate(R.layout.category_fragment, container, false);

        lstCategory = (ListView) v.findViewById(R.id.lstCategory);
        swipeRefreshingLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshingLayout);
        progressBar = (ProgressView) v.findViewById(R.id.progressBar);
        liniMessage = (android.widget.LinearLayout) v.findViewById(R.id.liniMessage);
        txtMessage = (IranSansTextView) v.findViewById(R.id.txtMessage);
        btnRetry = (LinearLayout) v.findViewById(R.id.btnRetry);
        // Because the adapter wraps the shared list, rows fetched before this view was created
        // appear at once.
        adapter = new CategoryAdapter(G.netCategory);

        lstCategory.setAdapter(adapter);

        // Initial panel choice: a non-empty list shows the swipe layout, and an empty one shows
        // the message panel with its retry button.
        if (G.netCategory.size() > 0) {
            swipeRefreshingLayout.setVisibility(View.VISIBLE);
            liniMessage.setVisibility(View.GONE);
        } else {
            swipeRefreshingLayout.setVisibility(View.GONE);
            liniMessage.setVisibility(View.VISIBLE);
        }

        btnRetry.setOnClickListener(this);

        swipeRefreshingLayout.setColorSchemeResources(
                R.color.orange,
                R.color.green,
                R.color.blue);

        swipeRefreshingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a running request is dropped and its spinner stopped at once,
                // because getCategory would do nothing for it.
                if (!requestRunning) {
                    refreshStatus = true;
                    getCategory();
                } else
                    swipeRefreshingLayout.setRefreshing(false);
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
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Only the visible case does work: it marks the bottom bar item, animates and sets the
        // header title, records "category" as G.currentFragment and stops the home slider's auto
        // cycling.
        if (isVisibleToUser) {
            MainActivity.activateBottomCategory();
            MainActivity.getTextView().startAnimation(G.animAlpha);
            MainActivity.getTextView().setText("دسته بندی ها");
            G.currentFragment = "category";
            HomeFragment.sliderShow.stopAutoCycle();
            // When G.runStatus is false the app goes back to SplashActivity;
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing SplashActivity in
            // the task.
            if (!G.runStatus) {
                start = new Intent(G.currentActivity.getApplicationContext(), SplashActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                G.currentActivity.startActivity(start);
            }
            MainActivity.liniDrawerSearch.setVisibility(View.VISIBLE);
            MainActivity.searchView.closeSearch();
        }
        // The base call runs after the custom work, whether the page became visible or hidden.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnRetry:

                // Retry hides both panels and shows the progress bar, then empties the shared list
                // so the fetch starts from nothing; refreshStatus is not needed because the list
                // is already clear.
                swipeRefreshingLayout.setVisibility(View.GONE);
                liniMessage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                G.netCategory.clear();
                getCategory();

                break;
        }
    }

    /**
     * Starts at most one request at a time; a call while requestRunning is set does nothing.
     */
    private void getCategory() {
        if (!requestRunning) {
            // The flag is set before the task starts, and each response path below (success, other
            // status, JSON failure, network error) clears it so a later swipe or retry can fetch
            // again.
            requestRunning = true;

            // doInBackground only issues the Get call with two listeners and the endpoint name;
            // the results reach those listeners, which update the views directly.
            wb = new webService() {
                @Override
                protected String doInBackground(String... strings) {
                    Get(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The raw response is logged only while G.published is false.
                            if (!G.published)
                                Log.d("response", response);

                            // This runs before the status check, so a swipe answered with any
                            // status clears the old items. Example: 5 cached items and a reply of
                            // 5 give 5 rows, not 10.
                            if (refreshStatus)
                                G.netCategory.clear();

                            try {
                                JSONObject object = new JSONObject(response);

                                // Status is compared as the string "true"; any other value goes to
                                // the message branch.
                                if (object.getString("status").equals("true")) {
                                    try {
                                        // The category field is read as a string and parsed again
                                        // as a JSON array.
                                        JSONArray categories = new JSONArray(object.getString("category"));

                                        for (int i = 0; i < categories.length(); i++) {
                                            JSONObject categoryObject = categories.getJSONObject(i);

                                            CategoryStruct category = new CategoryStruct();

                                            // Each entry needs all five keys; a missing key or a
                                            // non-integer id throws JSONException, which stops the
                                            // loop and keeps the items added before it.
                                            category.id = categoryObject.getInt("id");
                                            category.title = categoryObject.getString("title");
                                            category.description = categoryObject.getString("description");
                                            category.parent_id = categoryObject.getString("parent_id");
                                            category.image = categoryObject.getString("image");

                                            G.netCategory.add(category);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        requestRunning = false;
                                    } finally {
                                        refreshStatus = false;
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefreshingLayout.setRefreshing(false);

                                        if (G.netCategory.size() > 0) {
                                            swipeRefreshingLayout.setVisibility(View.VISIBLE);
                                            liniMessage.setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();

                                            // Slides the list up from below once the new rows are
                                            // in.
                                            slideToTop(lstCategory);
                                        } else {
                                            swipeRefreshingLayout.setVisibility(View.GONE);
                                            liniMessage.setVisibility(View.VISIBLE);
                                        }

                                        requestRunning = false;
                                    }

                                } else {
                                    // The literal text "null" from the server becomes a Java null
                                    // before it reaches G.setError.
                                    String error_msg = object.getString("message");

                                    if (error_msg.equals("null"))
                                        G.setError(null);
                                    else G.setError(error_msg);

                                    swipeRefreshingLayout.setVisibility(View.GONE);
                                    liniMessage.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    requestRunning = false;
                                }

                            } catch (JSONException e) {
                                // Reached when the body is not a JSON object or lacks the status
                                // or message key; the message panel replaces the list.
                                e.printStackTrace();

                                swipeRefreshingLayout.setVisibility(View.GONE);
                                swipeRefreshingLayout.setRefreshing(false);
                                liniMessage.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                requestRunning = false;
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP failure, G.setServerError is called with null
                            // and the message panel is shown.
                            error.printStackTrace();
                            G.setServerError(null);

                            swipeRefreshingLayout.setVisibility(View.GONE);
                            liniMessage.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            requestRunning = false;
                        }
                    }, "category");
                    return null;
                }
            };

            wb.execute();
        }
    }

    public static void slideToTop(final View view) {
        // The view starts one view height below its place and moves back to it over 550 ms;
        // setFillAfter keeps the end position. Example: a 600 px tall list starts 600 px lower.
        TranslateAnimation animate = new TranslateAnimation(
                0, 0, view.getHeight(), 0);

        animate.setDuration(550);
        animate.setInterpolator(new AccelerateDecelerateInterpolator());
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }
}
