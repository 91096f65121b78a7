/*
 * Downloads a URL to a local path on a new background thread, writing 8 KB chunks. It reports
 * whole-percent progress and then completion to the listener, all posted to the main thread. Each
 * call starts its own thread, and nothing limits parallel calls or cancels one. On success a final
 * 100 always goes out just before onDownloadComplete, which gets the same url and path it was
 * given.
 */
package ir.zenrerix.android.store.demo.helper;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file on its own thread; progress and completion reach the listener on the main thread.
 */
public class FileDownloaderUpdate {

    public static void download(final String url, final String localPath, final OnDownloadCompleteListener listener) {
        // Bound to the main looper, so listener calls run on the main thread whatever thread
        // called download.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // -1 when the server sends no length.
                    int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();

                    File file = new File(localPath);
                    // localPath needs a parent folder in its path, otherwise getParentFile returns
                    // null.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);

                    byte[] buffer = new byte[8192];
                    int length;
                    long done = 0;
                    int lastProgress = -1;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                        done += length;
                        // An unknown length shows 0 until the end
                        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posts only when the whole percent changes, so a file sends about 101
                        // progress posts at most, not one per chunk. Example: with total
                        // 1,000,000, after 13 chunks done is 106,496 and progress is 10. done is a
                        // long, so done*100 stays in range for large files.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgressDownload(progress);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    connection.disconnect();

                    // Reached only after the whole stream is written; 100 is sent here even when
                    // the loop already sent it, or could not because the length was unknown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressDownload(100);
                            listener.onDownloadComplete(url, localPath);
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only printed: a bad URL, an HTTP error or a write error. The
                    // listener hears nothing more after it.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
