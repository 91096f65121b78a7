/*
 * Shows a paged list of articles fetched from the web service and kept in the shared list
 * G.netArticle, which the adapter displays. getArticle is the single entry point for loading. The
 * first load in activitySet, pull-to-refresh, the retry button and reaching the list bottom each
 * set page, swipeRefresh and bottomReached, then call it. requestRunning allows one request at a
 * time and is reset in every response and error path. The flags choose which progress view shows
 * and whether a response replaces the list or appends to it.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.adapter.ArticleAdapter;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.struct.ArticleStruct;
import ir.zenrerix.android.store.demo.webservice.webService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends ActivityEnhanced implements View.OnClickListener
{

    //global
    private boolean requestRunning = false;
    /**
     * 1-based page number appended to the request path; reset to 1 by refresh and retry, raised by
     * one for each bottom-of-list load.
     */
    private int page = 1;
    /**
     * True while a pull-to-refresh load runs; it keeps the full-screen progress view hidden and
     * blocks scroll-triggered loads.
     */
    private boolean swipeRefresh = false;
    /**
     * True while a next-page load runs; it makes the response append to G.netArticle instead of
     * clearing it.
     */
    private boolean bottomReached = false;
    private int lastBottomPosition = 0;
    /**
     * Set from the HOME intent extra; makes onBackPressed play the left slide transition.
     */
    private boolean fromHome = false;

    //xml
    private LinearLayout liniDrawerIcon;
    /**
     * Full-screen progress shown only for first loads and retries, while the list and message
     * panel are hidden.
     */
    private ProgressView progressBar;
    private ListView lstArticle;
    /**
     * Message panel for errors and empty results, shown in place of the list.
     */
    private android.widget.LinearLayout liniMessage;
    private IranSansTextView txtMessage;
    private LinearLayout btnRetry;
    private SwipeRefreshLayout swipeRefreshingLayout;
    /**
     * Small progress indicator shown only during next-page loads.
     */
    private ProgressBar progressBar2;

    //class
    private ArrayAdapter articleAdapter;
    private webService wb;
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        menuInit();
        // xmlInit must run before activitySet, which uses the view fields it fills.
        xmlInit();
        activitySet();
    }

    private void xmlInit()
    {
        liniDrawerIcon = (LinearLayout) findViewById(R.id.liniDrawerIcon);
        progressBar = (ProgressView) findViewById(R.id.progressBar);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        lstArticle = (ListView) findViewById(R.id.lstArticle);
        swipeRefreshingLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshingLayout);
        btnRetry = (LinearLayout) findViewById(R.id.btnRetry);
        liniMessage = (android.widget.LinearLayout) findViewById(R.id.liniMessage);
        txtMessage = (IranSansTextView) findViewById(R.id.txtMessage);
    }

    private void activitySet()
    {
        menuArticle();
        //registering event handlers
        liniDrawerIcon.setOnClickListener(this);
        btnRetry.setOnClickListener(this);

        // The adapter wraps the shared G.netArticle list, so responses change that list and call
        // notifyDataSetChanged rather than creating a new adapter.
        articleAdapter = new ArticleAdapter(G.netArticle);
        lstArticle.setAdapter(articleAdapter);

        //get from intent
        extras = getIntent().getExtras();
        // A missing extras bundle or HOME extra leaves fromHome false.
        if (extras != null)
            if (extras.getBoolean("HOME", false))
                fromHome = true;

        swipeRefreshingLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh while a request runs is dropped and its spinner stopped at once, since
                // getArticle would ignore the call anyway.
                if (!requestRunning)
                {
                    // Starts over at page 1 with bottomReached false, so the response clears the
                    // list before refilling it.
                    swipeRefresh = true;
                    bottomReached = false;
                    lastBottomPosition = 0;
                    page = 1;
                    getArticle();
                }
                else
                    swipeRefreshingLayout.setRefreshing(false);
            }
        });

        // First load: page 1 with both flags false, so the full-screen progress view shows.
        getArticle();

        lstArticle.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            //handle scrolling events
            int mScrollState = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Scroll events during a request or refresh are ignored, so one bottom hit
                // triggers at most one next-page load.
                if (!requestRunning && !swipeRefresh)
                {
                    mScrollState = scrollState;
                    int threshold = 1;
                    int count = lstArticle.getCount();
                    if (scrollState == SCROLL_STATE_IDLE)
                    {
                        // With threshold 1 the load fires when the last visible row is the last
                        // item: with 20 items, position 19 >= 19.
                        if (lstArticle.getLastVisiblePosition() >= count - threshold)
                        {
                            // load the next page
                            page += 1;
                            // page is raised before the call because getArticle builds the request
                            // path from it.
                            progressBar2.setVisibility(View.VISIBLE);
                            bottomReached = true;
                            getArticle();
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView list, int first, int visible, int total)
            {

                // Child relayout below happens only while the list is moving.
                if (mScrollState == SCROLL_STATE_IDLE)
                    return;

                // Requests a new layout for each visible child, stopping at the first null child.
                for (int i = 0; i < visible; i++)
                {
                    final View vitem = list.getChildAt(i);
                    if (vitem == null)
                        return;

                    if (i == 0)
                    {
                        vitem.getTop();
                        vitem.getHeight();
                    }

                    vitem.requestLayout();
                }

            }
        });

    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
            case R.id.liniDrawerIcon:
                // menu may be null, so the drawer is opened only when it exists.
                if (menu != null)
                    menu.showMenu();
                break;
            case R.id.btnRetry:
                // Retry behaves like a first load: both flags false, so the full-screen progress
                // view replaces the message panel.
                swipeRefresh = false;
                bottomReached = false;
                lastBottomPosition = 0;
                page = 1;
                getArticle();
                break;
        }

    }

    /**
     * Starts one request for the current page unless one is already running; the flags set by the
     * caller decide the UI. Each listener path resets bottomReached, swipeRefresh and
     * requestRunning so that a later load can start.
     */
    private void getArticle()
    {
        if (!requestRunning)
        {
            requestRunning = true;

            // Only first loads and retries hide the list and message and show the full-screen
            // progress; refreshes and next-page loads keep the list visible.
            if (!bottomReached && !swipeRefresh)
            {
                liniMessage.setVisibility(View.GONE);
                swipeRefreshingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            // The anonymous subclass's doInBackground issues Get with both listeners and the path
            // articles/0/ plus page; for page 3 the path is articles/0/3.
            wb = new webService()
            {
                @Override
                protected String doInBackground(String... strings)
                {
                    Get(new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String s)
                        {
                            // The raw response is logged only in unpublished builds.
                            if (!G.published) Log.d("response", s);
                            //clear data arrays
                            //parse json
                            try
                            {
                                JSONObject reader = new JSONObject(s);
                                // status is compared as the string true; any other value goes to
                                // the message branch.
                                if (reader.getString("status").equals("true"))
                                {
                                    boolean failed = false;
                                    try
                                    {
                                        // A next-page response appends; any other response
                                        // replaces the list, so refresh and retry drop old
                                        // articles.
                                        if (!bottomReached)
                                            G.netArticle.clear();//clear previous data

                                        // The article field is read as a string and parsed again
                                        // as a JSON array. A missing key in any item throws and
                                        // ends the loop, leaving items added before it in the
                                        // list.
                                        JSONArray array = new JSONArray(reader.getString("article"));
                                        for (int i = 0; i < array.length(); i++)
                                        {
                                            JSONObject articleObject = array.getJSONObject(i);

                                            ArticleStruct article = new ArticleStruct();
                                            article.id = articleObject.getInt("id");
                                            article.title = articleObject.getString("title");
                                            article.abstract_text = articleObject.getString("abstract");
                                            article.body = articleObject.getString("body");
                                            article.created_at = articleObject.getString("created_at");
                                            article.image = articleObject.getString("image");

                                            G.netArticle.add(article);
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        // A parse error here shows the error panel; failed keeps
                                        // the finally block from replacing it with the list or the
                                        // no-articles message.
                                        e.printStackTrace();
                                        failed = true;
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefreshingLayout.setVisibility(View.GONE);
                                        liniMessage.setVisibility(View.VISIBLE);
                                        liniMessage.startAnimation(G.animAlpha);
                                        // A published build shows a fixed message; otherwise the
                                        // exception text is shown.
                                        if (!G.published)
                                            txtMessage.setText(e.toString());
                                        else
                                            txtMessage.setText("خطا در دریافت اطلاعات");

                                        bottomReached = false;
                                        swipeRefresh = false;
                                        requestRunning = false;
                                    }
                                    finally
                                    {
                                        // finally runs after both success and the catch, so the
                                        // spinners stop and the flags are reset in both cases.
                                        swipeRefreshingLayout.setRefreshing(false);
                                        progressBar.setVisibility(View.GONE);
                                        progressBar2.setVisibility(View.GONE);
                                        // The list is shown when it holds any items; the fade-in
                                        // plays only for page 1, so appended pages don't animate.
                                        if (!failed && G.netArticle.size() > 0)
                                        {
                                            articleAdapter.notifyDataSetChanged();
                                            swipeRefreshingLayout.setVisibility(View.VISIBLE);
                                            if (page == 1)
                                                swipeRefreshingLayout.startAnimation(G.animAlpha);
                                        }
                                        else if (!failed)
                                        {
                                            // A successful response that leaves the list empty
                                            // shows the no-articles message instead.
                                            swipeRefreshingLayout.setVisibility(View.GONE);
                                            liniMessage.setVisibility(View.VISIBLE);
                                            liniMessage.startAnimation(G.animAlpha);
                                            txtMessage.setText("مطلبی یافته نشد");
                                        }
                                        bottomReached = false;
                                        swipeRefresh = false;
                                        requestRunning = false;
                                    }
                                }
                                else
                                {
                                    // A missing message field throws here and falls into the outer
                                    // catch.
                                    String error = reader.getString("message");
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setVisibility(View.GONE);
                                    swipeRefreshingLayout.setRefreshing(false);
                                    progressBar2.setVisibility(View.GONE);
                                    liniMessage.setVisibility(View.VISIBLE);
                                    liniMessage.startAnimation(G.animAlpha);
                                    if (!G.published)
                                        txtMessage.setText(error);
                                    else
                                        txtMessage.setText("خطا در دریافت اطلاعات");

                                    bottomReached = false;
                                    swipeRefresh = false;
                                    requestRunning = false;
                                }
                            }
                            catch (JSONException e)
                            {
                                // Reached when the body is not a JSON object or lacks status or
                                // message; shows the same error panel and resets the same flags as
                                // the other failure paths.
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                                swipeRefreshingLayout.setVisibility(View.GONE);
                                swipeRefreshingLayout.setRefreshing(false);
                                progressBar2.setVisibility(View.GONE);
                                liniMessage.setVisibility(View.VISIBLE);
                                liniMessage.startAnimation(G.animAlpha);
                                if (!G.published)
                                    txtMessage.setText(e.toString());
                                else
                                    txtMessage.setText("خطا در دریافت اطلاعات");

                                bottomReached = false;
                                swipeRefresh = false;
                                requestRunning = false;
                            }
                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            // Network and HTTP failures reported by Volley end here with the same
                            // error panel and flag reset.
                            volleyError.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            swipeRefreshingLayout.setVisibility(View.GONE);
                            swipeRefreshingLayout.setRefreshing(false);
                            progressBar2.setVisibility(View.GONE);
                            liniMessage.setVisibility(View.VISIBLE);
                            liniMessage.startAnimation(G.animAlpha);
                            if (!G.published)
                                txtMessage.setText(volleyError.toString());
                            else
                                txtMessage.setText("خطا در دریافت اطلاعات");

                            bottomReached = false;
                            swipeRefresh = false;
                            requestRunning = false;
                        }
                    }, "articles/0/" + page);
                    // Results reach the screen only through the listeners, so the task result is
                    // null.
                    return null;
                }
            };

            // Runs the task; its doInBackground sends the request built above.
            wb.execute();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The slide animation plays only when the activity was opened with HOME set.
        if(fromHome)
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

}
