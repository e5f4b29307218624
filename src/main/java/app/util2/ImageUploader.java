/*
 * Uploads a local file as multipart form data to the server's uploadFileAPI endpoint. The upload
 * methods build a query-style string of user and company fields, encrypt it with a fresh random
 * key through AesCipher, and pass it as vars with the company code to uploadFile. uploadFile sends
 * the file through OkHttp with the encoded key in two headers. uploadFile reports failure as a
 * string starting with "Failed to upload code:", while the upload methods return null and post an
 * error dialog when setup throws. saveImageName and getImageName keep one remembered file name in
 * private SharedPreferences.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.MessageDialog;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import interceptor.HeaderInterceptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class ImageUploader {

    /**
     * This is the SharedPreferences file that holds the imgName key. saveImageName and
     * getImageName both depend on it, so changing the value orphans the stored name.
     */
    public static String PREFS_NAME = "com.image.demo.save.bug.all.training";

    /**
     * Returns the server's body on HTTP 200 and otherwise a string beginning with "Failed to
     * upload code:", so callers test that prefix rather than null. The call runs synchronously, so
     * it has to be made off the Android main thread. On the main thread it throws
     * NetworkOnMainThreadException and comes back as a failure string.
     */
    public static String uploadFile(String url, Map<String, String> params, String secrete_key, String sourceFilePath, String fieldName, String contentType, Context context) {
        try {
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            // Each params entry becomes a plain text part ahead of the file part. In this class's
            // callers those entries are vars and companycode.
            for (String key : params.keySet()) {
                requestBodyBuilder.addFormDataPart(key, params.get(key));
            }

            // The uploaded name is the last path segment: /storage/emulated/0/DCIM/a.jpg gives
            // a.jpg, and a path without / is used whole. The file goes as application/octet-stream
            // and is only read when the body is written, so a missing file fails during execute.
            String[] sourcePathComp = sourceFilePath.split("/");
            requestBodyBuilder.addFormDataPart(fieldName, sourcePathComp[sourcePathComp.length - 1], RequestBody.create(MediaType.parse("application/octet-stream"), new File(sourceFilePath)));
            RequestBody requestBody = requestBodyBuilder.build();
            // Both headers carry the same encoded key that encrypted vars, the same header pair
            // HttpPostUtil.postRequest sends.
            Request request = new Request.Builder().header("MenaMe", ParamEncoder.encode(secrete_key))
                    .header("Authorization", ParamEncoder.encode(secrete_key))
                    .url(url).post(requestBody)
                    .build();

            // All four timeouts are two minutes, and callTimeout caps the whole call from
            // connecting through reading the response.
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .callTimeout(2, TimeUnit.MINUTES);
            clientBuilder.addInterceptor(new HeaderInterceptor(context));

            Response response = FirebasePerfOkHttpClient.execute(clientBuilder.build().newCall(request));

            // Any code other than exactly 200 is a failure. A 500 with message Internal Server
            // Error yields "Failed to upload code:500 Internal Server Error". The response is
            // closed here because its body is never read.
            if (200 != response.code()) {
                response.close();
                return "Failed to upload code:" + response.code() + " " + response.message();
            }
            // string() reads the whole body into memory and closes the response.
            return response.body().string();
        } catch (Exception ex) {
            // Network errors, timeouts and unreadable files land here. A null exception message
            // gives "Failed to upload code:null".
            return "Failed to upload code:" + ex.getMessage();
        }
    }

    /**
     * A null context stores nothing. The old imgName is removed and the new value written in two
     * separate asynchronous apply() commits. SharedPreferences updates its in-memory copy at once,
     * so a following getImageName already sees the new value.
     */
    public static void saveImageName(Context context, String value)
    {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        try {
            if (sharedPreferences.contains("imgName")) {
                sharedPreferences.edit().remove("imgName").apply();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        sharedPreferences.edit().putString("imgName", value).apply();
    }

    /**
     * Gives the stored imgName, or an empty string for a null context, a missing key or a read
     * error.
     */
    public static String getImageName(Context context)
    {
        String imageimgName = "";

        if (context == null) {
            return imageimgName;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        try {
            imageimgName = sharedPreferences.getString("imgName", "");
            Logger.info("IMAGE_URI", "getImageimgNameFromShared() " + imageimgName);
        }catch (Exception ex){ex.printStackTrace();}

        return imageimgName;
    }


    /**
     * The context must be an Activity. The cast sits before the try, so any other Context throws
     * ClassCastException to the caller. Returns the uploadFile result, or null when building or
     * encrypting the request throws.
     */
    public static String uploadProfileImage(Uri uri, Context context, String BASE_URL, UserData userInfo, String fileName) {
        final Activity activity = (Activity) context;
        String response = null;
        Logger.info("IMAGE_URI", "uploading image in uploadImage()");
        try {
            AesCipher enc = new AesCipher();
            String secrete_key = AppUtils.generateRandomAlphanumeric();
            Map<String, String> params = new HashMap<>();

            // The string starts with the language resource and appends user and company fields,
            // sourceChannel from AppConstants.platform and return=2. It is sent only inside the
            // encrypted vars part, never as a plain form field.
            String plainData = context.getResources().getString(R.string.language) + "&employeeCode=" + userInfo.getEmployeeCode() + "&branchCode=" + userInfo.getBranchCode() + "&sharedKey=" + userInfo.getSharedKey() + "&password=" + userInfo.getPassword() + "&companyCode=" + userInfo.getCompanyCode() + "&sourceChannel=" + AppConstants.platform + "&return=2";
            String encryptyData = enc.encrypt(plainData, secrete_key);
            params.put("vars", encryptyData);
            params.put("companycode", app.network2.NetworkRequests.companyCode);
            response = ImageUploader.uploadFile(BASE_URL + "/DB/Include/API-V2/uploadFileAPI.php",
                    params, secrete_key, uri.getPath(), "file", "Image/" + fileName, context);
            System.gc();
        } catch (Exception ex) {
            // uploadFile catches its own exceptions, so this mostly covers failures before it,
            // such as a null userInfo or a failing encrypt. The dialog goes through runOnUiThread
            // because this method runs on a worker thread for the network call.
            ex.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
                    messageDialog.show();
                }
            });
        }
        Logger.debug("upload_file_response", response);
        return response;
    }

    /**
     * This is the same encrypted request as uploadProfileImage, with the contentType argument
     * fixed at Image/jpg. The context must again be an Activity.
     */
    public static String uploadImageJpg(Uri uri, Context context, String BASE_URL, UserData userInfo, boolean useSavedImage)
    {
        final Activity activity = (Activity) context;
        String response = null;
        Logger.info("IMAGE_URI", "uploading image in uploadImage()");
        try{
            String sourceImagePath = "";
            if (useSavedImage)
            {
                sourceImagePath = new File(Environment.getExternalStorageDirectory().getPath() + "/MenaMe", getImageName(context)).getAbsolutePath();
            }
            AesCipher enc = new AesCipher();
            String secrete_key = AppUtils.generateRandomAlphanumeric();

            String plainData = context.getResources().getString(R.string.language) +
                    "&employeeCode=" + userInfo.getEmployeeCode() +
                    "&branchCode=" + userInfo.getBranchCode() +
                    "&sharedKey=" + userInfo.getSharedKey() +
                    "&password=" + userInfo.getPassword() +
                    "&companyCode=" + userInfo.getCompanyCode() +
                    "&sourceChannel=" + AppConstants.platform +
                    "&return=2";
            String encryptyData = enc.encrypt(plainData, secrete_key);
            // plainData encrypted
            Map<String, String> params = new HashMap<>();
            params.put("vars", encryptyData);
            params.put("companycode", app.network2.NetworkRequests.companyCode);
            response = ImageUploader.uploadFile(BASE_URL + "/DB/Include/API-V2/uploadFileAPI.php",
                    params, secrete_key, uri.getPath(), "file", "Image/jpg", context);
        } catch (OutOfMemoryError ex) {
            // OutOfMemoryError extends Error, not Exception, so it escapes uploadFile's catch and
            // needs its own catch here. It gets the same dialog and null result as other failures.
            ex.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
                    messageDialog.show();
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
                    messageDialog.show();
                }
            });
        }
        Logger.debug("upload_file_response",response);
        return response;
    }

    // with useSavedImage the image stored under the MenaMe folder is uploaded instead of the uri
    public static String uploadImageWithFallback(Uri uri, Context context, String BASE_URL, UserData userInfo, boolean useSavedImage, String imgName)
    {
        // The Activity cast is outside the try, as in the other upload methods, so a non-Activity
        // context throws to the caller.
        Activity activity = (Activity) context;
        String response = null;
        Logger.info("IMAGE_URI", "uploading image in uploadImage()");
        try{
            String sourceImagePath = "";
            if (useSavedImage)
            {
                // The saved file is looked up in a fixed subfolder of external storage under the
                // name from getImageName. With no name saved, that name is empty and the path is
                // the folder itself, which uploadFile cannot send, so a failure string comes back.
                sourceImagePath = new File(Environment.getExternalStorageDirectory().getPath() + "/MenaMe", getImageName(context)).getAbsolutePath();
            }
            AesCipher enc = new AesCipher();
            String secrete_key = AppUtils.generateRandomAlphanumeric();

            String plainData = context.getResources().getString(R.string.language) +
                    "&employeeCode=" + userInfo.getEmployeeCode() +
                    "&branchCode=" + userInfo.getBranchCode() +
                    "&sharedKey=" + userInfo.getSharedKey() +
                    "&password=" + userInfo.getPassword() +
                    "&companyCode=" + userInfo.getCompanyCode() +
                    "&sourceChannel=" + AppConstants.platform +
                    "&return=2";
            String encryptyData = enc.encrypt(plainData, secrete_key);
            // plainData encrypted
            Map<String, String> params = new HashMap<>();
            params.put("vars", encryptyData);
            params.put("companycode", app.network2.NetworkRequests.companyCode);
            // Saved-image uploads send the computed path with contentType Image/jpg. Otherwise the
            // uri's path is sent with Image/ plus imgName, e.g. Image/png for imgName png.
            if (useSavedImage) {
                response = uploadFile(BASE_URL + "/DB/Include/API-V2/uploadFileAPI.php",
                        params, secrete_key, sourceImagePath, "file", "Image/jpg", context);
            }
            else {
                response = uploadFile(BASE_URL + "/DB/Include/API-V2/uploadFileAPI.php",
                        params, secrete_key, uri.getPath(), "file", "Image/" + imgName, context);
            }

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            activity.runOnUiThread(() -> new MessageDialog(activity, R.string.unknownError, 2).show());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            activity.runOnUiThread(() -> new MessageDialog(activity, R.string.unknownError, 2).show());
        }
        Logger.debug("upload_file_response",response);
        return response;
    }

    /**
     * Differs from uploadProfileImage only by Type=emp in the encrypted string. That field marks
     * an upload as a person's photo rather than an attachment.
     */
    public static String uploadEmployeeImage(Uri uri, Context context, String BASE_URL, UserData userInfo, String fileName)
    {
        final Activity activity = (Activity) context;
        String response = null;
        Logger.info("IMAGE_URI", "uploading image in uploadImage()");
        try {
            AesCipher enc = new AesCipher();
            String secrete_key = AppUtils.generateRandomAlphanumeric();

            Map<String, String> params = new HashMap<>();
            // Type=emp sits just before sourceChannel; the other fields and their order match
            // uploadProfileImage.
            String plainData = context.getResources().getString(R.string.language) + "&employeeCode=" + userInfo.getEmployeeCode() + "&branchCode=" + userInfo.getBranchCode() + "&sharedKey=" + userInfo.getSharedKey() + "&password=" + userInfo.getPassword() + "&companyCode=" + userInfo.getCompanyCode() + "&Type=emp&sourceChannel=" + AppConstants.platform + "&return=2";
            String encryptyData = enc.encrypt(plainData, secrete_key);
            // plainData encrypted
            params.put("vars", encryptyData);
            params.put("companycode", app.network2.NetworkRequests.companyCode);
            response = ImageUploader.uploadFile(BASE_URL + "/DB/Include/API-V2/uploadFileAPI.php",
                    params, secrete_key, uri.getPath(), "file", "Image/" + fileName, context);
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
                    messageDialog.show();
                }
            });
        }
        Logger.debug("upload_file_response", response);
        return response;
    }

    /**
     * This is the photo counterpart of uploadImageJpg: Type=emp is in the encrypted string and
     * contentType is fixed at Image/jpg. It handles OutOfMemoryError and other failures the same
     * way.
     */
    public static String uploadEmployeeImageJpg(Uri uri, Context context, String BASE_URL, UserData userInfo, boolean useSavedImage)
    {
        final Activity activity = (Activity) context;
        String response = null;
        Logger.info("IMAGE_URI", "uploading image in uploadImage()");
        try{
            String sourceImagePath = "";
            if (useSavedImage)
            {
                sourceImagePath = new File(Environment.getExternalStorageDirectory().getPath() + "/MenaMe", getImageName(context)).getAbsolutePath();
            }
            AesCipher enc = new AesCipher();
            String secrete_key = AppUtils.generateRandomAlphanumeric();
            String plainData = context.getResources().getString(R.string.language) + "&employeeCode=" + userInfo.getEmployeeCode() + "&branchCode=" + userInfo.getBranchCode() + "&sharedKey=" + userInfo.getSharedKey() + "&password=" + userInfo.getPassword() + "&companyCode=" + userInfo.getCompanyCode() + "&Type=emp&sourceChannel=" + AppConstants.platform + "&return=2";
            String encryptyData = enc.encrypt(plainData, secrete_key);
            // plainData encrypted
            Map<String, String> params = new HashMap<>();
            params.put("vars", encryptyData);
            params.put("companycode", app.network2.NetworkRequests.companyCode);
            response = ImageUploader.uploadFile(BASE_URL + "/DB/Include/API-V2/uploadFileAPI.php",
                    params, secrete_key, uri.getPath(), "file", "Image/jpg", context);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            activity.runOnUiThread(() -> new MessageDialog(activity, R.string.unknownError, 2).show());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            activity.runOnUiThread(() -> new MessageDialog(activity, R.string.unknownError, 2).show());
        }
        Logger.debug("upload_file_response",response);
        return response;
    }

    /**
     * Sends the file at uri.getPath() with contentType Image/ plus fileName and Type=emp in the
     * encrypted string. Failures give a dialog and null, as elsewhere.
     */
    public static String uploadEmployeeImageNamed(Uri uri, Context context, String BASE_URL, UserData userInfo, boolean useSavedImage, String fileName)
    {
        final Activity activity = (Activity) context;
        String response = null;
        Logger.info("IMAGE_URI", "uploading image in uploadImage()");
        try{
            String sourceImagePath = "";
            if (useSavedImage)
            {
                sourceImagePath = new File(Environment.getExternalStorageDirectory().getPath() + "/MenaMe", getImageName(context)).getAbsolutePath();
            }
            AesCipher enc = new AesCipher();
            String secrete_key = AppUtils.generateRandomAlphanumeric();
            String plainData = context.getResources().getString(R.string.language) + "&employeeCode=" + userInfo.getEmployeeCode() + "&branchCode=" + userInfo.getBranchCode() + "&sharedKey=" + userInfo.getSharedKey() + "&password=" + userInfo.getPassword() + "&companyCode=" + userInfo.getCompanyCode() + "&Type=emp&sourceChannel=" + AppConstants.platform + "&return=2";
            String encryptyData = enc.encrypt(plainData, secrete_key);
            // plainData encrypted
            Map<String, String> params = new HashMap<>();
            params.put("vars", encryptyData);
            params.put("companycode", app.network2.NetworkRequests.companyCode);
            response = ImageUploader.uploadFile(BASE_URL + "/DB/Include/API-V2/uploadFileAPI.php",
                    params, secrete_key, uri.getPath(), "file", "Image/" + fileName, context);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            activity.runOnUiThread(() -> new MessageDialog(activity, R.string.unknownError, 2).show());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            activity.runOnUiThread(() -> new MessageDialog(activity, R.string.unknownError, 2).show());
        }
        Logger.debug("upload_file_response",response);
        return response;
    }

    // Uploads of a picked file as an attachment (no type) or as a person's photo (Type=emp), by
    // where the file came from: the camera image, a gallery image (extension = its type) or a
    // document (extension = its type).

    public static String uploadCameraImage(Uri uri, Context context, String BASE_URL, UserData userInfo, boolean useSavedImage) {
        // Camera images go through uploadImageJpg, so contentType is always Image/jpg.
        return uploadImageJpg(uri, context, BASE_URL, userInfo, useSavedImage);
    }

    public static String uploadGalleryImage(Uri uri, Context context, String BASE_URL, UserData userInfo, boolean useSavedImage, String extension) {
        // Gallery images go through uploadImageWithFallback, where useSavedImage selects the
        // stored file and extension otherwise forms the contentType, e.g. Image/png.
        return uploadImageWithFallback(uri, context, BASE_URL, userInfo, useSavedImage, extension);
    }

    public static String uploadDocument(Uri uri, Context context, String BASE_URL, UserData userInfo, String extension) {
        // Documents reuse uploadProfileImage with contentType Image/ plus extension, e.g.
        // Image/pdf, and have no saved-file option.
        return uploadProfileImage(uri, context, BASE_URL, userInfo, extension);
    }

    public static String uploadCameraImageAsPhoto(Uri uri, Context context, String BASE_URL, UserData userInfo, boolean useSavedImage) {
        // This is the photo version of uploadCameraImage: the same Image/jpg upload, but with
        // Type=emp added.
        return uploadEmployeeImageJpg(uri, context, BASE_URL, userInfo, useSavedImage);
    }

    public static String uploadGalleryImageAsPhoto(Uri uri, Context context, String BASE_URL, UserData userInfo, boolean useSavedImage, String extension) {
        // This is the photo version of uploadGalleryImage: the extension forms the contentType and
        // Type=emp is added.
        return uploadEmployeeImageNamed(uri, context, BASE_URL, userInfo, useSavedImage, extension);
    }

    public static String uploadDocumentAsPhoto(Uri uri, Context context, String BASE_URL, UserData userInfo, String extension) {
        // This is the photo version of uploadDocument and goes through uploadEmployeeImage with
        // Type=emp.
        return uploadEmployeeImage(uri, context, BASE_URL, userInfo, extension);
    }
}
