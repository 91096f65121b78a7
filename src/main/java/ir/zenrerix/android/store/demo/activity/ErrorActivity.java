/*
 * Screen shown when the app cannot go on, either because an update is required or because an error
 * occurred; the wording comes from the G flags. Retry restarts SplashActivity and exit closes the
 * screen. Download fetches the update APK through DownloadManager, moves it out of the temp folder
 * and opens the package installer on it.
 */
package ir.zenrerix.android.store.demo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.rey.material.widget.LinearLayout;

import ir.zenrerix.android.store.demo.R;
import ir.zenrerix.android.store.demo.global.G;
import ir.zenrerix.android.store.demo.helper.DownloadManager;
import ir.zenrerix.android.store.demo.helper.IranSansTextView;
import ir.zenrerix.android.store.demo.helper.OnDownloadCompleteListener;

import java.io.File;

public class ErrorActivity extends ActivityEnhanced implements View.OnClickListener {

    private LinearLayout btnRetry, btnExit, btnDownload;
    private Intent start;
    private Uri uri;
    private NumberProgressBar pb;
    private IranSansTextView txtTitle, txtDesc;
    public File downloadFile;
    private OnDownloadCompleteListener downloadCompleteListener;
    private Intent install;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error);

        xmlInit();
        activitySet();
    }

    private void xmlInit() {

        btnRetry = (LinearLayout) findViewById(R.id.btnRetry);
        btnExit = (LinearLayout) findViewById(R.id.btnExit);
        btnDownload = (LinearLayout) findViewById(R.id.btnDownload);
        pb = (NumberProgressBar) findViewById(R.id.pb);
        txtTitle = (IranSansTextView) findViewById(R.id.txtTitle);
        txtDesc = (IranSansTextView) findViewById(R.id.txtDesc);

    }

    private void activitySet() {

        btnRetry.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnDownload.setOnClickListener(this);

        // An update takes priority over any error text. Otherwise an empty G.errorTitle selects
        // the generic connection-error text, and a non-empty one shows G.errorTitle and
        // G.errorDesc as given.
        if (G.appUpdate) {
            txtTitle.setText("به روز رسانی نرم افزار");
            txtDesc.setText("نسخه جدید نرم افزار منتشر شده است لطفا بر روی دکمه دانلود کلیک کنید");
            btnRetry.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);
        } else if(G.errorTitle.equals("")){
            txtTitle.setText("خطا در ارتباط با سرور");
            txtDesc.setText("اتصال به اینترنت برقرار نیست ، لطفا دوباره تلاش کنید");
        }else{
            txtTitle.setText(G.errorTitle);
            txtDesc.setText(G.errorDesc);
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnRetry:
                // This screen is finished before SplashActivity starts, so going back from the
                // splash does not return here.
                finish();
                start = new Intent(this, SplashActivity.class);
                startActivity(start);

                break;

            case R.id.btnExit:
                finish();

                break;

            case R.id.btnDownload:
                downloadUpdate();
                break;

            default:
                break;

        }

    }

    private void downloadUpdate() {
        // With no update URL the button does nothing and the screen is left unchanged.
        if (G.appUpdateUrl.equals(""))
            return;
        pb.setVisibility(View.VISIBLE);
        // Download and exit are hidden, leaving the progress bar as the only control until the
        // installer opens.
        btnDownload.setVisibility(View.GONE);
        btnExit.setVisibility(View.GONE);

        downloadFile = new File(G.DIR_APP + "/demo.apk");


        // Any older demo.apk is removed first, so the installer cannot open a stale file.
        if (downloadFile.exists()) {
            downloadFile.delete();
        }

        downloadCompleteListener = new OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete(String url, String localPath) {

                // The download path is expected to contain "/temp/", and the copy drops that
                // segment. Because the installer opens downloadFile, the copy target must equal
                // G.DIR_APP + "/demo.apk".
                G.copyFile(localPath, localPath.replace("/temp/", "/"));

                new File(localPath).delete();

                // The installer intent points at the final APK file with the Android package MIME
                // type, and this screen finishes once the installer is started.
                install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                install.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");

                startActivity(install);
                finish();
            }

            @Override
            public void onProgressDownload(int progress) {
                // DownloadManager calls this with each progress value, which goes straight to the
                // NumberProgressBar.
                pb.setProgress(progress);
            }
        };

        DownloadManager.addToDownloadList(G.appUpdateUrl, downloadCompleteListener);
    }
}
