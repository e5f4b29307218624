/*
 * Runs a form screen that collects spouse names, several dates, place of birth, nationality, work
 * details and up to three file attachments, then sends them to the server as one AES-encrypted
 * request through ApiClient. On view creation it reads company and login values from LocalStore,
 * asks the server which attachments are mandatory, and wires the dropdown lists, date pickers and
 * attachment slots. An attachment tap records the slot in imageType, checks permissions, offers
 * camera or picker, and uploads the result on a worker thread. The server file name it returns is
 * stored in one of three path fields. The submit handler checks those paths and the required name
 * fields before building and sending the request. imageType and the day/month/year fields are
 * shared by every attachment and date flow, so the most recent tap or pick decides what they hold.
 */
package app.marriage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.expenses.UserSettingsFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.RequestJsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

/**
 * Implements FileSelectionListener so the ImagePicker built in onCreateView can report picked
 * files back to this fragment through onFileSelected and the other callbacks.
 */
public class MarriageRequestFragment extends BaseListFragment implements FileSelectionListener
{

    public LinearLayout placeOfBirthLayout;
    public CustomEditTextView2 nationalCode, passportNumber, residenceNumber;
    public CustomLinyearRoundImageSecondary uploadImageLayout  ;
    public ListView placeOfBirthList;
    /**
     * Key of the chosen place-of-birth row, set by the list's item click. It stays null until a
     * row is picked, and string concatenation at submit then writes the four letters null into the
     * request.
     */
    public String placeOfBirthCode;
    public CustomTextView  placeOfBirthText;
    public CustomDatePicker birthDatePicker ,passportDatePicker, nationalCodeDatePicker, residenceDatePicker;
    public CustomDatePicker marriageDatePicker;
    /**
     * Server file names returned by a successful upload, one per attachment slot: spouseResident
     * for imageType 1, attachmentsPath for 2 and photoPath for 3. Each stays "" until its upload
     * succeeds, and submit checks them against the mandatory flags.
     */
    public String spouseResident = "", attachmentsPath = "", photoPath = "";
    /**
     * Uri of the last camera capture. It is written to the saved state bundle and parsed back in
     * onActivityCreated, so it outlives activity recreation.
     */
    public Uri cameraUri = null;
    public ArrayList<JSONItem> nationalityItems,
            placeOfBirthItems;
    /**
     * Written to the saved state only when non-null; this file never assigns it.
     */
    public ArrayList leaveSystemCodes;
    public ImageView spousesImage,loadingImage,spousesMandatoryImage;
    public CustomEditTextView2 homePhone;
    public ImageView additionalAttachmentImage, marriageContractImage,
            additionalAttachmentMandatoryImage,contractMandatoryImage;
    public CustomTextView spouseImageText,marriageContractText,additionalAttachmentText,
            residenceDateText,passportDateText,nationalCodeDateText,
            nationalityText,religionText,leaveTypeText,relationshipsText;
    /**
     * These two constants are the uploadingKind values that processSelectedFile compares against
     * to choose between image and document uploads.
     */
    public String imageKind="image";
    public String fileKind="file";
    public CustomLinyearRoundImageSecondary marriageContractLayout,additionalAttachmentLayout,spousesImageLayout;
    /**
     * Display name of the most recent file picked through ImagePicker, shown as the label of the
     * active slot.
     */
    public String selectedFilePath="";
    /**
     * Mandatory flags for the three attachments, filled from the keys "63", "31" and "35" of the
     * attachment-types response. A value of "1" makes the slot required at submit, and they stay
     * "" until that response is parsed.
     */
    public String spousesFlag="";
    public String attachmentsFlag="";
    public String contractFlag="";
    public String transactionType;
    /**
     * Shared by all five date listeners: each pick overwrites them, so they hold the most recently
     * chosen date, whichever field it was for. Calendar.MONTH is zero-based, so month 1 here means
     * February.
     */
    public int day = 1;
    public int month = 1;
    public int year = 2019;
    public Uri imageUri;
    public String imagePath;
    public LinearLayout leaveTypeBorder, nationalityLayout;
    public CustomEditTextView2  reason, city, street, zipCode, work, socialSecurityNumber,
    spouseNameAr, spouseSecondNameAr, spouseThirdNameAr, spouseLastNameAr,
    spouseNameEn, spouseSecondNameEn, spouseThirdNameEn, spouseLastNameEn;
    public CheckBox temporaryCheck;
    public String companyCode, branchCode, employeeCode, employeePassword, sharedKey, serverUrl;
    public ImageView  firstNameRequiredEnImage,firstNameRequiredArImage,nameMandatoryImage ,
    lastNameRequiredArImage	,lastNameRequiredEnImage,insuranceStartDateCheck, insuranceCardExpiryCheck,
            birthDateMandatoryImage,reasonMandatoryImage , fromDateImage,  toDateImage;
    /**
     * Set to false when a submit passes the dialog guard, and back to true on a validation error,
     * on no connection, or once a server response is parsed.
     */
    public boolean submitting = true;
    public String nationalityCode, religionCode;
    public LocalStore preferences;
    public CustomButtonView submitButton;
    public CustomTextView birthDateText  ,marriageDateText									;
    public CustomLinyearRoundImageSecondary birthDateLayout;
    public UserData userData ;
    public ListView nationalityList, relationshipsList;
    /**
     * Built in onCreateView with this fragment as listener; onActivityResult passes picker results
     * to it.
     */
    public ImagePicker uploadHelper;
    public MessageDialog messageDialog;
    public int    fromHour , fromMinute, toHour, toMinute;
    /**
     * Created fresh on the main looper for each upload, so the worker thread can hand results back
     * to the UI thread.
     */
    public Handler mainHandler;
    /**
     * Selects which attachment slot an upload belongs to: 1 is the marriage contract slot, 2 the
     * additional attachment and 3 the spouse image. It is 0 until a slot is tapped, and the upload
     * response reads it when it runs, not when the upload started.
     */
    public int imageType=0;
    /**
     * Requested on devices below API 33. From API 33 the request uses mediaPermissions instead.
     */
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public String permissionSelection ="-1";
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created; calling it later, for example from a click handler, throws
     * IllegalStateException.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> handlePermissionResult(result)
            );

    /**
     * Ignores the per-permission map and re-checks the set that fits the running API level. When
     * that check passes the source dialog opens; when it fails nothing happens and the user must
     * tap the slot again.
     */
    private void handlePermissionResult(Map<String, Boolean> result) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU && hasPermissions(mediaPermissions)) {
            showImageSourceDialog();
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU && hasPermissions(storagePermissions)) {
            showImageSourceDialog();
        }
    }

    public static void resetUploadState()
    {
    }
    /**
     * Runs on the main thread after an upload finishes. It parses the JSON reply, stores the
     * returned file name in the path field for the current imageType, and updates that slot's
     * label, or shows an error dialog and clears the label.
     */
    private void handleUploadResponse(String uploadResult)
    {
        loadingImage.setVisibility(View.GONE);
        try{
            if(uploadResult!=null&&uploadResult.length()>=0)
            {
                // processSelectedFile posts "" when its upload throws; parsing "" raises
                // JSONException, which lands in the catch below and clears the slot label.
                JSONObject imageResponse = new JSONObject(uploadResult);
                // A status of "1" with a fileName key is the success case; status "1" without
                // fileName changes nothing.
                if(imageResponse.getString("status").equals("1"))
                {
                    if (imageResponse.has("fileName"))
                    {
                        // The name goes into the path field that submit sends for this slot, so a
                        // later upload to the same slot replaces the earlier name.
                        if(imageType==1)
                        {

                            spouseResident=imageResponse.getString("fileName");

                        } else if(imageType==2)
                        {

                            attachmentsPath=imageResponse.getString("fileName");
                        }else if(imageType==3)
                        {

                            photoPath=imageResponse.getString("fileName");
                        }

                        try
                        {
                            // The label shows the returned name from its eleventh character on. A
                            // name shorter than ten characters throws
                            // StringIndexOutOfBoundsException, which is only logged, and the label
                            // keeps its previous text.
                            if(imageType==1) { marriageContractText.setText(spouseResident.substring(10));}
                            else if(imageType==2){additionalAttachmentText.setText(attachmentsPath.substring(10));}
                            else if(imageType==3){ spouseImageText.setText(photoPath.substring(10));}
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // The dialog text is the status value itself, for example "0", and the slot
                    // label is cleared so the user sees that no file is attached.
                    messageDialog = new MessageDialog(getActivity(), imageResponse.getString("status"), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    if(imageType==1) {
                        marriageContractText.setText("");
                    }
                    else if(imageType==2){
                        additionalAttachmentText.setText("");
                    }
                    else if(imageType==3){
                        spouseImageText.setText("");
                    }
                }
            }
            else
            {

                // Reached only when the upload call returned null. The label is left unchanged
                // here.
                messageDialog = new MessageDialog(getActivity(), "Error", 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            }
        }
        catch (JSONException je){

            je.printStackTrace();
            if(isAdded()) {
                messageDialog = new MessageDialog(getActivity(),R.string.unknownError,2);
                messageDialog.show(getChildFragmentManager(), "pop");
            }
            if(imageType==1) {
                marriageContractText.setText("");
            }
            else if(imageType==2){
                additionalAttachmentText.setText("");
            }
            else if(imageType==3){
                spouseImageText.setText("");
            }
        }
        catch(Exception e)
        {
            try {
                e.printStackTrace();
                if(isAdded()) {
                    messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
            }
            catch(Exception eee){}
        }
    }

    /**
     * Runs on the single-thread executor from uploadFile and must not touch views, because the
     * ImageUploader calls block until the server answers. uploadingKind and fileProviderKind pick
     * the upload method, and imageType 3 takes the AsPhoto variant of each. The result string goes
     * back to the main thread through mainHandler.
     */
    private void processSelectedFile(String uploadingKind,String fileProviderKind,String extension)
    {
        mainHandler = new Handler(Looper.getMainLooper());
        String uploadResult = "";

        try
        {
            // The "camera" path serves both camera captures and crop results, and always receives
            // "jpg" as extension.
            if(uploadingKind.equals(imageKind)&&fileProviderKind.equals("camera"))
            {
                uploadResult  = (imageType ==3) ? ImageUploader.uploadCameraImageAsPhoto(imageUri, getActivity(), serverUrl, userData, true) : ImageUploader.uploadCameraImage(imageUri, getActivity(), serverUrl, userData, true);
            }
            else if(uploadingKind.equals(imageKind)&&fileProviderKind.equals("gallery"))
            {
                uploadResult  = (imageType ==3) ? ImageUploader.uploadGalleryImageAsPhoto(imageUri, getActivity(), serverUrl, userData, false, extension) : ImageUploader.uploadGalleryImage(imageUri, getActivity(), serverUrl, userData, false, extension);
            } else if(uploadingKind.equals(fileKind)  )
            {
                // The extension here is the argument from onFileSelected, taken after the last
                // dot, so "scan.final.pdf" gives "pdf".
                uploadResult  = (imageType ==3) ? ImageUploader.uploadDocumentAsPhoto(imageUri, getActivity(), serverUrl, userData, extension ) : ImageUploader.uploadDocument(imageUri, getActivity(), serverUrl, userData, extension)  ;
            }
        }
        catch (Exception ex)
        {
            // On failure uploadResult keeps its initial "", which handleUploadResponse reports as
            // a parse error.
            ex.printStackTrace();
        }

        // Copied into a final local because the lambdas below can only capture effectively final
        // variables.
        String finalResult = uploadResult;
        // The main looper runs the two posts in order, so the response is handled before
        // resetUploadState runs.
        mainHandler.post(() -> handleUploadResponse(finalResult));
        mainHandler.post(() -> resetUploadState());
    }

    /**
     * Asks the server whether each of the three attachment types is mandatory and updates the
     * markers and slot styles to match. It is called once from onCreateView.
     */
    public void loadAttachmentTypes()
    {
        // ArrayList.toString renders this list as "[63, 31, 35]", which is the text appended as
        // attachmentList below.
        ArrayList listAttachments = new ArrayList();
        listAttachments.add(63);
        listAttachments.add(31);
        listAttachments.add(35);
        // Credentials and codes are concatenated as plain text here; the whole string is encrypted
        // below before it leaves the device.
        String data = getResources().getString(R.string.language)
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform
                + "&attachmentList=" + listAttachments.toString()
                + "&return=2";

        // A fresh random value per request is the AES key for this payload; the same value,
        // encoded by ParamEncoder, is also passed as the first two call arguments.
        String randomValue = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(data, randomValue);
        // Re-reads the URL from settings into a local that shadows the serverUrl field.
        String serverUrl = (String) preferences.getSettingsValues().get("urlSettings");
        Call<String> myCall;
        myCall = ApiClient.createRoutes(getContext(), serverUrl).getReqAttachmentsAPI(
                ParamEncoder.encode(randomValue),
                ParamEncoder.encode(randomValue),
                encryptedData,
                companyCode,
                serverUrl);

        // Retrofit delivers Android callbacks on the main thread, so this runs after onCreateView
        // has returned and loadingImage has been assigned.
        myCall.enqueue(new Callback<String>()
        {
            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();

                try
                {
                    // If showing the dialog throws, for example after state has been saved, a
                    // toast carries the same message instead.
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
                catch (Exception e)
                {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                loadingImage.setVisibility(View.GONE);
                try
                {
                    // If any of the three keys is missing or the body does not parse, an error
                    // is shown and the remaining flags stay "". A flag of "" makes
                    // no attachment required at submit.
                    JSONObject obj = new JSONObject(response.body());
                    spousesFlag = obj.get("63").toString();
                    attachmentsFlag = obj.get("31").toString();
                    contractFlag  = obj.get("35").toString();
                    // A flag of "1" shows the marker and styles the slot with setItAsMandatory.
                    // Any other value, "0" included, uses INVISIBLE rather than GONE, so the row
                    // keeps its width and the layout does not shift.
                    if (spousesFlag.equals("1"))
                    {
                        spousesMandatoryImage.setVisibility(View.VISIBLE);
                        spousesImageLayout.setItAsMandatory(getActivity());
                    }
                    else
                    {
                        spousesMandatoryImage.setVisibility(View.INVISIBLE);
                        spousesImageLayout.setItAsSecondary(getActivity());
                    }

                    if (attachmentsFlag.equals("1"))
                    {
                        additionalAttachmentMandatoryImage.setVisibility(View.VISIBLE);
                        additionalAttachmentLayout.setItAsMandatory(getActivity());
                    }
                    else
                    {
                        additionalAttachmentMandatoryImage.setVisibility(View.INVISIBLE);
                        additionalAttachmentLayout.setItAsSecondary(getActivity());
                    }
                    if (contractFlag.equals("1"))
                    {
                        contractMandatoryImage.setVisibility(View.VISIBLE);
                        marriageContractLayout.setItAsMandatory(getActivity());
                    }
                    else
                    {
                        contractMandatoryImage.setVisibility(View.INVISIBLE);
                        marriageContractLayout.setItAsSecondary(getActivity());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if (isAdded())
                    {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                }
            }
        });
    }


    /**
     * Fetches the nationality code list with a query string built by the caller, then fills and
     * opens nationalityList. The click handler calls it only while nationalityItems is null.
     */
    public void loadNationalities(String data)
    {
        String randomValue = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(data, randomValue);
        String serverUrl = (String) preferences.getSettingsValues().get("urlSettings");
        Call<String> myCall;
        myCall = ApiClient.createRoutes(getContext(), serverUrl).getSystemCodeTypesAPI(
                ParamEncoder.encode(randomValue),
                ParamEncoder.encode(randomValue),
                encryptedData,
                companyCode,
                serverUrl);
        // The spinner stays visible until one of the two callbacks hides it.
        loadingImage.setVisibility(View.VISIBLE);

        myCall.enqueue(new Callback<String>()
        {
            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                try
                {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
                catch (Exception e)
                {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                loadingImage.setVisibility(View.GONE);

                LeaveActionAdapter adapter ;
                try
                {
                    JSONObject obj = new JSONObject(response.body());
                    // Storing the parsed list in the field lets later taps just toggle the list.
                    // If parsing fails, the field keeps its earlier value, so while it is null the
                    // next tap requests the list again.
                    nationalityItems         = new JsonParser().parseSortedItems(obj);
                }
                catch (Exception e)
                {
                }
                finally
                {
                    // The finally block runs on both success and parse failure, so the list is
                    // shown either way and sized to its adapter's items.
                    adapter = new LeaveActionAdapter(nationalityItems, getActivity(), true);

                    nationalityList.setAdapter(adapter);
                    nationalityList.setVisibility(View.VISIBLE);
                    UserSettingsFragment.fitListViewHeight(adapter, nationalityList);
                }
            }
        });
    }


    /**
     * Works like loadNationalities but fills placeOfBirthList and caches placeOfBirthItems; the
     * place-of-birth click handler calls it while that cache is null.
     */
    public void loadPlaceOfBirths(String data)
    {
        String randomValue = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(data, randomValue);
        String serverUrl = (String) preferences.getSettingsValues().get("urlSettings");
        Call<String> myCall;
        myCall = ApiClient.createRoutes(getContext(), serverUrl).getSystemCodeTypesAPI(
                ParamEncoder.encode(randomValue),
                ParamEncoder.encode(randomValue),
                encryptedData,
                companyCode,
                serverUrl);
        loadingImage.setVisibility(View.VISIBLE);

        myCall.enqueue(new Callback<String>()
        {
            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                try
                {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
                catch (Exception e)
                {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                loadingImage.setVisibility(View.GONE);
                LeaveActionAdapter adapter ;
                try
                {
                    JSONObject obj = new JSONObject(response.body());
                    placeOfBirthItems         = new JsonParser().parseSortedItems(obj);
                }
                catch (Exception e)
                {
                }
                finally
                {

                    adapter = new LeaveActionAdapter(placeOfBirthItems, getActivity(), true);
                    placeOfBirthList.setAdapter(adapter);
                    placeOfBirthList.setVisibility(View.VISIBLE);
                    UserSettingsFragment.fitListViewHeight(adapter, placeOfBirthList);
                }
            }
        });
    }


    /**
     * Builds the date dialog for one of five fields, keyed by 100 birth, 200 national code, 300
     * passport, 400 residence and 500 marriage. It starts at the date already shown in that field,
     * or at today when the field is empty.
     */
    public DialogFragment createDatePicker(int viewIdentifier)
    {
        final Calendar c = Calendar.getInstance();
        switch(viewIdentifier)
        {
            case 100:
                // An empty field keeps the Calendar at the current date; a non-empty one is parsed
                // with AppUtils.parseDate.
                if (!birthDateText.getText().toString().equals(""))
                {
                    c.setTime(AppUtils.parseDate(birthDateText.getText().toString()));
                }
                // Calendar.MONTH is zero-based, as DatePicker expects, so no conversion is needed:
                // a field showing a date in March opens with month 2.
                return new DatePickerFragment(getActivity(), birthDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            case 200:
                if (!nationalCodeDateText.getText().toString().equals(""))
                {
                    c.setTime(AppUtils.parseDate(nationalCodeDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), nationalCodeDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            case 300:
                if (!passportDateText.getText().toString().equals(""))
                {
                    c.setTime(AppUtils.parseDate(passportDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), passportDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            case 400:
                if (!residenceDateText.getText().toString().equals(""))
                {
                    c.setTime(AppUtils.parseDate(residenceDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), residenceDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            case 500:
                if (!marriageDateText.getText().toString().equals(""))
                {
                    c.setTime(AppUtils.parseDate(marriageDateText.getText().toString()));
                }

                return new DatePickerFragment(getActivity(), marriageDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        // Any other id returns null; every caller in this file passes one of the five ids.
        return null;
    }
    /**
     * Offers three sources: the positive button captures with the camera (request 100), the
     * negative button opens a document picker for any type, and the neutral button opens an image
     * chooser (both request 200). The labels come from AppUtils.getImageSourceLabel with indices 1
     * to 5.
     */
    public void showImageSourceDialog()
    {
        AlertDialog.Builder uploadPrompt = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        uploadPrompt.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
        uploadPrompt.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The app-specific pictures directory needs no storage permission. A failed mkdirs
                // is only logged.
                File imageStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!imageStorageDir.exists() && !imageStorageDir.mkdirs())
                {
                    Logger.info("MyCustomApp", "failed to create directory");
                }

                // The file name is saved through ImageUploader so that onActivityResult can
                // rebuild the same path, even if the fragment was recreated while the camera app
                // ran.
                String imageName = "MenaMe_" + AppUtils.generateRandomString() + ".jpg";
                ImageUploader.saveImageName(getActivity(), imageName);

                File image = new File(imageStorageDir.getPath() + File.separator + imageName);
                Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", image));
                captureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The camera writes into the file named above instead of returning data;
                // onActivityResult checks that the file exists.
                startActivityForResult(captureIntent, 100);
            }
        });


        uploadPrompt.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // EXTRA_LOCAL_ONLY limits the picker to content already on the device, and
                        // CATEGORY_OPENABLE limits it to Uris that can be opened as streams.
                        Intent filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        filePickerIntent.setType("*/*");
                        filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        filePickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(filePickerIntent, 200);
                    }
                });
        uploadPrompt.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent imagePickerIntent = new Intent(Intent.ACTION_PICK);
                        imagePickerIntent.setType("image/*");

                        // Uses the same request code 200 as the document picker, so both results
                        // reach the same branch of onActivityResult.
                        startActivityForResult(
                                Intent.createChooser(
                                        imagePickerIntent,
                                        AppUtils.getImageSourceLabel(getActivity(), 5)),
                                        200);
                    }
                });
        // Builder.show returns the created dialog, which has to exist before AppUtils.styleDialog
        // can style it.
        AlertDialog uploadOptionsDialog = uploadPrompt.show();
        AppUtils.styleDialog(uploadOptionsDialog, getActivity());
    }


    /**
     * Starts an upload without blocking the UI: the spinner appears now and handleUploadResponse
     * hides it later. Each call creates its own single-thread executor.
     */
    public void uploadFile(String uploadingKind,String fileProviderKind,String Extension)
    {
        loadingImage.setVisibility(View.VISIBLE);

        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(() -> processSelectedFile(uploadingKind,fileProviderKind,Extension));
        // shutdown lets the queued task finish and then lets the thread end; no further tasks are
        // accepted.
        executorService.shutdown();

    }

    /**
     * Below API 33 it checks the storage permissions, from API 33 three media permissions. It
     * launches the permission request only when none of the checked permissions is granted; if at
     * least one is, it opens the source dialog at once.
     */
    public void requestImagePermission(Activity context)
    {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            permissionLauncher.launch(storagePermissions);
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED))
        {
            permissionLauncher.launch(mediaPermissions);
            return;
        }

        showImageSourceDialog();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Restores values written by onSaveInstanceState after recreation, such as a rotation,
        // before the user continues with the form.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
        {
            leaveTypeText.setText(savedInstanceState.getString("leaveTypeTextView"));
            reason.setText(savedInstanceState.getString("reasonEdTextView"));
            day = savedInstanceState.getInt("day");
            month = savedInstanceState.getInt("month");
            year = savedInstanceState.getInt("year");
            fromHour = savedInstanceState.getInt("from_hour");
            fromMinute = savedInstanceState.getInt("from_minute");
            toHour = savedInstanceState.getInt("to_hour");
            toMinute = savedInstanceState.getInt("to_minute");
            transactionType = savedInstanceState.getString("transactionInternalType");

            // This restores the camera Uri only when one was saved.
            if (savedInstanceState.getString("imageUri") != null)
            {
                String uriImage = savedInstanceState.getString("imageUri");
                cameraUri = Uri.parse(uriImage);
            }
        }
    }

    /**
     * Handles three kinds of result: a camera capture (100), a crop result and a picked file
     * (200). Each ends in an upload or a hand-off to uploadHelper. The stored locale is applied
     * first so that any text set here uses it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppUtils.applyStoredLocale(getActivity());
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
        {
            try
            {
                File imageStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!imageStorageDir.exists() && !imageStorageDir.mkdirs())
                {
                    Logger.info("MyCustomApp", "failed to create directory");
                }

                // The path is rebuilt from the directory and the saved name, which gives the same
                // file that showImageSourceDialog passed to the camera.
                File IMAGE_URI = new File(imageStorageDir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));

                // If the file is missing, only a warning is logged and nothing is uploaded.
                if (IMAGE_URI.exists())
                {
                    imageUri = Uri.fromFile(IMAGE_URI);
                    cameraUri = imageUri;
                    try
                    {
                        // With no connection it returns before the label is set, and no upload
                        // starts.
                        if (AppUtils.showNoInternetDialog(getActivity()))
                        {
                            return;
                        }
                        // The saved name starts with the seven characters MenaMe_, so
                        // substring(10) drops them and the next three characters:
                        // MenaMe_abc123.jpg shows as 123.jpg.
                        if(imageType==1) { marriageContractText.setText(ImageUploader.getImageName(getActivity()).substring(10));}
                        else if(imageType==2){additionalAttachmentText.setText(ImageUploader.getImageName(getActivity()).substring(10));}
                        else if(imageType==3){ spouseImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));}

                        // The upload reads imageUri, which was set just above to this capture.
                        uploadFile(imageKind,"camera","jpg");

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else
                {
                    Logger.warning("IMAGE_URI", "File not found");
                }
            }
            catch (Exception ex)
            {
                try
                {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                }
                catch (Exception exCamera)
                {
                    exCamera.printStackTrace();
                }
            }
        }
        // result of the crop screen
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            // A crop result always labels spouseImageText, whatever imageType holds, but the
            // upload still follows imageType.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK)
            {
                imageUri = result.getUri();

                try
                {
                    if (AppUtils.showNoInternetDialog(getActivity()))
                    {
                        return;
                    }
                    spouseImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                    uploadFile(imageKind,"camera","jpg");

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                result.getError().printStackTrace();
            }
        }
        // Handles both pickers that use request code 200. A null Intent shows a toast and stops.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK)

        {
            if (data == null)
            {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }
            try
            {
                // uploadHelper was built with this fragment as its listener. Exceptions from it
                // are dropped, so a failed pick ends without a message.
                uploadHelper.handleUri(data.getData(), android.os.Build.VERSION.SDK_INT);
            }
            catch (Exception ex)
            {

            }
        }
    }

    /**
     * Recomputes imagePath from cameraUri when the configuration changes; a null cameraUri is
     * passed straight to AppUtils.getFilePathFromUri.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged", "onConfigurationChanged");
        imagePath = AppUtils.getFilePathFromUri(cameraUri, getActivity());
        Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + imagePath);
    }

    /**
     * Inflates the form, reads settings and login values, starts the attachment-type request, and
     * wires every list, date field, attachment slot and the submit button. It ends with onSetup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = (ViewGroup) inflater.inflate(R.layout.activity_marriage_layout, container, false);
        // The first argument and the last are both the hosting activity; the second makes this
        // fragment the listener for picked files.
        uploadHelper = new ImagePicker(getActivity(), this, getActivity());
Logger.debug("info" , AppUtils.getUserLogin(getActivity()).toString());
        UserLogin userLogin =    AppUtils.getUserLogin(getActivity());
        birthDateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
        marriageDateText = (CustomTextView) rootView.findViewById(R.id.marriage_dateTxt);

        firstNameRequiredArImage = (ImageView) rootView.findViewById(R.id.firstNameRequiredAr);
        firstNameRequiredEnImage = (ImageView) rootView.findViewById(R.id.firstNameRequiredEn);
        lastNameRequiredArImage = (ImageView) rootView.findViewById(R.id.lastNameRequiredAr);
        lastNameRequiredEnImage = (ImageView) rootView.findViewById(R.id.lastNameRequiredEn);
        // getDescriptionRequired decides which name markers show: "1" the Ar markers, "2" the En
        // markers, "3" both. Any other value leaves the layout defaults. The submit handler uses
        // the same codes to decide which names to check.
        if(userLogin.getDescriptionRequired().equals("1"))
        {
            firstNameRequiredArImage.setVisibility(View.VISIBLE);
            lastNameRequiredArImage.setVisibility(View.VISIBLE);
            firstNameRequiredEnImage.setVisibility(View.INVISIBLE);
            lastNameRequiredEnImage.setVisibility(View.INVISIBLE);
        }else
            if(userLogin.getDescriptionRequired().equals("2"))
            {
                firstNameRequiredArImage.setVisibility(View.INVISIBLE);
                lastNameRequiredArImage.setVisibility(View.INVISIBLE);
                firstNameRequiredEnImage.setVisibility(View.VISIBLE);
                lastNameRequiredEnImage.setVisibility(View.VISIBLE);
            }else
                if(userLogin.getDescriptionRequired().equals("3"))
                {
                    firstNameRequiredArImage.setVisibility(View.VISIBLE);
                    lastNameRequiredArImage.setVisibility(View.VISIBLE);
                    firstNameRequiredEnImage.setVisibility(View.VISIBLE);
                    lastNameRequiredEnImage.setVisibility(View.VISIBLE);
        }
        // If either map is null, the matching fields stay null, and they go into the request as
        // the text null.
        preferences 			= new LocalStore(getActivity());
        HashMap<String, String> settingsData = preferences.getSettingsValues();
        if (settingsData != null)
        {
            companyCode 			= settingsData.get("companyCode");
            branchCode 				= settingsData.get("branchCode");
            serverUrl			= settingsData.get("urlSettings");
            sharedKey 					= settingsData.get("sharedKey");
        }
        HashMap<String, String> loginData = preferences.getLoginValues();
        if (loginData != null)
        {
            employeeCode 			= loginData.get("employeeCode");
            employeePassword 		= loginData.get("employeePassword");
        }
        // userData carries the server URL and credentials to ImageUploader for each upload.
        userData = new UserData();
        userData.setUrl(serverUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);
        // Called before loadingImage is found, which works because the callbacks can only run
        // after this method returns on the main thread.
        loadAttachmentTypes();
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
                int color = AppUtils.getThemeColor(getActivity(), true);
        // Both the checked and unchecked states get the same theme color, so the box tint does not
        // change when toggled.
        ColorStateList colorStateList = new ColorStateList
                (
                        new int[][]
                                {
                                        new int[]{-android.R.attr.state_checked},
                                        new int[]{android.R.attr.state_checked}
                                },
                        new int[] {color, color}
                );


        temporaryCheck = (CheckBox) rootView.findViewById(R.id.chkTemporary);
        temporaryCheck.setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);
        temporaryCheck.setTextColor(Color.parseColor("#ff656668"));
        temporaryCheck.setButtonTintList(colorStateList);

        LinearLayout leaveTypeLinearLayout 		= (LinearLayout) rootView.findViewById(R.id.leaveTypeLinearLayout);
        LinearLayout RelationshipsLinearLayout 		= (LinearLayout) rootView.findViewById(R.id.RelationshipsLinearLayout);
        leaveTypeText = (CustomTextView) rootView.findViewById(R.id.leaveTypeTxt);
        placeOfBirthList =  (ListView) rootView.findViewById(R.id.placebirthListView);
        placeOfBirthText = (CustomTextView) rootView.findViewById(R.id.placebirthTextView);
        relationshipsText = (CustomTextView) rootView.findViewById(R.id.RelationshipsTxt);
        relationshipsList = (ListView) rootView.findViewById(R.id.RelationshipsListView);

        birthDateLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.dateLinearLayout);
        nameMandatoryImage = (ImageView) rootView.findViewById(R.id.checkmandotory);
        birthDateMandatoryImage = (ImageView) rootView.findViewById(R.id.checkmandotoryDate);
        spousesMandatoryImage = (ImageView) rootView.findViewById(R.id.checkmandotory_spouses_image);
        additionalAttachmentMandatoryImage = (ImageView) rootView.findViewById(R.id.checkmandotory_addition_attachment);
        contractMandatoryImage  = (ImageView) rootView.findViewById(R.id.checkmandotory_contract);
        passportNumber  = (CustomEditTextView2) rootView.findViewById(R.id.passport_number);
        residenceNumber  = (CustomEditTextView2) rootView.findViewById(R.id.residence_number);
        reasonMandatoryImage = (ImageView) rootView.findViewById(R.id.checkmandotoryReason);
        placeOfBirthLayout = (LinearLayout) rootView.findViewById(R.id.placebirthLinearLayout);
        LinearLayout nationaldateLinearLayout = (LinearLayout) rootView.findViewById(R.id.nationaldateLinearLayout);
        LinearLayout passportdateLinearLayout = (LinearLayout) rootView.findViewById(R.id.passportdateLinearLayout);
        LinearLayout residencedateLinearLayout = (LinearLayout) rootView.findViewById(R.id.residencedateLinearLayout);
        nationalCodeDateText = (CustomTextView) rootView.findViewById(R.id.national_code_date_Txt);
        nationalCodeDateText.setSaveFromParentEnabled(false);
        nationalCodeDateText.setSaveEnabled(true);
        passportDateText = (CustomTextView) rootView.findViewById(R.id.passport_date_Txt);
        passportDateText.setSaveFromParentEnabled(false);
        passportDateText.setSaveEnabled(true);
        residenceDateText = (CustomTextView) rootView.findViewById(R.id.residence_date_Txt);
        residenceDateText.setSaveFromParentEnabled(false);
        residenceDateText.setSaveEnabled(true);

        spousesImage = (ImageView) rootView.findViewById(R.id.spousesImage);
        spouseImageText = (CustomTextView)rootView.findViewById(R.id.spouseImageTxt);
        spousesImageLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.spousesImageLinearLayout);

        additionalAttachmentImage =  (ImageView)  rootView.findViewById(R.id.additionalattachmentImage);
        additionalAttachmentText = (CustomTextView)rootView.findViewById(R.id.additionalattachmentImageTxt);
        additionalAttachmentLayout =  (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.additionalattachmentImageLinearLayout);

        marriageContractImage  = (ImageView)rootView.findViewById(R.id.marriage_contractImage);
        marriageContractText = (CustomTextView)rootView.findViewById(R.id.marriage_contractTxt);
        marriageContractLayout =  (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.marriage_contractLayout);
       
        nationalityLayout =  (LinearLayout)rootView.findViewById(R.id.nationalityLinearLayout);
        nationalityList	= (ListView) 		rootView.findViewById(R.id.nationalityListView);
        nationalityText = (CustomTextView) rootView.findViewById(R.id.nationalityTextView);
        religionText = (CustomTextView) rootView.findViewById(R.id.religionTextView);
        leaveTypeBorder = (LinearLayout) rootView.findViewById(R.id.leaveTypeLinearborder);
        // A tap shows the chosen nationality, stores its key in nationalityCode and in the view's
        // tag, and closes the list.
        nationalityList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
			 nationalityText.setText(nationalityItems.get(position).getValue());
				nationalityCode = nationalityItems.get(position).getKey();
				// Integer.parseInt throws NumberFormatException if a key is not numeric, which
				// would end the click with an uncaught exception.
				nationalityText.setTag(Integer.parseInt(nationalityItems.get(position).getKey()));
				nationalityList.setVisibility(View.GONE);
				String value = nationalityItems.get(position).getValue();
				// Values containing "desc" are passed through RequestJsonParser.getDesc before
				// display.
				if(value.contains("desc"))
				{
					value =  RequestJsonParser.getDesc(value);
				}
				// An empty value becomes a single space, so the text view is not blank after a
				// pick.
				if(value.equals(""))
				{
					value =  " ";
				}
				nationalityText.setText(value);
				religionCode = nationalityItems.get(position).getKey();
				nationalityList.setVisibility(View.GONE);

			}
		});
        // Taps on empty parts of the form close both dropdown lists and hide the keyboard.
        View contentForClicksView = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View mainScrollView 		= rootView.findViewById(R.id.scroll);


        // The first tap loads the place-of-birth list from the server; once it is cached, later
        // taps only toggle its visibility. The nationality list is closed first so the two never
        // show together.
        placeOfBirthLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nationalityList.setVisibility(View.GONE);
                nationalityList.setVisibility(View.GONE);

                String data = getResources().getString(R.string.language)
                        + "&companyCode=" + companyCode
                        + "&branchCode=" + branchCode
                        + "&sharedKey=" + sharedKey
                        + "&employeeCode=" + employeeCode
                        + "&password=" + employeePassword
                        + "&sourceChannel=" + AppConstants.platform
                        + "&systemCodeType=73"
                        + "&return=2";

                // Only a null cache triggers a request, so a list that loaded but parsed to no
                // items is never fetched again.
                if (placeOfBirthItems == null)
                {
                    loadPlaceOfBirths(data);
                }
                else
                {
                    if (placeOfBirthList.getVisibility() == View.GONE)
                    {
                        placeOfBirthList.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        placeOfBirthList.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Same pattern as the place-of-birth handler, using systemCodeType 23 and nationalityList.
        nationalityLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               placeOfBirthList.setVisibility(View.GONE);
                String data = getResources().getString(R.string.language)
						+ "&companyCode=" + companyCode
						+ "&branchCode=" + branchCode
						+ "&sharedKey=" + sharedKey
						+ "&employeeCode=" + employeeCode
						+ "&password=" + employeePassword
						+ "&sourceChannel=" + AppConstants.platform
						+ "&systemCodeType=23"
						+ "&return=2";

                if (nationalityItems == null)
                {
                 loadNationalities(data);
                }
                else
                {
                    if (nationalityList.getVisibility() == View.GONE)
                    {
                        nationalityList.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        nationalityList.setVisibility(View.GONE);
                    }
                }
            }
        });

        contentForClicksView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                placeOfBirthList.setVisibility(View.GONE);
                nationalityList.setVisibility(View.GONE);
                nationalityList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
			}

		});
        mainScrollView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                placeOfBirthList.setVisibility(View.GONE);
                nationalityList.setVisibility(View.GONE);
                nationalityList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
			}

		});

        // Stores the key both in placeOfBirthCode, which submit sends, and in the view's tag as an
        // Integer; a non-numeric key throws NumberFormatException.
        placeOfBirthList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                placeOfBirthText.setText(placeOfBirthItems.get(position).getValue());
                placeOfBirthCode = placeOfBirthItems.get(position).getKey();
                placeOfBirthText.setTag(Integer.parseInt(placeOfBirthItems.get(position).getKey()));

                placeOfBirthList.setVisibility(View.GONE);
            }
        });
        // Stops the enclosing scroll view from taking over the gesture, so a drag scrolls the list
        // itself. Returning false lets the ListView handle the event normally.
        nationalityList.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

        placeOfBirthList.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // One CustomDatePicker per date field; the date listeners call init on them with the
        // chosen values.
        marriageDatePicker = new CustomDatePicker(getActivity());
        birthDatePicker = new CustomDatePicker(getActivity());
        nationalCodeDatePicker = new CustomDatePicker(getActivity());
        passportDatePicker = new CustomDatePicker(getActivity());
        residenceDatePicker = new CustomDatePicker(getActivity());
        LinearLayout dateLinearLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
        LinearLayout marriagedateLinearLayout = (LinearLayout) rootView.findViewById(R.id.marriage_dateLinearLayout);
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        // Each date row opens its picker under the tag that the restore blocks below look up; the
        // marriage picker uses the tag "date".
        dateLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment f = createDatePicker(100);
                f.show(getChildFragmentManager(), "birthDate");
            }
        });
        marriagedateLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment f = createDatePicker(500);
                f.show(getChildFragmentManager(), "date");
            }
        });

        nationaldateLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment f = createDatePicker(200);
                f.show(getChildFragmentManager(), "nationalCodeDate");
            }
        });
        passportdateLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment f = createDatePicker(300);
                f.show(getChildFragmentManager(), "passportDate");
            }
        });
        residencedateLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment f = createDatePicker(400);
                f.show(getChildFragmentManager(), "residenceDate");
            }
        });
        uploadImageLayout =   (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.uoloadImageLinearLayout);

        // imageType is set before any permission step, because the upload and its response later
        // read it to know which slot they serve.
        marriageContractImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				imageType=1;
				// Before API 23 permissions are granted at install time, so the source dialog
				// opens at once.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				{
					requestImagePermission(getActivity());
				}
				else
				{
					imageType=1;
					showImageSourceDialog();
				}
			}
		});

        additionalAttachmentImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				imageType=2;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				{
					requestImagePermission(getActivity());
				}
				else
				{
					imageType=2;
					showImageSourceDialog();
				}

			}
		});

        spousesImageLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				imageType=3;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				{
					requestImagePermission(getActivity());
				}
				else
				{
					imageType=3;
					showImageSourceDialog();
				}
			}
		});
        LinearLayout reasonLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);

        reason = (CustomEditTextView2) rootView.findViewById(R.id.resonEdtTxt);

        spouseNameEn = (CustomEditTextView2)rootView.findViewById(R.id.spouse_name_e);
        spouseSecondNameEn  = (CustomEditTextView2)rootView.findViewById(R.id.spouse_second_name_e);
        spouseThirdNameEn  = (CustomEditTextView2)rootView.findViewById(R.id.spouse_third_name_e);
        spouseLastNameEn  = (CustomEditTextView2)rootView.findViewById(R.id.spouse_last_name_e);
        spouseNameAr = (CustomEditTextView2) rootView.findViewById(R.id.spouse_name_a);
        spouseSecondNameAr  = (CustomEditTextView2)rootView.findViewById(R.id.spouse_second_name_a);
        spouseThirdNameAr  = (CustomEditTextView2)rootView.findViewById(R.id.spouse_third_name_a);
        spouseLastNameAr  = (CustomEditTextView2)rootView.findViewById(R.id.spouse_last_name_a);

        nationalCode = (CustomEditTextView2) rootView.findViewById(R.id.national_code);
        homePhone = (CustomEditTextView2) rootView.findViewById(R.id.home_phoneTxt);

        city = (CustomEditTextView2)rootView.findViewById(R.id.city);
        socialSecurityNumber = (CustomEditTextView2)rootView.findViewById(R.id.social_security_number);
        street = (CustomEditTextView2)rootView.findViewById(R.id.street);
        zipCode = (CustomEditTextView2)rootView.findViewById(R.id.zipCode);
        work = (CustomEditTextView2)rootView.findViewById(R.id.workTxt);




        // Each picker is shown under its own tag, so each block finds only its own fragment and
        // reattaches the matching listener.
        if (savedInstanceState != null)
        {
            DatePickerFragment dpFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("birthDate");
            if (dpFragment != null)
            {
                dpFragment.setDateSetListener(birthDateListener);
            }
        }

        if (savedInstanceState != null)
        {
            DatePickerFragment dpFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("nationalCodeDate");
            if (dpFragment != null)
            {
                dpFragment.setDateSetListener(nationalCodeDateListener);
            }
        }

        if (savedInstanceState != null)
        {
            DatePickerFragment dpFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("passportDate");
            if (dpFragment != null)
            {
                dpFragment.setDateSetListener(passportDateListener);
            }
        }

        if (savedInstanceState != null)
        {
            DatePickerFragment dpFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("residenceDate");
            if (dpFragment != null)
            {
                dpFragment.setDateSetListener(residenceDateListener);
            }
        }

        if (savedInstanceState != null)
        {
            DatePickerFragment dpFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("date");
            if (dpFragment != null)
            {
                dpFragment.setDateSetListener(marriageDateListener);
            }
        }


        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);

        insuranceStartDateCheck  = (ImageView) rootView.findViewById(R.id.check_mandatory_insurance_start_date);
        insuranceCardExpiryCheck = (ImageView) rootView.findViewById(R.id.check_mandatory_insurance_card_expiry);
        fromDateImage            = (ImageView) rootView.findViewById(R.id.fromDateImage);
        toDateImage              = (ImageView) rootView.findViewById(R.id.toDateImage);

        Drawable d3 = ContextCompat.getDrawable(getActivity(), R.drawable.disable_border);



        // Checking the box enables work with the normal border; unchecking clears it, disables it
        // and applies the disabled border. Submit sends worker as "1" or "0" to match the box.
        temporaryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Logger.info("", "buttonView.isChecked() ::::: " + buttonView.isChecked());
                if (buttonView.isChecked())
                {
                    Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.salary_year_border);
                    work.setBackground(d);
                    work.setEnabled(true);
                }
                else
                    {
                    Drawable d2 = ContextCompat.getDrawable(getActivity(), R.drawable.disable_border);
                    work.setBackground(d2);
                    work.setText("");
                    work.setEnabled(false);
                }
            }
        });

        // Validates the attachments and the required names, then builds, encrypts and posts the
        // request. Failed fields get the red border from AppUtils.createBorderDrawable, and fields
        // that pass get the normal border back.
        submitButton.setOnClickListener(new  View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

                Boolean messageShowing = false;
                // A click while a message dialog is on screen is ignored, so a second submit
                // cannot start behind an open message.
                if (messageDialog != null && messageDialog.isVisible())
                {
                    messageShowing = true;
                }

                if (messageShowing)
                {
                    return;
                }
                submitting=false;
				boolean checkForError = false;

                // Each attachment flag is checked against its own path field: spousesFlag against
                // photoPath, attachmentsFlag against attachmentsPath and contractFlag against
                // spouseResident. The border goes on the parent of the slot layout.
                if (spousesFlag.equals("1")  &&photoPath.trim().length() == 0)
                {
                    ((ViewGroup)spousesImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    checkForError = true;
                }else{
                    ((ViewGroup)spousesImageLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                if (attachmentsFlag.equals("1")&&attachmentsPath.trim().length() == 0)
                {
                    ((ViewGroup)additionalAttachmentLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    checkForError = true;
                }
                else{
                    ((ViewGroup)additionalAttachmentLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                if (contractFlag.equals("1")&&spouseResident.trim().length() == 0)
                {
                    ((ViewGroup)marriageContractLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    checkForError = true;
                }else{
                    ((ViewGroup)marriageContractLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }

                // Only the first and last names are checked: Ar for "1", En for "2", and all four
                // for "3". Any other code skips the name checks. Second and third names are never
                // required.
                if(userLogin.getDescriptionRequired().equals("1")){
                if (spouseLastNameAr.getText().length() == 0)
                {
                    spouseLastNameAr.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    checkForError = true;
                }else{
                    spouseLastNameAr.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }

                if (spouseNameAr.getText().length() == 0)
                {
                    spouseNameAr.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    checkForError = true;

                }else{
                    spouseNameAr.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                }
                }else if(userLogin.getDescriptionRequired().equals("2")){
                    if (spouseLastNameEn.getText().length() == 0)
                    {
                        spouseLastNameEn.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        checkForError = true;
                    }else{
                        spouseLastNameEn.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if (spouseNameEn.getText().length() == 0)
                    {
                        spouseNameEn.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        checkForError = true;

                    }else{
                        spouseNameEn.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    }
                }
                else if(userLogin.getDescriptionRequired().equals("3")){
                    if (spouseLastNameEn.getText().length() == 0)
                {
                    spouseLastNameEn.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    checkForError = true;
                }else{
                    spouseLastNameEn.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }

                if (spouseNameEn.getText().length() == 0)
                {
                    spouseNameEn.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    checkForError = true;

                }else{
                    spouseNameEn.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                }
                    if (spouseLastNameAr.getText().length() == 0)
                    {
                        spouseLastNameAr.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        checkForError = true;
                    }else{
                        spouseLastNameAr.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if (spouseNameAr.getText().length() == 0)
                    {
                        spouseNameAr.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        checkForError = true;

                    }else{
                        spouseNameAr.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    }

                }

                // All failed fields are marked before this single message appears, so the user
                // sees every gap at once.
                if (checkForError)
				{
					messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
					messageDialog.show(getChildFragmentManager(), "popup");
                    submitting=true;
					return;
				}
				final Calendar c = Calendar.getInstance();
				c.setTime(new Date());

				final Calendar calendar1 = Calendar.getInstance();
                calendar1.set(Calendar.YEAR, year);
				calendar1.set(Calendar.MONTH, month);
				calendar1.set(Calendar.DAY_OF_MONTH, day);

				// showNoInternetDialog returns true when it has shown its dialog, and the submit
				// stops there.
				if (AppUtils.showNoInternetDialog(getActivity()))
				{
				    submitting=true;
					return;
				}
                // If reading the reason throws, notes is sent as "".
                String reasonMsg="";
                try
                {
                     reasonMsg		= reason.getTextValue();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                String value ="1";
                // Each date is taken from its text view and passed through DateFormatter.format
                // before it is sent.
                String birthDateText1		= DateFormatter.format(birthDateText.getText().toString());
                String marriageDateText1 = DateFormatter.format(marriageDateText.getText().toString());
                String residenceTextCustomTextView1 = DateFormatter.format(residenceDateText.getText().toString());
                String passportTextCustomTextView1 = DateFormatter.format(passportDateText.getText().toString());
                String nationalityTextCustomTextView1 = DateFormatter.format(nationalCodeDateText.getText().toString());
				// Values are appended as typed. An unpicked nationality or place of birth goes as
				// the text null, and worker is "1" when the box is checked, otherwise "0".
				String data     = getResources().getString(R.string.language)

						+ "&companyCode="                     + companyCode
						+ "&branchCode="                      + branchCode
						+ "&sharedKey="                       + sharedKey
						+ "&employeeCode="                    + employeeCode
						+ "&password="                        + employeePassword
						+ "&sourceChannel="                   + AppConstants.platform
						+ "&birth_date="	                  + birthDateText1
						+ "&marry_date="	                  + marriageDateText1
						+ "&wife_name_e="    	              + spouseNameEn.getTextValue()
                        + "&wife_second_name_e="              + spouseSecondNameEn.getTextValue()
                        + "&wife_third_name_e="    	          + spouseThirdNameEn.getTextValue()
                        + "&wife_last_name_e="                + spouseLastNameEn.getTextValue()
                        + "&wife_name_a="		              + spouseNameAr.getTextValue()
                        + "&wife_second_name_a="	          + spouseSecondNameAr.getTextValue()
                        + "&wife_third_name_a="               + spouseThirdNameAr.getTextValue()
						+ "&wife_last_name_a="                + spouseLastNameAr.getTextValue()
 						+ "&place_of_birth="                  + placeOfBirthCode
						+ "&nationality="               	  + nationalityCode
						+ "&national_code="	         		  + nationalCode.getText()
                        + "&worker="                          + (!temporaryCheck.isChecked() ? "0" : value	)
                        + "&work="                            + work.getText()
                        + "&passport_number="	              + passportNumber.getTextValue()
                        + "&residence_number="	              + residenceNumber.getTextValue()
                        + "&residence_expiry_date="           + residenceTextCustomTextView1
                        + "&passport_expire_date="            + passportTextCustomTextView1
                        + "&national_expire_date="            + nationalityTextCustomTextView1
                        + "&photo="			                  + photoPath
						+ "&spouse_resident="	              + spouseResident
						+ "&Attachments_path="                + attachmentsPath
                        + "&notes="                           + reasonMsg
						+ "&return=2";

                // Encrypted the same way as the list requests, with a new random key for each
                // submit.
                String randomValue = AppUtils.generateRandomAlphanumeric();
				String encryptedData = AppUtils.encryptAes(data, randomValue);
				String serverUrl = (String) preferences.getSettingsValues().get("urlSettings");
				Call<String> myCall;
				myCall = ApiClient.createRoutes(getContext(), serverUrl).addMarriageRequestAPI(
						ParamEncoder.encode(randomValue),
						ParamEncoder.encode(randomValue),
						encryptedData,
						companyCode,
						serverUrl);
				loadingImage.setVisibility(View.VISIBLE);

				myCall.enqueue(new Callback<String>()
				{
					@Override
					public void onFailure(Call<String> call, Throwable t)
					{
                        loadingImage.setVisibility(View.GONE);
						t.printStackTrace();
                        // Skips the dialog when the fragment has been detached while the request
                        // was running.
                        if (isAdded())
                        {
                            try
                            {
                                messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                            }
                        }
					}

					@Override
					public void onResponse(Call<String> call, Response<String> response)
					{
                        loadingImage.setVisibility(View.GONE);

						try
						{
							// A null body throws inside the JSONObject constructor and is handled
							// by the catch below.
							String result = response.body();
                            Logger.debug("result",result);
							JSONObject obj = new JSONObject(result);
							if (obj.getString("status").equals("1"))
							{
								MessageDialog dialog;
								// Success uses dialog type 14 and failure type 2, both showing the
								// server's msg field.
								dialog = new MessageDialog(getActivity(), obj.getString("msg"), 14);
								messageDialog =  dialog;
								messageDialog.show(getChildFragmentManager(), "pop");
							}
							else
							{
								messageDialog = new MessageDialog(getActivity(), "" + obj.getString("msg"), 2);
								messageDialog.show(getChildFragmentManager(), "pop");
							}
							// Reached after either message is shown; if parsing throws, submitting
							// stays false.
							submitting=true;
						}
						catch (Exception e)
						{
							messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
							messageDialog.show(getChildFragmentManager(), "pop");
							e.printStackTrace();
						}
					}
				});
			}
		});

        // onSetup runs after every view and listener is in place.
        onSetup();
        return rootView;
    }




    /**
     * Handles the marriage date: it stores the pick in the shared year/month/day, formats it with
     * AppUtils.formatDate and DateFormatter.format, and shows it in marriageDateText.
     */
    public DatePickerCallbacks.DateSetListener marriageDateListener = new DatePickerCallbacks.DateSetListener()
    {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            MarriageRequestFragment.this.year = year;
            MarriageRequestFragment.this.month = month;
            MarriageRequestFragment.this.day = day;
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, MarriageRequestFragment.this.year);
            c.set(Calendar.MONTH, MarriageRequestFragment.this.month);
            // DatePicker and Calendar both count months from 0, so the value is set as received:
            // picking 15 March gives month 2 and the Calendar is at 15 March.
            c.set(Calendar.DAY_OF_MONTH, MarriageRequestFragment.this.day);

            String result = AppUtils.formatDate(c);
            String result1 =  DateFormatter.format(result);
            Logger.info("","dateStr :::::: "+result1);
            Logger.info("","year :::::: "+MarriageRequestFragment.this.year);
            Logger.info("","month :::::: "+MarriageRequestFragment.this.month);
            Logger.info("","day :::::: "+MarriageRequestFragment.this.day);
            Logger.info("","::::::::::::::: :::::: ");
            marriageDateText.setText(DateFormatter.format(AppUtils.formatDate(c)));
            // With setSaveFromParentEnabled(false) the text view is skipped when its parent saves
            // the view hierarchy, while setSaveEnabled(true) keeps its own state saving switched
            // on.
            marriageDateText.setSaveFromParentEnabled(false);
            marriageDateText.setSaveEnabled(true);
            marriageDateText.setText(result1);

            // init receives the same year, month and day with a null listener.
            marriageDatePicker.init(year, month,day, null);
        }
    };
    /**
     * Same steps as the marriage listener, for birthDateText and birthDatePicker.
     */
    public DatePickerCallbacks.DateSetListener birthDateListener = new DatePickerCallbacks.DateSetListener()
    {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            MarriageRequestFragment.this.year = year;
            MarriageRequestFragment.this.month = month;
            MarriageRequestFragment.this.day = day;
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, MarriageRequestFragment.this.year);
            c.set(Calendar.MONTH, MarriageRequestFragment.this.month);
            c.set(Calendar.DAY_OF_MONTH, MarriageRequestFragment.this.day);

            String result = AppUtils.formatDate(c);
            String result1 =  DateFormatter.format(result);
            Logger.info("","dateStr :::::: "+result1);
            Logger.info("","year :::::: "+MarriageRequestFragment.this.year);
            Logger.info("","month :::::: "+MarriageRequestFragment.this.month);
            Logger.info("","day :::::: "+MarriageRequestFragment.this.day);
            Logger.info("","::::::::::::::: :::::: ");
            birthDateText.setText(DateFormatter.format(AppUtils.formatDate(c)));
            birthDateText.setSaveFromParentEnabled(false);
            birthDateText.setSaveEnabled(true);
            birthDateText.setText(result1);


            birthDatePicker.init(year, month,day, null);
        }


    };

    /**
     * Same steps for the national code expiry date; it looks nationalCodeDateText up in rootView
     * again before setting it.
     */
    public DatePickerCallbacks.DateSetListener nationalCodeDateListener = new DatePickerCallbacks.DateSetListener()
	{
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day)
		{
            MarriageRequestFragment.this.year = year;
            MarriageRequestFragment.this.month = month;
            MarriageRequestFragment.this.day = day;
			final Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, MarriageRequestFragment.this.year);
			c.set(Calendar.MONTH, MarriageRequestFragment.this.month);
			c.set(Calendar.DAY_OF_MONTH, MarriageRequestFragment.this.day);

            String result = AppUtils.formatDate(c);
            String result1 =  DateFormatter.format(result);
            Logger.info("","dateStr :::::: "+result1);
            Logger.info("","year :::::: "+MarriageRequestFragment.this.year);
            Logger.info("","month :::::: "+MarriageRequestFragment.this.month);
            Logger.info("","day :::::: "+MarriageRequestFragment.this.day);
            Logger.info("","::::::::::::::: :::::: ");
            nationalCodeDateText = (CustomTextView) rootView.findViewById(R.id.national_code_date_Txt);
			nationalCodeDateText.setText(DateFormatter.format(AppUtils.formatDate(c)));
			nationalCodeDateText.setSaveFromParentEnabled(false);
			nationalCodeDateText.setSaveEnabled(true);
			nationalCodeDateText.setText(result1);

            nationalCodeDatePicker.init(year, month,day, null);
        }




	};
    /**
     * Same steps for the passport expiry date, with its own lookup of passportDateText.
     */
    public DatePickerCallbacks.DateSetListener passportDateListener = new DatePickerCallbacks.DateSetListener()
    {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            MarriageRequestFragment.this.year = year;
            MarriageRequestFragment.this.month = month;
            MarriageRequestFragment.this.day = day;

            final Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, MarriageRequestFragment.this.year);
            c.set(Calendar.MONTH, MarriageRequestFragment.this.month);
            c.set(Calendar.DAY_OF_MONTH, MarriageRequestFragment.this.day);

            String result = AppUtils.formatDate(c);
            String result1 =  DateFormatter.format(result);
            Logger.info("","dateStr :::::: "+result1);
            Logger.info("","year :::::: "+MarriageRequestFragment.this.year);
            Logger.info("","month :::::: "+MarriageRequestFragment.this.month);
            Logger.info("","day :::::: "+MarriageRequestFragment.this.day);
            Logger.info("","::::::::::::::: :::::: ");
            passportDateText = (CustomTextView) rootView.findViewById(R.id.passport_date_Txt);
            passportDateText.setText(DateFormatter.format(AppUtils.formatDate(c)));
            passportDateText.setSaveFromParentEnabled(false);
            passportDateText.setSaveEnabled(true);
            passportDateText.setText(result1);


            passportDatePicker.init(year, month,day, null);
        }
    };
    /**
     * Same steps for the residence expiry date, with its own lookup of residenceDateText.
     */
    public DatePickerCallbacks.DateSetListener residenceDateListener = new DatePickerCallbacks.DateSetListener()
	{
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month, int day)
		{
            MarriageRequestFragment.this.year = year;
            MarriageRequestFragment.this.month = month;
            MarriageRequestFragment.this.day = day;
			final Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, MarriageRequestFragment.this.year);
			c.set(Calendar.MONTH, MarriageRequestFragment.this.month);
			c.set(Calendar.DAY_OF_MONTH, MarriageRequestFragment.this.day);

            String result = AppUtils.formatDate(c);
            String result1 =  DateFormatter.format(result);
            Logger.info("","dateStr :::::: "+result1);
            Logger.info("","year :::::: "+MarriageRequestFragment.this.year);
            Logger.info("","month :::::: "+MarriageRequestFragment.this.month);
            Logger.info("","day :::::: "+MarriageRequestFragment.this.day);
            Logger.info("","::::::::::::::: :::::: ");
            residenceDateText = (CustomTextView) rootView.findViewById(R.id.residence_date_Txt);
			residenceDateText.setText(DateFormatter.format(AppUtils.formatDate(c)));
			residenceDateText.setSaveFromParentEnabled(false);
			residenceDateText.setSaveEnabled(true);
			residenceDateText.setText(result1);

            residenceDatePicker.init(year, month,day, null);
        }


	};


    /**
     * Reached after a picker result: it labels the active slot with the file's display name, takes
     * the extension and uploads the file as an image or as a document.
     */
    @Override
    public void onFileSelected(String filePath, boolean isImage, boolean isAudio, boolean isVideo, String fileName)
    {

       // imageUri is the Uri that processSelectedFile uploads, so it has to be set before
       // uploadFile is called.
       imageUri  = Uri.fromFile(new File(filePath));

        selectedFilePath =    AppUtils.getFileNameFromPath(getActivity(), imageUri);
        if(imageType==1) { marriageContractText.setText(selectedFilePath);}
        else if(imageType==2){additionalAttachmentText.setText(selectedFilePath);}
        else if(imageType==3){ spouseImageText.setText(selectedFilePath);}

        String[] parts=selectedFilePath.split("\\."); //escape .
        // A name without a dot gives the whole name as its extension: README yields README and
        // goes to the document upload.
        String extension=parts[parts.length-1];

        Logger.debug("extension",extension);

        // With no connection the label already shows the file name, but nothing is uploaded.
        if (AppUtils.showNoInternetDialog(getActivity()))
        {
            return;
        }


        // These checks compare the extension, ignoring case, and a match takes the image upload
        // path. "photo.JPG" matches.
        if(extension.equalsIgnoreCase("png")||
                extension.equalsIgnoreCase("jpg")||
                extension.equalsIgnoreCase("jpeg")||
                extension.equalsIgnoreCase("bmp")||
                extension.equalsIgnoreCase("gif"))
        {
            uploadFile(imageKind,"gallery",extension);
        }
        else
        {
            uploadFile(fileKind,"gallery",extension);
        }
    }

    @Override
    public void onItemsSelected(ArrayList<Uri> files, boolean isImage, String tag)
    {
    }

    @Override
    public void onPickerError(int errorCode)
    {
    }

    @Override
    public void onPickerCancelled() {}

    @Override
    public void onPickerCleared() {}


    @Override
    public void onPause()
    {
        super.onPause();

        // mainHandler stays null until the first upload, hence the check.
        if (mainHandler != null)
        {
            mainHandler.removeCallbacks(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Handles request code 1 only; the permission requests in this file go through
        // permissionLauncher and handlePermissionResult instead.
        if (requestCode == 1)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                showImageSourceDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the reason text, the shared date parts, the transaction type and the camera Uri so
        // that onActivityCreated can restore them after recreation.
        outState.putString("reasonEdTextView", reason.getText().toString());
        outState.putInt("day", day);
        outState.putInt("month", month);
        outState.putInt("year", year);
        outState.putString("transactionInternalType", transactionType);
        if (leaveSystemCodes != null)
        {
            outState.putSerializable("leaveSystemCodes", leaveSystemCodes);
        }
        // The Uri is stored as a string and parsed back with Uri.parse on restore.
        if (cameraUri != null)
        {
            String uriImage = cameraUri.toString();
            outState.putString("imageUri", uriImage);
        }
    }
}
