/*
 * Lets the user pick a date range and fetch a PF sheet report for it from the configured server,
 * then either opens a browser link or downloads the PDF and opens it in a viewer. onCreateView
 * loads the company, branch, server and employee credentials from LocalStore, fills default dates
 * and wires the date pickers and the submit button. A submit click validates the range and calls
 * requestSlip, which branches on the login's ISHTML flag. The download path runs fetchPdf on a
 * worker thread, which writes reportFile and responseText; showResult then reads both on the main
 * thread.
 */
package app.finance;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import app.base.BaseListFragment;
import app.network2.NetworkRequests;
import app.util2.AesCipher;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomImageAnimatedView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PfSheetFragment extends BaseListFragment implements OnTouchListener{
    /**
     * Set to false when a submit click passes the visible-dialog check and set back to true on
     * each early return; after requestSlip runs it stays false.
     */
    public boolean canSubmit = true;
    public CustomDatePicker datePicker;
    public MessageDialog popupDialog;
    public CustomImageAnimatedView loadingView;
    public CustomTextView startDateView;
    public CustomTextView endDateView;
    public LocalStore sessionStore;
    public UserData userData;
    public String reportFileName;
    public UserLogin userLogin;
    public CustomButtonView submitButton;

    public String employeeCode;
    public String employeePassword;
    public String branchCode;
    public String companyCode;
    public String serverUrl;
    public String sharedKey;
    public String responseText = "";
    public File reportFile;

    /**
     * Last dates chosen in the pickers; months here are zero-based as delivered by
     * DatePicker.onDateSet.
     */
    public int startYear = 2013;
    public int startMonth = 1;
    public int startDay = 1;
    public int endYear;
    public int endMonth = 1;
    public int endDay = 1;
    /**
     * Storage permission names; no runtime permission request is made for them in this class.
     */
    public static String[] storagePermissions = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Assigned on each validated submit click and read by requestSlip to build FromDate and
     * ToDate, so requestSlip must not run before a click has set them.
     */
    public  Calendar endCalendar;
    public  Calendar startCalendar;



    /**
     * Enables submit only when both fields parse as dd/MM/yyyy and the end is not before the
     * start. For example, start 10/05/2023 and end 01/05/2023 disables it, and equal dates enable
     * it. If exactly one field is empty, its parse throws and the button is disabled too.
     */
    public void updateSubmitState(){

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        Calendar endTime = Calendar.getInstance();
        Calendar startTime = Calendar.getInstance();

        // Returns early only when both fields are empty; a single empty field is handled by the
        // parse failure below.
        if(startDateView.getText().toString().equals("") && endDateView.getText().toString().equals("")){
            submitButton.setEnabled(false);
            return;
        }

        Date date1 = new Date();
        Date date2 = new Date();

        try {
            date1 = sdf.parse(startDateView.getText().toString());
            endTime.setTime(sdf.parse(endDateView.getText().toString()));
            startTime.setTime(date1);
            if(endTime.before(startTime)){
                submitButton.setEnabled(false);
            }else{
                submitButton.setEnabled(true);
            }
        } catch (ParseException e) {
            submitButton.setEnabled(false);
            e.printStackTrace();
        }

    }

    /**
     * Builds a form body as key=value pairs joined by &, with keys and values UTF-8 URL-encoded.
     * For example, {"vars":"a b"} becomes vars=a+b. Pairs appear in the order obj.keys() iterates,
     * and an empty object gives an empty string.
     */
    public static String toUrlEncoded(JSONObject obj) throws UnsupportedEncodingException
    {
        StringBuilder data = new StringBuilder();
        Iterator iter = obj.keys();
        boolean first = true;
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            if (first)
                first = false;
            else
                data.append("&");
            data.append(URLEncoder.encode(key, "UTF-8"));
            data.append("=");
            data.append(URLEncoder.encode(obj.optString(key), "UTF-8"));
        }
        return data.toString();
    }

    /**
     * POSTs the encrypted request and saves the response bytes to reportFile, returning the same
     * bytes as text. On any exception, including connection, storage or encryption failure, it
     * returns an empty string, which showResult reports as an unknown error. reportFileName must
     * be set before the call, because it names the output file.
     */
    public String fetchPdf(String url2, String data){
        InputStream in = null;
        URL url = null;
        URLConnection conn = null;
        StringBuilder output = new StringBuilder(new String());

        try
        {
            url = new URL(url2);
            conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            // A fresh random string per request is sent encoded in two headers and also serves as
            // the AES key for the body, so the server can decrypt vars using the header value.
            String randomString = AppUtils.generateRandomAlphanumeric();
            httpConn.setRequestProperty("Authorization", ParamEncoder.encode(randomString));
            httpConn.setRequestProperty("MenaMe", ParamEncoder.encode(randomString));
            AesCipher aesCipher = new AesCipher();
            String vars = aesCipher.encrypt(data, randomString);
            JSONObject params = new JSONObject();
            params.put("vars", vars);
            params.put("companycode", NetworkRequests.companyCode);


            // getOutputStream opens the connection itself, so the body is fully written before the
            // connect() call below, which then has no further effect.
            OutputStream os = httpConn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(toUrlEncoded(params));

            writer.flush();
            writer.close();
            os.close();

            httpConn.connect();

            // Below Android M the file goes in a MenaMe-PDF folder on shared external storage;
            // from M onward it goes in a MenaMe folder in app-private storage. showResult later
            // shares this same file.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                final String extStore = Environment.getExternalStorageDirectory().toString();
                File archive = new File(extStore, "MenaMe-PDF");
                archive.mkdir();
                reportFile = new File(archive, reportFileName);
            } else {
                File archive = new File(getActivity().getFilesDir(), "MenaMe");
                if (!archive.exists()) {
                    archive.mkdir();
                }
                reportFile = new File(archive, reportFileName);
            }

            in = httpConn.getInputStream();

            FileOutputStream fos;
            fos = new FileOutputStream(reportFile);

            int cur = -1;
            int fileLength = httpConn.getContentLength();
            byte[] buf = new byte[1024 * 1024];
            // Each chunk is written to the file and also appended as text, so showResult can test
            // whether the server sent JSON or error text instead of a PDF.
            while ((cur = in.read(buf)) > 0) {
                fos.write(buf, 0, cur);
                output.append(new String(buf, 0, cur));
            }


            fos.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Clearing partial output makes any failure look like an empty response to showResult.
            output.setLength(0);
        }
        return output.toString();
    }

    /**
     * Opens the URL in an external app. The button is disabled and re-enabled around
     * startActivity, which returns right away, so in practice it stays enabled.
     */
    public void openUrl(String url1){


        submitButton.setEnabled(false);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
        Bundle bundle = new Bundle();
        bundle.putBoolean("new_window", true);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        submitButton.setEnabled(true);
    }

    /**
     * Builds the plain parameter string, starting with the language resource value and ending with
     * return=2, with dates formatted from startCalendar and endCalendar. When the login's ISHTML
     * is "1", the string is encrypted with TextCipher and opened as a GET link in a browser.
     * Otherwise it is passed unencrypted to downloadInBackground, where fetchPdf encrypts it with
     * AesCipher.
     */
    public final void requestSlip(){
        String data = getResources().getString(R.string.language)
                +"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+
                "&FromDate="+DateFormatter.format(AppUtils.formatDate(startCalendar))+""+
                "&ToDate="+DateFormatter.format(AppUtils.formatDate(endCalendar))+""
                +"&sourceChannel="+AppConstants.platform+"&return="+String.valueOf(2);

        String url = "";


        if(userLogin.getISHTML().equals("1")){
            String params = TextCipher.encrypt(data);
            url = serverUrl + "/DB/Include/API-V2/DownloadPFSheetAPI.php?vars=" + params+"&companycode="+NetworkRequests.companyCode;
            openUrl(url);
        }else{
            // Here url is only logged; downloadInBackground builds its own copy of the same
            // endpoint.
            url = serverUrl + "/DB/Include/API-V2/DownloadPFSheetAPI.php";
            Logger.debug("url", url);
            Logger.debug("downloadSalarySlipAPI url :", url);
            downloadInBackground(data);
        }


    }

    /**
     * Shows the loading view, then runs the download on a new single-thread executor and posts the
     * result back to the main looper. responseText and reportFileName are shared with showResult
     * through fields.
     */
    public void downloadInBackground(String data){
        loadingView.setVisibility(View.VISIBLE);
        final String downloadUrl = serverUrl + "/DB/Include/API-V2/DownloadPFSheetAPI.php";
        Executor executor = Executors.newSingleThreadExecutor();
        // storing reference to main thread
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // background thread, do the long running work here
                reportFileName = "PFSheet-"+new Date().getDate()+new Date().getMonth()+new Date().getYear()+".pdf";
                responseText = fetchPdf(downloadUrl, data);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // UI Thread work here
                        if (getActivity() == null) return;
                        loadingView.setVisibility(View.GONE);
                        showResult();
                    }
                });
            }
        });

    }

    /**
     * Restores both date texts saved in onSaveInstanceState and recomputes the submit state from
     * them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            startDateView.setText(savedInstanceState.getString("start_dateTxt"));
            endDateView.setText(savedInstanceState.getString("end_dateTxt"));
            updateSubmitState();
        }
    }
    /**
     * Reads settings and login values, which may be absent and leave the fields null, and copies
     * them into a UserData. It then sets up the two date rows, default dates, validation watchers
     * and the submit handler.
     */
    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_pf_sheet_layout, container, false);
        loadingView = rootView.findViewById(R.id.loadingImageView);
        sessionStore = new LocalStore(getActivity());
        HashMap<String, Object> userSettings = sessionStore.getSettingsValues();
        if (userSettings != null) {
            companyCode =  (String) userSettings.get("companyCode");
            branchCode = (String) userSettings.get("branchCode");
            serverUrl =	(String) userSettings.get("urlSettings");
            sharedKey =	(String) userSettings.get("sharedKey");
        }
        HashMap<String, Object> loginData = sessionStore.getLoginValues();
        if(loginData != null) {
            employeeCode = (String) loginData.get("employeeCode");
            employeePassword = (String) loginData.get("employeePassword");
        }
        userData = new UserData();
        userData.setUrl(serverUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        datePicker = new CustomDatePicker(getActivity());

        final LinearLayout startDateLayout = rootView.findViewById(R.id.startDateLinearLayout);
        startDateView = rootView.findViewById(R.id.start_dateTxt);
        // Disabling save-from-parent keeps the view hierarchy from restoring these texts; they are
        // restored explicitly from the bundle instead.
        startDateView.setSaveEnabled(true);
        startDateView.setSaveFromParentEnabled(false);

        startDateLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id selects which field seeds the picker and which listener receives the
                // date; the tag lets the picker be found again after recreation.
                DialogFragment newFragment = createDatePicker(100);
                newFragment.show(getChildFragmentManager(), "startdate");

            }
        });

        final LinearLayout endDateLayout = rootView.findViewById(R.id.endDateLinearLayout);
        endDateView = rootView.findViewById(R.id.end_dateTxt);
        endDateView.setSaveEnabled(true);
        endDateView.setSaveFromParentEnabled(false);
        endDateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = createDatePicker(150);
                newFragment.show(getChildFragmentManager(), "expiredate");

            }
        });


        // A fresh start fills the range from 1 January of the current year to today, so submit can
        // be used without picking dates.
        if(savedInstanceState == null){
            Calendar c = Calendar.getInstance();
            String endDate = DateFormatter.format(AppUtils.formatDate(c));
            endDateView.setText(endDate);

            c.set(Calendar.MONTH, 0);
            c.set(Calendar.DATE, 01);

            String startDate = DateFormatter.format(AppUtils.formatDate(c));
            startDateView.setText(startDate);

        }



        // A date picker dialog recreated by the fragment manager loses its listener, so it is
        // reattached here by tag.
        if (savedInstanceState != null) {
            final DatePickerFragment frgManager = (DatePickerFragment)getChildFragmentManager().findFragmentByTag("startdate");
            if (frgManager != null){
                frgManager.setDateSetListener(startDateListener);
            }
        }

        if (savedInstanceState != null) {
            final DatePickerFragment frgManager = (DatePickerFragment)getChildFragmentManager().findFragmentByTag("expiredate");
            if (frgManager != null){
                frgManager.setDateSetListener(endDateListener);
            }
        }


        // Watchers are added after the defaults are set, so filling the defaults does not trigger
        // them.
        startDateView.addTextChangedListener(new DateFieldWatcher(startDateView, startDateLayout));
        endDateView.addTextChangedListener(new DateFieldWatcher(endDateView, endDateLayout));

        submitButton = rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While a message dialog is showing, further clicks are ignored.
                Boolean hasDialog = popupDialog != null && popupDialog.isVisible() ? true : false;
                if (!hasDialog) {
                    canSubmit = false;

                    // Date field required
                    boolean pass = true;
                    // An empty field gets the error border on its row's parent; a filled one gets
                    // the normal border back.
                    if(startDateView.getText().length() == 0) {
                        ((ViewGroup)startDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        pass = false;
                    } else {
                        ((ViewGroup)startDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if(endDateView.getText().length() == 0) {
                        ((ViewGroup)endDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        pass = false;
                    } else {
                        ((ViewGroup)endDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if(!pass) {
                        submitButton.setEnabled(false);
                        popupDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        popupDialog.show(getChildFragmentManager(), "pop");
                        canSubmit = true;
                        return;
                    }


                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                    endCalendar = Calendar.getInstance();
                    startCalendar = Calendar.getInstance();

                    // If either text fails to parse, its date stays at the current time rather
                    // than aborting.
                    Date date1 = new Date();
                    Date date2 = new Date();

                    try {
                        date1 = sdf.parse(startDateView.getText().toString());
                        date2 = sdf.parse(endDateView.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    endCalendar.setTime(date2);
                    startCalendar.setTime(date1);
                    if(endCalendar.before(startCalendar)){
                        submitButton.setEnabled(false);
                        popupDialog = new MessageDialog(getActivity(), R.string.dateError, 2);
                        popupDialog.show(getChildFragmentManager(), "pop");
                        canSubmit = true;
                        return;
                    }

                    // With no connection the button is disabled and the click ends without a
                    // message.
                    if (AppUtils.isNoInternet(getActivity())) {
                        canSubmit = true;
                        submitButton.setEnabled(false);

                        return;
                    }else{
                        requestSlip();
                    }


                }
            }
        });

        // userLogin is read once here; requestSlip later uses its ISHTML flag to choose between
        // opening a link and downloading.
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        userLogin = AppUtils.getUserLogin(getActivity());


        onSetup();

        return rootView;
    }


    /**
     * Stores the visible date texts under the keys onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("start_dateTxt", startDateView.getText().toString());
        savedInstanceState.putString("end_dateTxt", endDateView.getText().toString());
    }
    /**
     * Records the picked start date, shows it formatted, syncs the shared datePicker to it, and
     * rechecks the range. setText first fires the field watcher, which enables submit, so
     * updateSubmitState running afterward has the final say.
     */
    public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            startYear = year;
            startMonth = month;
            startDay = dayOfMonth;

            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, startYear);
            c.set(Calendar.MONTH, startMonth);
            c.set(Calendar.DATE, startDay);

            startDateView.setSaveFromParentEnabled(false);
            startDateView.setSaveEnabled(true);
            startDateView.setText(DateFormatter.format(AppUtils.formatDate(c)));
            datePicker.init(year, month, dayOfMonth, null);
            updateSubmitState();
        }
    };

    /**
     * Mirrors startDateListener for the end date and end fields.
     */
    public DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            endYear = year;
            endMonth = month;
            endDay = dayOfMonth;

            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, endYear);
            c.set(Calendar.MONTH, endMonth);
            c.set(Calendar.DATE, endDay);

            String dateFormat2 = DateFormatter.format(AppUtils.formatDate(c));
            endDateView.setSaveFromParentEnabled(false);
            endDateView.setSaveEnabled(true);
            endDateView.setText(dateFormat2);
            datePicker.init(year, month, dayOfMonth, null);
            updateSubmitState();
        }
    };
    /**
     * Builds a picker dialog seeded from the field's current text through AppUtils.parseDate, or
     * today if the field is empty. Id 100 selects the start field and listener, id 150 the end;
     * any other id returns null.
     */
    public DialogFragment createDatePicker(int id) {
        DialogFragment newFragment;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        switch (id) {
            case 100:

                if (!startDateView.getText().toString().equals("")) {
                    c.setTime(AppUtils.parseDate(startDateView.getText().toString()));
                }
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                newFragment = new DatePickerFragment(getActivity(), startDateListener, year, month, day);
                break;
            case 150:

                if (!endDateView.getText().toString().equals("")) {
                    c.setTime(AppUtils.parseDate(endDateView.getText().toString()));
                }
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                newFragment = new DatePickerFragment(getActivity(), endDateListener, year, month, day);
                break;
            default:
                newFragment = null;
        }
        return newFragment;
    }

    /**
     * Clears the error border and enables submit whenever a watched field gets non-blank text. It
     * does not check date order; the date listeners call updateSubmitState after setting the text
     * for that.
     */
    public class DateFieldWatcher implements TextWatcher {
        public CustomTextView view;
        public LinearLayout layout;
        public CustomEditTextView editField;

        public DateFieldWatcher(CustomTextView view, LinearLayout layout) {
            this.view = view;
            this.layout = layout;
        }

        public void afterTextChanged(Editable s) {
            String tmpText = s.toString().trim();
            if (tmpText.length() > 0) {

                if (layout == null) {
                    editField.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    ((ViewGroup)layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                submitButton.setEnabled(true);

            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(final CharSequence s, final int start,
                                  final int before, final int count) {
        }
    }

    /**
     * Interprets responseText after a download. Either of two fixed credential error texts is
     * shown raw. Empty text, which includes any fetchPdf failure, shows a generic error. Otherwise
     * JSON with status 1 or 0 is shown as a message with dialog type 14 or 2, and any other status
     * shows nothing. Text that is not JSON is taken to be the PDF already written to reportFile.
     */
    public void showResult(){
        if(responseText.trim().contains("Wrong Username Or Password!")){
            popupDialog = new MessageDialog(getActivity(), ""+responseText, 2);
            popupDialog.show(getActivity().getSupportFragmentManager(), "pop");

            return;
        }
        if(responseText.trim().contains("لم يتم إدخال اسم المستخدم أو كلمة السر بشكل صحيح")){
            popupDialog = new MessageDialog(getActivity(), ""+responseText, 2);
            popupDialog.show(getActivity().getSupportFragmentManager(), "pop");

            return;
        }
        if(responseText.equals("")){
            popupDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
            popupDialog.show(getActivity().getSupportFragmentManager(), "pop");
        }else{
            try {
                Logger.debug("result", responseText);
                JSONObject jsonObject = new JSONObject(responseText);
                String message = jsonObject.getString("message");
                String status = jsonObject.getString("status");

                if(status.equals("1")){
                    popupDialog = new MessageDialog(getActivity(), ""+message, 14);
                    popupDialog.show(getActivity().getSupportFragmentManager(), "pop");
                }else if(status.equals("0")){
                    popupDialog = new MessageDialog(getActivity(), ""+message, 2);
                    popupDialog.show(getActivity().getSupportFragmentManager(), "pop");
                }
            } catch (Exception e) {
                // the response is not JSON, so it is the downloaded PDF: open it
                final PackageManager pm = getActivity().getPackageManager();
                Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
                emailIntent.setType("application/pdf");
                pm.queryIntentActivities(
                        emailIntent, PackageManager.MATCH_DEFAULT_ONLY);

                Uri path;
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                // From Android N a file Uri cannot be shared with other apps, so a FileProvider
                // content Uri with a read grant is used; the authority must match the provider
                // declared as the package name plus .provider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    path = FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".provider",reportFile);
                    Logger.debug("uri", path.getPath());
                    i.setDataAndType(path, "application/pdf");
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent j = Intent.createChooser(i, "Choose App");
                    startActivity(j);
                } else {
                    path = Uri.fromFile(reportFile);
                    Logger.debug("uri", path.getPath());
                    i.setDataAndType(path, "application/pdf");
                    Intent j = Intent.createChooser(i, "Choose App");
                    j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(j);
                }


            }
        }
    }
    @Override	public void onResume() { super.onResume();	}
    @Override	public void onDestroy() {	super.onDestroy();	}
    /**
     * Stops the parent from intercepting this touch sequence, for example a scrolling container,
     * and returns false so the view still handles the event itself.
     */
    @Override	public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

}
