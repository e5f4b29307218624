package app.picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri that a gallery, document or camera result returned into a local file and hands
 * its path to the screen's FileSelectionListener.
 * <p>
 * A file: Uri is used in place, and so is the readable file of a media Uri before Android 10. Any
 * other Uri (content: from the gallery, a document provider or the app's FileProvider) is copied
 * into the app's cache, under "picked/", keeping its display name; the copy is made off the main thread and the listener is called on the activity's main
 * thread. The screens call handleResult from onActivityResult, inside a try block: a Uri that is
 * null or cannot be opened throws.
 */
public class ImagePicker {

    /** Folder of the copies, under the cache directory. */
    public static final String FOLDER = "picked";

    public final Context context;
    public final FileSelectionListener listener;
    public final Activity activity;

    /**
     * @param context a context of the app (an activity or the application)
     * @param listener receives the file
     * @param activity the activity on whose main thread the listener is called
     */
    public ImagePicker(Context context, FileSelectionListener listener, Activity activity) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Resolves uri to a local file and reports it through onFileSelected.
     *
     * @param uri the data Uri of the result
     * @param sdkInt the device's API level (Build.VERSION.SDK_INT); from Android 10 (29) on, a
     *               content Uri is always copied through the resolver, as the path of a shared
     *               file cannot be opened directly
     */
    public void handleResult(Uri uri, int sdkInt) {
        if (uri == null) {
            throw new IllegalArgumentException("no file was returned");
        }
        final String authority = uri.getAuthority() == null ? "" : uri.getAuthority();
        final boolean fromCamera = authority.equals(context.getPackageName() + ".provider");
        final boolean fromDrive = authority.startsWith("com.google.android.apps.docs");
        final boolean fromOneDrive = authority.contains("skydrive") || authority.contains("onedrive");
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (!file.isFile()) {
                throw new IllegalArgumentException("file not found: " + uri);
            }
            deliver(file, fromCamera, fromDrive, fromOneDrive);
            return;
        }
        if (sdkInt < Build.VERSION_CODES.Q) {
            String path = dataPath(uri);
            if (path != null && new File(path).canRead()) {
                deliver(new File(path), fromCamera, fromDrive, fromOneDrive);
                return;
            }
        }
        final String name = displayName(uri);
        final File target = new File(new File(context.getCacheDir(), FOLDER), name);
        // Opened here so that a Uri that cannot be read fails in the caller's try block.
        final InputStream in;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open " + uri, e);
        }
        if (in == null) {
            throw new IllegalStateException("cannot open " + uri);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(in, target);
                    deliver(target, fromCamera, fromDrive, fromOneDrive);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "ImagePicker").start();
    }

    /**
     * The file path that a media Uri names (its _data column), or null.
     */
    public String dataPath(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // not a media Uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The name of the picked file: the provider's display name, or the last path segment, made
     * safe as a file name. A name without an extension gets the one of its MIME type.
     */
    public String displayName(Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider without the column: fall back to the path
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.trim().isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.trim().isEmpty()) {
            name = "file";
        }
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        if (!name.contains(".")) {
            String type = context.getContentResolver().getType(uri);
            String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (extension != null) {
                name = name + "." + extension;
            }
        }
        return name;
    }

    public final void copy(InputStream in, File target) throws IOException {
        File folder = target.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public final void deliver(final File file, final boolean fromCamera, final boolean fromDrive,
                              final boolean fromOneDrive) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                listener.onFileSelected(file.getAbsolutePath(), fromCamera, fromDrive, fromOneDrive, file.getName());
            }
        };
        if (activity != null) {
            activity.runOnUiThread(call);
        } else {
            call.run();
        }
    }

    // handleResult under the names the screens call it by.

    public void handlePickedUri(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }

    public void handleImageResult(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }

    public void handleSelectedFile(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }

    public void handleSelectedUri(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }

    public void handleSelection(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }

    public void handleUri(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }

    public void process(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }

    public void processPickedUri(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }

    public void processSelectedImage(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }

    public void processUri(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }

    public void resolvePath(Uri uri, int sdkInt) {
        handleResult(uri, sdkInt);
    }
}
