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

import hk.a0_2;
import hk.b0_2;
import hk.d0_2;
import hk.e0_2;
import hk.f0_2;
import hk.z_2;

import interceptor.RequestInterceptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class ImageUploader {

    public static String PREFS_NAME = "com.image.demo.save.bug.all.training";

    public static String uploadFile(String url, Map<String, String> params, String secrete_key, String sourceFilePath, String fieldName, String contentType, Context context) {
        try {
            a0_2.a_2 requestBodyBuilder = new a0_2.a_2()
                    .f(a0_2.k);

            for (String key : params.keySet()) {
                requestBodyBuilder.a(key, params.get(key));
            }

            String[] sourcePathComp = sourceFilePath.split("/");
            requestBodyBuilder.b(fieldName, sourcePathComp[sourcePathComp.length - 1], e0_2.create(new File(sourceFilePath), z_2.g("application/octet-stream")));
            e0_2 requestBody = requestBodyBuilder.e();
            d0_2 request = new d0_2.a_2().f("MenaMe", ParamEncoder.encode(secrete_key))
                    .f("Authorization", ParamEncoder.encode(secrete_key))
                    .s(url).i(requestBody)
                    .b();

            b0_2.a_2 clientBuilder = new b0_2().y()
                    .f(2, TimeUnit.MINUTES)
                    .h0(2, TimeUnit.MINUTES)
                    .P(2, TimeUnit.MINUTES)
                    .e(2, TimeUnit.MINUTES);
            clientBuilder.a(new RequestInterceptor(context));

            f0_2 response = FirebasePerfOkHttpClient.execute(clientBuilder.c().a(request));

            if (200 != response.w()) {
                return "Failed to upload code:" + response.w() + " " + response.D();
            }
            return response.s().string();
        } catch (Exception ex) {
            return "Failed to upload code:" + ex.getMessage();
        }
    }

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


    public static String uploadProfileImage(Uri uri, Context context, String BASE_URL, UserData userInfo, String fileName) {
        final Activity activity = (Activity) context;
        String response = null;
        Logger.info("IMAGE_URI", "uploading image in uploadImage()");
        try {
            AesCipher enc = new AesCipher();
            String secrete_key = AppUtils.generateRandomAlphanumeric();
            Map<String, String> params = new HashMap<>();

            String plainData = context.getResources().getString(R.string.language) + "&employeeCode=" + userInfo.getEmployeeCode() + "&branchCode=" + userInfo.getBranchCode() + "&sharedKey=" + userInfo.getSharedKey() + "&password=" + userInfo.getPassword() + "&companyCode=" + userInfo.getCompanyCode() + "&sourceChannel=" + AppConstants.platform + "&return=2";
            String encryptyData = enc.encrypt(plainData, secrete_key);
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
            ex.printStackTrace();
            MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
            messageDialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
            messageDialog.show();
        }
        Logger.debug("upload_file_response",response);
        return response;
    }

    // with useSavedImage the image stored under the MenaMe folder is uploaded instead of the uri
    public static String uploadImageWithFallback(Uri uri, Context context, String BASE_URL, UserData userInfo, boolean useSavedImage, String imgName)
    {
        Activity activity = (Activity) context;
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
            MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
            messageDialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
            messageDialog.show();
        }
        Logger.debug("upload_file_response",response);
        return response;
    }

    public static String uploadEmployeeImage(Uri uri, Context context, String BASE_URL, UserData userInfo, String fileName)
    {
        final Activity activity = (Activity) context;
        String response = null;
        Logger.info("IMAGE_URI", "uploading image in uploadImage()");
        try {
            AesCipher enc = new AesCipher();
            String secrete_key = AppUtils.generateRandomAlphanumeric();

            Map<String, String> params = new HashMap<>();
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
            MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
            messageDialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
            messageDialog.show();
        }
        Logger.debug("upload_file_response",response);
        return response;
    }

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
            MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
            messageDialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            MessageDialog messageDialog = new MessageDialog(activity, R.string.unknownError, 2);
            messageDialog.show();
        }
        Logger.debug("upload_file_response",response);
        return response;
    }
}
