/*
 * Collects a date range, a group and a training type in a dialog, then hands them to the hosting
 * BaseActivityHome's showStatisticsFragment and closes. onCreateView copies stored settings and
 * login values into static fields, builds a fixed three-entry group list, and wires the lists,
 * date pickers, required-field watchers and submit button. Training types are fetched only on the
 * first tap of their row: requestTrainingTypes builds a query, loadSystemCodes sends it, and the
 * response creates the adapter that later taps just toggle. onSaveInstanceState stores texts, tags
 * and fetched items, and onActivityCreated restores them before sizing the dialog window.
 */
package app.tripcost;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.adapter.LeaveActionAdapter;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also receives touches on both drop-down lists through onTouch, so they can scroll inside the
 * dialog's scrolling container.
 */
public class CostBusinessTripFragment extends DialogFragment implements View.OnTouchListener {
    /**
     * Static, so the values are shared by every instance and keep their last values if the stored
     * settings or login map is null. onCreateView fills them, requestTrainingTypes joins them into
     * its query, and loadSystemCodes also sends companyCode.
     */
    public static String urlSettings;
    public static String companyCode;
    public static String branchCode;
    public static String sharedKey;
    public static String employeeCode;
    public static String employeePassword;
    /**
     * Set to false when submit starts checking and back to true on each path that shows an error
     * popup.
     */
    public boolean idle = true;
    public View rootView;
    public ListView trainingTypeList;
    /**
     * Raw list of JSONItem. It is empty until a server response or a restored bundle fills it, and
     * the whole list is put into the saved state.
     */
    public ArrayList trainingTypeItems;
    public ImageView loadingImage;
    /**
     * Stays null until training types are loaded or restored. The training-type row's click
     * handler uses null to choose between fetching the list and toggling it.
     */
    public LeaveActionAdapter trainingTypeAdapter;
    public LocalStore sessionPrefs;
    public MessageDialog messagePopup;
    /**
     * Holds the three fixed group entries built in onCreateView; their keys become the group tag.
     */
    public ArrayList groupItems;
    public CustomButtonView submitButton;

    public CustomTextView startDateText ;
    public CustomTextView endDateText ;
    /**
     * Last picked start and end date parts, written by the two date listeners. Submit reads the
     * text views, not these fields.
     */
    public int startDay=1;
    public int startMonth=1;
    public int startYear=2013;
    public int endDay=1;
    public int endMonth=1;
    public int endYear;
    /**
     * Re-initialised with each date chosen in either picker.
     */
    public CustomDatePicker datePicker;



    public ListView groupList;
    public LinearLayout groupLayout;
    public LinearLayout trainingTypeLayout;
    public CustomTextView groupText ;
    public CustomTextView trainingTypeText ;


    /**
     * All ten labels are translated, but only the first three feed the group list.
     */
    public String employeeLabel,departmentLabel ,sectionLabel ,divisionLabel ,unitLabel ,subsectionLabel ,subdivisionLabel ,subunitLabel,officeLabel,teamLabel;

    /**
     * Hides both lists first, then flips the given one based on its visibility before the hide, so
     * at most one list is ever open. Example: group list open, training-type row tapped: group is
     * hidden and training types are shown; tapping the same row again hides them.
     */
    public void toggleList(View list) {
        int visibility = list.getVisibility();
        groupList.setVisibility(View.GONE);
        trainingTypeList.setVisibility(View.GONE);

        if (visibility == View.VISIBLE) {
            list.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Texts and tags are restored from the bundle; the tags hold the keys that submit passes
        // on.
        if(savedInstanceState!=null){

            startDateText.setText(savedInstanceState.getString("start_dateTxt"));
            endDateText.setText(savedInstanceState.getString("end_dateTxt"));
            groupText.setText(savedInstanceState.getString("groupTxt"));
            groupText.setTag(savedInstanceState.getString("groupTxtTag"));
            trainingTypeText.setText(savedInstanceState.getString("training_typeTxt"));
            trainingTypeText.setTag(savedInstanceState.getString("training_typeTxtTag"));
            // Once an adapter is rebuilt here, tapping the training-type row toggles the list
            // instead of requesting it again. An empty saved list leaves the adapter unset.
            if(savedInstanceState.containsKey("trainingTypeList")
                    && !((ArrayList) savedInstanceState.getSerializable("trainingTypeList")).isEmpty()){
                trainingTypeItems = (ArrayList) savedInstanceState.getSerializable("trainingTypeList");
                trainingTypeAdapter = new LeaveActionAdapter(trainingTypeItems, getActivity(), true);
                trainingTypeList.setAdapter(trainingTypeAdapter);
                adjustListHeight(trainingTypeAdapter,trainingTypeList);
            }
        }
        // Only the height is taken from the copied attributes, and it is set to WRAP_CONTENT. In
        // landscape the width is 85% of the screen: 1920 px wide gives 1632 px. In portrait the
        // dialog fills the width.
        android.view.WindowManager.LayoutParams wmlp = new android.view.WindowManager.LayoutParams();
        wmlp.copyFrom(requireDialog().getWindow().getAttributes());
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.85);
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        requireDialog().getWindow().setLayout(width, wmlp.height);
        requireDialog().setCancelable(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.popup_cost_business_trip, container, false);
        sessionPrefs = new LocalStore(getActivity());
        loadingImage =(ImageView) rootView.findViewById(R.id.loadingImageView);
        // A null map leaves the static fields with whatever an earlier instance stored.
        HashMap settings = sessionPrefs.getSettingsValues();
        if(settings != null) {
            companyCode = (String) settings.get("companyCode");
            branchCode = (String) settings.get("branchCode");
            urlSettings = (String) settings.get("urlSettings");
            sharedKey = (String) settings.get("sharedKey");
        }
        HashMap login = sessionPrefs.getLoginValues();
        if(login != null) {
            employeeCode = (String) login.get("employeeCode");
            employeePassword = (String) login.get("employeePassword");
        }
        datePicker = new CustomDatePicker(getActivity());

        // Asks for a dialog with no title bar while the dialog's view is still being created.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        employeeLabel = LanguageManager.getInstance().translate(getString(R.string.dic_employee),getString(R.string.employee));
        departmentLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Department),getString(R.string.Department));
        sectionLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Section),getString(R.string.Section));
        divisionLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Division),getString(R.string.Division));
        unitLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Unit),getString(R.string.Unit));
        subsectionLabel = LanguageManager.getInstance().translate(getString(R.string.dic_subsection),getString(R.string.subsection));
        subdivisionLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Subdivision),getString(R.string.Subdivision));
        subunitLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Subunit),getString(R.string.Subunit));
        officeLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Office),getString(R.string.Office));
        teamLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Team),getString(R.string.Team));

        // Keys are the one-based positions: employee gets "1", department "2", section "3", and
        // text and value both hold the label.
        String[] sampleArray = new String[]{employeeLabel, departmentLabel, sectionLabel};

        groupItems =new ArrayList();
        for (int i = 0; i < sampleArray.length; i++) {
            JSONItem item = new JSONItem();
            item.setKey((i + 1) + "");
            item.setValue(sampleArray[i]);
            item.setText(sampleArray[i]);
            groupItems.add(item);
        }

        trainingTypeItems =new ArrayList();

        groupText = (CustomTextView) rootView.findViewById(R.id.groupTxt);
        // An empty tag keeps getTag().toString() in submit and onSaveInstanceState from meeting a
        // null tag before a choice is made.
        groupText.setTag("");
        groupList = (ListView) rootView.findViewById(R.id.groupListView);
        // onTouch stops the parent from intercepting touches, so the list scrolls itself rather
        // than the dialog.
        groupList.setOnTouchListener(this);


        View viewScroll = rootView.findViewById(R.id.scroll);
        View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        // A tap on the scroll area or the parent view hides the soft keyboard and closes both
        // lists.
        viewScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) groupText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //If the keyboard is shown
                if(imm.isActive())
                    //Hide it
                    imm.hideSoftInputFromWindow(groupText.getWindowToken(), 0);
                groupList.setVisibility(View.GONE);
                trainingTypeList.setVisibility(View.GONE);
            }
        });
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) groupText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //If the keyboard is shown
                if(imm.isActive())
                    //Hide it
                    imm.hideSoftInputFromWindow(groupText.getWindowToken(), 0);
                groupList.setVisibility(View.GONE);
                trainingTypeList.setVisibility(View.GONE);
            }
        });

        // Tapping the group row always toggles, since the group adapter is built up front.
        groupLayout = (LinearLayout) rootView.findViewById(R.id.groupLinearLayout);
        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleList(groupList);
            }
        });



        final LeaveActionAdapter groupAdapter = new LeaveActionAdapter(groupItems, getActivity(),false);
        groupList.setAdapter(groupAdapter);
        adjustListHeight(groupAdapter,groupList);



        groupList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The label is shown, and the key is kept in the tag for the statistics call.
                groupText.setText(((JSONItem) groupItems.get(position)).getText());
                groupText.setTag(((JSONItem) groupItems.get(position)).getKey());
                groupList.setVisibility(View.GONE);

            }

        });


        trainingTypeText = (CustomTextView) rootView.findViewById(R.id.training_typeTxt);
        trainingTypeText.setTag("");
        trainingTypeList = (ListView) rootView.findViewById(R.id.trainingTypeListView);
        trainingTypeList.setOnTouchListener(this);
        trainingTypeLayout = (LinearLayout) rootView.findViewById(R.id.training_typeLinearLayout);
        trainingTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap starts a fetch whose callback opens the list; later taps only show or
                // hide it.
                if (trainingTypeAdapter != null){
                    toggleList(trainingTypeList);
                }else{
                    requestTrainingTypes();
                }

                AppUtils.hideKeyboard(getActivity());

            }
        });

        trainingTypeList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try{
                    // getDescription unwraps JSON-style values to their desc field. A blank result
                    // is shown as a single space, which has length one and so passes submit's
                    // empty check, though the trimming watcher treats it as empty. Any exception,
                    // such as a null value, is printed and leaves the previous selection.
                    if (getDescription(((JSONItem) trainingTypeItems.get(position)).getValue()).equals("") || getDescription(((JSONItem) trainingTypeItems.get(position)).getValue()).equals(null) || getDescription(((JSONItem) trainingTypeItems.get(position)).getValue()).equals(" ") ){
                        trainingTypeText.setText(" ");
                    } else {
                        trainingTypeText.setText(getDescription(((JSONItem) trainingTypeItems.get(position)).getValue()));
                    }

                    trainingTypeText.setTag(((JSONItem) trainingTypeItems.get(position)).getKey());
                    trainingTypeList.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });



        try{
            LinearLayout startDateLayout = (LinearLayout) rootView.findViewById(R.id.startDateLinearLayout);
            startDateText = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
            // Both date texts are also put back explicitly from the bundle in onActivityCreated.
            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);
            // Both dates start as today, formatted by AppUtils.formatDate and then localized.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            startDateText.setText(DateFormatter.localize(AppUtils.formatDate(cal)));
            startDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 100 selects the start-date branch of createDatePicker and 150 the end-date
                    // branch; the tags let the pickers be found again after recreation.
                    DialogFragment fromDateFragment = createDatePicker(100);
                    fromDateFragment.show(getChildFragmentManager(), "startDate");
                }
            });


            LinearLayout endDateLayout = (LinearLayout) rootView.findViewById(R.id.endDateLinearLayout);
            endDateText = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);
            endDateText.setText(DateFormatter.localize(AppUtils.formatDate(cal)));
            endDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogFragment fromDateFragment = createDatePicker(150);
                    fromDateFragment.show(getChildFragmentManager(), "endDate");
                }
            });

            // After recreation, a picker still open is found by its tag and given this instance's
            // listener, so a date chosen then reaches the new text views.
            if (savedInstanceState != null) {
                DatePickerFragment fmDateYearDialog = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startDate");
                if(fmDateYearDialog!=null){
                    fmDateYearDialog.setDateSetListener(startDateListener);
                }
            }

            if (savedInstanceState!= null) {
                DatePickerFragment fmDateYearDialog = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("endDate");
                if(fmDateYearDialog!=null){
                    fmDateYearDialog.setDateSetListener(endDateListener);
                }
            }

            // Each watcher clears its field's error border and re-enables submit once the field
            // holds non-blank text.
            startDateText.addTextChangedListener(new RequiredFieldWatcher(startDateText,startDateLayout));
            endDateText.addTextChangedListener(new RequiredFieldWatcher(endDateText,endDateLayout));
            trainingTypeText.addTextChangedListener(new RequiredFieldWatcher(trainingTypeText,trainingTypeLayout));
            groupText.addTextChangedListener(new RequiredFieldWatcher(groupText,groupLayout));



            ((ImageView) rootView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String errorMessage ="";
                    // While an error popup is visible, submit taps do nothing.
                    Boolean messagePopupShowing = (messagePopup != null && messagePopup.isVisible());
                    if (!messagePopupShowing) {
                        idle = false;
                        boolean ok = true;

                        // Each empty field gets the error border on the parent of its container,
                        // and each filled field gets the normal border back. For the dates the
                        // container is the row layout; for group and training type it is the text
                        // view itself.
                        if (startDateText.getText().length() == 0) {
                            ((ViewGroup) startDateLayout.getParent())
                                    .setBackground(AppUtils.createBorderDrawable(getActivity()));
                            ok = false;
                        } else {
                            ((ViewGroup) startDateLayout.getParent())
                                    .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (endDateText.getText().length() == 0) {
                            ((ViewGroup) endDateLayout.getParent())
                                    .setBackground(AppUtils.createBorderDrawable(getActivity()));
                            ok = false;
                        } else {
                            ((ViewGroup) endDateLayout.getParent())
                                    .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (groupText.getText().toString().length() == 0) {
                            ((ViewGroup) groupText.getParent())
                                    .setBackground(AppUtils.createBorderDrawable(getActivity()));
                            ok = false;
                        } else {
                            ((ViewGroup) groupText.getParent())
                                    .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (trainingTypeText.getText().toString().length() == 0) {
                            ((ViewGroup) trainingTypeText.getParent())
                                    .setBackground(AppUtils.createBorderDrawable(getActivity()));
                            ok = false;
                        } else {
                            ((ViewGroup) trainingTypeText.getParent())
                                    .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }


                                // Submit stays disabled until a watcher sees non-blank text in any
                                // of the four fields, not necessarily the empty one.
                                if (!ok) {
                                    submitButton.setEnabled(false);
                                    errorMessage = ErrorMessages.getMessage(getActivity(),ErrorMessages.REQUIRED_FIELDS);
                                    messagePopup = new MessageDialog(getActivity(),errorMessage,2);
                                    messagePopup.show(getChildFragmentManager(), "pop");
                                    idle = true;
                                } else {
                                    Calendar now = Calendar.getInstance();
                                    now.setTime(new Date());

                                    // Both texts are parsed as dd/MM/yyyy. If either fails to
                                    // parse, that side keeps the current time from new Date().
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                                    Calendar endCalendar = Calendar.getInstance();
                                    Calendar startCalendar = Calendar.getInstance();
                                    Date startDate = new Date();
                                    Date endDate = new Date();
                                    try {
                                        startDate = sdf.parse(startDateText.getText().toString());
                                        endDate = sdf.parse(endDateText.getText().toString());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    endCalendar.setTime(endDate);
                                    startCalendar.setTime(startDate);

                                    // Only a strictly earlier end date is rejected; the same day
                                    // passes. Example: start 05/03/2024 and end 04/03/2024 shows
                                    // the date error.
                                    if (endCalendar.before(startCalendar)) {
                                        submitButton.setEnabled(false);
                                        messagePopup = new MessageDialog(getActivity(), R.string.dateErrorMessage, 2);
                                        messagePopup.show(getChildFragmentManager(), "pop");
                                        idle = true;
                                    } else {


                                ((BaseActivityHome) getActivity()).showStatisticsFragment(3,null,null,  startDateText.getText().toString(), endDateText.getText().toString(),groupText.getTag().toString(),trainingTypeText.getTag().toString());


                                        // The statistics view has just received the raw date texts
                                        // and the group and training-type tags (keys), not the
                                        // visible labels.
                                        dismiss();
                                    }
                                }
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The tags are non-null here because onCreateView sets both to "" and item clicks only
        // replace them.
        savedInstanceState.putString("start_dateTxt",startDateText.getText().toString());
        savedInstanceState.putString("end_dateTxt",endDateText.getText().toString());
        savedInstanceState.putString("groupTxt",groupText.getText().toString());
        savedInstanceState.putString("groupTxtTag",groupText.getTag().toString());
        savedInstanceState.putString("training_typeTxt",trainingTypeText.getText().toString());
        savedInstanceState.putString("training_typeTxtTag",trainingTypeText.getTag().toString());
        // The list is saved even when empty; onActivityCreated ignores an empty one, so the next
        // tap fetches again.
        if(trainingTypeItems!=null){
            savedInstanceState.putSerializable("trainingTypeList",trainingTypeItems);
        }



    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the list still handle the touch after the parent is told not to
        // intercept it.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }


    public final void loadSystemCodes(final String typesString) {
        // A fresh random key is made for each call, and the query is passed through
        // AppUtils.encryptAes with it. The key goes out in its encoded form as two arguments, and
        // the URL is read again from the stored settings, not from the static field.
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedPath = AppUtils.encryptAes(typesString, key);
        String url = (String) sessionPrefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call<String> mService = ApiClient.createRoutes(getContext(), url).getSystemCodeTypesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedPath, companyCode, url);
        mService.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The spinner is hidden whatever the outcome. A null body is ignored without a
                // message.
                loadingImage.setVisibility(View.GONE);
                // isAdded guards against a reply that arrives after the dialog has been dismissed.
                if (isAdded() && response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        // Replacing the adapter also makes later row taps toggle instead of fetch.
                        // toggleList then opens the list, because it was hidden while loading.
                        trainingTypeItems = AppUtils.parseTextJsonItems(object);
                        trainingTypeAdapter = new LeaveActionAdapter(trainingTypeItems, getActivity(),true);
                        trainingTypeList.setAdapter(trainingTypeAdapter);
                        adjustListHeight(trainingTypeAdapter, trainingTypeList);
                        toggleList(trainingTypeList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // Nothing is shown once the fragment has left its activity. If the error dialog
                // cannot be shown otherwise, a Toast is shown instead.
                if (!isAdded()) {
                    return;
                }
                try {
                    messagePopup = new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
                    messagePopup.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public final void requestTrainingTypes() {


        String systemCodeTypes = "";
        // Plain key=value pairs joined by '&' and prefixed with the language string resource. The
        // system code type and flags are fixed, and the login values come from the static fields.
        systemCodeTypes = getResources().getString(R.string.language)+"&companyCode=" +companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+"&systemCodeType=240&sourceChannel="+ AppConstants.platform+"&getMandatory=1&return=2";

        loadSystemCodes(systemCodeTypes);
    }


    /**
     * Values containing "isInternal" are parsed as JSON and their desc field is returned, or "" if
     * parsing fails or the field is missing. Any other value is returned unchanged. Example:
     * {"desc":"Safety","isInternal":0} gives "Safety", and "Safety" alone gives "Safety".
     */
    public final String getDescription(String concatDesc) {
        String description = "";
        if(concatDesc.contains("isInternal")){
            try {
                Logger.info("triptrip",concatDesc);
                JSONObject obj = new JSONObject(concatDesc);
                description = obj.optString("desc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return description;
        } else {
            return concatDesc;
        }
    }


    /**
     * Watches one required field and undoes submit's error marking once the field is filled again.
     */
    public class RequiredFieldWatcher implements TextWatcher {
        public CustomTextView view ;
        public LinearLayout container ;

        public RequiredFieldWatcher(CustomTextView v,LinearLayout l){
            view= v;
            container = l;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Blank text does nothing here; only submit sets the error border.
            if (editable.toString().trim().length() > 0) {

                ((ViewGroup) container.getParent())
                        .setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                submitButton.setEnabled(true);


            }

        }
    }


    /**
     * Builds the picker preset to the date already in the chosen field, or to today when the field
     * is empty. 100 is the start field and 150 the end field; any other code returns null. The
     * month passed on is Calendar's zero-based month.
     */
    public DialogFragment createDatePicker(int date) {

        DialogFragment newFragment=null;
        final Calendar calendar = Calendar.getInstance();
        switch (date) {

            case 100:
                if (!startDateText.getText().toString().equals("")) {

                    Date f = AppUtils.parseDate(startDateText.getText().toString());

                    calendar.setTime(f);

                }


                newFragment = new DatePickerFragment(getActivity(), startDateListener, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DATE));

                break;
            case 150:
                if (!endDateText.getText().toString().equals("")) {
                    Date f = AppUtils.parseDate(endDateText.getText().toString());
                    calendar.setTime(f);
                }

                newFragment = new DatePickerFragment(getActivity(), endDateListener, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DATE));

                break;
        }

        return newFragment;

    }

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored and set directly. The
     * calendar keeps the current time of day and is used only to format the new text, which also
     * re-triggers the field's watcher.
     */
    public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int monthOfYear,
                              int dayOfMonth) {
            startYear = selectedYear;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            final Calendar calendar= Calendar.getInstance();
            calendar.set(java.util.Calendar.YEAR, startYear);
            calendar.set(java.util.Calendar.MONTH, startMonth);
            calendar.set(java.util.Calendar.DATE, startDay);

            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);


            String formatted = AppUtils.formatDate(calendar);
            formatted =DateFormatter.localize(formatted);
            startDateText.setText(formatted);
            datePicker.init(selectedYear, monthOfYear, dayOfMonth, null);
        }
    };

    /**
     * Mirrors startDateListener for the end field and end date parts.
     */
    public DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int monthOfYear,
                              int dayOfMonth) {
            endYear = selectedYear;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            final Calendar calendar= Calendar.getInstance();
            calendar.set(java.util.Calendar.YEAR, endYear);
            calendar.set(java.util.Calendar.MONTH, endMonth);
            calendar.set(java.util.Calendar.DATE, endDay);


            String formatted = AppUtils.formatDate(calendar);
            formatted =DateFormatter.localize(formatted);
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);



            endDateText.setText(formatted);
            datePicker.init(selectedYear, monthOfYear, dayOfMonth,null);
        }
    };

    public void adjustListHeight(LeaveActionAdapter listAdapter, ListView listView) {
        // sizes the list to show at most five rows, measured from the first one
        try {
            int adapterCount = listAdapter.getCount();
            View item = null;
            if (listAdapter.getCount() > 0) {
                item = listAdapter.getView(0, null, listView);
                item.measure(0, 0);
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example with 48 px rows: 3 items give 144 px, and 8 items give 5 × 48 = 240 px, so
            // the rest scroll. Zero items give height 0, and any exception leaves the old height.
            switch (adapterCount) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    params.height = adapterCount * item.getMeasuredHeight();
                    break;
                default:
                    params.height = 5 * item.getMeasuredHeight();
                    break;
            }

            listView.setLayoutParams(params);
        } catch (Exception e) {

        }
    }
}
