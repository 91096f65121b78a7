/*
 * Shows the comments for one product, fetched page by page from the "comments/<product_id>/<page>"
 * endpoint into the shared list G.netProductMainComments, which backs the CommentAdapter. onCreate
 * must run xmlInit before activitySet, because activitySet uses the views and starts the first
 * fetch. The first load, pull-to-refresh, scroll-to-end paging and the retry button all go through
 * getComments, and the requestRunning flag limits that to one request at a time. The addMore and
 * swipeRefresh flags tell getComments which loading indicator to show, and tell the response
 * handler whether to append to the list or replace it.
 */
package ir.zenrerix.android.store.demo.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.adapter.CommentAdapter;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.struct.ProductCommentStruct;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends ActivityEnhanced implements View.OnClickListener {

    private TextView txtTitle , txtMessage , btnRetryText;
    private ListView lstComments;
    private webService wb;
    /**
     * Set from the moment getComments starts a request until one of its response or error paths
     * finishes; while it is set, refresh, paging and further getComments calls do nothing.
     */
    private boolean requestRunning = false;
    private ProgressView progressBar;
    private ProgressBar progressBar2;
    private android.widget.LinearLayout liniMessage;
    private LinearLayout btnRetry, liniBtnBack;
    private ArrayAdapter commentAdapter;
    private SwipeRefreshLayout swipeRefreshingLayout;
    /**
     * One-based page number sent in the request path. Paging increments it and every full reload
     * resets it to 1, and page 1 is the only case that plays the fade-in on the list.
     */
    private int page = 1;
    private Bundle extras;
    private String product_id = "";
    private String product_title = "";
    /**
     * True when the next response must be appended to the current comments rather than replace
     * them; the response paths reset it to false.
     */
    private boolean addMore = false;
    /**
     * Set by pull-to-refresh so that getComments keeps the current screen and relies on the swipe
     * spinner instead of the full-screen progress; only the retry button clears it.
     */
    private boolean swipeRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        xmlInit();
        activitySet();
    }


    private void xmlInit() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnRetryText = (TextView) findViewById(R.id.btnRetryText);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        liniBtnBack = (LinearLayout) findViewById(R.id.liniBtnBack);
        btnRetry = (LinearLayout) findViewById(R.id.btnRetry);
        progressBar = (ProgressView) findViewById(R.id.progressBar);
        liniMessage = (android.widget.LinearLayout) findViewById(R.id.liniMessage);
        swipeRefreshingLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshingLayout);
        lstComments = (ListView) findViewById(R.id.lstComments);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
    }

    private void activitySet() {
        txtTitle.setTypeface(G.font);
        txtMessage.setTypeface(G.font);
        btnRetryText.setTypeface(G.font);


        liniBtnBack.setOnClickListener(this);
        btnRetry.setOnClickListener(this);

        // Both extras are optional: without PRODUCT_ID the request path has an empty id segment,
        // and without PRODUCT_TITLE the title view keeps its layout text.
        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("PRODUCT_ID") != null) {
                product_id = extras.getString("PRODUCT_ID");
            }
            if (extras.getString("PRODUCT_TITLE") != null) {
                product_title = extras.getString("PRODUCT_TITLE");
                txtTitle.setText("دیدگاه های "+product_title);
            }
        }


        // The adapter holds the shared static list itself, so the response handler changes that
        // list and then calls notifyDataSetChanged instead of handing over a new list.
        commentAdapter = new CommentAdapter(G.netProductMainComments);
        lstComments.setAdapter(commentAdapter);

        // get internet comments
        getComments();

        swipeRefreshingLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        swipeRefreshingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made while a request is running is dropped, and its spinner is stopped at
                // once because no response will come along to stop it.
                if (!requestRunning) {
                    addMore = false;
                    swipeRefresh = true;
                    page = 1;
                    getComments();
                } else {
                    swipeRefreshingLayout.setRefreshing(false);
                }
            }
        });

        lstComments.setOnScrollListener(new AbsListView.OnScrollListener() {
            int mScrollState = SCROLL_STATE_IDLE;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                // With threshold 1, paging fires only when the very last row is visible. With 10
                // rows, count is 10 and the last visible position must reach 9, which then moves
                // page from 1 to 2.
                int threshold = 1;
                int count = lstComments.getCount();
                if (!requestRunning){
                    // Checking only when scrolling comes to rest means one page request per fling,
                    // not one per scroll frame.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (lstComments.getLastVisiblePosition() >= count - threshold) {
                            page += 1;
                            progressBar2.setVisibility(View.VISIBLE);
                            addMore = true;
                            getComments();
                        }
                    }
                }
            }

            public void onScroll(AbsListView list, final int firstVisibleItem, final int visibleCount, final int totalCount) {

                // While the list is moving, each visible child is asked to lay out again; the loop
                // stops at the first missing child.
                if (mScrollState != SCROLL_STATE_IDLE) {
                    for (int i = 0; i < visibleCount; i++) {
                        final View listItem = list.getChildAt(i);
                        if (listItem == null) break;

                        if (i == 0) {
                            final int itemTop = listItem.getTop(); //current Y position of this view
                            final int itemHeight = listItem.getHeight();
                        }
                        listItem.requestLayout();
                    }
                }
            }
        });
    }


    private void getComments() {

        // Calls made while a request is in flight are ignored entirely, including their indicator
        // changes.
        if (!requestRunning) {
            requestRunning = true;
            // There are three indicator modes. A plain reload hides the list and shows the
            // full-screen progressBar. A swipe refresh changes nothing, because the swipe spinner
            // is already showing. Paging keeps the list visible and shows the small progressBar2.
            if (!addMore) {
                if (!swipeRefresh) {
                    swipeRefreshingLayout.setVisibility(View.GONE);
                    liniMessage.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar2.setVisibility(View.GONE);
                }
            } else {
                swipeRefreshingLayout.setVisibility(View.VISIBLE);
                liniMessage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressBar2.setVisibility(View.VISIBLE);
            }

            // The request is sent from doInBackground through Get with the two listeners below.
            // product_id and page are read when doInBackground runs, and it returns null because
            // results are handled only in the listeners.
            wb = new webService() {
                @Override
                protected String doInBackground(String... strings) {


                    Get(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Raw responses are logged only when G.published is false.
                            if (!G.published) {
                                Log.d("response", response);
                            }

                            try {

                                JSONObject responseObject = new JSONObject(response);

                                // The status field is compared as the string "true". A missing
                                // status throws and lands in the outer catch; any other value goes
                                // to the server-message branch.
                                if (responseObject.getString("status").equals("true")) {

                                    try {
                                        // A refresh or first load replaces the list, so it is
                                        // cleared here before parsing; paging keeps the current
                                        // items and appends to them.
                                        if (!addMore) {
                                            G.netProductMainComments.clear();
                                        }

                                        // Parsing the product comments
                                        JSONArray comments = new JSONArray(responseObject.getString("comments"));

                                        for (int i = 0; i < comments.length(); i++) {
                                            JSONObject commentObject = comments.getJSONObject(i);

                                            ProductCommentStruct commentStruct = new ProductCommentStruct();

                                            commentStruct.id = commentObject.getInt("id");
                                            commentStruct.message = commentObject.getString("message");
                                            commentStruct.created_at = commentObject.getString("created_at");

                                            G.netProductMainComments.add(commentStruct);
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        requestRunning = false;

                                    } finally {
                                        progressBar.setVisibility(View.GONE);
                                        progressBar2.setVisibility(View.GONE);
                                        swipeRefreshingLayout.setRefreshing(false);

                                        // The adapter is notified after every parse attempt,
                                        // including a partial one, so the ListView always matches
                                        // the size of the backing list.
                                        commentAdapter.notifyDataSetChanged();

                                        // The empty check looks at the whole list, not at this
                                        // page. If page 3 returns no comments while pages 1 and 2
                                        // are loaded, the list stays visible.
                                        if (G.netProductMainComments.size() > 0) {
                                            liniMessage.setVisibility(View.GONE);
                                            swipeRefreshingLayout.setVisibility(View.VISIBLE);
                                            if (page == 1) {
                                                swipeRefreshingLayout.startAnimation(G.animAlpha);
                                            }
                                        } else {
                                            swipeRefreshingLayout.setVisibility(View.GONE);
                                            liniMessage.setVisibility(View.VISIBLE);
                                            liniMessage.startAnimation(G.animAlpha);
                                            txtMessage.setText("دیدگاهی یافت نشد");
                                        }

                                        addMore = false;
                                        requestRunning = false;

                                    }

                                } else {
                                    // The server's message text is shown only when G.published is
                                    // false; published builds show a fixed error text.
                                    String error_msg = responseObject.getString("message");

                                    progressBar.setVisibility(View.GONE);
                                    progressBar2.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setRefreshing(false);
                                    addMore = false;

                                    liniMessage.setVisibility(View.VISIBLE);
                                    liniMessage.startAnimation(G.animAlpha);

                                    if (!G.published) {
                                        txtMessage.setText(error_msg);
                                    } else {
                                        txtMessage.setText("خطا در دریافت اطلاعات");
                                    }

                                    requestRunning = false;

                                }

                            } catch (JSONException e) {
                                // Reached when the body is not JSON or has no status field; the
                                // screen switches to the message panel the same way as for a
                                // server error.
                                e.printStackTrace();

                                progressBar.setVisibility(View.GONE);
                                progressBar2.setVisibility(View.GONE);
                                swipeRefreshingLayout.setVisibility(View.GONE);
                                swipeRefreshingLayout.setRefreshing(false);
                                addMore = false;

                                liniMessage.setVisibility(View.VISIBLE);
                                liniMessage.startAnimation(G.animAlpha);

                                if (!G.published) {
                                    txtMessage.setText(e.toString());
                                } else {
                                    txtMessage.setText("خطا در دریافت اطلاعات");
                                }

                                requestRunning = false;

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failure reported by Volley. Each failure path hides
                            // the list and every indicator, and resets requestRunning so that
                            // retry can start a new request.
                            error.printStackTrace();

                            progressBar.setVisibility(View.GONE);
                            progressBar2.setVisibility(View.GONE);
                            swipeRefreshingLayout.setVisibility(View.GONE);
                            swipeRefreshingLayout.setRefreshing(false);
                            addMore = false;

                            liniMessage.setVisibility(View.VISIBLE);
                            liniMessage.startAnimation(G.animAlpha);

                            if (!G.published) {
                                txtMessage.setText(error.toString());
                            } else {
                                txtMessage.setText("خطا در دریافت اطلاعات");
                            }

                            requestRunning = false;

                        }
                    }, "comments/" + product_id + "/" + page);

                    return null;

                }
            };
            wb.execute();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.liniBtnBack:
                // Finishes G.currentActivity, the activity held by the global, rather than calling
                // finish on this instance.
                G.currentActivity.finish();
                break;

            case R.id.btnRetry:
                // Retry always restarts from page 1 as a plain reload, so it clears swipeRefresh
                // and addMore and shows the full-screen progress before fetching.
                swipeRefresh = false;
                addMore = false;
                page = 1;
                swipeRefreshingLayout.setVisibility(View.GONE);
                liniMessage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                getComments();

                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
