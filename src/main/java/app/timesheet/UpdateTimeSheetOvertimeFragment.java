/*
 * Shows a dialog where the user sets the overtime type, project, activity and job card for one
 * employee's timesheet day, then sends the update to the server. onCreateView reads connection and
 * login values from LocalStore. It fills the header and the four selectors from the
 * UpdateTimeSheetApproval passed under the "data" argument, and gives each selector a dropdown
 * list that is fetched the first time it is needed. The selectors form a chain: the activity list
 * needs a chosen project, the job card list needs a chosen activity, and choosing a parent clears
 * its children. Each request encrypts its query string with a fresh random key and shows a loading
 * image until Retrofit calls back. Chosen texts and codes, which are kept in view tags, survive
 * recreation through onSaveInstanceState and onActivityCreated.
 */
package app.timesheet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UpdateTimeSheetApproval;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.LeaveActionAdapter;

import org.json.JSONObject;

import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.AppSettings;
import app.text.AttachmentOption;
import app.text.RequestJsonParser;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements OnTouchListener so each dropdown list it builds can keep scroll gestures for itself
 * instead of passing them to its parent.
 */
public class UpdateTimeSheetOvertimeFragment extends DialogFragment implements View.OnTouchListener {

    /**
     * Cached dropdown items, stored as JSONItem and read back by position in the item click
     * listeners. Null means the list has not been fetched, so the next tap on the matching
     * container starts a fetch instead of toggling the list.
     */
    public ArrayList overtimeTypes;
    public ArrayList projectTypes;
    public ArrayList activityTypes;
    public ArrayList jobCardTypes;
    /**
     * Selector labels. The text shows the chosen description, and the tag holds its code, which is
     * what the submit request sends.
     */
    public CustomTextView projectText;
    public CustomTextView activityText;
    public CustomTextView jobCardText;
    public CustomTextView overtimeTypeText;
    public CustomButtonView submitButton;
    public ImageView loadingImage;
    /**
     * Each ListView is the dropdown under the container of the same name. hideDropdowns hides all
     * four so that only one is open at a time.
     */
    public ListView projectListView, activityListView, jobCardListView, overtimeTypeListView;
    public LinearLayout projectContainer, activityContainer, jobCardContainer, overtimeTypeContainer;

    public View rootView;
    public LocalStore session;
    /**
     * Copied from LocalStore in onCreateView and concatenated into every query string. If the
     * settings or login map is missing, these stay null and are concatenated as the text "null".
     */
    public String companyCode, branchCode, sharedKey, employeeCode, employeePassword, settingsUrl;
    /**
     * Notified after a successful submit. It is set by the one-argument constructor, or restored
     * from the saved state when the fragment is recreated.
     */
    public ApprovalCallback listener;
    /**
     * Holds the most recently shown message dialog. The submit handler checks it so that a tap is
     * ignored while that dialog is visible.
     */
    public MessageDialog messageDialog;
    public DisabledTextView nameText, titleText, workingHoursText, amountText, workingHoursLabel, amountLabel;
    public CustomDisableTextViewBasic idText;
    public UpdateTimeSheetApproval timeSheetApproval;
    /**
     * Parsed from the raw value of the overtime item the user last chose.
     */
    public AttachmentOption overtimeSelection;
    /**
     * Loaded in onCreateView. Its getMaxItems value decides which extra fields are required: 2
     * adds activity, 3 adds activity and job card, and 1 or any other value adds neither.
     */
    public AppSettings mandatoryConfig;

    /**
     * The framework needs a public no-argument constructor to recreate a fragment. In that case
     * the listener comes back from the saved state in onActivityCreated.
     */
    public UpdateTimeSheetOvertimeFragment() {
    }

    public UpdateTimeSheetOvertimeFragment(ApprovalCallback listner) {
        this.listener = listner;
    }

    /**
     * Restores the normal border once a selector gets non-blank text, so a field that submit
     * marked as missing returns to normal as soon as the user picks a value.
     */
    public class BorderResetWatcher implements TextWatcher {
        public CustomTextView textView;
        public CustomEditTextView editText;
        public LinearLayout containerView;

        public BorderResetWatcher(CustomTextView textView, LinearLayout containerView) {
            this.textView = textView;
            this.containerView = containerView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed, so a single-space label (used for a blank description) does not
            // reset the border. Clearing the text does not re-mark the field either.
            if (s.toString().trim().length() > 0) {
                // The border is set on the container's parent, because that is the view the submit
                // handler paints.
                if (containerView != null) {
                    ((ViewGroup) containerView.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the saved texts and tags written here replace any defaults
        // that onCreateView filled in from the approval.
        super.onActivityCreated(savedInstanceState);

        if (null != savedInstanceState) {
            // Restores the listener that onSaveInstanceState stored under "fragment".
            listener = (ApprovalCallback) savedInstanceState.getSerializable("fragment");

            // Bundle.getString returns null for a missing key, and TextView shows null text as
            // empty.
            overtimeTypeText.setText(savedInstanceState.getString("overtimeTypeTxt"));
            projectText.setText(savedInstanceState.getString("projectTxt"));
            activityText.setText(savedInstanceState.getString("activityTxt"));
            jobCardText.setText(savedInstanceState.getString("jobCardTxt"));

            // A tag is replaced only when a code was saved for it, which keeps any default tag
            // that onCreateView set.
            if (savedInstanceState.getString("overtimeTypeTxtTag") != null) {
                overtimeTypeText.setTag(savedInstanceState.getString("overtimeTypeTxtTag"));
            }

            if (savedInstanceState.getString("projectTxtTag") != null) {
                projectText.setTag(savedInstanceState.getString("projectTxtTag"));
            }

            if (savedInstanceState.getString("activityTxtTag") != null) {
                activityText.setTag(savedInstanceState.getString("activityTxtTag"));
            }

            if (savedInstanceState.getString("jobCardTxtTag") != null) {
                jobCardText.setTag(savedInstanceState.getString("jobCardTxtTag"));
            }
        }

        // region set the dimensions for the dialog
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from a copy of the current window attributes so that only the size changes: full
        // screen width, with the height fitted to the content.
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
        // Lets the back key and a touch outside the window close the dialog.
        getDialog().setCancelable(true);
        // endregion
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features have to be requested before the dialog's content is set, so the title
        // bar is removed here, before the layout is inflated.
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);

        rootView = inflater.inflate(R.layout.popup_update_timesheet_overtime, container, false);

        // Settings and login values are read once per view creation. The fetch methods read the
        // settings map again to get the base URL.
        session = new LocalStore(getActivity());

        HashMap<String, String> settings = session.getSettingsValues();

        if (settings != null) companyCode = settings.get("companyCode");
        if (settings != null) branchCode = settings.get("branchCode");
        if (settings != null) settingsUrl = settings.get("urlSettings");
        if (settings != null) sharedKey = settings.get("sharedKey");

        HashMap<String, String> login = session.getLoginValues();

        if (login != null) employeeCode = login.get("employeeCode");
        if (login != null) employeePassword = login.get("employeePassword");

        // The close icon dismisses the dialog without sending anything.
        ImageView closeBtn = rootView.findViewById(R.id.close);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        nameText = rootView.findViewById(R.id.nametext);
        idText = rootView.findViewById(R.id.idtext);
        titleText = rootView.findViewById(com.huawei.hms.site.R.id.title);
        workingHoursLabel = rootView.findViewById(R.id.workingHoursTxt);
        amountLabel = rootView.findViewById(R.id.AmountTxt);
        workingHoursText = rootView.findViewById(R.id.workingHours);
        amountText = rootView.findViewById(R.id.Amount);

        projectText = rootView.findViewById(R.id.projectTxt);
        jobCardText = rootView.findViewById(R.id.jobcardTxt);
        activityText = rootView.findViewById(R.id.activityTxt);
        loadingImage = rootView.findViewById(R.id.loadingImageView);
        overtimeTypeText = rootView.findViewById(R.id.overtimeTypeTxt);

        // Without arguments, none of the code below runs: there are no defaults, no dropdown
        // listeners and no submit handler, but the view is still returned.
        if (getArguments() != null) {
            // The approval object supplies the header values and the default selections. Each of
            // its fields pairs a shown value (getValue) with a label (getText) or a code
            // (getCode).
            timeSheetApproval = (UpdateTimeSheetApproval) this.getArguments().getSerializable("data");

            if (timeSheetApproval != null) {
                nameText.setText(timeSheetApproval.getEmployeeName().getValue());
                // The employee code is shown with an "ID# " prefix, and the same value is later
                // sent as Subordinate.
                idText.setText("ID# " + timeSheetApproval.getEmployeeCode().getValue());
                workingHoursText.setText(timeSheetApproval.getWorkingHours().getValue());
                amountText.setText(timeSheetApproval.getRequiredHours().getValue());
                workingHoursLabel.setText(timeSheetApproval.getWorkingHours().getText());
                amountLabel.setText(timeSheetApproval.getRequiredHours().getText());
                // The title is the transaction date, a dash and the localized overtime word.
                titleText.setText(timeSheetApproval.getTransactionDate().getValue() + " - " +
                        getString(R.string.OverTime));

                // On recreation, a default fills a field only when nothing was saved for it, so
                // the user's restored choices win. onActivityCreated then writes the saved values.
                if (null != savedInstanceState) {
                    if (savedInstanceState.getString("overtimeTypeTxt") == null && !timeSheetApproval.getDefaultOvertime().getValue().trim().equals("")) {
                        overtimeTypeText.setText(timeSheetApproval.getDefaultOvertime().getValue());
                    }

                    if (savedInstanceState.getString("projectTxt") == null && !timeSheetApproval.getProject().getValue().trim().equals("")) {
                        projectText.setText(timeSheetApproval.getProject().getValue());
                    }

                    if (savedInstanceState.getString("activityTxt") == null && !timeSheetApproval.getActivity().getValue().trim().equals("")) {
                        activityText.setText(timeSheetApproval.getActivity().getValue());
                    }

                    if (savedInstanceState.getString("jobCardTxt") == null && !timeSheetApproval.getJobCard().getValue().trim().equals("")) {
                        jobCardText.setText(timeSheetApproval.getJobCard().getValue());
                    }

                    if (savedInstanceState.getString("overtimeTypeTxtTag") == null) {
                        overtimeTypeText.setTag(timeSheetApproval.getDefaultOvertime().getCode());
                    }

                    if (savedInstanceState.getString("projectTxtTag") == null && !timeSheetApproval.getProject().getCode().trim().equals("")) {
                        projectText.setTag(timeSheetApproval.getProject().getCode());
                    }

                    if (savedInstanceState.getString("activityTxtTag") == null && !timeSheetApproval.getActivity().getCode().trim().equals("")) {
                        activityText.setTag(timeSheetApproval.getActivity().getCode());
                    }

                    if (savedInstanceState.getString("jobCardTxtTag") == null && !timeSheetApproval.getJobCard().getCode().trim().equals("")) {
                        jobCardText.setTag(timeSheetApproval.getJobCard().getCode());
                    }
                } else {
                    if (!timeSheetApproval.getDefaultOvertime().getCode().trim().equals(""))
                        overtimeTypeText.setTag(timeSheetApproval.getDefaultOvertime().getCode());

                    if (!timeSheetApproval.getProject().getCode().trim().equals(""))
                        projectText.setTag(timeSheetApproval.getProject().getCode());

                    if (!timeSheetApproval.getActivity().getCode().trim().equals(""))
                        activityText.setTag(timeSheetApproval.getActivity().getCode());

                    if (!timeSheetApproval.getJobCard().getCode().trim().equals(""))
                        jobCardText.setTag(timeSheetApproval.getJobCard().getCode());

                    if (!timeSheetApproval.getDefaultOvertime().getValue().trim().equals(""))
                        overtimeTypeText.setText(timeSheetApproval.getDefaultOvertime().getValue());

                    if (!timeSheetApproval.getProject().getValue().trim().equals(""))
                        projectText.setText(timeSheetApproval.getProject().getValue());

                    if (!timeSheetApproval.getActivity().getValue().trim().equals(""))
                        activityText.setText(timeSheetApproval.getActivity().getValue());

                    if (!timeSheetApproval.getJobCard().getValue().trim().equals(""))
                        jobCardText.setText(timeSheetApproval.getJobCard().getValue());
                }
            }


            // These layouts hold the mandatory markers for job card and activity. They follow the
            // same getMaxItems values that the submit handler checks, so each marker matches what
            // is validated.
            LinearLayout jobCardMandatory = rootView.findViewById(R.id.jobcardLinearmand);
            LinearLayout activityLinearLayoutmand = rootView.findViewById(R.id.activityLinearLayoutmand);
            mandatoryConfig = SettingsStore.load(getActivity(), "857");
            // A value other than 1, 2 or 3 leaves both markers as the layout defines them.
            if (mandatoryConfig.getMaxItems() == 1) {
                jobCardMandatory.setVisibility(View.GONE);
                activityLinearLayoutmand.setVisibility(View.GONE);
            } else if (mandatoryConfig.getMaxItems() == 2) {
                jobCardMandatory.setVisibility(View.GONE);
                activityLinearLayoutmand.setVisibility(View.VISIBLE);
            } else if (mandatoryConfig.getMaxItems() == 3) {
                jobCardMandatory.setVisibility(View.VISIBLE);
                activityLinearLayoutmand.setVisibility(View.VISIBLE);
            }

            // When this flag is set, the check_mandatory_attach marker is made visible; nothing
            // else in this dialog reads the flag.
            if (mandatoryConfig.isSoundEnabled()) {
                ImageView asterisks = rootView.findViewById(R.id.check_mandatory_attach);
                asterisks.setVisibility(View.VISIBLE);

            }


            // Looks up the same overtime label view that was found earlier. The listeners below
            // are attached only when arguments were supplied.
            overtimeTypeContainer = rootView.findViewById(R.id.overtimeTypeLinearLayout);
            overtimeTypeText = rootView.findViewById(R.id.overtimeTypeTxt);
            overtimeTypeListView = rootView.findViewById(R.id.overtimeTypeListView);
            overtimeTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    // When the item value contains "desc", RequestJsonParser.getDesc extracts the
                    // text to show. The item key, not the value, becomes the tag that is
                    // submitted.
                    String text = ((JSONItem) getOvertimeTypes().get(position)).getValue();
                    if (text.contains("desc")) {
                        text = RequestJsonParser.getDesc(text);
                    }

                    // A blank description becomes a single space. The field length is then
                    // non-zero, so the untrimmed submit check treats the field as filled.
                    if (text.equals("")) {
                        text = " ";
                    }

                    overtimeTypeText.setText(text);
                    overtimeTypeText.setTag(((JSONItem) getOvertimeTypes().get(position)).getKey());
                    overtimeTypeListView.setVisibility(View.GONE);
                    // The full raw value of the chosen item is parsed again into
                    // overtimeSelection.
                    overtimeSelection = AttachmentOption.fromJson(((JSONItem) getOvertimeTypes().get(position)).getValue());
                }

            });
            overtimeTypeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When there is no connection the tap does nothing: no request is sent and no
                    // list opens.
                    if (AppUtils.isNoInternet(getActivity())) {
                        return;
                    }

                    // The first tap fetches the list, and the callback fills the cache and opens
                    // it. Later taps only show or hide the cached list, without a new request.
                    if (getOvertimeTypes() == null) {
                        hideDropdowns();
                        // The query string starts with the language resource, followed by the
                        // company, branch, shared key and login values. systemCodeType selects the
                        // code list the server returns, and the project request changes only that
                        // value.
                        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" +
                                branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&systemCodeType=32&Source=TS&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";
                        fetchOvertimeTypes(params);

                    } else {
                        if (overtimeTypeListView.getVisibility() == View.GONE) {
                            hideDropdowns();
                            // hideDropdowns runs first, so opening this list closes any other open
                            // dropdown.
                            overtimeTypeListView.setVisibility(View.VISIBLE);
                        } else {
                            overtimeTypeListView.setVisibility(View.GONE);
                        }
                    }
                }
            });

            projectContainer = rootView.findViewById(R.id.projectTypeLinearLayout);
            projectText = rootView.findViewById(R.id.projectTxt);
            projectListView = rootView.findViewById(R.id.ProjectTypeListView);
            projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    // Project items are resolved the same way as overtime items: the description
                    // for display, the key for the tag.
                    String text = ((JSONItem) getProjectTypes().get(position)).getValue();
                    if (text.contains("desc")) {
                        text = RequestJsonParser.getDesc(text);
                    }

                    if (text.equals("")) {
                        text = " ";
                    }

                    projectText.setText(text);
                    // Activities and job cards depend on the project, so a new project clears
                    // their texts, tags and cached lists. The next tap on either one fetches a
                    // list for the new project.
                    activityText.setText("");
                    activityText.setTag(null);
                    setActivityTypes(null);
                    jobCardText.setText("");
                    jobCardText.setTag(null);
                    setJobCardTypes(null);
                    projectText.setTag(((JSONItem) getProjectTypes().get(position)).getKey());
                    projectListView.setVisibility(View.GONE);
                }

            });
            projectContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNoInternet(getActivity())) {
                        return;
                    }

                    // The project list is fetched and toggled the same way as the overtime list.
                    if (getProjectTypes() == null) {
                        hideDropdowns();
                        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" +
                                branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&systemCodeType=" + 45 + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";
                        fetchProjectTypes(params);
                    } else {
                        if (projectListView.getVisibility() == View.GONE) {
                            hideDropdowns();
                            projectListView.setVisibility(View.VISIBLE);
                        } else {
                            projectListView.setVisibility(View.GONE);
                        }
                    }
                }
            });

            activityContainer = rootView.findViewById(R.id.ActivityLinearLayout);
            activityText = rootView.findViewById(R.id.activityTxt);
            activityListView = rootView.findViewById(R.id.activityListView);
            activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    // Activity items are resolved the same way: the description for display, the
                    // key for the tag.
                    String text = ((JSONItem) getActivityTypes().get(position)).getValue();
                    if (text.contains("desc")) {
                        text = RequestJsonParser.getDesc(text);
                    }

                    if (text.equals("")) {
                        text = " ";
                    }

                    activityText.setText(text);
                    // A new activity clears the job card text and its cached list, so the job card
                    // list is fetched again for this activity.
                    jobCardText.setText("");
                    setJobCardTypes(null);
                    activityText.setTag(((JSONItem) getActivityTypes().get(position)).getKey());
                    activityListView.setVisibility(View.GONE);
                }

            });
            activityContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNoInternet(getActivity())) {
                        return;
                    }

                    // Activity codes are fetched per project, so the tap is ignored until a
                    // project code is stored in the tag.
                    if (projectText.getTag() == null) {
                        return;
                    }

                    if (getActivityTypes() == null) {
                        hideDropdowns();
                        // This URL is only written to the log. The request itself is sent through
                        // getDistributionScopeAPI in fetchActivityTypes.
                        String url = settingsUrl + "/DB/Include/API-V2/GetDistributionScopeAPI.php";
                        // The project tag is passed through Integer.parseInt, so it has to hold a
                        // numeric code.
                        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" +
                                branchCode + "&sharedKey=" + sharedKey + "&project=" + Integer.parseInt(projectText.getTag().toString()) + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";
                        fetchActivityTypes(params);
                        Logger.info("", "url2 " + url);
                    } else {
                        if (activityListView.getVisibility() == View.GONE) {
                            hideDropdowns();
                            activityListView.setVisibility(View.VISIBLE);
                        } else {
                            activityListView.setVisibility(View.GONE);
                        }
                    }
                }
            });


            jobCardContainer = rootView.findViewById(R.id.JobCardLinearLayout);
            jobCardText = rootView.findViewById(R.id.jobcardTxt);
            jobCardListView = rootView.findViewById(R.id.JobCardListView);

            jobCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    // Job card items are resolved like the other lists. Choosing one clears
                    // nothing, because no field depends on it.
                    String text = ((JSONItem) getJobCardTypes().get(position)).getValue();
                    if (text.contains("desc")) {
                        text = RequestJsonParser.getDesc(text);
                    }

                    if (text.equals("")) {
                        text = " ";
                    }

                    jobCardText.setText(text);
                    jobCardText.setTag(((JSONItem) getJobCardTypes().get(position)).getKey());
                    jobCardListView.setVisibility(View.GONE);
                }

            });
            jobCardContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNoInternet(getActivity())) {
                        return;
                    }

                    // A job card list needs an activity code, and an activity code can only be set
                    // after a project has been chosen.
                    if (activityText.getTag() == null) {
                        return;
                    }

                    if (getJobCardTypes() == null) {
                        hideDropdowns();
                        String url = settingsUrl + "/DB/Include/API-V2/GetDistributionScopeAPI.php";
                        // Both the project tag and the activity tag are parsed as integers and
                        // sent together, which narrows the job card list to that pair.
                        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" +
                                branchCode + "&sharedKey=" + sharedKey + "&project=" + Integer.parseInt(projectText.getTag().toString()) + "&activity=" + Integer.parseInt(activityText.getTag().toString()) + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";
                        Logger.info("", "url3 " + url);
                        fetchJobCardTypes(params);
                    } else {
                        if (jobCardListView.getVisibility() == View.GONE) {
                            hideDropdowns();
                            jobCardListView.setVisibility(View.VISIBLE);
                        } else {
                            jobCardListView.setVisibility(View.GONE);
                        }
                    }
                }
            });


            // One watcher per selector. Each watcher resets the border on its own container's
            // parent when a value appears.
            overtimeTypeText.addTextChangedListener(new BorderResetWatcher(overtimeTypeText, overtimeTypeContainer));
            projectText.addTextChangedListener(new BorderResetWatcher(projectText, projectContainer));
            activityText.addTextChangedListener(new BorderResetWatcher(activityText, activityContainer));
            jobCardText.addTextChangedListener(new BorderResetWatcher(jobCardText, jobCardContainer));

            submitButton = rootView.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the last message dialog is visible, taps do nothing, so repeated taps
                    // do not stack dialogs or send duplicate requests.
                    boolean isOpen = ((getErrorDialog() != null && getErrorDialog().isVisible()));

                    if (!isOpen) {
                        //region overtime type
                        boolean isEmpty = false;

                        // The overtime type and the project are always required. The length check
                        // does not trim, so a single-space label counts as filled.
                        if (overtimeTypeText.getText().length() == 0) {
                            ((ViewGroup) overtimeTypeContainer.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            isEmpty = true;
                        } else {
                            ((ViewGroup) overtimeTypeContainer.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        //endregion


                        //region project
                        if (projectText.getText().length() == 0) {
                            ((ViewGroup) projectContainer.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            isEmpty = true;
                        } else {
                            ((ViewGroup) projectContainer.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        // The extra required fields follow getMaxItems. For example, with 3, an
                        // empty job card alone sets isEmpty and brings up the required-fields
                        // dialog, even if every other field is filled.
                        if (mandatoryConfig.getMaxItems() == 2) {
                            if (activityText.getText().length() == 0) {
                                ((ViewGroup) activityContainer.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                isEmpty = true;
                            } else {
                                ((ViewGroup) activityContainer.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }

                        } else if (mandatoryConfig.getMaxItems() == 3) {
                            if (activityText.getText().length() == 0) {
                                ((ViewGroup) activityContainer.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                isEmpty = true;
                            } else {
                                ((ViewGroup) activityContainer.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                            if (jobCardText.getText().length() == 0) {
                                ((ViewGroup) jobCardContainer.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                isEmpty = true;
                            } else {
                                ((ViewGroup) jobCardContainer.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }


                        // All fields are checked before the dialog opens, so every missing field
                        // is marked in the same pass.
                        if (isEmpty) {
                            setErrorDialog(new MessageDialog(getActivity(), ErrorMessages.get(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2));
                            getErrorDialog().show(getChildFragmentManager(), "popup");
                        } else {
                            // region request timesheet update
                            String activityTagValue = "";
                            String jobCardTagValue = "";

                            if (activityText.getTag() != null) {
                                activityTagValue = activityText.getTag().toString();
                            }

                            if (jobCardText.getTag() != null) {
                                jobCardTagValue = jobCardText.getTag().toString();

                            }

                            // Subordinate is the employee from the approval. The overtime,
                            // project, activity and job card values come from the tags, not from
                            // the shown text. WorkingHours and TransactionDate are sent exactly as
                            // they were received.
                            String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" +
                                    branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" +
                                    employeeCode + "&password=" + employeePassword + "&Subordinate=" + timeSheetApproval.getEmployeeCode().getValue()
                                    + "&Type=1&TransactionDate=" + timeSheetApproval.getTransactionDate().getValue() + "&TransInternalType=" + overtimeTypeText.getTag().toString()
                                    + "&Project=" + projectText.getTag().toString() + "&Activity=" + activityTagValue
                                    + "&JobCard=" + jobCardTagValue
                                    + "&WorkingHours=" + timeSheetApproval.getWorkingHours().getValue() + "&sourceChannel=" + AppConstants.platform + "&return=2";
                            // The dialog stays open during the request. Only a success response
                            // dismisses it.
                            submitTimeSheet(params);
                            // endregion
                        }

                    }
                }
            });
        }


        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Texts are always saved. Tags are saved only when set, which matches the null checks used
        // on restore.
        super.onSaveInstanceState(outState);

        outState.putString("overtimeTypeTxt", overtimeTypeText.getText().toString());

        if (overtimeTypeText.getTag() != null) {
            outState.putString("overtimeTypeTxtTag", overtimeTypeText.getTag().toString());
        }


        outState.putString("projectTxt", projectText.getText().toString());

        if (projectText.getTag() != null) {
            outState.putString("projectTxtTag", projectText.getTag().toString());
        }

        outState.putString("activityTxt", activityText.getText().toString());

        if (activityText.getTag() != null) {
            outState.putString("activityTxtTag", activityText.getTag().toString());
        }

        outState.putString("jobCardTxt", jobCardText.getText().toString());

        if (jobCardText.getTag() != null) {
            outState.putString("jobCardTxtTag", jobCardText.getTag().toString());
        }


        // putSerializable accepts only a Serializable, so ApprovalCallback has to be one for this
        // line to compile. The listener is read back in onActivityCreated.
        outState.putSerializable("fragment", listener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    //region overtime type code
    public final void fetchOvertimeTypes(String url) {
        // Every request uses a fresh random key. The query string is AES-encrypted with that key,
        // and the encoded key is sent twice alongside the encrypted payload, so each call carries
        // its own key.
        Call<String> call;
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedUrl = AppUtils.encryptAes(url, key);
        // The base URL is read again from the "urlSettings" entry of LocalStore, the same source
        // that filled settingsUrl.
        HashMap settings = session.getSettingsValues();
        String link = (String) settings.get("urlSettings");
        // The loading image stays visible until one of the two callbacks hides it.
        loadingImage.setVisibility(View.VISIBLE);

        call = ApiClient.createRoutes(getContext(), link).getSystemCodeTypesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedUrl,
                companyCode, link);

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // Any parse failure, including a null body, falls back to an empty list. The
                    // cache is then no longer null, so later taps toggle an empty list instead of
                    // fetching again.
                    JSONObject json = new JSONObject(response.body());
                    setOvertimeTypes(new JsonParser().parseSortedItems(json));
                } catch (Exception e) {
                    setOvertimeTypes(new ArrayList<JSONItem>());
                } finally {
                    // The adapter is rebuilt and the list toggled in every case. Because the tap
                    // hid all lists before fetching, this normally opens the list.
                    ListView listViewPerson = rootView.findViewById(R.id.overtimeTypeListView);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(getOvertimeTypes(), getActivity(), true);
                    listViewPerson.setAdapter(adapter);
                    // Lets the list keep its own scroll gestures inside the dialog.
                    listViewPerson.setOnTouchListener(UpdateTimeSheetOvertimeFragment.this);
                    // Limits the list to the height of at most three rows, so longer lists scroll
                    // inside it.
                    sizeListViewToContent(adapter, listViewPerson);
                    if (listViewPerson.getVisibility() == View.GONE) {
                        listViewPerson.setVisibility(View.VISIBLE);
                    } else {
                        listViewPerson.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                // On a network failure the cache stays null, so the next tap on the container
                // tries the request again.
                t.printStackTrace();
                // If building or showing the dialog throws, a toast shows the same message
                // instead.
                try {
                    setErrorDialog(new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2));
                    getErrorDialog().show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private ArrayList getOvertimeTypes() {
        return overtimeTypes;
    }

    private ArrayList setOvertimeTypes(ArrayList overtimeTypes) {
        this.overtimeTypes = overtimeTypes;
        return overtimeTypes;
    }

    /**
     * Called before any list is fetched or opened, so at most one dropdown is shown at a time.
     */
    public final void hideDropdowns() {
        activityListView.setVisibility(View.GONE);
        overtimeTypeListView.setVisibility(View.GONE);
        projectListView.setVisibility(View.GONE);
        jobCardListView.setVisibility(View.GONE);
    }
    //endregion


    //region project code
    public final void fetchProjectTypes(String url) {
        Call<String> call;
        String key = AppUtils.generateRandomAlphanumeric();
        // Uses the same per-call key and encryption as fetchOvertimeTypes, and calls the same
        // system code endpoint with a different code type.
        String encryptedUrl = AppUtils.encryptAes(url, key);
        HashMap settings = session.getSettingsValues();
        String link = (String) settings.get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        call = ApiClient.createRoutes(getContext(), link).getSystemCodeTypesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedUrl,
                companyCode, link);

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                // Unlike the overtime fetch, the list is built only when parsing succeeds. On
                // failure the exception is logged, no list opens, and the cache stays null, so the
                // next tap fetches again.
                try {
                    String result = response.body();
                    Logger.debug("result", result);
                    JSONObject json = new JSONObject(result);
                    setProjectTypes(new JsonParser().parseSortedItems(json));
                    ListView listViewPerson = rootView.findViewById(R.id.ProjectTypeListView);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(getProjectTypes(), getActivity(), true);
                    listViewPerson.setAdapter(adapter);
                    sizeListViewToContent(adapter, listViewPerson);
                    listViewPerson.setOnTouchListener(UpdateTimeSheetOvertimeFragment.this);
                    if (listViewPerson.getVisibility() == View.GONE) {
                        listViewPerson.setVisibility(View.VISIBLE);
                    } else {
                        listViewPerson.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Same failure handling as the overtime fetch: hide the loader, log the error, and
                // show a dialog or fall back to a toast.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    setErrorDialog(new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2));
                    getErrorDialog().show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private ArrayList getProjectTypes() {
        return projectTypes;
    }

    private ArrayList setProjectTypes(ArrayList projectTypes) {
        this.projectTypes = projectTypes;
        return projectTypes;
    }
    //endregion


    //region activity code
    public final void fetchActivityTypes(String url) {
        Call<String> call;
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedUrl = AppUtils.encryptAes(url, key);
        HashMap settings = session.getSettingsValues();
        String link = (String) settings.get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        // Activity and job card lists come from getDistributionScopeAPI, while overtime types and
        // projects come from getSystemCodeTypesAPI.
        call = ApiClient.createRoutes(getContext(), link).getDistributionScopeAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedUrl,
                companyCode, link);

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response.body());
                    setActivityTypes(new JsonParser().parseSortedItems(json));
                } catch (Exception e) {
                    // As with overtime types, a parse failure leaves an empty cached list, so the
                    // list opens empty and later taps do not fetch again until a new project
                    // clears the cache.
                    setActivityTypes(new ArrayList<JSONItem>());
                } finally {
                    ListView listViewPerson = rootView.findViewById(R.id.activityListView);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(getActivityTypes(), getActivity(), true);
                    listViewPerson.setAdapter(adapter);
                    sizeListViewToContent(adapter, listViewPerson);
                    listViewPerson.setOnTouchListener(UpdateTimeSheetOvertimeFragment.this);
                    if (listViewPerson.getVisibility() == View.GONE) {
                        listViewPerson.setVisibility(View.VISIBLE);
                    } else {
                        listViewPerson.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();

                try {
                    setErrorDialog(new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2));
                    getErrorDialog().show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private ArrayList getActivityTypes() {
        return activityTypes;
    }

    private ArrayList setActivityTypes(ArrayList activityTypes) {
        this.activityTypes = activityTypes;
        return activityTypes;
    }
    //endregion


    //region job card code
    public final void fetchJobCardTypes(String url) {
        Call<String> call;
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedUrl = AppUtils.encryptAes(url, key);
        HashMap settings = session.getSettingsValues();
        String link = (String) settings.get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        // Uses the same endpoint as the activity fetch. The job card scope comes from the activity
        // parameter that the container added.
        call = ApiClient.createRoutes(getContext(), link).getDistributionScopeAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedUrl,
                companyCode, link);

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                // Parsing and list building share one try block, as in the project fetch, so a bad
                // body leaves the cache null and no list appears.
                try {
                    String result = response.body();
                    Logger.debug("result", result);
                    JSONObject json = new JSONObject(result);
                    setJobCardTypes(new JsonParser().parseSortedItems(json));
                    ListView listViewPerson = rootView.findViewById(R.id.JobCardListView);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(getJobCardTypes(), getActivity(), true);
                    listViewPerson.setAdapter(adapter);
                    listViewPerson.setOnTouchListener(UpdateTimeSheetOvertimeFragment.this);
                    sizeListViewToContent(adapter, listViewPerson);
                    if (listViewPerson.getVisibility() == View.GONE) {
                        listViewPerson.setVisibility(View.VISIBLE);
                    } else {
                        listViewPerson.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    setErrorDialog(new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2));
                    getErrorDialog().show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private ArrayList getJobCardTypes() {
        return jobCardTypes;
    }

    private ArrayList setJobCardTypes(ArrayList jobCardTypes) {
        this.jobCardTypes = jobCardTypes;
        return jobCardTypes;
    }
    //endregion


    // region submit timesheet
    public final void submitTimeSheet(String url) {
        // Follows the same encryption steps as the fetch methods, but sends the request to
        // getUpdateTimeSheetAPI.
        Call<String> call;
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedUrl = AppUtils.encryptAes(url, key);
        HashMap settings = session.getSettingsValues();
        String link = (String) settings.get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        call = ApiClient.createRoutes(getContext(), link).getUpdateTimeSheetAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedUrl,
                companyCode, link);

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    String result = response.body();
                    Logger.debug("result", result);
                    JSONObject json = new JSONObject(result);
                    // A status of "1" means success. Any other status shows the server's message
                    // and keeps the form open so the user can change it. A missing status key
                    // throws and is handled below.
                    if (json.getString("status").equals("1")) {
                        dismiss();
                        // If the listener was never set or restored, the exception here is caught
                        // below.
                        listener.onApproved();
                        // Shown through the activity's fragment manager because this fragment has
                        // just been dismissed. It uses a different type value from the error
                        // dialogs.
                        setErrorDialog(new MessageDialog(getActivity(), json.getString("message"), 12));
                        getErrorDialog().show(getActivity().getSupportFragmentManager(), "pop");
                    } else {
                        setErrorDialog(new MessageDialog(getActivity(), json.getString("message"), 2));
                        getErrorDialog().show(getChildFragmentManager(), "pop");
                    }

                } catch (Exception e) {
                    // A malformed response is logged and reported as an unknown error. The loading
                    // indicator is already hidden, and the form stays as it was.
                    e.printStackTrace();
                    // Skips the dialog once the fragment is no longer attached, because the child
                    // fragment manager and resources are then out of reach.
                    if (isAdded()) {
                        try {
                            setErrorDialog(new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2));
                            getErrorDialog().show(getChildFragmentManager(), "pop");
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failure on submit: the form keeps its values, so the user can tap submit
                // again.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    setErrorDialog(new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2));
                    getErrorDialog().show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Read by the submit handler to decide whether a dialog is still open.
     */
    private MessageDialog getErrorDialog() {
        return messageDialog;
    }

    private MessageDialog setErrorDialog(MessageDialog messageDialog) {
        this.messageDialog = messageDialog;
        return messageDialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Stops the parent from taking the gesture, so the dropdown scrolls inside the dialog.
        // Returning false still lets the list handle the touch itself.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Sets the height of the ListView from the height of its first item,
     * showing at most three rows.
     */
    public static void sizeListViewToContent(BaseAdapter listAdapter, ListView listView) {
        // Any exception, from getView or from measuring, skips the resize, and the list keeps its
        // current height.
        try {

            // Worked example with rows 48 px tall: 1 item gives 48, 2 give 96, and 5 give 144
            // (three rows), with the rest reached by scrolling.
            int numberOfItems = listAdapter.getCount();

            // Height of a single item.
            int totalItemsHeight = 0;
            // Only the first row is measured, so every row is assumed to be that height.
            // measure(0, 0) passes unspecified specs, which gives the row's natural size.
            View item = listAdapter.getView(0, null, listView);
            item.measure(0, 0);
            totalItemsHeight = item.getMeasuredHeight();

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            // An empty adapter collapses the list to zero height, provided getView for position 0
            // did not throw first.
            if (numberOfItems == 0) {
                params.height = 0;
            } else if (numberOfItems == 1 || numberOfItems == 2) {
                params.height = totalItemsHeight * numberOfItems;

            } else {
                params.height = totalItemsHeight * 3;
            }

            // Applying the new params triggers a layout pass that gives the list its new height.
            listView.setLayoutParams(params);
        } catch (Exception ex) {
        }
    }
}
