/*
 * Shows the details of one training offer and sends the employee's application for it. onCreate
 * reads the training serial from the launching intent, the company, branch and shared key from
 * stored settings, and the employee code and password from stored login values. It then binds the
 * views and calls loadTrainingDetails. That method's callback fills requestsList, stores the
 * agenda company and branch codes, renders the fields as HTML and sets up the attachment list. The
 * apply button later sends those agenda codes back, so an apply tap before a successful load sends
 * them as null. showAttachments lists the file names in a dialog and downloads the one picked.
 */
package com.fenrevan.android.mename;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomLinyearLayoutBasic;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.network2.ApiClient;
import app.network2.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrainingDetails extends Activity {

    /**
     * Raw list of RequestsItem, one per element of the details response array; only element 0 is
     * ever read. It is created in onCreate and never cleared, so each response appends to it.
     */
    public ArrayList requestsList;
    public String companyCode;
    /**
     * agendaCompanyCode and agendaBranchCode stay null until a details response supplies
     * agenda_company_code and agenda_branch_code.
     */
    public String trainingSerial, employeeCode, employeePassword, sharedKey, agendaCompanyCode, agendaBranchCode;

    public CustomTextView childTxt;
    public CustomTextView closing_date;
    public TextView course_name;
    public CustomImageButtonViewBasic attachmentButton;
    public LinearLayout attachmentHolder;
    public CustomTextView company_brance;
    public CustomButtonView apply_button;
    /**
     * company_name and branch_names hold the same values as the agenda codes and are shown
     * together as "company - branch".
     */
    public String branchCode, baseUrl,
            company_name, branch_names;
    public CustomLinyearLayoutBasic divider;
    public LocalStore session;
    public ImageView loadingImageView;
    /**
     * File names shown in the most recent attachments dialog; the dialog's click handler indexes
     * into this array by list position.
     */
    public String[] files;
    public String logTag = "TrainingDetails";

    /**
     * Hides the apply button and attachment area, posts the encrypted query, and rebuilds the
     * screen from the first element of the returned JSON array.
     */
    public final void loadTrainingDetails() {
        String lang = getResources().getString(R.string.language);
        // The query starts with the language string resource and appends key=value pairs joined by
        // &; values are concatenated as they are, so a null field is sent as the text null.
        String data = lang + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&TrainingSerial=" + trainingSerial + "&return=2";
        // the request data is encrypted with a random key that is sent along with it
        String contentIv = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(data, contentIv);
        // The base URL is read from settings at call time rather than from the baseUrl field.
        String urlBase = (String) session.getSettingsValues().get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        apply_button.setVisibility(View.GONE);
        attachmentHolder.setVisibility(View.GONE);
        // The encoded key fills the first two arguments, followed by the encrypted query, the
        // company code and the base URL.
        ApiClient.createRoutes(getApplicationContext(), urlBase).getTrainingDetails(ParamEncoder.encode(contentIv), ParamEncoder.encode(contentIv), encryptedData, companyCode, urlBase).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImageView.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                JsonArray jsonElements;
                try {
                    // The apply button is shown before parsing; the catch below hides it again if
                    // anything fails.
                    apply_button.setVisibility(View.VISIBLE);
                    // Gson returns null for a null body, which skips the loop; if requestsList is
                    // still empty, get(0) throws and the catch shows the generic error dialog.
                    jsonElements = new Gson().fromJson(response.body(), JsonArray.class);
                    if (jsonElements != null) {
                        for (int i = 0; i < jsonElements.size(); i++) {
                            RequestsItem requests = new RequestsItem();
                            JsonParser jsonParser = new JsonParser();
                            // Each array element becomes one RequestsItem holding its list of
                            // ComplexJSONItem entries.
                            ArrayList<ComplexJSONItem> array = jsonParser.parseComplexItems(jsonElements.get(i).getAsJsonObject());
                            requests.setRequestItems(array);
                            requestsList.add(requests);
                        }
                    }
                    ArrayList<ComplexJSONItem> item = ((RequestsItem) requestsList.get(0)).getRequestItems();
                    ArrayList<ComplexJSONItem> itemList = new ArrayList<ComplexJSONItem>();
                    // Entries with no sub item or a blank value are dropped. training_serial and
                    // post_on are never shown, the agenda codes are stored, course fills the
                    // title, and post_until fills the closing date as "label: value". Attachments
                    // is handled further down, and every other field goes to itemList in response
                    // order.
                    for (int i = 0; i < item.size(); i++) {
                        if (item.get(i).getSubJSONItem() != null && !item.get(i).getSubJSONItem().getValue().trim().equals("")) {
                            if (!item.get(i).getKey().equals("training_serial")) {
                                if (item.get(i).getKey().equals("agenda_company_code")) {
                                    company_name = item.get(i).getSubJSONItem().getValue();
                                    TrainingDetails.this.agendaCompanyCode = TrainingDetails.this.company_name;
                                } else if (item.get(i).getKey().equals("agenda_branch_code")) {
                                    branch_names = item.get(i).getSubJSONItem().getValue();
                                    TrainingDetails.this.agendaBranchCode = TrainingDetails.this.branch_names;
                                } else if (!item.get(i).getKey().equals("post_on")) {
                                    if (item.get(i).getKey().equals("course")) {
                                        course_name.setText(item.get(i).getSubJSONItem().getValue());
                                    } else if (item.get(i).getKey().equals("post_until")) {
                                        closing_date.setText(String.format("%s: %s", item.get(i).getSubJSONItem().getText(), item.get(i).getSubJSONItem().getValue()));
                                    } else if (!item.get(i).getKey().equals("Attachments")) {
                                        itemList.add(item.get(i));
                                    }
                                }
                            }
                        }
                    }
                    // Each field becomes "<b>label : </b>value" followed by two line breaks, or by
                    // one if it is the last field.
                    String spanText = "";
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i).getSubJSONItem() != null) {
                            if (i == itemList.size() - 1) {
                                if (itemList.get(i).getSubJSONItem().getValue().trim().equals(""))
                                    continue;
                                spanText += "<b>" + itemList.get(i).getSubJSONItem().getText()
                                        + " : </b>" + itemList.get(i).getSubJSONItem().getValue() + "<br/>";
                            } else {
                                if (itemList.get(i).getSubJSONItem().getValue().trim().equals(""))
                                    continue;
                                spanText += "<b>" + itemList.get(i).getSubJSONItem().getText()
                                        + " : </b>" + itemList.get(i).getSubJSONItem().getValue() + "<br/><br/>";
                            }
                            // Extra spacing follows the field at index size/2 (integer division).
                            // For example, with 5 fields it follows index 2, the third field. With
                            // 1 or 2 fields that index is the last one, so the spacing ends the
                            // text.
                            if (itemList.size() / 2 == i) {
                                spanText += " <br><br/><br><br/>";
                            }
                        }
                    }
                    // If the response carried no agenda codes, this shows "null - null".
                    company_brance.setText(String.format("%s - %s", company_name, branch_names));
                    // Dropping the last 5 characters removes the final "<br/>". When the spacing
                    // from the size/2 rule ended the text, only its last "<br/>" is removed.
                    // Math.max keeps an empty itemList from giving a negative end index.
                    childTxt.setText(Html.fromHtml(spanText.substring(0, Math.max(0, spanText.length() - 5))));
                } catch (Exception e) {
                    e.printStackTrace();
                    apply_button.setVisibility(View.GONE);
                    // The dialog is skipped if the activity is already finishing, since it would
                    // need a live window.
                    if (!isFinishing()) {
                        new MessageDialog2(TrainingDetails.this, TrainingDetails.this.getResources().getString(R.string.unknownError), 2).show();
                    }
                    // Returning here leaves the attachment area hidden, as set before the request.
                    return;
                }
                String Attachments = "";
                try {
                    // Any exception from here to the end of the callback is caught and ignored.
                    Attachments = AppUtils.getRequestSubValue((RequestsItem) requestsList.get(0), "Attachments");

                    if (Attachments.length() > 0) {
                        attachmentHolder.setVisibility(View.VISIBLE);
                        Attachments atts = new Attachments();
                        try {
                            // the first entry carries the folder path, the others are plain file names
                            List<String> itemAttach = Arrays.asList(Attachments.split("\\s*,\\s*"));
                            List<String> filesName = new ArrayList<>();
                            for (int m = 0; m < itemAttach.size(); m++) {
                                if (m == 0) {
                                    atts.setFilesName(itemAttach);
                                    // last is taken from the whole attachments string but applied
                                    // to the first entry. For "docs/a.pdf, b.pdf", last is 4,
                                    // giving path "docs" and names ["a.pdf", "b.pdf"]. With no
                                    // slash, last is -1, so substring throws and the catch below
                                    // hides the holder.
                                    int last = Attachments.lastIndexOf("/");
                                    String str = itemAttach.get(m).substring(last + 1);
                                    atts.setPath(itemAttach.get(m).substring(0, last));
                                    filesName.add(str);
                                } else {
                                    filesName.add(itemAttach.get(m));
                                }
                            }
                            // This replaces the raw list set on the first pass with the cleaned
                            // names.
                            atts.setFilesName(filesName);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                            attachmentHolder.setVisibility(View.GONE);
                            return;
                        }
                        attachmentButton.setVisibility(View.VISIBLE);
                        attachmentHolder.setVisibility(View.VISIBLE);
                        attachmentButton.setButtonId(0);
                        // The button and its holder both open the same attachment dialog.
                        final Attachments finalAtts = atts;
                        attachmentButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAttachments(finalAtts);
                            }
                        });
                        final Attachments finalAtts1 = atts;
                        attachmentHolder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAttachments(finalAtts1);
                            }
                        });
                    }
                } catch (Exception exc) {
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                loadingImageView.setVisibility(View.GONE);
                if (!isFinishing()) {
                    new MessageDialog2(TrainingDetails.this, TrainingDetails.this.getResources().getString(R.string.unknownError), 2).show();
                }
            }
        });

    }

    /**
     * Lists the attachment names in a dialog; tapping one closes the dialog and hands its full URL
     * to DownloadHelper.
     */
    public final void showAttachments(final Attachments attachments) {
        // If the first name still contains a comma, only that name is split on plain commas,
        // without trimming. Otherwise the whole list is shown as is.
        if (attachments.getFilesName().get(0).contains(",")) {
            files = attachments.getFilesName().get(0).split(",");
        } else {
            files = attachments.getFilesName().toArray(new String[attachments.getFilesName().size()]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.mis_request_attachments_row, R.id.label, files);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(
                R.layout.attachments_listview, null);
        builder.setView(dialogView);
        builder.setTitle(getResources().getString(R.string.attachments));
        ListView listView = ((ListView) dialogView.findViewById(R.id.listView));
        listView.setAdapter(adapter);
        final AlertDialog dialog = builder.create();
        dialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dialog.dismiss();
                // The base URL is read again from settings when the item is clicked.
                String urlSettings = (String) new LocalStore(dialogView.getContext()).getSettingsValues().get("urlSettings");
                // The URL is the base, the folder path, a slash and the chosen name; path "docs"
                // and file "a.pdf" give the base followed by "docs/a.pdf".
                String fileUrl = urlSettings + attachments.getPath() + "/" + files[position];

                DownloadHelper downloadHelper = new DownloadHelper(dialogView.getContext(), fileUrl);
                downloadHelper.startDownload();
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(logTag, "Fenrevan_2017 onConfigurationChanged");
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored locale is applied before the layout is inflated and before any string
        // resource is read.
        AppUtils.applyStoredLocale(this);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, since getExtras returns null otherwise and this line would
        // throw.
        trainingSerial = extras.getString("trainingSerial");
        setContentView(R.layout.activity_training_details);
        session = new LocalStore(this);
        HashMap<String, String> settingsValues = session.getSettingsValues();

        int theme = AppUtils.getThemeColor(this, false);
        Window window = this.getWindow();
        // This flag is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(theme);
        // The list must exist before loadTrainingDetails runs, because its callback appends to it.
        requestsList = new ArrayList<>();
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            baseUrl = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }
        divider = (CustomLinyearLayoutBasic) findViewById(R.id.divider);
        childTxt = (CustomTextView) findViewById(R.id.childTxt);
        closing_date = (CustomTextView) findViewById(R.id.closing_date);
        course_name = (TextView) findViewById(R.id.course_name);
        company_brance = (CustomTextView) findViewById(R.id.company_brance);
        apply_button = (CustomButtonView) findViewById(R.id.apply_button);
        attachmentButton = (CustomImageButtonViewBasic) findViewById(R.id.attachmentButton);
        attachmentHolder = (LinearLayout) findViewById(R.id.attachmentHolder);
        loadingImageView = (ImageView) findViewById(R.id.loadingImageView);

        HashMap<String, String> loginValues = session.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }

        // This runs after the views are bound and the login values are read, since the request and
        // its callback use both.
        loadTrainingDetails();
        apply_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang = getResources().getString(R.string.language);
                // Same query as the details load, plus the agenda codes taken from the last
                // details response.
                String data = lang + "&companyCode=" + companyCode + "&agenda_company_code=" + agendaCompanyCode + "&agenda_branch_code=" + agendaBranchCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&TrainingSerial=" + trainingSerial + "&return=2";
                String contentIv = AppUtils.generateRandomAlphanumeric();
                String encryptedData = AppUtils.encryptAes(data, contentIv);
                String urlBase = (String) session.getSettingsValues().get("urlSettings");
                loadingImageView.setVisibility(View.VISIBLE);
                ApiClient.createRoutes(getApplicationContext(), urlBase).applyTraining(ParamEncoder.encode(contentIv), ParamEncoder.encode(contentIv), encryptedData, companyCode, urlBase).enqueue(new Callback<String>() {

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        loadingImageView.setVisibility(View.GONE);
                        try {
                            // The reply must be a JSON object with status and msg. Status "1"
                            // shows msg in a type 3 dialog and any other value in a type 2 dialog.
                            // A missing key or a NullPointerException falls to the generic error
                            // dialog.
                            JSONObject response_object = new JSONObject(response.body());
                            String status = response_object.getString("status");
                            String msg = response_object.getString("msg");
                            if (status.equals("1")) {
                                new MessageDialog2(TrainingDetails.this, msg, 3).show();
                            } else {
                                new MessageDialog2(TrainingDetails.this, msg, 2).show();
                            }
                            Logger.info("", "Fenrevan_2013 LoginAsyncTask " + status);
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                            new MessageDialog2(TrainingDetails.this, TrainingDetails.this.getResources().getString(R.string.unknownError), 2).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        loadingImageView.setVisibility(View.GONE);
                        if (!isFinishing()) {
                            new MessageDialog2(TrainingDetails.this, TrainingDetails.this.getResources().getString(R.string.unknownError), 2).show();
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored locale is reapplied whenever instance state is saved.
        AppUtils.applyStoredLocale(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
