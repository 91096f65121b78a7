package ir.zenrerix.android.store.demo.helper;

/**
 * Callbacks for a download's completion and its progress.
 */
public interface OnDownloadCompleteListener {
    void onDownloadComplete(String id, String serverCategoryID);
    void onProgressDownload(int progress);
}
