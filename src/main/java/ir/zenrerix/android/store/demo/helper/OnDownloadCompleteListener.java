/*
 * Download callbacks: completion with URL and local path, plus progress.
 */
package ir.zenrerix.android.store.demo.helper;

public interface OnDownloadCompleteListener {
    void onDownloadComplete(String url, String localPath);
    void onProgressDownload(int progress);
}
