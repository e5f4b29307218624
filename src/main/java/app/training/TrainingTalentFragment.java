/*
 * Builds a training-request form in which the user picks a course type, a course, an agenda and a
 * site from drop-down lists, then sends the request to the server. Each list is fetched once, as a
 * block of system codes, when its row is first tapped. The fetch goes through requestSystemCodes,
 * the static setters and updateList into showList, and the loaded lists are cached in fields. The
 * systemCodeType field records which list the latest tap or response belongs to, so showList fills
 * the right ListView. Picking an entry stores its display text on a text view and its numeric key
 * as that view's tag, and submitTraining reads those tags to build the request that
 * requestTraining encrypts and posts.
 */
package app.training;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.Training;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import com.fenrevan.android.mename.parser.Routes;
import app.network2.JsonParser;
import app.text.RequestJsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrainingTalentFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

    public LinearLayout formLayout, courseTypesLayout, courseLayout, agendaLayout, siteLayout;
    public Training training;
    public ListView courseList, courseTypesList, agendaList, siteList;
    public CustomTextView courseTypeText, courseText;
    public CustomButtonView nextButton;

    public UserData userData;
    public MessageDialog dialog;
    /**
     * systemCodeType holds the code of the list most recently opened or loaded ("57", "61", "88"
     * or "161"), and showList reads it. employeeId and branchCodeArg come from the fragment
     * arguments and start empty, which submitTraining reads as a request for the logged-in
     * employee. The other strings are filled from LocalStore in onCreateView.
     */
    public String systemCodeType = "", employeeId = "", branchCodeArg = "", employeePassword, employeeCode, companyCode, serverUrl, sharedKey, branchCode;
    /**
     * A null list means the list is not loaded yet, so toggleOrLoadList will request it; an empty
     * list means the server returned no entries. courses is set back to null whenever a new course
     * type is picked, so that the course list is fetched again for that type.
     */
    public ArrayList courses, courseTypes, agendas, sites;
    public ImageView loadingView;
    public LocalStore sessionStore;
    public CustomTextView agendaText, siteText;

    /**
     * Runs after onCreateView, so the views bound there already exist when the saved texts, tags
     * and lists are put back. Restoring the cached lists avoids fetching them again after a
     * configuration change.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            employeeId = savedInstanceState.getString("EmployeeID");
            branchCodeArg = savedInstanceState.getString("branchCode");
            courseText.setText(savedInstanceState.getString("course_name"));
            courseTypeText.setText(savedInstanceState.getString("course_type"));
            agendaText.setText(savedInstanceState.getString("course_agenda"));
            siteText.setText(savedInstanceState.getString("course_site"));
            courseText.setTag(savedInstanceState.getSerializable("course_name_tag"));
            courseTypeText.setTag(savedInstanceState.getSerializable("course_type_tag"));
            agendaText.setTag(savedInstanceState.getSerializable("course_agenda_tag"));
            siteText.setTag(savedInstanceState.getSerializable("course_site_tag"));
            // These casts assume the bundle holds the same ArrayList objects that
            // onSaveInstanceState stored; a key that is absent gives null, which leaves that list
            // marked as not loaded.
            courses = (ArrayList) savedInstanceState.getSerializable("systemCodes_course");
            courseTypes = (ArrayList) savedInstanceState.getSerializable("systemCodes_types");
            agendas = (ArrayList) savedInstanceState.getSerializable("systemCodes_agenda");
            sites = (ArrayList) savedInstanceState.getSerializable("systemCodes_site");
        }
    }

    /**
     * Each dropdown row first hides all four lists, so at most one list is open at a time, and
     * then asks for its own list by system code. The codes used here must match the branches in
     * toggleOrLoadList, showList and requestSystemCodes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonNext:
                submitTraining();
                break;

            case R.id.LinearLayout_CourseTypes:
                hideLists();
                toggleOrLoadList("57");
                break;

            case R.id.LinearLayout_course:
                hideLists();
                toggleOrLoadList("61");
                break;

            case R.id.LinearLayout_agenda:
                hideLists();
                toggleOrLoadList("88");
                break;

            case R.id.LinearLayout_site:
                hideLists();
                toggleOrLoadList("161");
                break;

            default:
                break;
        }
    }

    /**
     * Reads the target employee from the arguments, binds the views, and loads the server settings
     * and login values that every request later puts into its parameters. If LocalStore has no
     * settings or login values, those fields stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_training_talent, container, false);
        if (getArguments() != null && getArguments().containsKey("EmployeeID"))
            employeeId = getArguments().getString("EmployeeID");

        if (getArguments() != null && getArguments().containsKey("branchCode"))
            branchCodeArg = getArguments().getString("branchCode");

        // Must run before anything else touches the text views or lists, because the later
        // callbacks and the restore code expect the fields it assigns to be set.
        bindViews();

        training = new Training();
        formLayout = (LinearLayout) rootView.findViewById(R.id.form1);
        userData = new UserData();

        loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        sessionStore = new LocalStore(getActivity());
        HashMap settingsValues = sessionStore.getSettingsValues();

        if (settingsValues != null) {
            companyCode = (String) settingsValues.get("companyCode");
            branchCode = (String) settingsValues.get("branchCode");
            serverUrl = (String) settingsValues.get("urlSettings");
            sharedKey = (String) settingsValues.get("sharedKey");

            userData.setUrl(serverUrl);
            userData.setBranchCode(branchCode);
            userData.setCompanyCode(companyCode);
            userData.setSharedKey(sharedKey);
        }

        HashMap loginValues = sessionStore.getLoginValues();
        if (loginValues != null) {
            employeeCode = (String) loginValues.get("employeeCode");
            employeePassword = (String) loginValues.get("employeePassword");
            userData.setEmployeeCode(employeeCode);
            userData.setPassword(employeePassword);
        }
        // Taps on the background containers close any open dropdown and the keyboard, so the user
        // can dismiss a list by tapping outside it.
        View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scroll = rootView.findViewById(R.id.scroll);
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLists();
                AppUtils.hideKeyboard(getActivity());
            }
        });

        scroll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLists();
                AppUtils.hideKeyboard(getActivity());
            }
        });
        return rootView;
    }

    /**
     * Maps the tapped ListView to its cached list, shows the item's value on the matching text
     * view, and stores the item's key, parsed as an int, as the tag. A non-numeric key throws
     * NumberFormatException.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        hideLists();
        switch (parent.getId()) {
            case R.id.listview_course_types:
                String item = ((JSONItem) courseTypes.get(position)).getValue();
                // Values that contain "desc" are passed through RequestJsonParser.getDesc to get
                // the text that is shown.
                if (item.contains("desc"))
                    item = RequestJsonParser.getDesc(item);
                // An empty description is replaced with a single space. submitTraining checks text
                // length, so the field still counts as filled.
                if (item.equals(""))
                    item = " ";
                courseTypeText.setText(item);
                courseTypeText.setTag(Integer.parseInt(((JSONItem) courseTypes.get(position)).getKey()));
                // Courses depend on the chosen course type (see the majorCode parameter in
                // toggleOrLoadList). Clearing the cache and the course text forces a new fetch for
                // the new type and makes the user pick a course again.
                courses = null;
                courseText.setText("");
                break;

            case R.id.listview_course:
                item = ((JSONItem) courses.get(position)).getValue();
                if (item.contains("desc"))
                    item = RequestJsonParser.getDesc(item);
                if (item.equals(""))
                    item = " ";
                courseText.setText(item);
                courseText.setTag(Integer.parseInt(((JSONItem) courses.get(position)).getKey()));
                break;

            case R.id.listview_agenda:
                item = ((JSONItem) agendas.get(position)).getValue();
                if (item.contains("desc"))
                    item = RequestJsonParser.getDesc(item);
                if (item.equals(""))
                    item = " ";
                agendaText.setText(item);
                agendaText.setTag(Integer.parseInt(((JSONItem) agendas.get(position)).getKey()));
                break;

            case R.id.listview_site:
                item = ((JSONItem) sites.get(position)).getValue();
                if (item.contains("desc"))
                    item = RequestJsonParser.getDesc(item);
                if (item.equals(""))
                    item = " ";
                siteText.setText(item);
                siteText.setTag(Integer.parseInt(((JSONItem) sites.get(position)).getKey()));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("EmployeeID", employeeId);
        savedInstanceState.putString("branchCode", branchCodeArg);
        // The display texts, the tags set in onItemClick and the loaded lists are saved.
        savedInstanceState.putString("course_name", courseText.getText().toString());
        savedInstanceState.putString("course_type", courseTypeText.getText().toString());
        savedInstanceState.putString("course_agenda", agendaText.getText().toString());
        savedInstanceState.putString("course_site", siteText.getText().toString());
        // Tags hold the Integer keys set in onItemClick, or -1 for the course type before any
        // choice. A tag that was never set is null, and it is stored as null without error.
        savedInstanceState.putSerializable("course_name_tag", (Integer) courseText.getTag());
        savedInstanceState.putSerializable("course_type_tag", (Integer) courseTypeText.getTag());
        savedInstanceState.putSerializable("course_agenda_tag", (Integer) agendaText.getTag());
        savedInstanceState.putSerializable("course_site_tag", (Integer) siteText.getTag());
        savedInstanceState.putSerializable("systemCodes_course", courses);
        savedInstanceState.putSerializable("systemCodes_types", courseTypes);
        savedInstanceState.putSerializable("systemCodes_agenda", agendas);
        savedInstanceState.putSerializable("systemCodes_site", sites);
    }

    /**
     * Stops the enclosing scroll container from taking over the gesture, so a dropdown ListView
     * can scroll inside the scrolling form. Returning false lets the list still handle the touch
     * itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Looks up every view of the form and registers this fragment as the click, item-click and
     * touch listener. Each text view gets a FieldFocusWatcher tied to its row layout, so an error
     * border is cleared once a value is chosen.
     */
    public final void bindViews() {
        courseLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_course);
        courseTypesLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_CourseTypes);
        agendaLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_agenda);
        siteLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_site);
        courseList = (ListView) rootView.findViewById(R.id.listview_course);
        courseTypesList = (ListView) rootView.findViewById(R.id.listview_course_types);
        agendaList = (ListView) rootView.findViewById(R.id.listview_agenda);
        siteList = (ListView) rootView.findViewById(R.id.listview_site);
        courseTypeText = (CustomTextView) rootView.findViewById(R.id.textview_CourseTypes);
        nextButton = (CustomButtonView) rootView.findViewById(R.id.buttonNext);
        // The course type tag starts at -1, so a course fetch before any type has been chosen
        // sends majorCode=-1 rather than null.
        courseTypeText.setTag(-1);
        courseText = (CustomTextView) rootView.findViewById(R.id.textview_course);

        courseText.addTextChangedListener(new FieldFocusWatcher(courseText, courseLayout));
        courseTypeText.addTextChangedListener(new FieldFocusWatcher(courseTypeText, courseTypesLayout));
        agendaText = (CustomTextView) rootView.findViewById(R.id.textView_agenda);
        siteText = (CustomTextView) rootView.findViewById(R.id.textView_site);
        agendaText.addTextChangedListener(new FieldFocusWatcher(agendaText, agendaLayout));
        siteText.addTextChangedListener(new FieldFocusWatcher(siteText, siteLayout));

        nextButton.setOnClickListener(this);
        courseList.setOnItemClickListener(this);
        courseTypesList.setOnItemClickListener(this);
        courseList.setOnTouchListener(this);
        courseTypesList.setOnTouchListener(this);
        agendaList.setOnItemClickListener(this);
        siteList.setOnItemClickListener(this);
        agendaList.setOnTouchListener(this);
        siteList.setOnTouchListener(this);
        courseTypesLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        agendaLayout.setOnClickListener(this);
        siteLayout.setOnClickListener(this);
    }

    /**
     * This method is called whenever there's 'system codes' that are to be displayed in the list
     *
     * @param message error text to show, or empty when the codes were loaded
     */
    public final void showList(String message) {
        // Called through updateList once a system-code response has been handled, with an empty
        // message on success. The spinner is hidden first so that every path leaves it off.
        loadingView.setVisibility(View.GONE);

        try {
            // When the message equals the unknown-error string, only the dialog is shown and no
            // list is touched. If getResources throws, for example because the fragment has been
            // detached, the catch shows a toast and the method continues to the list code below.
            if (message.equalsIgnoreCase(getResources().getString(R.string.unknownError))) {
                dialog = new MessageDialog(getActivity(), message, 2);
                dialog.show(getChildFragmentManager(), "pop");
                return;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // The branch is chosen by the systemCodeType field, which requestSystemCodes sets to the
        // response's code type just before calling here. Each branch builds a fresh adapter on the
        // cached list, flips the list's visibility, sizes it, and warns when the list is empty.
        if (systemCodeType.equals("61")) {
            LeaveActionAdapter adapter = new LeaveActionAdapter(courses, getActivity(), true);
            courseList.setAdapter(adapter);
            if (courseList.getVisibility() == View.VISIBLE) {
                courseList.setVisibility(View.GONE);
            } else {
                courseList.setVisibility(View.VISIBLE);
            }
            // fitListHeightMax5 is given the adapter and list so the dropdown height follows its
            // entries.
            fitListHeightMax5(adapter, courseList);
            if (courses.size() == 0) {
                dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_DATA), 2);
                dialog.show(getChildFragmentManager(), "pop");
            }
        } else if (systemCodeType.equals("57")) {
            LeaveActionAdapter adapter = new LeaveActionAdapter(courseTypes, getActivity(), true);
            courseTypesList.setAdapter(adapter);
            if (courseTypesList.getVisibility() == View.VISIBLE) {
                courseTypesList.setVisibility(View.GONE);
            } else {
                courseTypesList.setVisibility(View.VISIBLE);
            }
            fitListHeightMax5(adapter, courseTypesList);
            if (courseTypes.size() == 0) {
                dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_DATA), 2);
                dialog.show(getChildFragmentManager(), "pop");
            }
        } else if (systemCodeType.equals("88")) {
            LeaveActionAdapter adapter = new LeaveActionAdapter(agendas, getActivity(), true);
            agendaList.setAdapter(adapter);
            if (agendaList.getVisibility() == View.VISIBLE)
                agendaList.setVisibility(View.GONE);
            else
                agendaList.setVisibility(View.VISIBLE);

            fitListHeightMax5(adapter, agendaList);
            if (agendas.size() == 0) {
                dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_DATA), 2);
                dialog.show(getChildFragmentManager(), "pop");
            }
        } else if (systemCodeType.equals("161")) {
            LeaveActionAdapter adapter = new LeaveActionAdapter(sites, getActivity(), true);
            siteList.setAdapter(adapter);
            if (siteList.getVisibility() == View.VISIBLE)
                siteList.setVisibility(View.GONE);
            else
                siteList.setVisibility(View.VISIBLE);

            fitListHeightMax5(adapter, siteList);
            if (sites.size() == 0) {
                dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_DATA), 2);
                dialog.show(getChildFragmentManager(), "pop");
            }
        }
    }

    /**
     * Stores the code, then shows or hides a list that is already cached, or builds the query
     * string and fetches it. The network check runs only when a fetch is needed; if it reports no
     * connection, the method returns with nothing requested.
     */
    public final void toggleOrLoadList(String systemCodeType) {
        this.systemCodeType = systemCodeType;
        String data = "";

        if (systemCodeType.equals("57")) {

            // A cached list is shown when hidden. When it is already visible, hideLists closes it
            // together with the other lists.
            if (courseTypes != null) {
                // Lists already contain data, so go ahead and toggle display
                if (courseTypesList.getVisibility() == View.VISIBLE) {
                    hideLists();
                } else {
                    courseTypesList.setVisibility(View.VISIBLE);
                }
            } else {
                boolean isNetworkOff = AppUtils.showNoInternetDialog(getActivity());
                if (isNetworkOff) {
                    return;// exit.
                }
                // Lists don't have data so we have to load it first time
                this.systemCodeType = "57";
                // The parameters are joined as a query string that starts with the language string
                // resource, then the company, branch, shared key, login values, platform and
                // system code type, ending with return=2. Here data is still "", so nothing extra
                // is inserted.
                data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
                        + branchCode + "&sharedKey=" + sharedKey
                        + "&IsArray=1" + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                        + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=" + this.systemCodeType + data + "&return=2";

                requestSystemCodes(data, this.systemCodeType + "");
            }

        } else if (this.systemCodeType.equals("61")) {

            // Only the course list has an explicit empty check here. A cached but empty course
            // list shows the no-data dialog instead of an empty dropdown.
            if (courses != null) {
                // Lists already contain data, so go ahead and toggle display
                if (courses.size() != 0) {
                    if (courseList.getVisibility() == View.VISIBLE) {
                        hideLists();
                    } else {
                        courseList.setVisibility(View.VISIBLE);
                    }
                } else {
                    dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_DATA), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                }
            } else {
                boolean isNetworkOff = AppUtils.showNoInternetDialog(getActivity());
                if (isNetworkOff) {
                    return;// exit.
                }
                // Lists don't have data so we have to load it first time
                this.systemCodeType = "61";
                // The chosen course type key is inserted just before return=2. For example, with
                // tag 5 the query ends in "&systemCodeType=61&majorCode=5&return=2"; with no type
                // chosen it carries majorCode=-1.
                data += "&majorCode=" + courseTypeText.getTag();
                data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
                        + branchCode + "&sharedKey=" + sharedKey
                        + "&IsArray=1" + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                        + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=" + this.systemCodeType + data + "&return=2";

                requestSystemCodes(data, this.systemCodeType + "");
            }

        } else if (this.systemCodeType.equals("88")) {

            if (agendas != null) {
                // Lists already contain data, so go ahead and toggle display
                if (agendaList.getVisibility() == View.VISIBLE) {
                    hideLists();
                } else {
                    agendaList.setVisibility(View.VISIBLE);
                }
            } else {
                boolean isNetworkOff = AppUtils.showNoInternetDialog(getActivity());
                if (isNetworkOff) {
                    return;// exit.
                }

                // Lists don't have data so we have to load it first time
                this.systemCodeType = "88";
                data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
                        + branchCode + "&sharedKey=" + sharedKey
                        + "&IsArray=1" + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                        + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=" + this.systemCodeType + data + "&return=2";

                requestSystemCodes(data, this.systemCodeType + "");
            }
        } else if (this.systemCodeType.equals("161")) {

            if (sites != null) {
                // Lists already contain data, so go ahead and toggle display
                if (siteList.getVisibility() == View.VISIBLE) {
                    hideLists();
                } else {
                    siteList.setVisibility(View.VISIBLE);
                }
            } else {
                boolean isNetworkOff = AppUtils.showNoInternetDialog(getActivity());
                if (isNetworkOff)
                    return;// exit.

                // Lists don't have data so we have to load it first time
                this.systemCodeType = "161";
                data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
                        + branchCode + "&sharedKey=" + sharedKey
                        + "&IsArray=1" + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                        + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=" + this.systemCodeType + data + "&return=2";

                requestSystemCodes(data, this.systemCodeType + "");
            }
        }
    }

    /**
     * Fetches one system-code list asynchronously. codeType is captured so the callback can file
     * the response under the right list even if the user opened another row while the call was
     * running.
     */
    public final void requestSystemCodes(String arguments, final String codeType) {
        Call<String> loginAPI;

        // A new random key encrypts the query for each call. The key is sent URL-encoded in two
        // parameters next to the AES ciphertext, the company code and the server URL.
        String key = AppUtils.generateRandomAlphanumeric();
        String data1 = AppUtils.encryptAes(arguments, key);
        String url = (String) sessionStore.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);
        Routes networkCalls = ApiClient.createRoutes(getContext(), url);
        loginAPI = networkCalls.getSystemCodeTypesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), data1, companyCode, url);

        loginAPI.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> arg0, Throwable e) {
                loadingView.setVisibility(View.GONE);
                e.printStackTrace();
                // The spinner is hidden before this check, so it is cleared even when the fragment
                // is gone. The dialog needs an attached fragment for getResources and the child
                // fragment manager.
                if (!isAdded()) {
                    return;
                }
                try {
                    dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> arg0, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                // The systemCodeType field may have been changed by a later tap, so it is reset to
                // this response's type before showList reads it.
                systemCodeType = codeType;

                try {
                    JsonParser jsonParser;
                    JSONObject mainObject;
                    if (codeType.equals("57")) {
                        jsonParser = new JsonParser();
                        mainObject = new JSONObject(response.body());
                        ArrayList requestResponse = jsonParser.parseMixedItems(mainObject);
                        setCourseTypes(TrainingTalentFragment.this, requestResponse);

                    } else if (codeType.equals("61")) {
                        jsonParser = new JsonParser();
                        ArrayList courseResponse = jsonParser.parseMixedItems(new JSONObject(response.body()));
                        setCourses(TrainingTalentFragment.this, courseResponse);

                    } else if (codeType.equals("88")) {
                        jsonParser = new JsonParser();
                        mainObject = new JSONObject(response.body());
                        ArrayList agendaResponse = jsonParser.parseMixedItems(mainObject);
                        setAgendas(TrainingTalentFragment.this, agendaResponse);

                    } else if (codeType.equals("161")) {
                        jsonParser = new JsonParser();
                        mainObject = new JSONObject(response.body());
                        ArrayList siteResponse = jsonParser.parseMixedItems(mainObject);
                        setSites(TrainingTalentFragment.this, siteResponse);
                    }
                    // Parsing above follows codeType, and showList chooses which list to fill from
                    // the systemCodeType field, which was set to codeType above.
                    updateList(TrainingTalentFragment.this, "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (!isAdded()) {
                        return;
                    }
                    // A body that is not valid JSON is shown as no data. Because the list field
                    // was not assigned, it stays null and the next tap will request it again.
                    dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_DATA), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    if (!isAdded()) {
                        return;
                    }
                    // Any other failure is passed to showList as an error message from
                    // ErrorMessages.
                    updateList(TrainingTalentFragment.this, ErrorMessages.getMessage(getActivity(), 0));
                }
            }
        });
    }


    /*
        validates the required fields and then submits the training request
     */
    public final void submitTraining() {
        // Only the course type and the course are checked. Each empty field gets its parent
        // painted with the error border from AppUtils.createBorderDrawable, and each filled one is
        // reset to the normal border.
        boolean hasError = false;
        if (courseTypeText.getText().length() == 0) {
            ((ViewGroup) courseTypesLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
            hasError = true;
        } else {
            ((ViewGroup) courseTypesLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            hasError = false;
        }

        // The course check can only set hasError, never clear it. An empty course type therefore
        // still blocks submission when the course is filled, and an empty course blocks it when
        // the type is filled.
        if (courseText.getText().length() == 0) {
            ((ViewGroup) courseText.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
            hasError = true;
        } else {
            ((ViewGroup) courseText.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
        }

         /*if the field isn't filled in*/
        if (hasError) {
            dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
            dialog.show(getChildFragmentManager(), "popup");
            return;
        }

        String data = "";
        // A non-empty employeeId means the form was opened with an EmployeeID argument. In that
        // case the logged-in code is sent as managerCode, the argument is sent as employeeCode
        // together with its own branch, and training_source is 2. Otherwise the logged-in employee
        // and the settings branch are sent with training_source 1.
        if (!employeeId.equals("")) {
            data += "&managerCode=" + employeeCode;
            data += "&training_source=2";
            data += "&employeeCode=" + employeeId;
            data += "&branchCode=" + branchCodeArg;
        } else {
            data += "&training_source=1";
            data += "&employeeCode=" + employeeCode;
            data += "&branchCode=" + branchCode;
        }

        // The four tags are concatenated as they are. An agenda or site that was never picked has
        // a null tag, which string concatenation turns into the text "null".
        data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&sharedKey=" + sharedKey + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&return=2" + "&course_type=" + courseTypeText.getTag() + "&course=" + courseText.getTag() + "&AgendaType=" + agendaText.getTag() + "&TrainingSite=" + siteText.getTag() + data;


        Logger.error("webapiurl", "/DB/Include/API-V2/TrainingRequestAPI.php");

        requestTraining(data);

    }

    /**
     * Posts the encrypted training request the same way requestSystemCodes does, with a fresh
     * random key, and turns the STATUS and MSG fields of the reply into a dialog.
     */
    public void requestTraining(String arguments) {
        Call<String> loginAPI;

        String key = AppUtils.generateRandomAlphanumeric();
        String data1 = AppUtils.encryptAes(arguments, key);
        String url = (String) sessionStore.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);
        Routes networkCalls = ApiClient.createRoutes(getContext(), url);
        loginAPI = networkCalls.getTrainingRequestAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), data1, companyCode, url);
        loginAPI.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> arg0, Throwable e) {
                loadingView.setVisibility(View.GONE);
                e.printStackTrace();
                if (!isAdded()) {
                    return;
                }

                try {
                    dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> arg0, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    // A null or non-JSON body throws here, and the outer catch shows the
                    // unknown-error dialog when the fragment is still attached.
                    JSONObject mainObject = new JSONObject(response.body());
                    String message = null;
                    String code = null;

                    // If STATUS is missing, code stays null, the error dialog is shown, and the
                    // check below returns. If only MSG is missing, code is set but message stays
                    // null, so the length check below throws into the inner catch, which shows the
                    // error dialog.
                    try {
                        code = mainObject.getString("STATUS");
                        message = mainObject.getString("MSG");
                    } catch (JSONException e1) {
                        dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        dialog.show(getChildFragmentManager(), "pop");
                        e1.printStackTrace();
                    }

                    try {
                        // STATUS "1" with a MSG of at most one character shows the built-in
                        // success text, and a longer MSG is shown as it is. Both use dialog type
                        // 14. STATUS "0" shows MSG with type 2. Any other status shows nothing.
                        if (code == null) {
                            return;
                        } else if (code.equals("1") && message.length() <= 1) { // Successful request

                            dialog = new MessageDialog(getActivity(), getResources().getString(R.string.trainingRequestSuccessfull), 14);
                            dialog.show(getChildFragmentManager(), "pop");
                        } else if (code.equals("1") && message.length() > 1) {
                            dialog = new MessageDialog(getActivity(), "" + message, 14);
                            dialog.show(getChildFragmentManager(), "pop");
                        } else if (code.equals("0")) {
                            dialog = new MessageDialog(getActivity(), "" + message, 2);
                            dialog.show(getChildFragmentManager(), "pop");
                        }
                    } catch (Exception e1) {

                        dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        dialog.show(getChildFragmentManager(), "pop");
                        e1.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        dialog.show(getChildFragmentManager(), "pop");
                    }
                }

            }
        });
    }

    /**
     * Hides all four dropdowns. onClick calls this before opening a list, onItemClick calls it
     * after a pick, and the background taps call it, so at most one list is visible.
     */
    public final void hideLists() {
        courseList.setVisibility(View.GONE);
        courseTypesList.setVisibility(View.GONE);
        agendaList.setVisibility(View.GONE);
        siteList.setVisibility(View.GONE);
    }

    /**
     * Static helpers that take the fragment explicitly. The network callbacks use them to store a
     * parsed list and then call showList on the same instance.
     */
    public static void closeLists(TrainingTalentFragment fragment) {
        fragment.hideLists();
    }

    /**
     * Replaces the cached list, which also marks it as loaded for toggleOrLoadList, and returns
     * the same list.
     */
    public static ArrayList setCourseTypes(TrainingTalentFragment fragment, ArrayList arrayList) {
        fragment.courseTypes = arrayList;
        return arrayList;
    }

    public static ArrayList setCourses(TrainingTalentFragment fragment, ArrayList courseResponse) {
        fragment.courses = courseResponse;
        return courseResponse;
    }

    public static ArrayList setAgendas(TrainingTalentFragment fragment, ArrayList arrayList) {
        fragment.agendas = arrayList;
        return arrayList;
    }

    public static ArrayList setSites(TrainingTalentFragment fragment, ArrayList arrayList) {
        fragment.sites = arrayList;
        return arrayList;
    }

    /**
     * Forwards to showList. An empty string means success, and any other text is treated as an
     * error message.
     */
    public static void updateList(TrainingTalentFragment fragment, String show) {
        fragment.showList(show);
    }

    // Resets a field's border to the normal style once its text changes
    public class FieldFocusWatcher implements TextWatcher {
        public LinearLayout layout;
        public CustomTextView textView;
        public CustomEditTextView editText;

        public FieldFocusWatcher(CustomTextView textView, LinearLayout layout) {
            this.textView = textView;
            this.layout = layout;
        }

        /**
         * Any text change on a dropdown's display view, including one made by onItemClick or by
         * restoring state, resets the row's parent to the normal border. This clears the error
         * border that submitTraining may have set.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (layout != null) {
                ViewGroup parent = (ViewGroup) layout.getParent();
                parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            } else {
                editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
