/*
 * Loads one month's salary slip for the signed-in employee, or for a subordinate when an
 * EmployeeID extra is present, and lets the employee download it as a PDF. onCreate reads company
 * settings and login values from LocalStore and the month and year from intent extras. It then
 * builds a parameter string and sends it through fetchSalarySlip or fetchSalarySlipMss. Both
 * Retrofit callbacks pass the reply through extractBody, parse it with Gson into SalaryItem rows
 * and totals held in fields and in the "MyPrefs" preferences, then call refreshView to fill the
 * list or show a dialog. The download button leads to downloadSalarySlip, which either opens an
 * encrypted URL in a browser or posts on a worker thread; downloadPdf saves the reply to pdfFile,
 * and showResult then runs on the main thread to show an error or open the PDF.
 */
package com.fenrevan.android.mename.Services.EmployeeServices.FinanicalSheet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.SalaryItem;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.adapter.SalarySummaryAdapter;
import app.network2.ApiClient;
import app.network2.NetworkRequests;

import org.json.JSONObject;

import app.util2.AesCipher;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SalarySlipDetailsActivity extends FragmentActivity {

    /**
     * Filled by the fetch callbacks. netSalary and currencySign go to the list adapter, and an
     * empty string means the reply had no such key.
     */
    public String netSalary ="", currencySign="", taxSalary="", socialSalary="";

    /**
     * Written on the download worker thread and read by showResult. showResult is posted to the
     * main looper only after the assignment, so it always sees the new value.
     */
    public String responseBody = "";
    /**
     * companyCode, branchCode and baseUrl come from LocalStore settings in onCreate. They stay
     * null when getSettingsValues returns null, and then appear as "null" inside the request
     * strings.
     */
    public String companyCode;
    public String branchCode;
    /**
     * Set in onCreate before any fetch. refreshView and downloadSalarySlip read
     * getAllowPrintSaveSlip and getISHTML from it.
     */
    public UserLogin loginInfo ;
    public LocalStore sessionManager;
    public String baseUrl;
    /**
     * Shown only for the user's own slip when AllowPrintSaveSlip is "1". It is disabled while a
     * PDF download runs and enabled again in showResult.
     */
    public CustomButtonView downloadButton;
    public String employeeCode;
    public String employeePassword;

    /**
     * salaryYear and salaryMonth come from intent extras; onCreate turns salaryMonth into a
     * one-based string before any request. An empty employeeId means the user is viewing their own
     * slip.
     */
    public String salaryYear="", salaryMonth ="",  employeeId ="";
    public String deviceId ;
    public String sharedKey ;
    public String monthName ="";
    public String endlessSalaryFlag;
    /**
     * taxSalaryFlag and socialSalaryFlag become "0" when the matching show key is missing. When
     * that key is the string "1" they hold the tax_salary or social_salary value; in any other
     * case they keep their previous value.
     */
    public String taxSalaryFlag;
    public String socialSalaryFlag;
    /**
     * decimalDigits goes to the adapter. totalIncome and totalDeductions default to "1" when the
     * reply lacks the key.
     */
    public String decimalDigits, totalIncome,totalDeductions;


    /**
     * Holds SalaryItem rows after a successful fetch. It is null after a failed status, which
     * tells refreshView to show a dialog instead of the list.
     */
    public ArrayList salaryItems;
    public ImageView iv;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public CustomTextView headerText;
    public String[] monthNames;


    /**
     * token is taken from the fetch reply. tokenValue is a fresh random number created for each
     * download request.
     */
    public String token = "", tokenValue ="";
    public String pdfFileName = "";
    /**
     * Chosen inside downloadPdf on the worker thread and later read by showResult to build the
     * view URI, so showResult must run after downloadPdf.
     */
    public File pdfFile;

    public MessageDialog activeDialog;

    // Function to URL Encode Query Parameters
    public static String encodeParams(final JSONObject params) throws UnsupportedEncodingException {
        // Builds a form-encoded body: each key and its optString value are URL-encoded as UTF-8
        // and joined with "&". For example, {"vars":"a b","companycode":"7"} gives
        // "vars=a+b&companycode=7", with keys in the iterator's order. An empty object gives "".
        boolean isFirst = true;
        final StringBuilder out = new StringBuilder();
        final Iterator<String> i = params.keys();
        while (i.hasNext()) {
            final String key = i.next();
            // The flag keeps the "&" between pairs only, so there is none before the first key and
            // none after the last.
            if (isFirst) {
                isFirst = false;
            } else {
                out.append("&");
            }
            out.append(URLEncoder.encode(key, "UTF-8"));
            out.append("=");
            // optString turns non-string values into their text form, so numbers and booleans are
            // sent as written.
            out.append(URLEncoder.encode(params.optString(key), "UTF-8"));
        }
        return out.toString();
    }
    // Storage Permissions
    public static String[] storagePermissions = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Builds the download parameters: the language resource, then "&key=value" pairs with the
     * one-based Month, the Year and a new token. Values are joined as they are, without URL
     * encoding. The ISHTML flag picks between a browser GET and an in-app POST.
     */
    public final void downloadSalarySlip() {

        // generateToken gives a 30-bit value, so the decimal text ranges from "0" to "1073741823".
        tokenValue = String.valueOf(generateToken());
        final String data = getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+
                "&employeeCode="+employeeCode+"&password="+employeePassword+"&Month="+salaryMonth+"&Year="+salaryYear+"&token="+tokenValue+"&sourceChannel="+AppConstants.platform+"&return=2";

        if(loginInfo.getISHTML().equals("1")){

            // The whole parameter string is passed through TextCipher.encrypt and appended as the
            // vars query value, together with the static NetworkRequests company code.
            String pdfUrl = baseUrl +"/DB/Include/API-V2/DownloadSalarySlipAPI.php?vars="+ TextCipher.encrypt(data)+"&companycode="+ NetworkRequests.companyCode;
            Logger.debug("url", pdfUrl);
            Logger.debug("downloadSalarySlipAPI url :", pdfUrl);
            openUrlInBrowser(pdfUrl);
        } else {

            final String pdfUrl = baseUrl +"/DB/Include/API-V2/DownloadSalarySlipAPI.php";
            // A new single-thread executor is made for each click. The Handler is tied to the main
            // looper so that showResult can change views safely.
            Executor executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            
            // The loader is shown and the button disabled here, so a second click can't start a
            // parallel download. showResult reverses both.
            iv.setVisibility(View.VISIBLE);
            downloadButton.setEnabled(false);
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    // Joins day of month, zero-based month and years since 1900 with no
                    // separators. On 5 March 2024, getDate is 5, getMonth is 2 and getYear is 124,
                    // which gives "SalarySlip-52124.pdf".
                    pdfFileName = "SalarySlip-" + new Date().getDate() + new Date().getMonth() + new Date().getYear() + ".pdf";
                    // Runs the blocking HTTP call on the worker thread. pdfFileName must be set
                    // first because downloadPdf uses it to name the file.
                    responseBody = SalarySlipDetailsActivity.this.downloadPdf(pdfUrl, data);
                    
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showResult();
                        }
                    });
                }
            });
        }



    }


    /**
     * Posts a form body to pdfUrl and streams the reply into pdfFile. The same bytes are also
     * collected as text so that showResult can tell an error message from a PDF. Any exception is
     * printed, and whatever text was read so far is returned, which may be "".
     */
    public String downloadPdf( String pdfUrl, String data) {
        InputStream in = null;
        FileOutputStream out = null;
        StringBuilder body = new StringBuilder(new String());

        try {

            URL myFileUrl = new URL(pdfUrl);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myFileUrl.openConnection());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // One random value is used for both headers and as the AesCipher password that
            // encrypts data. All three must come from this same value.
            String password = AppUtils.generateRandomAlphanumeric();
            String encoded = ParamEncoder.encode(password);
            String encoded1 = ParamEncoder.encode(password);

            connection.setRequestProperty("Authorization", encoded);
            connection.setRequestProperty("MenaMe", encoded1);


            // The encrypted parameters become the vars field; companycode is sent beside it
            // unencrypted.
            String encryptedData = new AesCipher().encrypt(data, password) ;

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("vars", encryptedData);
            postDataParams.put("companycode", NetworkRequests.companyCode);


            // getOutputStream opens the connection itself, so the later connect() call has no
            // further effect. The body has to be fully written and closed before getInputStream
            // reads the reply.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(postDataParams));

            writer.flush();
            writer.close();
            os.close();

            connection.connect();


            // Below API 23 the file goes into a named folder at the root of external storage. From
            // API 23 on it goes into a subfolder of the app-private files directory, which needs
            // no storage permission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory, "MenaMe-PDF");
                folder.mkdir();
                pdfFile = new File(folder, pdfFileName);

            } else {
                File folder = new File(getFilesDir(), "MenaMe");

                if (!folder.exists()) {
                    folder.mkdir();
                }
                pdfFile = new File(folder, pdfFileName);

            }

            in = connection.getInputStream();
            // The file is created whatever the reply contains, so an error message is also saved
            // under pdfFileName.
            out = new FileOutputStream(pdfFile);
            connection.getContentLength();
            // A 1 MiB buffer is used. Each chunk is written to the file and also decoded with the
            // platform default charset into body.
            byte[] buffer = new byte[1024 * 1024];
            int len = 0;

            // The loop ends when read returns -1 at end of stream. It also stops on 0.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                body.append(new String(buffer, 0, len));
            }

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed again here so they are released even when an exception skips
            // the close above. Closing an already-closed FileOutputStream does nothing.
            try { if (in != null) in.close(); } catch (Exception ignored) { }
            try { if (out != null) out.close(); } catch (Exception ignored) { }
        }
        return body.toString();
    }


    /**
     * Opens the URL with ACTION_VIEW, adding a "new_window" extra and FLAG_ACTIVITY_NEW_TASK. The
     * button is enabled again right after startActivity returns; if startActivity throws, the
     * catch prints the error and the button stays disabled.
     */
    public void openUrlInBrowser(final String pdfUrl) {
        try {
            downloadButton.setEnabled(false);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
            Bundle b = new Bundle();
            b.putBoolean("new_window", true);
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            downloadButton.setEnabled(true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * new BigInteger(30, random) is spread evenly over 0 to 2^30 − 1 and is never negative.
     */
    public BigInteger generateToken(){

        SecureRandom random = new SecureRandom();
        return new BigInteger(30, random);
    }

    /**
     * Tries to decrypt the Retrofit body with AesCipher using this activity as context. If that
     * returns null or throws, the raw body is used, so plain-text replies pass through unchanged.
     * A null body gives null, and the caller's trim then throws inside its own try.
     */
    public final String extractBody(retrofit2.Response response) {

        AesCipher aesCipher = new AesCipher();
        String result = null;
        try {
            result = aesCipher.decrypt((String) response.body(), this);
            if (result == null) {
                result = (String) response.body();
            }
        } catch (Exception e) {
            result = (String) response.body();
        }
        return result;
    }


    /**
     * The button listener's only entry point into the download flow.
     */
    public void onDownloadClick() {
        downloadSalarySlip();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }




    /**
     * Requests the user's own slip. A random salt keys AesCipher encryption of data, and the
     * encoded salt fills the first two route arguments. Retrofit delivers onResponse and onFailure
     * on the main thread, so the callbacks change views directly.
     */
    public final void fetchSalarySlip(String data)  {


       String salt = AppUtils.generateRandomAlphanumeric();
       String vars = AppUtils.encryptAes(data, salt);

       // Reads urlSettings from the settings again into a local variable that hides the field with
       // the same name.
       String baseUrl = (String) sessionManager.getSettingsValues().get("urlSettings");
       iv.setVisibility(View.VISIBLE);

        Call<String> call = ApiClient.createRoutes(getApplicationContext(), baseUrl).getSalarySlipAPI( ParamEncoder.encode(salt) ,ParamEncoder.encode(salt),  vars, companyCode,baseUrl);
         call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

              // The loader is hidden before parsing, so it disappears whether parsing later
              // succeeds or throws.
              iv.setVisibility(View.GONE);

                // get API response, check for errors, exceptions, and then go on
                try {

                    JsonObject item;
                    JsonParser x = new JsonParser();

                    String jsonStr = getResponseBody( SalarySlipDetailsActivity.this , response).trim();
                    Logger.info("" , "Fenrevan_2018 jsonStr jsonStr "+jsonStr);
                    item = x.parse(jsonStr).getAsJsonObject();
                    Logger.debug("Fenrevan_2018 jsonStr jsonStr ", jsonStr);
                    // removeQuotes makes a JSON string "1" (toString gives "\"1\"") and a JSON
                    // number 1 compare the same way.
                    if (AppUtils.removeQuotes(item.get("status").toString()).equals("1")) {


                        // month_name is optional. A missing key makes get return null, and
                        // toString then throws; this is caught here so parsing goes on and
                        // monthName keeps its previous value.
                        try {
                            monthName = AppUtils.removeQuotes(item.get("month_name").toString());
                            Logger.debug("mont_name", monthName);
                        } catch (Exception e){

                            e.printStackTrace();
                        }

                        try {
                            token = AppUtils.removeQuotes(item.get("token").toString());
                            Logger.debug("token", token);
                        } catch (Exception e){

                            e.printStackTrace();
                        }
                        // decimalDigits is required. Without it the outer catch runs, refreshView
                        // is skipped and only the hidden loader shows that anything happened.
                        decimalDigits = AppUtils.removeQuotes(item.get("decimalDigits").toString());
                        if (item.has("Total_Deductions")) {
                            if(!item.get("Total_Deductions").toString().equals(null)) {
                                totalDeductions = AppUtils.removeQuotes(item.get("Total_Deductions").toString());

                            }
                        } else {
                            totalDeductions = "1";
                        }
                        if(item.has("Total_Income")){
                            if(!item.get("Total_Income").toString().equals(null)) {
                                totalIncome = AppUtils.removeQuotes(item.get("Total_Income").toString());
                            }
                        } else {
                            totalIncome = "1";
                        }

                        // This compares the raw JSON text with "\"1\"", so only the string "1"
                        // matches and a JSON number 1 does not.
                        if(item.has("show_tax_salary")){
                            if(item.get("show_tax_salary").toString().equals("\"1\"")) {

                                taxSalaryFlag  = AppUtils.removeQuotes(item.get("tax_salary").toString());
                            }
                        } else {
                            taxSalaryFlag = "0";
                        }
                        if(item.has("show_endless_salary")){

                            if(item.get("show_endless_salary").toString().equals("\"1\"")) {
                                socialSalaryFlag = AppUtils.removeQuotes(item.get("social_salary").toString());
                            }

                        } else {
                           socialSalaryFlag = "0";
                        }

                        // The list is replaced on each successful reply, so rows never build up
                        // across calls.
                        salaryItems = new ArrayList<SalaryItem>();
                        JsonObject salarySlipItems = item.getAsJsonObject("salarySlipItems").getAsJsonObject();

                        // Every value under salarySlipItems must be a JSON object. Gson's
                        // JsonObject keeps insertion order, so rows appear in the order the server
                        // sent them.
                        for (Map.Entry<String, JsonElement> entry : salarySlipItems.entrySet()) {
                            JsonObject subObject = salarySlipItems.getAsJsonObject(entry.getKey()).getAsJsonObject();

                            SalaryItem itemOfSalary = new SalaryItem();

                            itemOfSalary.setDescription(AppUtils.removeQuotes(subObject.get("description").toString()));
                            itemOfSalary.setValue(AppUtils.removeQuotes(subObject.get("value").toString()));


                            // The per-row status defaults to "1" when the key is absent.
                            if (subObject.has("status")) {
                                if (!subObject.get("status").toString().equals(null)) {
                                    itemOfSalary.setStatus(AppUtils.removeQuotes(subObject.get("status").toString()));
                                }
                            } else {
                                itemOfSalary.setStatus("1");
                            }
                            salaryItems.add(itemOfSalary);
                            Logger.info("" , "Fenrevan_2013 subObject.get(description).toString() "+subObject.get("description").toString());
                            Logger.info("" , "Fenrevan_2013 subObject.get(value).toString() "+subObject.get("value").toString());
                        }


                        // These keys are shared with other readers of "MyPrefs", so their spelling
                        // must stay as written. commit writes them synchronously on the main
                        // thread.
                        prefsEditor.putString("TotalIncom", totalIncome);
                        prefsEditor.putString("TotalDeduction", totalDeductions);
                        prefsEditor.putString("show_endless_salary", endlessSalaryFlag);
                        prefsEditor.putString("show_tax_salary", taxSalaryFlag);
                        prefsEditor.putString("show_social_salary", socialSalaryFlag);
                        prefsEditor.commit();
                    }
                    else {
                        // A null list marks failure for refreshView, which then shows the status
                        // text in a dialog.
                        salaryItems = null;


                    }

                    try {
                        // These keys are read for every status. JsonObject.get returns null for a
                        // missing key, hence the checks, and absent values become "".
                        if(item.get("tax_salary")!=null) {
                            taxSalary = AppUtils.removeQuotes(item.get("tax_salary").toString());
                        } else {
                            taxSalary = "";
                        }

                        if(item.get("social_salary")!=null) {
                            socialSalary = AppUtils.removeQuotes(item.get("social_salary").toString());
                        } else {
                            socialSalary = "";
                        }

                        if(item.get("Net_Salary")!=null) {
                            netSalary = AppUtils.removeQuotes(item.get("Net_Salary").toString());

                            // currencySign is updated only when Net_Salary is present; otherwise
                            // it keeps its earlier value.
                            if(item.get("currency_sign")!=null) {
                                currencySign = (AppUtils.removeQuotes(item.get("currency_sign").toString()));
                            }

                        } else {
                            netSalary = "";
                        }

                        if (salaryItems == null) {

                            // On failure the status value, with quotes removed, becomes the dialog
                            // message, and the list is not built.
                            refreshView(AppUtils.removeQuotes(item.get("status").toString()));

                            return;
                        }


                        refreshView("");

                    }  catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // handle error
                iv.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });


    }

    /**
     * Static pass-through used by both fetch callbacks; it returns the result of extractBody for
     * the given activity.
     */
    public static String getResponseBody(SalarySlipDetailsActivity salarySlipDetailsActivity, retrofit2.Response response) {
        return  salarySlipDetailsActivity.extractBody(response);
    }

    /**
     * Sets the header to "monthName, year" (for example "March, 2024") when monthName is not
     * empty. A null salaryItems shows a type 2 MessageDialog with message; otherwise it binds the
     * rows to the list.
     */
    public final void refreshView(String message){
        if(monthName!=null && !monthName.equals(""))
        headerText.setText(monthName+", "+salaryYear);

        if (salaryItems == null ) {

            MessageDialog messageDialog = new MessageDialog(SalarySlipDetailsActivity.this, message, 2);
            FragmentManager fm = getSupportFragmentManager();
            messageDialog.show(fm, "pop");
            // The download button is hidden when loading failed, but only in the case where
            // onCreate could have shown it.
            if (employeeId.equals("") && loginInfo.getAllowPrintSaveSlip().equals("1")) {

                downloadButton.setVisibility(View.GONE);

            }


        } else {

            // Get a reference to the ListView, and attach this adapter to it.
            ListView listView = (ListView) findViewById(R.id.salarySlipLstView);

            // The adapter gets the rows plus decimalDigits, netSalary and currencySign, so those
            // fields must be set before this call.
            SalarySummaryAdapter   itemsAdapter = new SalarySummaryAdapter(salaryItems, SalarySlipDetailsActivity.this,decimalDigits, netSalary, currencySign);

            // Set the adapter on the ListView so that the list can be populated in the user interface
            listView.setAdapter(itemsAdapter);


            // This shows the button again after a successful reload under the same own-slip and
            // permission rule used in onCreate.
            if (employeeId.equals("") && loginInfo.getAllowPrintSaveSlip().equals("1")) {

                downloadButton.setVisibility(View.VISIBLE);

            }


        }

    }

    /**
     * Runs on the main thread after a download. It first restores the loader and button, then
     * checks responseBody against two known credential-error texts, then against a JSON status
     * reply. When neither matches, it treats the saved file as the PDF.
     */
    public void showResult(){

        iv.setVisibility(View.GONE);

        // Disabling and then enabling leaves the button enabled, ready for the next download.
        downloadButton.setEnabled(false);
        downloadButton.setEnabled(true);
        // A body containing the English credential error or the second literal is shown as it is
        // in a type 2 dialog.
        if (responseBody.trim().contains("Wrong Username Or Password!") 
            || responseBody.trim().contains("\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00be\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c2\u00a6 \u00c3\u0192\u00e2\u201e\u00a2\u00c3\u2026\u00c2\u00a0\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00aa\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c2\u00a6 \u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00a5\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00af\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00ae\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00a7\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00be \u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00a7\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00b3\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c2\u00a6 \u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00a7\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00be\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c2\u00a6\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00b3\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00aa\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00ae\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00af\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c2\u00a6 \u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00a3\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u2039\u00e2\u20ac\u00a0 \u00c3\u0192\u00e2\u201e\u00a2\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00be\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c2\u00a6\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00a9 \u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00a7\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00be\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00b3\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00b1 \u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00a8\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00b4\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u2020\u00e2\u20ac\u2122\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00be \u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00b5\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00ad\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u2026\u00c2\u00a0\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00ad")) {
            activeDialog = new MessageDialog(SalarySlipDetailsActivity.this, "" + responseBody, 2);
            FragmentManager fm = getSupportFragmentManager();
            activeDialog.show(fm, "pop");
        } else {

            // An empty body, as left by a failed download, shows nothing.
            if (!responseBody.equals("")) {
                JSONObject json = null;

                try {

                    Logger.debug("result", responseBody);

                    // A PDF body fails JSON parsing and moves to the catch below. A JSON body that
                    // lacks "message" or "status" throws there too.
                    json = new JSONObject(responseBody);
                    String message = json.getString("message");
                    String status = json.getString("status");

                    // Status "1" shows the message in a type 14 dialog and status "0" in a type 2
                    // dialog; any other status shows nothing.
                    if (status.equals("1")) {


                        activeDialog = new MessageDialog(SalarySlipDetailsActivity.this, message, 14);
                        FragmentManager fm = getSupportFragmentManager();
                        activeDialog.show(fm, "pop");

                    } else if (status.equals("0")) {
                        activeDialog = new MessageDialog(SalarySlipDetailsActivity.this, "" + message, 2);
                        FragmentManager fm = getSupportFragmentManager();
                        activeDialog.show(fm, "pop");



                    }


                } catch (Exception e) {

                    // The response is not a JSON message, so it is treated as the downloaded PDF
                    PackageManager packageManager = getPackageManager();
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setType("application/pdf");
                    packageManager.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdfFile);
                        Logger.debug("uri", uri.getPath());
                        intent.setData(uri);
                        Intent i = Intent.createChooser(intent, "Choose App");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(i);

                    } else {
                        // Below API 24 a plain file URI with an explicit PDF type is used, and the
                        // chooser is started as a new task.
                        Uri uri = Uri.fromFile(pdfFile);
                        Logger.debug("uri", uri.getPath());
                        intent.setDataAndType(uri, "application/pdf");
                        Intent i = Intent.createChooser(intent, "Choose App");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }

                }
            }
        }
    }


    /**
     * Restarts the activity with its original intent and no animation, so the extras (month, year
     * and EmployeeID) are kept and the slip is fetched again. This is only called for changes the
     * activity handles itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }


    /**
     * Applies the stored locale before setContentView so the layout and strings load in that
     * language. It finds the loader before either fetch, because both fetches use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyStoredLocale(this);

        setContentView(R.layout.activity_salary_slip_details_layout);
        iv = (ImageView) findViewById(R.id.loadingImageView);

        // The first call's return value is ignored. The second call supplies the darker color, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        AppUtils.getThemeColor(SalarySlipDetailsActivity.this, true);
        int darkerColor = AppUtils.getThemeColor(SalarySlipDetailsActivity.this, false);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darkerColor);


        // An EmployeeID extra switches the screen into subordinate mode, which uses the MSS
        // endpoint and hides downloading.
        if (getIntent().getExtras() != null && (getIntent().hasExtra("EmployeeID"))) {

            employeeId = getIntent().getExtras().getString("EmployeeID");

        }

        sessionManager = new LocalStore(this);

        HashMap settingsValues = sessionManager.getSettingsValues();
        if (settingsValues != null) {

            companyCode = ((String) settingsValues.get("companyCode"));
            branchCode = ((String) settingsValues.get("branchCode"));
            baseUrl = ((String) settingsValues.get("urlSettings"));
            sharedKey = ((String) settingsValues.get("sharedKey"));
        }
        HashMap loginValues = sessionManager.getLoginValues();
        if (loginValues != null) {

            employeeCode = ((String) loginValues.get("employeeCode"));
            employeePassword = ((String) loginValues.get("employeePassword"));
            deviceId =  AppUtils.getClientId(SalarySlipDetailsActivity.this);
        }

        // A single editor is shared by both fetch callbacks, which write through it and commit.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // getExtras is used here without a null check, and salary_month must be an integer string
        // because parseInt runs on it below.
        salaryYear = getIntent().getExtras().getString("salary_year");
        salaryMonth = getIntent().getExtras().getString("salary_month");        

        Logger.info("ffn" ,"month :"+salaryMonth);
        Logger.info("ffn" ,"year :"+salaryYear);

        AppUtils.getThemeColor(SalarySlipDetailsActivity.this, true);

        headerText = (CustomTextView)findViewById(R.id.salaryDetailsHeaderTxt);
        monthNames = getResources().getStringArray(R.array.months_array);

        // finish() only asks for the activity to close; the rest of onCreate still runs, including
        // the fetch.
        if (AppUtils.showNoInternetDialog(SalarySlipDetailsActivity.this)) {
            finish();
        }

        downloadButton = (CustomButtonView) findViewById(R.id.downloadButton);
        // Clicks go through onDownloadClick to downloadSalarySlip.
        downloadButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  onDownloadClick();
              }
          }
        );


        // the month extra is zero-based, the API expects one-based months
        salaryMonth = "" + (Integer.parseInt(salaryMonth) + 1);
        Logger.info("ffn" ,"param after- month :"+salaryMonth);

        String postFix = "";
        String url ="";
        // Subordinate mode sends Subordinate=employeeId to the MSS endpoint and hides the button.
        // Own mode sends the user's employeeCode to the regular endpoint.
        if(!employeeId.equals("")) {
            postFix = "&Subordinate="+employeeId;
            ((CustomButtonView) findViewById(R.id.downloadButton)).setVisibility(View.GONE);
            url = "/DB/Include/API-V2/getSalarySlipMSSAPI.php";
        } else {
            postFix = "&Subordinate="+employeeCode;
            url = "/DB/Include/API-V2/getSalarySlipAPI.php";
        }


        Logger.debug("info", AppUtils.getUserLogin(this).toString());
        // loginInfo is read here, before any fetch, because refreshView and downloadSalarySlip
        // both read it.
        loginInfo = AppUtils.getUserLogin(this);
        // Sets the button's visibility at start-up; refreshView may change it again after loading.
        if(loginInfo.getAllowPrintSaveSlip().equals("1") && employeeId.equals("")) {

            ((CustomButtonView) findViewById(R.id.downloadButton)).setVisibility(View.VISIBLE);
        } else {

            ((CustomButtonView) findViewById(R.id.downloadButton)).setVisibility(View.GONE);
        }


        // urlString is only logged; the real request goes through ApiClient with baseUrl.
        final String urlString = baseUrl + url;
        // This uses salaryMonth and salaryYear where the download uses Month and Year, and adds
        // IsEncrypted=1 and the Subordinate pair. With month extra "2" and year "2024", the string
        // contains "&salaryMonth=3&salaryYear=2024".
        final String data   = getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+
                "&employeeCode="+employeeCode+"&password="+employeePassword+"&salaryMonth="+salaryMonth
                +"&salaryYear="+salaryYear+"&IsEncrypted=1"+postFix+"&sourceChannel="+AppConstants.platform+"&return=2";
        Logger.info("" ,"salary url is  "+urlString);

        // The chosen endpoint path decides which fetch method sends the request.
        if (url.equals("/DB/Include/API-V2/getSalarySlipAPI.php")) {
            fetchSalarySlip(data);
        } else {
            fetchSalarySlipMss(data);
        }

    }

    /**
     * Requests a subordinate's slip with the same salt-and-encrypt pattern as fetchSalarySlip. On
     * a non-success status it shows a dialog at once and returns before any other field is
     * touched. It does not read token, and it also stores SocialSalary and TaxSalary.
     */
    public final void fetchSalarySlipMss(String data) {

        String salt = AppUtils.generateRandomAlphanumeric();
        String vars = AppUtils.encryptAes(data, salt);

        String baseUrl = (String) sessionManager.getSettingsValues().get("urlSettings");
        iv.setVisibility(View.VISIBLE);

        Call<String> call = ApiClient.createRoutes(getApplicationContext(), baseUrl).getSalarySlipMSSAPI( ParamEncoder.encode(salt) ,ParamEncoder.encode(salt),  vars, companyCode,baseUrl);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                iv.setVisibility(View.GONE);

                // get API response, check for errors, exceptions, and then go on
                try {
                    JsonObject item;
                    JsonParser x = new JsonParser();

                    String jsonStr = getResponseBody( SalarySlipDetailsActivity.this , response).trim();
                    Logger.info("" , "Fenrevan_2018 jsonStr jsonStr "+jsonStr);
                    item = x.parse(jsonStr).getAsJsonObject();
                    Logger.debug("Fenrevan_2018 jsonStr jsonStr ", jsonStr);

                    if (AppUtils.removeQuotes(item.get("status").toString()).equals("1")) {


                        try {
                            monthName = AppUtils.removeQuotes(item.get("month_name").toString());
                            Logger.debug("mont_name", monthName);
                        } catch (Exception e){

                            e.printStackTrace();
                        }


                    } else {
                        salaryItems = null;

                        // toString keeps the JSON quotes here, so a string status "0" is shown as
                        // "\"0\"".
                        MessageDialog messageDialog = new MessageDialog(SalarySlipDetailsActivity.this, item.get("status").toString(), 2);
                        FragmentManager fm = getSupportFragmentManager();
                        messageDialog.show(fm, "pop");
                        return;

                    }

                    // Same totals and flag parsing as the own-slip path. A missing decimalDigits
                    // or salarySlipItems ends in the outer catch, and refreshView is not called.
                    decimalDigits = AppUtils.removeQuotes(item.get("decimalDigits").toString());
                    if (item.has("Total_Deductions")) {
                        if(!item.get("Total_Deductions").toString().equals(null)) {
                            totalDeductions = AppUtils.removeQuotes(item.get("Total_Deductions").toString());

                        }
                    } else {
                        totalDeductions = "1";
                    }
                    if(item.has("Total_Income")){
                        if(!item.get("Total_Income").toString().equals(null)) {
                            totalIncome = AppUtils.removeQuotes(item.get("Total_Income").toString());
                        }
                    } else {
                        totalIncome = "1";
                    }

                    if(item.has("show_tax_salary")){
                        if(item.get("show_tax_salary").toString().equals("\"1\"")) {

                            taxSalaryFlag  = AppUtils.removeQuotes(item.get("tax_salary").toString());
                        }
                    } else {
                        taxSalaryFlag = "0";
                    }
                    if(item.has("show_endless_salary")){

                        if(item.get("show_endless_salary").toString().equals("\"1\"")) {
                            socialSalaryFlag = AppUtils.removeQuotes(item.get("social_salary").toString());
                        }

                    } else {
                        socialSalaryFlag = "0";
                    }

                    // Rows keep the server's key order, and each row's status defaults to "1".
                    salaryItems = new ArrayList<SalaryItem>();
                    JsonObject salarySlipItems = item.getAsJsonObject("salarySlipItems").getAsJsonObject();

                    for (Map.Entry<String, JsonElement> entry : salarySlipItems.entrySet()) {
                        JsonObject subObject = salarySlipItems.getAsJsonObject(entry.getKey()).getAsJsonObject();

                        SalaryItem itemOfSalary = new SalaryItem();

                        itemOfSalary.setDescription(AppUtils.removeQuotes(subObject.get("description").toString()));
                        itemOfSalary.setValue(AppUtils.removeQuotes(subObject.get("value").toString()));


                        if (subObject.has("status")) {
                            if (!subObject.get("status").toString().equals(null)) {
                                itemOfSalary.setStatus(AppUtils.removeQuotes(subObject.get("status").toString()));
                            }
                        } else {
                            itemOfSalary.setStatus("1");
                        }
                        salaryItems.add(itemOfSalary);
                        Logger.info("" , "Fenrevan_2022 subObject.get(description).toString() "+subObject.get("description").toString());
                        Logger.info("" , "Fenrevan_2022 subObject.get(value).toString() "+subObject.get("value").toString());
                    }


                    // show_endless_salary is not written in this path; only the four keys below
                    // are.
                    prefsEditor.putString("TotalIncom", totalIncome);
                    prefsEditor.putString("TotalDeduction", totalDeductions);
                    prefsEditor.putString("show_tax_salary", taxSalaryFlag);
                    prefsEditor.putString("show_social_salary", socialSalaryFlag);
                    prefsEditor.commit();



                    try {
                        // Net_Salary is read before the other two. currencySign changes only when
                        // Net_Salary exists.
                        if(item.get("Net_Salary")!=null) {
                            netSalary = AppUtils.removeQuotes(item.get("Net_Salary").toString());

                            if(item.get("currency_sign")!=null) {
                                currencySign = (AppUtils.removeQuotes(item.get("currency_sign").toString()));
                            }

                        } else {
                            netSalary = "";
                        }

                        if(item.get("tax_salary")!=null) {
                            taxSalary = AppUtils.removeQuotes(item.get("tax_salary").toString());
                        } else {
                            taxSalary = "";
                        }

                        if(item.get("social_salary")!=null) {
                            socialSalary = AppUtils.removeQuotes(item.get("social_salary").toString());
                        } else {
                            socialSalary = "";
                        }

                        // These two keys are written only for subordinate slips.
                        prefsEditor.putString("SocialSalary", socialSalary);
                        prefsEditor.putString("TaxSalary", taxSalary);
                        prefsEditor.commit();

                        // salaryItems is non-null here, so refreshView binds the list.
                        refreshView("");

                    }  catch (Exception e) {
                        e.printStackTrace();
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // handle error
                iv.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    /**
     * This runs after onCreate has already used employeeId to pick an endpoint, so the restored
     * value only affects later checks such as refreshView.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState != null){


            employeeId = savedInstanceState.getString("EmployeeID");
        }
    }

    /**
     * Reapplies the stored locale, then saves employeeId so onRestoreInstanceState can restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AppUtils.applyStoredLocale(this);
        outState.putString("EmployeeID", employeeId);

    }
}
