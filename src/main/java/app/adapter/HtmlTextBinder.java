/*
 * Renders HTML into an announcement row's description view, makes web links clickable in blue, and
 * loads the images in the background. Html.fromHtml calls getDrawable for each image while the
 * constructor parses the text. Each call returns a LevelListDrawable holding a placeholder while
 * an HtmlImageLoadTask fetches the bitmap. When a task finishes, it adds the bitmap as level 1,
 * sizes the drawable to it, switches to that level and sets the text again so the view lays it
 * out.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.util2.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HtmlTextBinder implements Html.ImageGetter {

    Context context;
    DisabledTextView textView;
    Drawable drawable;
    Spanned spanned;
    /**
     * The textView field is assigned only after parsing, because fromHtml already calls
     * getDrawable; the tasks read the field later, when they finish.
     */
    public HtmlTextBinder(Context context, AnnouncementsAdapter.AnnouncementViewHolder holder, String htmlText) {
        this.context = context;
        Spanned spanned = Html.fromHtml(htmlText, this, null);
        this.spanned = spanned;
        this.textView = holder.descriptionText;
        holder.descriptionText.setText(spanned);
        Linkify.addLinks(holder.descriptionText, Linkify.WEB_URLS);
        holder.descriptionText.setLinkTextColor(Color.BLUE);
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable levelListDrawable = new LevelListDrawable();
        // The placeholder sits at level 0. The drawable field is overwritten for every image, so
        // it holds only the last one.
        drawable = context.getResources().getDrawable(R.drawable.touchid);
        levelListDrawable.addLevel(0, 0, drawable);

        // The source and the target drawable go in as untyped params and are read back by index in
        // doInBackground.
        new HtmlImageLoadTask().execute(source,levelListDrawable);

        return levelListDrawable;
    }
    private class HtmlImageLoadTask extends AsyncTask {

        private LevelListDrawable levelListDrawable;

        @Override
        protected Bitmap doInBackground(Object... params) {
            String source = (String) params[0];
            levelListDrawable = (LevelListDrawable) params[1];
            Logger.info("MenaMe_GCM","doInBackground "+source);
            try {
                // Opens the source as a URL through the Firebase Performance wrapper and decodes
                // the stream. decodeStream returns null for data it cannot read, and showBitmap
                // then keeps the placeholder.
                InputStream is = FirebasePerfUrlConnection.openStream(new URL(source));

                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException e) {
                // Any I/O failure for a source that is not a data URI yields null, so the
                // placeholder stays.
                if (!source.startsWith("data:")) {
                    return null;
                }
                // Not a loadable URL, so treat the source as inline base64 image data
                byte[] decodedString = Base64.decode(source.replace("data:image/png;base64,", "").replace("data:image/jpeg;base64,", ""), Base64.DEFAULT);
                // Only the PNG and JPEG data prefixes are removed before the base64 decode above.
                return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            showBitmap((Bitmap) result);

        }

        /**
         * Runs from onPostExecute. Setting the same text again makes the view measure the image at
         * its new size.
         */
        public void showBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                levelListDrawable.addLevel(1, 1, drawable);
                levelListDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                levelListDrawable.setLevel(1);
                if (textView != null) {
                    textView.setText(textView.getText());
                }
            }
        }


    }
}
