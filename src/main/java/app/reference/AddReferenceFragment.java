/*
 * Shows a form for adding a contact reference (name, position, company, phones, address, email)
 * plus a relationship picked from a list the server supplies, then posts it. Tapping the
 * relationship row fetches that list once, keeps it in relationships, and on later taps only shows
 * or hides it. Picking an entry stores its key in relationshipsKey and unlocks the free-text
 * "other" field only for key -2. Submit checks the email format and the required fields, builds a
 * query-string body, AES-encrypts it under a fresh random key and posts it. isSubmitting blocks a
 * second submit until the first one finishes, and saved state restores the key, the fetched list
 * and the image URI.
 */
package app.reference;

import android.Manifest;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.RequestJsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form fragment for one reference entry; the layout and request bodies are built in onCreateView,
 * and the lifecycle overrides below keep the picked relationship across recreation.
 */
public class AddReferenceFragment extends BaseListFragment {
    public String uploadImageText;
    public String defaultText = "";
    public LocalStore sessionStore;
    /**
     * Session values copied from LocalStore in onCreateView; each stays null when the store
     * returns no settings or login map, and the request bodies then carry the text "null".
     */
    public String companyCode, branchCode, urlSettings, sharedKey, employeeCode, employeePassword;
    public ImageView uploadImage, otherMandatory;
    public CustomTextView uploadImageTxt, relationshipsTextView;
    public Handler handler;
    public UserData userData;
    public MessageDialog messageDialog;
    public CustomDatePicker datePicker;
    /**
     * Default picker date; these fields are not assigned anywhere else in this class, so getYear,
     * getMonth and getDayOfMonth return these starting values.
     */
    public int dayOfMonth = 1, month = 1, year = 2019;
    public CustomButtonView submitButton;
    public String defaultValue = "";
    /**
     * Raw list of JSONItem entries for the relationship picker. It is null until the first fetch
     * assigns it or saved state restores it, and a non-null value is what stops the row click from
     * fetching again.
     */
    public ArrayList relationships;
    /**
     * Key of the picked relationship, sent as the relationships field on submit; until an item is
     * picked it is null and string concatenation puts the text "null" in the body.
     */
    public String relationshipsKey;
    public ListView relationshipsListView;
    public CustomEditTextView2 contactName, otherRelationship, contactPosition, companyName;
    public CustomEditTextView2 workPhone, homePhone, street, zipCode;
    public CustomEditTextView2 email, city;
    public ImageView loadingImageView;
    public Uri imageUri = null;
    public LinearLayout leaveTypeLayout;
    /**
     * True while the form is ready to submit; the submit handler clears it before any work and
     * sets it back on every return path and in both network callbacks.
     */
    public boolean isSubmitting = true;
    public static String per[] = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public String imageType = "image";
    public String fileType = "file";
    public ImageView reasonMandatoryIcon;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the fragment machinery attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.add_reference_layout, container, false);
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        com.fenrevan.android.mename.bean.UserLogin model = AppUtils.getUserLogin(getActivity());
        sessionStore = new LocalStore(getActivity());
        // The maps are raw, so every value is cast to String; a non-String value would throw
        // ClassCastException here.
        HashMap settingsValues = sessionStore.getSettingsValues();
        if (settingsValues != null) {
            companyCode = (String) settingsValues.get("companyCode");
            branchCode = (String) settingsValues.get("branchCode");
            urlSettings = (String) settingsValues.get("urlSettings");
            sharedKey = (String) settingsValues.get("sharedKey");
        }

        HashMap loginValues = sessionStore.getLoginValues();
        if (loginValues != null) {
            employeeCode = (String) loginValues.get("employeeCode");
            employeePassword = (String) loginValues.get("employeePassword");
        }

        // Bundles the same session values into one UserData object.
        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        int themeColorKey = AppUtils.getThemeColor(getActivity(), true);
        // Both states map to the same theme color, so a view using this list is tinted the same
        // whether checked or not.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] colors = new int[]{
                themeColorKey,
                themeColorKey
        };

        ColorStateList myColorStateList = new ColorStateList(states, colors);

        reasonMandatoryIcon = rootView.findViewById(R.id.checkmandotoryReason);


        uploadImage = rootView.findViewById(R.id.uoloadImage);
        uploadImageTxt = rootView.findViewById(R.id.uoloadImageTxt);
        leaveTypeLayout = rootView.findViewById(R.id.leaveTypeLinearborder);
        rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        rootView.findViewById(R.id.scroll);
        datePicker = new CustomDatePicker(getActivity());
        LinearLayout linearLayout = rootView.findViewById(R.id.dateLinearLayout);
        // Each cast assumes the layout declares these ids with the custom edit-text type; a
        // mismatch throws ClassCastException at inflate time.
        contactName = (CustomEditTextView2) rootView.findViewById(R.id.contact_name);
        otherRelationship = (CustomEditTextView2) rootView.findViewById(R.id.other);
        contactPosition = (CustomEditTextView2) rootView.findViewById(R.id.contact_position);
        companyName = (CustomEditTextView2) rootView.findViewById(R.id.company_name);
        workPhone = (CustomEditTextView2) rootView.findViewById(R.id.work_phoneTxt);
        homePhone = (CustomEditTextView2) rootView.findViewById(R.id.home_phoneTxt);
        street = (CustomEditTextView2) rootView.findViewById(R.id.street_txt);
        zipCode = (CustomEditTextView2) rootView.findViewById(R.id.zipCode);
        email = (CustomEditTextView2) rootView.findViewById(R.id.email_txt);
        city = (CustomEditTextView2) rootView.findViewById(R.id.city);

        relationshipsTextView = (CustomTextView) rootView.findViewById(R.id.RelationshipsTxt);
        relationshipsListView = (ListView) rootView.findViewById(R.id.RelationshipsListView);
        LinearLayout relationshipsLayout = (LinearLayout) rootView.findViewById(R.id.RelationshipsLinearLayout);
        otherMandatory = (ImageView) rootView.findViewById(R.id.other_mandatory);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        // The row doubles as a toggle: the first tap with no list loads it, and later taps only
        // flip the list's visibility.
        relationshipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the tap shows the no-internet message and does nothing else.
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                // The fetch is skipped once relationships is non-null, so the "other" entry
                // appended after a fetch is added once per loaded list.
                if (relationships == null) {
                    String url2 = urlSettings;
                    // Body is a URL-style query string that starts with the language resource
                    // string; the credential getters read the fields filled from LocalStore above.
                    String postBody = getResources().getString(R.string.language) +
                            "&companyCode=" + getCompanyCode() +
                            "&branchCode=" + getBranchCode() +
                            "&sharedKey=" + getSharedKey() +
                            "&systemCodeType=" + 51 + "" +
                            "&employeeCode=" + getEmployeeCode() +
                            "&password=" + getEmployeePassword() +
                            "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=1" +
                            "&return=2";
                    // A new random key is made for each request; the body is encrypted with it and
                    // the same key goes, passed through ParamEncoder, as both of the first two
                    // route arguments, so the server must get it with that body.
                    String tempKey = AppUtils.generateRandomAlphanumeric();
                    String encryptedBody = AppUtils.encryptAes(postBody, tempKey);
                    String companyCode = getCompanyCode();
                    // The base URL is read again from the store rather than from the urlSettings
                    // field.
                    String url = (String) getSessionStore().getSettingsValues().get("urlSettings");
                    loadingImageView.setVisibility(View.VISIBLE);
                    Call<String> data = ApiClient.createRoutes(getContext(), url).getSystemCodeTypesAPI(ParamEncoder.encode(tempKey), ParamEncoder.encode(tempKey), encryptedBody, companyCode, url);
                    // Both callbacks hide the spinner first, so it does not stay visible after an
                    // error.
                    data.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {

                            loadingImageView.setVisibility(View.GONE);
                            t.printStackTrace();
                            // The dialog needs an attached fragment for its child manager; if
                            // showing it throws, a Toast shows the same text instead.
                            if (isAdded()) {
                                try {
                                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                                }
                            }

                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            loadingImageView.setVisibility(View.GONE);
                            // After the fragment is detached, getActivity and getResources are
                            // unusable, so the response is dropped; the finally block below is
                            // skipped too, because the return comes before the try.
                            if (!isAdded()) {
                                return;
                            }

                            try {

                                JSONObject responseJson = new JSONObject((String) response.body());
                                JsonParser jsonParser = new JsonParser();
                                // The item click handler casts each entry to JSONItem, so the
                                // parser has to return a list of that type.
                                relationships = jsonParser.parseMixedItems(responseJson);
                                LeaveActionAdapter adapter = new LeaveActionAdapter(relationships, getActivity(), true);
                                relationshipsListView.setAdapter(adapter);
                                // Sizes the list with the base-class helper so it fits inside the
                                // outer layout.
                                fitListHeightMax5(adapter, relationshipsListView);

                                // On the first load the list is normally hidden, so this shows it;
                                // the same toggle runs in the else branch for later taps.
                                if (relationshipsListView.getVisibility() == View.GONE) {
                                    relationshipsListView.setVisibility(View.VISIBLE);
                                } else {
                                    relationshipsListView.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (isAdded()) {
                                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                }

                            } finally {
                                // The "other" entry (key -2) always ends the list
                                String other = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_other1), getResources().getString(R.string.other1));
                                JSONItem model = new JSONItem("-2", other);
                                if (relationships != null) {
                                    relationships.add(model);
                                }
                            }
                        }
                    });
                } else {
                    if (relationshipsListView.getVisibility() == View.GONE) {
                        relationshipsListView.setVisibility(View.VISIBLE);
                    } else {
                        relationshipsListView.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Asking the parent not to intercept lets the list scroll inside its scrolling container,
        // and returning false leaves the event to the list's own handling.
        relationshipsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewParent viewParent = v.getParent();
                viewParent.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        relationshipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes relationships directly, so the list passed to the adapter
                // must stay in the same order.
                String relationshipsValue = ((JSONItem) relationships.get(position)).getValue();
                // Values that contain "desc" are structured text; RequestJsonParser pulls out just
                // the description to show.
                if (relationshipsValue.contains("desc")) {
                    relationshipsValue = RequestJsonParser.getDesc(relationshipsValue);
                }
                // An empty label is replaced by a single space before it is shown.
                if (relationshipsValue.equals("")) relationshipsValue = " ";
                relationshipsTextView.setText(relationshipsValue);
                relationshipsKey = ((JSONItem) relationships.get(position)).getKey();
                relationshipsListView.setVisibility(View.GONE);

                // The other-relationship text is cleared on every pick, so switching away from
                // "other" and back starts empty.
                otherRelationship.setText("");
                // Keys must be numeric strings, or parseInt throws NumberFormatException. Key -2
                // is the appended "other" entry, and only it enables the free-text field and shows
                // its mandatory marker.
                if (Integer.parseInt(((JSONItem) relationships.get(position)).getKey()) == -2) {
                    otherRelationship.setEnabled(true);
                    otherMandatory.setVisibility(View.VISIBLE);
                } else {
                    // A disabled "other" field is reset to the dashed border, removing any error
                    // border set by an earlier submit.
                    otherRelationship.setEnabled(false);
                    otherMandatory.setVisibility(View.INVISIBLE);
                    otherRelationship.setBackground(getResources().getDrawable(R.drawable.dash_border));
                }

            }
        });


        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDialogVisible = false;

                // A submit tap is ignored while a message dialog is on screen or a request is in
                // flight.
                if (messageDialog != null)
                    if (messageDialog.isVisible())
                        isDialogVisible = true;

                if (!isDialogVisible && isSubmitting) {
                    isSubmitting = false;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    Calendar selectedCalender = Calendar.getInstance();
                    selectedCalender.set(Calendar.YEAR, getYear());
                    selectedCalender.set(Calendar.MONTH, getMonth());
                    selectedCalender.set(Calendar.DAY_OF_MONTH, getDayOfMonth());

                    // Each early return below sets isSubmitting back to true so the user can try
                    // again.
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        isSubmitting = true;
                        return;
                    } else if (!getEmail().getText().toString().trim().equals("")) {
                        if (!AppUtils.isValidEmail(getEmail().getText().toString().trim())) {
                            getEmail().requestFocus();
                            getEmail().setBackground(AppUtils.createBorderDrawable(getActivity()));
                            messageDialog = new MessageDialog(getActivity(), getString(R.string.invalidEmail), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                            isSubmitting = true;
                            return;
                        }
                    }

                    // All required fields are checked before returning, so every missing one gets
                    // the error border in the same pass. Example: empty name and an enabled, empty
                    // "other" field are both highlighted, then one dialog is shown.
                    boolean error = false;

                    if (getContactName().getText().length() == 0) {
                        error = true;
                        getContactName().setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        getContactName().setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    // The other-relationship text is required only while that field is enabled,
                    // which is only after picking key -2.
                    if (getOtherRelationship().isEnabled()) {
                        if (getOtherRelationship().getText().length() == 0) {
                            error = true;
                            getOtherRelationship().setBackground(AppUtils.createBorderDrawable(getActivity()));
                        } else {
                            getOtherRelationship().setBackground(getResources().getDrawable(R.drawable.dash_border));
                        }
                    } else {
                        getOtherRelationship().setBackground(getResources().getDrawable(R.drawable.dash_border));
                    }

                    if (error == true) {
                        messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        messageDialog.show(getChildFragmentManager(), "popup");
                        isSubmitting = true;
                        return;
                    }

                    // Field values are joined into the query string exactly as getTextValue
                    // returns them.
                    String requestParams = getResources().getString(R.string.language) +
                            "&companyCode=" + getCompanyCode() +
                            "&branchCode=" + getBranchCode() +
                            "&sharedKey=" + getSharedKey() +
                            "&employeeCode=" + getEmployeeCode() +
                            "&password=" + getEmployeePassword() +
                            "&sourceChannel=" + AppConstants.platform +
                            "&contact_name=" + getContactName().getTextValue() +
                            "&contact_position=" + getContactPosition().getTextValue() +
                            "&company_name=" + getCompanyName().getTextValue() +
                            "&work_phone=" + getWorkPhone().getTextValue() +
                            "&home_phone=" + getHomePhone().getTextValue() +
                            "&city=" + getCity().getTextValue() +
                            "&street=" + getStreet().getTextValue() +
                            "&zip_code=" + getZipCode().getTextValue() +
                            "&email=" + getEmail().getTextValue() +
                            "&relationships=" + getRelationshipsKey() +
                            "&relationship_other=" + getOtherRelationship().getTextValue() +
                            "&return=2";

                    // Same scheme as the relationship fetch: a fresh random key encrypts this body
                    // and is sent with it.
                    String tempKey = AppUtils.generateRandomAlphanumeric();
                    String encryptedBody = AppUtils.encryptAes(requestParams, tempKey);
                    String companyCode = getCompanyCode();
                    String baseUrl = (String) getSessionStore().getSettingsValues().get("urlSettings");

                    loadingImageView.setVisibility(View.VISIBLE);
                    Call<String> data = ApiClient.createRoutes(getContext(), baseUrl).addRefrenceApi(ParamEncoder.encode(tempKey), ParamEncoder.encode(tempKey), encryptedBody, companyCode, baseUrl);
                    data.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {

                            loadingImageView.setVisibility(View.GONE);
                            isSubmitting = true;

                            t.printStackTrace();
                            if (isAdded()) {
                                try {
                                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                                }
                            }

                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            loadingImageView.setVisibility(View.GONE);
                            // The flag is reset before the isAdded check, so a response that
                            // arrives after detach still leaves the form ready to submit.
                            isSubmitting = true;
                            if (!isAdded()) {
                                return;
                            }
                            try {
                                String result = (String) response.body();
                                Logger.debug("result", result);
                                JSONObject object = new JSONObject(result);
                                // Status "1" shows the server's msg text; any other status shows
                                // the whole raw response body.
                                if (object.getString("status").equals("1")) {
                                    messageDialog = new MessageDialog(getActivity(), object.getString("msg"), 14);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                } else {
                                    messageDialog = new MessageDialog(getActivity(), "" + result, 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                }
                            } catch (Exception e) {
                                messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                                e.printStackTrace();
                            }
                        }
                    });


                }
            }
        });

        // onSetup is the base-class hook; it runs after every view and listener above is in place.
        onSetup();
        return rootView;
    }

    /**
     * Restores picker state saved by onSaveInstanceState; the bundle keys, including the spelling
     * "relashionshipsKey", must match the ones written there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            relationshipsKey = savedInstanceState.getString("relashionshipsKey");
            if (savedInstanceState.containsKey("relationshipsSystemCodes")) {
                // The restored list already includes the "other" entry appended after its fetch,
                // and the adapter is rebuilt here because the views were newly inflated.
                relationships = (ArrayList) savedInstanceState.getSerializable("relationshipsSystemCodes");
                LeaveActionAdapter adapter = new LeaveActionAdapter(relationships, getActivity(), true);
                relationshipsListView.setAdapter(adapter);
                BaseListFragment.fitListHeightMax5(adapter, relationshipsListView);
            }
            // The URI is stored as a string and parsed back with Uri.parse.
            if (savedInstanceState.containsKey("imageUri")) {
                String s = savedInstanceState.getString("imageUri");
                imageUri = Uri.parse(s);
            }
        }
    }

    /**
     * Rebuilds the upload label from imageUri using AppUtils.getFilePathFromUri, looking the text
     * view up again in rootView before setting it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged", "onConfigurationChanged");
        uploadImageText = AppUtils.getFilePathFromUri(imageUri, getActivity());

        uploadImageTxt = rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageTxt.setText(uploadImageText);
        Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + uploadImageText);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Handler is only set up outside this class, so it can be null here.
        if (handler != null) {
            handler.removeCallbacks(null);
        }
    }

    /**
     * Writes the picked key, the shown label, the fetched list and the image URI; the list and URI
     * are written only when non-null, which is why onActivityCreated checks containsKey.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("relashionshipsKey", relationshipsKey);
        bundle.putString("RelationshipsTextView", relationshipsTextView.getText().toString());
        if (relationships != null) {
            // The raw ArrayList is stored as a Serializable, so every element has to be
            // serializable when the state is saved.
            bundle.putSerializable("relationshipsSystemCodes", relationships);
        }
        if (imageUri != null) {
            bundle.putString("imageUri", imageUri.toString());
        }
    }

    /**
     * Field accessors; the submit handler reads the form only through these getters.
     */
    public CustomEditTextView2 getEmail() {
        return email;
    }

    public CustomEditTextView2 getContactName() {
        return contactName;
    }

    public CustomEditTextView2 getOtherRelationship() {
        return otherRelationship;
    }

    public CustomEditTextView2 getContactPosition() {
        return contactPosition;
    }

    public CustomEditTextView2 getCompanyName() {
        return companyName;
    }

    public CustomEditTextView2 getWorkPhone() {
        return workPhone;
    }

    public CustomEditTextView2 getHomePhone() {
        return homePhone;
    }

    public CustomEditTextView2 getStreet() {
        return street;
    }

    public CustomEditTextView2 getZipCode() {
        return zipCode;
    }

    public CustomEditTextView2 getCity() {
        return city;
    }

    /**
     * Credential getters used to build both request bodies; each returns null when LocalStore had
     * no values.
     */
    public String getCompanyCode() {
        return companyCode;

    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getSharedKey() {
        return sharedKey;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getEmployeePassword() {
        return employeePassword;
    }

    public LocalStore getSessionStore() {
        return sessionStore;
    }

    /**
     * Setting a new list here does not update the adapter already attached to
     * relationshipsListView.
     */
    public ArrayList getRelationships() {
        return relationships;
    }

    public void setRelationships(ArrayList relationships) {
        this.relationships = relationships;
    }

    /**
     * Date getters that return the default fields declared above.
     */
    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }


    /**
     * The submit handler overwrites this dialog on each message and checks isVisible on it to
     * block taps.
     */
    public MessageDialog getMessageDialog() {
        return messageDialog;
    }

    public void setMessageDialog(MessageDialog messageDialog) {
        this.messageDialog = messageDialog;
    }

    /**
     * Value sent as the relationships field on submit; it is null until an item is picked or state
     * is restored.
     */
    public String getRelationshipsKey() {
        return relationshipsKey;
    }

    public void setRelationshipsKey(String relationshipsKey) {
        this.relationshipsKey = relationshipsKey;
    }

}
