/*
 * Renders what a web view shows into a multi-page PDF and reports the saved path or a failure
 * through the callback. export measures the view, draws it once per page with the canvas shifted,
 * writes the document to folder/fileName, then closes it before calling back.
 */
package app.util2;

import android.app.Activity;
import android.graphics.pdf.PdfDocument;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what a web view shows as a PDF file: the page is drawn at the view's width onto PDF pages
 * of that width, one view height per page, and written to folder/fileName.
 */
public class PdfExporter {

    public interface PdfExportCallback {
        void onSuccess(String path);

        void onError();
    }

    public static void export(Activity activity, WebView webView, File folder, String fileName, PdfExportCallback callback) {
        int width = webView.getWidth();
        int pageHeight = webView.getHeight();
        // Content height comes in CSS pixels, so it is scaled by screen density; it never drops
        // below one page, so at least one page is drawn.
        int contentHeight = Math.max((int) (webView.getContentHeight() * activity.getResources().getDisplayMetrics().density), pageHeight);
        if (width <= 0 || pageHeight <= 0) {
            callback.onError();
            return;
        }
        PdfDocument document = new PdfDocument();
        // Rounds up: 2500px of content with 1000px pages gives 3 pages.
        int pages = (contentHeight + pageHeight - 1) / pageHeight;
        for (int i = 0; i < pages; i++) {
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, pageHeight, i + 1).create());
            // Shifting the canvas up by i page heights makes the full-view draw land page i's
            // slice inside the page.
            page.getCanvas().translate(0, -i * pageHeight);
            webView.draw(page.getCanvas());
            document.finishPage(page);
        }
        File file = new File(folder, fileName);
        try {
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("Can't create " + folder);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.error("PdfExporter", e.toString());
            // The document is closed on both paths to release its pages.
            document.close();
            callback.onError();
            return;
        }
        document.close();
        callback.onSuccess(file.getAbsolutePath());
    }
}
