/*
 * Shows one remote image, with a title, in a zoomable view. onCreate inflates the layout, binds
 * the views and reads the intent extras. A background download starts only when an "IMAGE" extra
 * is present. The AsyncTask fetches and decodes the bitmap off the main thread, then posts every
 * view change back through runOnUiThread. Both the on-screen back button and the system back key
 * close the screen with the same left-slide transition.
 */
package ir.zenrerix.android.store.demo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageActivity extends ActivityEnhanced implements View.OnClickListener
{
    //Layout
    private LinearLayout liniBtnBack;
    private SubsamplingScaleImageView imgImage;
    private ProgressView progressBar;
    private IranSansTextView txtTitle;

    //Variables
    private Bundle extras;
    /**
     * strImage holds the URL text and strTitle the caption; both are set only when the IMAGE extra
     * exists, and the background task reads them.
     */
    private String strImage, strTitle;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);

        // activitySet attaches a listener to liniBtnBack, so xmlInit has to bind the views first
        // or that call would hit a null field.
        xmlInit();
        activitySet();
    }

    private void xmlInit()
    {
        liniBtnBack = (LinearLayout)findViewById(R.id.liniBtnBack);
        txtTitle = (IranSansTextView)findViewById(R.id.txtTitle);
        imgImage = (SubsamplingScaleImageView)findViewById(R.id.imgImage);
        progressBar = (ProgressView)findViewById(R.id.progressBar);
    }

    private void activitySet()
    {
        liniBtnBack.setOnClickListener(this);

        extras = getIntent().getExtras();
        // With no extras or no IMAGE string, no task is started, so the image view stays empty and
        // the title is never set.
        if (extras != null && extras.getString("IMAGE") != null)
        {
            strImage = extras.getString("IMAGE");
            strTitle = extras.getString("TITLE");

            new imageDownload().execute();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.liniBtnBack:
                G.currentActivity.finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

    /**
     * All the work happens in doInBackground; views can only be touched on the main thread, so
     * each UI change is wrapped in a Runnable.
     */
    private class imageDownload extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                URL url = new URL(strImage);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000
                // image takes about 2 MB rather than 4 MB.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                InputStream in = url.openConnection().getInputStream();
                final Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
                in.close();
                // decodeStream returns null for data it cannot decode; throwing here sends that
                // case to the IOException handler, which hides the progress view.
                if (bmp == null)
                    throw new IOException("not an image: " + strImage);

                G.currentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        imgImage.setImage(ImageSource.bitmap(bmp));
                        txtTitle.setText(strTitle);
                    }
                });
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();

                G.currentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            catch (IOException e)
            {
                e.printStackTrace();

                G.currentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            finally
            {
                // This Runnable is queued after any success or failure Runnable, so it sees the
                // view state they left. After a success hasImage is true, and the progress view
                // stays visible until isImageLoaded reports the decode is done. After a failure
                // neither branch applies, and the progress view stays GONE.
                G.currentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (imgImage.isImageLoaded())
                            progressBar.setVisibility(View.GONE);
                        else if (imgImage.hasImage())
                            progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            return null;
        }

        protected void onProgressUpdate(Integer... progress)
        {

        }

        @SuppressWarnings("deprecation")
        protected void onPostExecute(Long result)
        {

        }
    }



}
