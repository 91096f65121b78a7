/*
 * Starts a download into G.DIR_APP_TEMP unless the URL is already listed or its file, named by the
 * last path segment, exists in G.DIR_APP.
 */
package ir.zenrerix.android.store.demo.helper;

import ir.zenrerix.android.store.demo.global.G;

import java.io.File;
import java.util.ArrayList;

public class DownloadManager {

    /**
     * URLs are only ever added, so each URL starts at most once per process.
     */
    public static ArrayList<String> urls = new ArrayList<>();

    public static void addToDownloadList(String url, OnDownloadCompleteListener downloadListener) {

        String[] urlSegments = url.split("/");

        if (!urls.contains(url) &&
                !new File(G.DIR_APP + "/" + urlSegments[urlSegments.length - 1]).exists()) {

            urls.add(url);

            FileDownloaderUpdate.download(url, G.DIR_APP_TEMP + "/" + urlSegments[urlSegments.length - 1], downloadListener);
        }
    }
}
