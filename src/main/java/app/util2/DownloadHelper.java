package app.util2;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/**
 * Downloads one attachment from the HR server with the system download manager, into the public
 * Downloads folder under the file's own name, with a notification while it runs and when done.
 */
public class DownloadHelper {

    public final Context context;
    public final String url;

    public DownloadHelper(Context context, String url) {
        this.context = context;
        // Attachment names may hold spaces, which a download URL can't carry as they are.
        this.url = url == null ? "" : url.trim().replace(" ", "%20");
    }

    /** The file name the download is saved under: the last part of the URL. */
    public String getFileName() {
        return URLUtil.guessFileName(url, null, null);
    }

    /**
     * Queues the download and returns its id in the download manager, or -1 when the URL is not
     * an http(s) address or no download manager is available.
     */
    public long startDownload() {
        if (!URLUtil.isNetworkUrl(url)) {
            Logger.warning("DownloadHelper", "not a download address: " + url);
            return -1;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return -1;
        }
        String fileName = getFileName();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        return manager.enqueue(request);
    }
}
