/*
 * Builds a form for placing an employee in an organizational chain (site, department, section,
 * division, unit, sub-section, sub-division, sub-unit, office, team, position), with a change
 * type, date and notes, and sends it encrypted to the server. On first creation it fetches
 * per-level flags that mark fields as mandatory, and then default values that prefill each level's
 * text and code. Each level's dropdown is fetched lazily on the first tap. The request carries the
 * codes already chosen, and choosing an item wipes every deeper level so it must be fetched again.
 * Each level text view's tag holds the chosen code, with "-1" meaning none, and these tags feed
 * every request. Submit checks the required fields against the flags, joins all tags into a query
 * string and posts it, while saved instance state carries texts, tags, flags and fetched lists
 * across recreation.
 */
package app.hrtransaction;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.DefaultValuesChangeLocation;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.RequestJsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeLocationFragment extends BaseListFragment implements View.OnTouchListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Fetched dropdown items per level, indexed the same way as the ListView. A null list means
     * "not loaded yet": onClick fetches when it is null and only toggles the dropdown otherwise.
     * clearDependentFields sets deeper levels back to null so they are fetched again with the new
     * parent codes.
     */
    public ArrayList siteItems;
    public ArrayList sectionItems;
    public ArrayList departmentItems;
    public ArrayList unitItems;
    public ArrayList divisionItems;
    public ArrayList positionItems;
    public ArrayList officeItems;
    public ArrayList teamItems;
    public ArrayList locationTypeItems;
    public ArrayList subDivisionItems;
    public ArrayList subUnitItems;
    public ArrayList subSectionItems;

    /**
     * One dropdown ListView per level, shown beneath its row. At most one is visible at a time,
     * because toggleListView and showListWithAdapter hide all the others before opening one.
     */
    public ListView changeTypeListView;
    public ListView siteListView;
    public ListView departmentListView;
    public ListView sectionListView;
    public ListView divisionListView;
    public ListView unitListView;
    public ListView subSectionListView;
    public ListView subDivisionListView;
    public ListView subUnitListView;
    public ListView officeListView;
    public ListView teamListView;
    public ListView positionListView;

    /**
     * Text shows the chosen label and the tag holds the chosen code. initViews seeds every tag
     * with "-1". The URL builders, the submit query and onSaveInstanceState call
     * getTag().toString() directly, so these tags must never be null.
     */
    public CustomTextView changeTypeText;
    public CustomTextView siteText;
    public CustomTextView departmentText;
    public CustomTextView sectionText;
    public CustomTextView divisionText;
    public CustomTextView unitText;
    public CustomTextView subSectionText;
    public CustomTextView subDivisionText;
    public CustomTextView subUnitText;
    public CustomTextView officeText;
    public CustomTextView teamText;
    public CustomTextView positionText;


    /**
     * Clickable rows that open each level's dropdown. The permission callback also restyles them
     * through setItAsMandatory or setItAsSecondary, and their parents get the red or normal border
     * during submit validation.
     */
    public CustomLinyearRoundImageSecondary siteLayout;
    public CustomLinyearRoundImageSecondary departmentLayout;
    public CustomLinyearRoundImageSecondary sectionLayout;
    public CustomLinyearRoundImageSecondary divisionLayout;
    public CustomLinyearRoundImageSecondary unitLayout;
    public CustomLinyearRoundImageSecondary subSectionLayout;
    public CustomLinyearRoundImageSecondary subDivisionLayout;
    public CustomLinyearRoundImageSecondary subUnitLayout;
    public CustomLinyearRoundImageSecondary officeLayout;
    public CustomLinyearRoundImageSecondary teamLayout;
    public CustomLinyearRoundImageSecondary positionLayout;
    public LinearLayout changeTypeLayout;
    public LinearLayout reasonLayout;


    /**
     * Mandatory markers, made visible only by the permission callback when that level's flag is
     * anything other than "0".
     */
    public ImageView siteCheck;
    public ImageView departmentCheck;
    public ImageView sectionCheck;
    public ImageView divisionCheck;
    public ImageView unitCheck;
    public ImageView subSectionCheck;
    public ImageView subDivisionCheck;
    public ImageView subUnitCheck;
    public ImageView officeCheck;
    public ImageView teamCheck;
    public ImageView positionCheck;
    public ImageView notesCheck;


    public CustomEditTextView reasonEdit;
    public CustomButtonView submitButton;
    public CustomTextView dateText;

    /**
     * Guards against double submission. The submit handler sets it false before validating. It
     * becomes true again when validation fails, when the device is offline, or in every branch of
     * the submit callback. Taps while it is false are ignored.
     */
    public boolean requestIdle = true;

    /**
     * Most recently shown dialog. The submit handler checks isVisible() on it, so taps are ignored
     * while any dialog created here is on screen.
     */
    public MessageDialog alertDialog;

    /**
     * Busy indicator. Every load method shows it before enqueuing, and every callback hides it
     * first, on success and on failure alike.
     */
    public ImageView loadingImage;

    // user Data strings
    public String companyCode;
    /**
     * Settings and login values copied from LocalStore in onCreateView. Each of them may stay null
     * if the store returns no map. They are concatenated straight into request parameters, so a
     * null shows up as the text "null".
     */
    public String branchCode;
    public String sharedKey;
    public String serverUrl;
    public String employeeCode;
    public String password;
    /**
     * Employee the request is for. It is read from the fragment arguments, restored from saved
     * state, and sent as the Subordinate parameter. It starts as "" until onCreateView assigns it.
     */
    public String subordinateId = "";
    public UserData userData;

    /**
     * Bookkeeping set by the list loaders just before a request. currentItems is then replaced
     * with the parsed response inside the callbacks.
     */
    public int currentListType;
    public ArrayList currentItems;
    public ListView activeListView;

    /**
     * Source of settings and login values. Each request method reads "urlSettings" from it again
     * at call time rather than using the serverUrl field.
     */
    public LocalStore session;

    /**
     * Per-level flags from the permission request, keyed by names such as "Site", "department" and
     * "units". "0" marks a level as optional and any other value marks it as mandatory. It stays
     * empty until loaded or restored. With an empty object, getString throws, and the submit
     * validation catch then skips all level checks.
     */
    public JSONObject permission = new JSONObject();
    public JSONObject pendingJson = new JSONObject();


    // Endpoint and query are joined by the "VARS" marker; callers split on it.
    public String buildHierarchyUrl() {
        // Every level's current code is read here, so levels not yet chosen go out as "-1".
        String sitePass = siteText.getTag().toString();
        String departmentPass = departmentText.getTag().toString();
        String sectionPass = sectionText.getTag().toString();
        String divisionPass = divisionText.getTag().toString();
        String unitPass = unitText.getTag().toString();
        String subPass = subSectionText.getTag().toString();
        String subDivisionPass = subDivisionText.getTag().toString();
        String subUnitPass = subUnitText.getTag().toString();
        String officePass = officeText.getTag().toString();
        String teamPass = teamText.getTag().toString();
        String positionPass = positionText.getTag().toString();


        // The query begins with the localized language resource, then adds credentials and all
        // eleven level codes. For example, with site 12 chosen and nothing else, it contains
        // "&Site=12&Department=-1&Section=-1..." up to "&Position=-1". The endpoint part before
        // the marker is never requested by the callers, which keep only the query.
        String requestUrl = serverUrl + "/DB/Include/API-V2/GetHierarchyAPI.php" + "VARS" + getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&Site=" + sitePass + "&Department=" + departmentPass + "&Section=" + sectionPass + "" +
                "&Division=" + divisionPass + "&Unit=" + unitPass + "&SubSection=" + subPass + "&SubDivision=" + subDivisionPass + "&SubUnit=" + subUnitPass + "&Office=" + officePass + "&Team=" + teamPass
                + "&Position=" + positionPass + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&systemCodeType=248&return=2";

        return requestUrl;
    }

    /**
     * Same shape as buildHierarchyUrl but for the positions endpoint, and it also adds
     * employeeCode and password. Only the part after the marker is used, as the encrypted body for
     * loadPositions.
     */
    public String buildPositionsUrl() {
        String sitePass = siteText.getTag().toString();
        String departmentPass = departmentText.getTag().toString();
        String sectionPass = sectionText.getTag().toString();
        String divisionPass = divisionText.getTag().toString();
        String unitPass = unitText.getTag().toString();
        String subPass = subSectionText.getTag().toString();
        String subDivisionPass = subDivisionText.getTag().toString();
        String subUnitPass = subUnitText.getTag().toString();
        String officePass = officeText.getTag().toString();
        String teamPass = teamText.getTag().toString();
        String positionPass = positionText.getTag().toString();


        String requestUrl = serverUrl + "/DB/Include/API-V2/GetPositionsAPI.php" + "VARS" + getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + password + "&Site=" + sitePass + "&Department=" + departmentPass + "&Section=" + sectionPass + "" +
                "&Division=" + divisionPass + "&Unit=" + unitPass + "&SubSection=" + subPass + "&SubDivision=" + subDivisionPass + "&SubUnit=" + subUnitPass + "&Office=" + officePass + "&Team=" + teamPass
                + "&Position=" + positionPass + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&systemCodeType=248&return=2";

        return requestUrl;
    }


    /**
     * Creates the response handler for one hierarchy level. The type argument (0 to 10, site to
     * position) selects which level field receives the parsed list and which deeper levels are
     * cleared. The listView argument is the dropdown to fill and open.
     */
    private Callback<String> hierarchyCallback(final int type, final ListView listView, final ArrayList items) {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // For an unsuccessful HTTP response Retrofit returns a null body, so parsing
                    // fails here and control falls to the catch, which shows the same "no items"
                    // dialog as an empty list.
                    currentItems = new JsonParser().parseSortedItems(new JSONObject(response.body()));
                    // An empty result returns before the level field is assigned. The field
                    // therefore stays null, and the next tap on that row fetches again instead of
                    // toggling an empty dropdown.
                    if (currentItems.size() == 0) {
                        alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.noVotes), 2);
                        alertDialog.showDialog(getChildFragmentManager(), "pop");
                        return;
                    }
                    // Type numbers match clearDependentFields, resetTags and onItemClick: 0 site,
                    // 1 department, 2 section, 3 division, 4 unit, 5 sub-section, 6 sub-division,
                    // 7 sub-unit, 8 office, 9 team, 10 position.
                    switch (type) {
                        case 0: {
                            siteItems = currentItems;
                            break;
                        }
                        case 1: {
                            departmentItems = currentItems;
                            break;
                        }
                        case 2: {
                            sectionItems = currentItems;
                            break;
                        }
                        case 3: {
                            divisionItems = currentItems;
                            break;
                        }
                        case 4: {
                            unitItems = currentItems;
                            break;
                        }
                        case 5: {
                            subSectionItems = currentItems;
                            break;
                        }
                        case 6: {
                            subDivisionItems = currentItems;
                            break;
                        }
                        case 7: {
                            subUnitItems = currentItems;
                            break;
                        }
                        case 8: {
                            officeItems = currentItems;
                            break;
                        }
                        case 9: {
                            teamItems = currentItems;
                            break;
                        }
                        case 10: {
                            positionItems = currentItems;
                            break;
                        }

                    }
                    // Clears every level below the one just loaded, so stale selections cannot
                    // pair with the new list. For example, type 3 (division) wipes unit through
                    // position.
                    clearDependentFields(type);
                    // The dropdown was hidden when it was tapped, so this normally opens it. If
                    // the user opened it some other way before the response arrived, the toggle
                    // closes it instead.
                    showListWithAdapter(currentItems, listView);

                } catch (Exception e) {
                    alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.noVotes), 2);
                    alertDialog.showDialog(getChildFragmentManager(), "pop");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // isAdded() skips the dialog once the fragment has left its activity. If creating
                // or showing the dialog throws, a Toast is shown instead.
                if (isAdded()) {
                    try {
                        alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        alertDialog.showDialog(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }

    /**
     * Loads one hierarchy level. The shared list bookkeeping is set first. A fresh random request
     * id is generated, used with encryptAes on the query, and passed encoded twice to the route
     * along with the encrypted body, so no two calls share an id. The items argument is forwarded
     * unchanged to the callback factory.
     */
    public final void loadHierarchyLevel(String params, final int type, final ListView listView, final ArrayList items) {

        activeListView = listView;
        currentItems = items;
        currentListType = type;
        String requestId = AppUtils.generateRandomAlphanumeric();
        String encryptedBody = AppUtils.encryptAes(params, requestId);
        String serverUrl = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), serverUrl)
                .getHierarchyAPI(ParamEncoder.encode(requestId), ParamEncoder.encode(requestId), encryptedBody, companyCode, serverUrl)
                .enqueue(hierarchyCallback(type, listView, items));
    }

    /**
     * Same handling as hierarchyCallback, with an extra stack trace on parse failure. It is used
     * for the site list and, when positions are not hierarchy-related, for the position list.
     */
    private Callback<String> systemCodeCallback(final int type, final ListView listView, final ArrayList items) {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    currentItems = new JsonParser().parseSortedItems(new JSONObject(response.body()));
                    if (currentItems.size() == 0) {
                        alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.noVotes), 2);
                        alertDialog.showDialog(getChildFragmentManager(), "pop");
                        return;
                    }
                    switch (type) {
                        case 0: {
                            siteItems = currentItems;
                            break;
                        }
                        case 1: {
                            departmentItems = currentItems;
                            break;
                        }
                        case 2: {
                            sectionItems = currentItems;
                            break;
                        }
                        case 3: {
                            divisionItems = currentItems;
                            break;
                        }
                        case 4: {
                            unitItems = currentItems;
                            break;
                        }
                        case 5: {
                            subSectionItems = currentItems;
                            break;
                        }
                        case 6: {
                            subDivisionItems = currentItems;
                            break;
                        }
                        case 7: {
                            subUnitItems = currentItems;
                            break;
                        }
                        case 8: {
                            officeItems = currentItems;
                            break;
                        }
                        case 9: {
                            teamItems = currentItems;
                            break;
                        }
                        case 10: {
                            positionItems = currentItems;
                            break;
                        }

                    }
                    clearDependentFields(type);
                    showListWithAdapter(currentItems, listView);

                } catch (Exception e) {
                    e.printStackTrace();
                    alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.noVotes), 2);
                    alertDialog.showDialog(getChildFragmentManager(), "pop");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        alertDialog.showDialog(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }

    /**
     * Posts a system-code request through the same encrypt-then-enqueue steps as
     * loadHierarchyLevel, only on the system-code route.
     */
    public final void loadSystemCodes(String params, final int type, final ListView listView, final ArrayList items) {
        activeListView = listView;
        currentItems = items;
        currentListType = type;
        String requestId = AppUtils.generateRandomAlphanumeric();
        String encryptedBody = AppUtils.encryptAes(params, requestId);
        String serverUrl = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), serverUrl)
                .getSystemCodeTypesAPI(ParamEncoder.encode(requestId), ParamEncoder.encode(requestId), encryptedBody, companyCode, serverUrl)
                .enqueue(systemCodeCallback(type, listView, items));
    }


    /**
     * Handles the change-type list. Unlike the level callbacks, it has no empty-list dialog and
     * does not clear any level, because change type is outside the chain. Parse failures are only
     * logged and leave the dropdown unchanged.
     */
    private Callback<String> locationTypesCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            loadingImage.setVisibility(View.GONE);
            try {
                locationTypeItems = new JsonParser().parseSortedItems(new JSONObject(response.body()));
                // The list is kept in locationTypeItems, so later taps on the change-type row only
                // toggle the dropdown.
                showListWithAdapter(locationTypeItems, changeTypeListView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            loadingImage.setVisibility(View.GONE);
            t.printStackTrace();
            if (isAdded()) {
                try {
                    alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    alertDialog.showDialog(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Loads change types through the system-code route. It leaves activeListView, currentItems and
     * currentListType untouched because its callback writes directly to locationTypeItems.
     */
    public final void loadLocationTypes(String params) {
        String requestId = AppUtils.generateRandomAlphanumeric();
        String encryptedBody = AppUtils.encryptAes(params, requestId);
        String serverUrl = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), serverUrl)
                .getSystemCodeTypesAPI(ParamEncoder.encode(requestId), ParamEncoder.encode(requestId), encryptedBody, companyCode, serverUrl)
                .enqueue(locationTypesCallback);
    }

    /**
     * Same handling as the other level callbacks, used for the hierarchy-filtered position list.
     */
    private Callback<String> positionsCallback(final int type, final ListView listView, final ArrayList items) {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    currentItems = new JsonParser().parseSortedItems(new JSONObject(response.body()));
                    if (currentItems.size() == 0) {
                        alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.noVotes), 2);
                        alertDialog.showDialog(getChildFragmentManager(), "pop");
                        return;
                    }
                    switch (type) {
                        case 0: {
                            siteItems = currentItems;
                            break;
                        }
                        case 1: {
                            departmentItems = currentItems;
                            break;
                        }
                        case 2: {
                            sectionItems = currentItems;
                            break;
                        }
                        case 3: {
                            divisionItems = currentItems;
                            break;
                        }
                        case 4: {
                            unitItems = currentItems;
                            break;
                        }
                        case 5: {
                            subSectionItems = currentItems;
                            break;
                        }
                        case 6: {
                            subDivisionItems = currentItems;
                            break;
                        }
                        case 7: {
                            subUnitItems = currentItems;
                            break;
                        }
                        case 8: {
                            officeItems = currentItems;
                            break;
                        }
                        case 9: {
                            teamItems = currentItems;
                            break;
                        }
                        case 10: {
                            positionItems = currentItems;
                            break;
                        }

                    }
                    clearDependentFields(type);
                    showListWithAdapter(currentItems, listView);

                } catch (Exception e) {
                    alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.noVotes), 2);
                    alertDialog.showDialog(getChildFragmentManager(), "pop");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        alertDialog.showDialog(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }

    /**
     * Position loader for the hierarchy-related case. It uses the positions route with the query
     * taken from buildPositionsUrl.
     */
    public final void loadPositions(String params, final int type, final ListView listView, final ArrayList items) {
        activeListView = listView;
        currentItems = items;
        currentListType = type;
        String requestId = AppUtils.generateRandomAlphanumeric();
        String encryptedBody = AppUtils.encryptAes(params, requestId);
        String serverUrl = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), serverUrl)
                .getPositionsAPI(ParamEncoder.encode(requestId), ParamEncoder.encode(requestId), encryptedBody, companyCode, serverUrl)
                .enqueue(positionsCallback(type, listView, items));
    }

    /**
     * Prefills the form from the employee's current placement. Gson maps the body onto
     * DefaultValuesChangeLocation, and each level present sets both the visible label and the code
     * tag. Levels missing from the response keep whatever they held. Position comes from
     * getClass2().
     */
    private Callback<String> defaultValuesCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            loadingImage.setVisibility(View.GONE);
            try {
                // With a null body (failed HTTP status), toString throws here, so nothing is
                // prefilled and the catch only logs.
                Logger.debug("Default Values", response.body().toString());
                DefaultValuesChangeLocation changeLocationResponse = new Gson().fromJson(response.body(), DefaultValuesChangeLocation.class);
                //loadSite
                if (changeLocationResponse.getSite() != null) {
                    siteText.setText(changeLocationResponse.getSite().getValue());
                    siteText.setTag(changeLocationResponse.getSite().getCode());
                }
                //loadDepartment
                if (changeLocationResponse.getDepartment() != null) {
                    departmentText.setText(changeLocationResponse.getDepartment().getValue());
                    departmentText.setTag(changeLocationResponse.getDepartment().getCode());
                }
                //loadSection
                if (changeLocationResponse.getSection() != null) {
                    sectionText.setText(changeLocationResponse.getSection().getValue());
                    sectionText.setTag(changeLocationResponse.getSection().getCode());
                }
                //loadDivision
                if (changeLocationResponse.getDivision() != null) {
                    divisionText.setText(changeLocationResponse.getDivision().getValue());
                    divisionText.setTag(changeLocationResponse.getDivision().getCode());
                }
                //loadUnit
                if (changeLocationResponse.getUnit() != null) {
                    unitText.setText(changeLocationResponse.getUnit().getValue());
                    unitText.setTag(changeLocationResponse.getUnit().getCode());
                }
                //loadSubSection
                if (changeLocationResponse.getSubSection() != null) {
                    subSectionText.setText(changeLocationResponse.getSubSection().getValue());
                    subSectionText.setTag(changeLocationResponse.getSubSection().getCode());
                }
                //loadSubDivision
                if (changeLocationResponse.getSubDivision() != null) {
                    subDivisionText.setText(changeLocationResponse.getSubDivision().getValue());
                    subDivisionText.setTag(changeLocationResponse.getSubDivision().getCode());
                }
                //loadSubUnit
                if (changeLocationResponse.getSubUnit() != null) {
                    subUnitText.setText(changeLocationResponse.getSubUnit().getValue());
                    subUnitText.setTag(changeLocationResponse.getSubUnit().getCode());
                }
                //loadOffice
                if (changeLocationResponse.getOffice() != null) {
                    officeText.setText(changeLocationResponse.getOffice().getValue());
                    officeText.setTag(changeLocationResponse.getOffice().getCode());
                }
                //loadTeam
                if (changeLocationResponse.getTeam() != null) {
                    teamText.setText(changeLocationResponse.getTeam().getValue());
                    teamText.setTag(changeLocationResponse.getTeam().getCode());
                }
                //loadPosition
                if (changeLocationResponse.getClass2() != null) {
                    positionText.setText(changeLocationResponse.getClass2().getValue());
                    positionText.setTag(changeLocationResponse.getClass2().getCode());
                }

                // The text changes above fire RequiredFieldWatcher, which enables submit.
                // Disabling afterwards means prefilled defaults alone cannot be submitted until
                // the user changes something.
                submitButton.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unlike the other failure handlers, this one has no isAdded() check before building the
        // dialog. If that throws, it falls back to a Toast.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            loadingImage.setVisibility(View.GONE);
            t.printStackTrace();
            try {
                alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                alertDialog.showDialog(getChildFragmentManager(), "pop");
            } catch (Exception e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Requests the default values on the employee-hierarchy route, with the same per-call request
     * id and encryption as the other loaders.
     */
    public final void fetchDefaultValues(String params) {
        String requestId = AppUtils.generateRandomAlphanumeric();
        String encryptedBody = AppUtils.encryptAes(params, requestId);
        String serverUrl = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), serverUrl)
                .getEmpHierarchyAPI(ParamEncoder.encode(requestId), ParamEncoder.encode(requestId), encryptedBody, companyCode, serverUrl)
                .enqueue(defaultValuesCallback);
    }

    /**
     * Applies the mandatory flags and then triggers the defaults request, so the two startup calls
     * always run in this order. Each level's flag is compared with "0": any other value shows the
     * check icon and mandatory styling, and "0" applies secondary styling. A missing key throws
     * JSONException, which skips the remaining levels.
     */
    private Callback<String> hierarchyPermissionCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            loadingImage.setVisibility(View.GONE);
            try {
                permission = new JSONObject(response.body());

                if (!permission.getString("Site").equals("0")) {
                    siteCheck.setVisibility(View.VISIBLE);
                    siteLayout.setItAsMandatory(getActivity());
                } else siteLayout.setItAsSecondary(getActivity());

                if (!permission.getString("department").equals("0")) {
                    departmentCheck.setVisibility(View.VISIBLE);
                    departmentLayout.setItAsMandatory(getActivity());
                } else departmentLayout.setItAsSecondary(getActivity());

                if (!permission.getString("section").equals("0")) {
                    sectionCheck.setVisibility(View.VISIBLE);
                    sectionLayout.setItAsMandatory(getActivity());
                } else sectionLayout.setItAsSecondary(getActivity());

                if (!permission.getString("division").equals("0")) {
                    divisionCheck.setVisibility(View.VISIBLE);
                    divisionLayout.setItAsMandatory(getActivity());
                } else divisionLayout.setItAsSecondary(getActivity());

                if (!permission.getString("units").equals("0")) {
                    unitCheck.setVisibility(View.VISIBLE);
                    unitLayout.setItAsMandatory(getActivity());
                } else unitLayout.setItAsSecondary(getActivity());

                if (!permission.getString("sub_section").equals("0")) {
                    subSectionCheck.setVisibility(View.VISIBLE);
                    subSectionLayout.setItAsMandatory(getActivity());
                } else subSectionLayout.setItAsSecondary(getActivity());

                if (!permission.getString("sub_division").equals("0")) {
                    subDivisionCheck.setVisibility(View.VISIBLE);
                    subDivisionLayout.setItAsMandatory(getActivity());
                } else subDivisionLayout.setItAsSecondary(getActivity());

                if (!permission.getString("sub_unit").equals("0")) {
                    subUnitCheck.setVisibility(View.VISIBLE);
                    subUnitLayout.setItAsMandatory(getActivity());
                } else subUnitLayout.setItAsSecondary(getActivity());

                if (!permission.getString("office").equals("0")) {
                    officeCheck.setVisibility(View.VISIBLE);
                    officeLayout.setItAsMandatory(getActivity());
                } else officeLayout.setItAsSecondary(getActivity());

                if (!permission.getString("team").equals("0")) {
                    teamCheck.setVisibility(View.VISIBLE);
                    teamLayout.setItAsMandatory(getActivity());
                } else teamLayout.setItAsSecondary(getActivity());

                if (!permission.getString("position").equals("0")) {
                    positionCheck.setVisibility(View.VISIBLE);
                    positionLayout.setItAsMandatory(getActivity());
                } else positionLayout.setItAsSecondary(getActivity());

                // Notes has only an icon and no styled row. Its flag is also read by submit
                // validation to decide whether reasonEdit must be filled.
                if (!permission.getString("notes").equals("0")) {
                    notesCheck.setVisibility(View.VISIBLE);
                }
                submitButton.setEnabled(false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the try/catch, so defaults are requested even if some permission
            // keys were missing. It is not reached from onFailure, so a failed permission request
            // never loads defaults.
            requestDefaultValues();

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            loadingImage.setVisibility(View.GONE);
            t.printStackTrace();
            if (isAdded()) {
                try {
                    alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    alertDialog.showDialog(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Posts the permission request on its route with the same encryption steps as the other
     * loaders.
     */
    public final void loadHierarchyPermission(String params) {
        String requestId = AppUtils.generateRandomAlphanumeric();
        String encryptedBody = AppUtils.encryptAes(params, requestId);
        String serverUrl = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), serverUrl)
                .getHierarchyPermissionAPI(ParamEncoder.encode(requestId), ParamEncoder.encode(requestId), encryptedBody, companyCode, serverUrl)
                .enqueue(hierarchyPermissionCallback);
    }

    public final void requestHierarchyPermission() {

        // This URL is only logged. The request itself goes through the ApiClient route in
        // loadHierarchyPermission with the query below.
        String requestUrl = serverUrl + "/DB/Include/API-V2/GetHierarchyPermissionAPI.php";
        Logger.info("", "requestUrl" + requestUrl);
        Logger.debug("requestUrl", requestUrl);
        // The query carries credentials, the Subordinate id and fixed option flags. It is built at
        // call time, so it uses whatever subordinateId holds at that moment.
        loadHierarchyPermission(getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + password + "&Subordinate=" + subordinateId + "&sourceChannel=" + AppConstants.platform + "&getFilters=2&requestOptions=1&return=2");

    }

    /**
     * Sends the same query as the permission request, but to the defaults route.
     */
    public final void requestDefaultValues() {
        fetchDefaultValues(getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + password + "&Subordinate=" + subordinateId + "&sourceChannel=" + AppConstants.platform + "&getFilters=2&requestOptions=1&return=2");

    }

    /**
     * The cases have no breaks, so they fall through: level n clears the text, code and cached
     * list of every level after n, and leaves n itself alone. For example, level 2 (section)
     * clears division, unit, sub-section, sub-division, sub-unit, office, team and position. Level
     * 9 clears only position, and 10 clears nothing. The value -1 (change type) matches no case
     * and does nothing.
     */
    public void clearDependentFields(int level) {
        switch (level) {
            case 0:
                departmentItems = null;
                // Setting empty text fires RequiredFieldWatcher, but the watcher ignores blank
                // text, so clearing never enables submit.
                departmentText.setText("");
                departmentText.setTag("-1");
            case 1:
                sectionItems = null;
                sectionText.setText("");
                sectionText.setTag("-1");

            case 2:
                divisionItems = null;
                divisionText.setText("");
                divisionText.setTag("-1");
            case 3:
                unitItems = null;
                unitText.setText("");
                unitText.setTag("-1");
            case 4:
                subSectionItems = null;
                subSectionText.setText("");
                subSectionText.setTag("-1");

            case 5:
                subDivisionItems = null;
                subDivisionText.setText("");
                subDivisionText.setTag("-1");

            case 6:
                subUnitItems = null;
                subUnitText.setText("");
                subUnitText.setTag("-1");

            case 7:
                officeItems = null;
                officeText.setText("");
                officeText.setTag("-1");

            case 8:
                teamItems = null;
                teamText.setText("");
                teamText.setTag("-1");

            case 9:
                positionItems = null;
                positionText.setText("");
                positionText.setTag("-1");
            case 10:
                break;
        }
    }

    /**
     * Resets codes only, never the displayed text or cached lists, starting at the given level and
     * falling through. resetTags(3) resets division through team. Case 9 breaks after team, so
     * only level 10 resets position's tag, and 11 resets nothing. Callers use it so a level's own
     * code and deeper ones go out as "-1" while its list is being fetched.
     */
    public void resetTags(int level) {
        switch (level) {
            case 0:
                siteText.setTag("-1");
            case 1:
                departmentText.setTag("-1");
            case 2:
                sectionText.setTag("-1");
            case 3:
                divisionText.setTag("-1");
            case 4:
                unitText.setTag("-1");
            case 5:
                subSectionText.setTag("-1");
            case 6:
                subDivisionText.setTag("-1");

            case 7:
                subUnitText.setTag("-1");

            case 8:
                officeText.setTag("-1");

            case 9:
                teamText.setTag("-1");
                break;

            case 10:
                positionText.setTag("-1");
                break;
            case 11:
                break;
        }
    }

    /**
     * Attaches an adapter without touching visibility. onActivityCreated uses it so restored lists
     * are ready but stay closed.
     */
    public final void setupListAdapter(ArrayList items, ListView listView) {
        LeaveActionAdapter adapter = new LeaveActionAdapter(items, getActivity(), true);
        listView.setAdapter(adapter);
        BaseListFragment.fitListHeightMax5(adapter, listView);
    }

    /**
     * Fills the dropdown and toggles it. A hidden list is opened after all the others are closed,
     * and a visible one is hidden.
     */
    public final void showListWithAdapter(ArrayList items, ListView listView) {
        LeaveActionAdapter adapter = new LeaveActionAdapter(items, getActivity(), true);
        listView.setAdapter(adapter);
        BaseListFragment.fitListHeightMax5(adapter, listView);

        if (listView.getVisibility() == View.GONE) {
            hideAllListViews();
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles without refilling, used when the level's list is already cached. Opening one
     * dropdown closes all the others.
     */
    public final void toggleListView(ListView listView) {
        if (listView.getVisibility() == View.GONE) {
            hideAllListViews();
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    public final void hideAllListViews() {
        changeTypeListView.setVisibility(View.GONE);
        siteListView.setVisibility(View.GONE);
        departmentListView.setVisibility(View.GONE);
        sectionListView.setVisibility(View.GONE);
        divisionListView.setVisibility(View.GONE);
        unitListView.setVisibility(View.GONE);
        subSectionListView.setVisibility(View.GONE);
        subDivisionListView.setVisibility(View.GONE);
        subUnitListView.setVisibility(View.GONE);
        officeListView.setVisibility(View.GONE);
        teamListView.setVisibility(View.GONE);
        positionListView.setVisibility(View.GONE);
    }

    /**
     * Restores the form after recreation using the keys written by onSaveInstanceState, so the two
     * key sets must stay identical. The permission request is skipped in onCreateView in this
     * case, so the restored flags are what submit validation uses.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // dateText was already set to the current date in onCreateView. The saved value
            // overrides it here because this callback runs later.
            dateText.setText(savedInstanceState.getString("dateTxt"));
            reasonEdit.setText(savedInstanceState.getString("resonEdtTxt"));
            subordinateId = savedInstanceState.getString("EmployeeID");

            changeTypeText.setText(savedInstanceState.getString("change_location_typeTxt"));
            changeTypeText.setTag(savedInstanceState.getString("change_location_typeTxttag"));

            siteText.setText(savedInstanceState.getString("SiteTxt"));
            siteText.setTag(savedInstanceState.getString("SiteTxttag"));

            departmentText.setText(savedInstanceState.getString("DepartmentTxt"));
            departmentText.setTag(savedInstanceState.getString("DepartmentTxttag"));

            sectionText.setText(savedInstanceState.getString("SectionTxt"));
            sectionText.setTag(savedInstanceState.getString("SectionTxttag"));

            divisionText.setText(savedInstanceState.getString("DivisionTxt"));
            divisionText.setTag(savedInstanceState.getString("DivisionTxttag"));

            unitText.setText(savedInstanceState.getString("UnitTxt"));
            unitText.setTag(savedInstanceState.getString("UnitTxttag"));

            subSectionText.setText(savedInstanceState.getString("SubSectionTxt"));
            subSectionText.setTag(savedInstanceState.getString("SubSectionTxttag"));

            subDivisionText.setText(savedInstanceState.getString("SubDivisionTxt"));
            subDivisionText.setTag(savedInstanceState.getString("SubDivisionTxttag"));

            subUnitText.setText(savedInstanceState.getString("SubUnitTxt"));
            subUnitText.setTag(savedInstanceState.getString("SubUnitTxttag"));

            officeText.setText(savedInstanceState.getString("OfficeTxt"));
            officeText.setTag(savedInstanceState.getString("OfficeTxttag"));

            teamText.setText(savedInstanceState.getString("TeamTxt"));
            teamText.setTag(savedInstanceState.getString("TeamTxttag"));

            positionText.setText(savedInstanceState.getString("PositionTxt"));
            positionText.setTag(savedInstanceState.getString("PositionTxttag"));

            try {
                // The flags are saved as a JSON string and parsed back. A malformed value is
                // logged and leaves the empty default.
                if (savedInstanceState.containsKey("Permission")) {
                    permission = new JSONObject(savedInstanceState.getString("Permission"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Cached lists come back as Serializable. Each one is re-attached to its dropdown so
            // the next tap toggles it instead of fetching.
            if (savedInstanceState.containsKey("requestItemsLocationType")) {
                locationTypeItems = (ArrayList) savedInstanceState.getSerializable("requestItemsLocationType");
                setupListAdapter(locationTypeItems, changeTypeListView);
            }
            if (savedInstanceState.containsKey("requestItemsSite")) {
                siteItems = (ArrayList) savedInstanceState.getSerializable("requestItemsSite");
                setupListAdapter(siteItems, siteListView);
            }


            if (savedInstanceState.containsKey("requestItemsDepartment")) {
                departmentItems = (ArrayList) savedInstanceState.getSerializable("requestItemsDepartment");
                setupListAdapter(departmentItems, departmentListView);
            }

            if (savedInstanceState.containsKey("SectionType")) {
                sectionItems = (ArrayList) savedInstanceState.getSerializable("SectionType");
                setupListAdapter(sectionItems, sectionListView);
            }
            if (savedInstanceState.containsKey("DivisionType")) {
                divisionItems = (ArrayList) savedInstanceState.getSerializable("DivisionType");
                setupListAdapter(divisionItems, divisionListView);
            }

            if (savedInstanceState.containsKey("UnitItemsSite")) {
                unitItems = (ArrayList) savedInstanceState.getSerializable("UnitItemsSite");
                setupListAdapter(unitItems, unitListView);
            }

            if (savedInstanceState.containsKey("SubSectionType")) {
                subSectionItems = (ArrayList) savedInstanceState.getSerializable("SubSectionType");
                setupListAdapter(subSectionItems, subSectionListView);

            }

            if (savedInstanceState.containsKey("SubDivisionType")) {
                subDivisionItems = (ArrayList) savedInstanceState.getSerializable("SubDivisionType");
                setupListAdapter(subDivisionItems, subDivisionListView);

            }

            if (savedInstanceState.containsKey("SubUnitType")) {
                subUnitItems = (ArrayList) savedInstanceState.getSerializable("SubUnitType");
                setupListAdapter(subUnitItems, subUnitListView);

            }

            if (savedInstanceState.containsKey("OfficeSite")) {
                officeItems = (ArrayList) savedInstanceState.getSerializable("OfficeSite");
                setupListAdapter(officeItems, officeListView);

            }

            if (savedInstanceState.containsKey("TeamType")) {
                teamItems = (ArrayList) savedInstanceState.getSerializable("TeamType");
                setupListAdapter(teamItems, teamListView);

            }

            if (savedInstanceState.containsKey("PositionType")) {
                positionItems = (ArrayList) savedInstanceState.getSerializable("PositionType");
                setupListAdapter(positionItems, positionListView);

            }

            // This is restored last, because setting the texts above fires watchers that enable
            // the button. Restoring after them keeps the saved enabled state.
            submitButton.setEnabled(savedInstanceState.getBoolean("submitButton"));
        }
    }

    /**
     * Must run right after rootView is inflated. It binds every level's list, text, row and icon,
     * and wires this fragment as their listener. It also seeds all tags, which the URL builders
     * and onSaveInstanceState depend on.
     */
    public final void initViews() {


        reasonEdit = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);

        changeTypeListView = (ListView) rootView.findViewById(R.id.LocationTypeListView);
        siteListView = (ListView) rootView.findViewById(R.id.new_siteListView);
        departmentListView = (ListView) rootView.findViewById(R.id.new_departmentListView);
        sectionListView = (ListView) rootView.findViewById(R.id.new_sectionListView);
        divisionListView = (ListView) rootView.findViewById(R.id.new_divisionListView);
        unitListView = (ListView) rootView.findViewById(R.id.new_unitListView);
        subSectionListView = (ListView) rootView.findViewById(R.id.new_SubSectionListView);
        subDivisionListView = (ListView) rootView.findViewById(R.id.new_SubDivisionListView);
        subUnitListView = (ListView) rootView.findViewById(R.id.new_SubUnitListView);
        officeListView = (ListView) rootView.findViewById(R.id.new_officeListView);
        teamListView = (ListView) rootView.findViewById(R.id.new_teamListView);
        positionListView = (ListView) rootView.findViewById(R.id.new_positionListView);


        // See onTouch: this lets each dropdown scroll inside the outer scroll container.
        changeTypeListView.setOnTouchListener(this);
        siteListView.setOnTouchListener(this);
        departmentListView.setOnTouchListener(this);
        sectionListView.setOnTouchListener(this);
        divisionListView.setOnTouchListener(this);
        unitListView.setOnTouchListener(this);
        subSectionListView.setOnTouchListener(this);
        subDivisionListView.setOnTouchListener(this);
        subUnitListView.setOnTouchListener(this);
        officeListView.setOnTouchListener(this);
        teamListView.setOnTouchListener(this);
        positionListView.setOnTouchListener(this);


        changeTypeListView.setOnItemClickListener(this);
        siteListView.setOnItemClickListener(this);
        departmentListView.setOnItemClickListener(this);
        sectionListView.setOnItemClickListener(this);
        divisionListView.setOnItemClickListener(this);
        unitListView.setOnItemClickListener(this);
        subSectionListView.setOnItemClickListener(this);
        subDivisionListView.setOnItemClickListener(this);
        subUnitListView.setOnItemClickListener(this);
        officeListView.setOnItemClickListener(this);
        teamListView.setOnItemClickListener(this);
        positionListView.setOnItemClickListener(this);

        changeTypeText = (CustomTextView) rootView.findViewById(R.id.change_location_typeTxt);
        siteText = (CustomTextView) rootView.findViewById(R.id.SiteTxt);
        departmentText = (CustomTextView) rootView.findViewById(R.id.DepartmentTxt);
        sectionText = (CustomTextView) rootView.findViewById(R.id.SectionTxt);
        divisionText = (CustomTextView) rootView.findViewById(R.id.DivisionTxt);
        unitText = (CustomTextView) rootView.findViewById(R.id.UnitTxt);
        subSectionText = (CustomTextView) rootView.findViewById(R.id.SubSectionTxt);
        subDivisionText = (CustomTextView) rootView.findViewById(R.id.SubDivisionTxt);
        subUnitText = (CustomTextView) rootView.findViewById(R.id.SubUnitTxt);
        officeText = (CustomTextView) rootView.findViewById(R.id.OfficeTxt);
        teamText = (CustomTextView) rootView.findViewById(R.id.TeamTxt);
        positionText = (CustomTextView) rootView.findViewById(R.id.PositionTxt);

        // Seeds "-1" so every tag is non-null before any request or save. onClick treats "-1" as
        // "parent not chosen" and refuses to open the child row.
        changeTypeText.setTag("-1");
        siteText.setTag("-1");
        departmentText.setTag("-1");
        sectionText.setTag("-1");
        divisionText.setTag("-1");
        unitText.setTag("-1");
        subSectionText.setTag("-1");
        subDivisionText.setTag("-1");
        subUnitText.setTag("-1");
        officeText.setTag("-1");
        teamText.setTag("-1");
        positionText.setTag("-1");

        changeTypeLayout = (LinearLayout) rootView.findViewById(R.id.change_location_typeLinearLayout);
        siteLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_siteLinearLayout);
        departmentLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_departmentLinearLayout);
        sectionLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_sectionLinearLayout);
        divisionLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_divisionLinearLayout);
        unitLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_unitLinearLayout);
        subSectionLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_SubSectionLinearLayout);
        subDivisionLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_SubDivisionLinearLayout);
        subUnitLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_SubUnitLinearLayout);
        officeLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_officeLinearLayout);
        teamLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_teamLinearLayout);
        positionLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.new_positionLinearLayout);

        reasonLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);


        changeTypeLayout.setOnClickListener(this);
        siteLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        sectionLayout.setOnClickListener(this);
        divisionLayout.setOnClickListener(this);
        unitLayout.setOnClickListener(this);
        subSectionLayout.setOnClickListener(this);
        subDivisionLayout.setOnClickListener(this);
        subUnitLayout.setOnClickListener(this);
        officeLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);


        siteCheck = (ImageView) rootView.findViewById(R.id.checkmandotorysite);
        departmentCheck = (ImageView) rootView.findViewById(R.id.checkmandotorydepartment);
        sectionCheck = (ImageView) rootView.findViewById(R.id.checkmandotorysection);
        divisionCheck = (ImageView) rootView.findViewById(R.id.checkmandotorydivision);
        unitCheck = (ImageView) rootView.findViewById(R.id.checkmandotoryunit);
        subSectionCheck = (ImageView) rootView.findViewById(R.id.checkmandotorySubSection);
        subDivisionCheck = (ImageView) rootView.findViewById(R.id.checkmandotorySubDivision);
        subUnitCheck = (ImageView) rootView.findViewById(R.id.checkmandotorySubUnit);
        officeCheck = (ImageView) rootView.findViewById(R.id.checkmandotoryoffice);
        teamCheck = (ImageView) rootView.findViewById(R.id.checkmandotoryteam);
        positionCheck = (ImageView) rootView.findViewById(R.id.checkmandotoryposition);
        notesCheck = (ImageView) rootView.findViewById(R.id.check_mandatory_notes);


        // Each watcher clears the row's error border and enables submit once the text is
        // non-blank. Defaults, item picks and restored state therefore all re-enable submit
        // through this path.
        changeTypeText.addTextChangedListener(new RequiredFieldWatcher(changeTypeText, changeTypeLayout));
        siteText.addTextChangedListener(new RequiredFieldWatcher(siteText, siteLayout));
        departmentText.addTextChangedListener(new RequiredFieldWatcher(departmentText, departmentLayout));
        sectionText.addTextChangedListener(new RequiredFieldWatcher(sectionText, sectionLayout));
        divisionText.addTextChangedListener(new RequiredFieldWatcher(divisionText, divisionLayout));
        unitText.addTextChangedListener(new RequiredFieldWatcher(unitText, unitLayout));
        subSectionText.addTextChangedListener(new RequiredFieldWatcher(subSectionText, subSectionLayout));
        subDivisionText.addTextChangedListener(new RequiredFieldWatcher(subDivisionText, subDivisionLayout));
        subUnitText.addTextChangedListener(new RequiredFieldWatcher(subUnitText, subUnitLayout));
        officeText.addTextChangedListener(new RequiredFieldWatcher(officeText, officeLayout));
        teamText.addTextChangedListener(new RequiredFieldWatcher(teamText, teamLayout));
        positionText.addTextChangedListener(new RequiredFieldWatcher(positionText, positionLayout));
    }

    /**
     * The only id createDatePickerDialog builds a dialog for.
     */
    static final int DATE_PICKER_ID = 100;

    public CustomDatePicker datePicker;
    /**
     * Last picked date. month uses Calendar's zero-based months, as delivered by the picker.
     */
    public int year = 2018, month = 1, day = 1;


    /**
     * Stores the picked date, formats it into dateText and syncs the embedded CustomDatePicker to
     * it.
     */
    public DatePickerCallbacks.DateSetListener dateListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int day) {
            ChangeLocationFragment.this.year = year;
            ChangeLocationFragment.this.month = month;
            ChangeLocationFragment.this.day = day;
            // Calendar.getInstance() starts at the current moment, so only the day fields change
            // and the time of day is kept.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, ChangeLocationFragment.this.year);
            calendar.set(Calendar.MONTH, ChangeLocationFragment.this.month);
            calendar.set(Calendar.DAY_OF_MONTH, ChangeLocationFragment.this.day);

            // dateText is bound again from rootView. Per-view saving is kept on while saving from
            // the parent is turned off.
            dateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
            dateText.setSaveFromParentEnabled(false);
            dateText.setSaveEnabled(true);
            dateText.setText(DateFormatter.format(AppUtils.formatDate(calendar)));
            datePicker.init(year, month, day, null);


        }
    };


    // Show datePicker to edit dateTxt field
    public Dialog createDatePickerDialog(int id) {
        // The dialog opens on today's date unless dateText holds a date, in which case that date
        // is parsed and used. An empty field keeps today.
        Calendar cal = Calendar.getInstance();
        switch (id) {
            case DATE_PICKER_ID:
                if (!dateText.getText().toString().equals("")) {
                    cal.setTime(AppUtils.parseDate(dateText.getText().toString()));
                }
                return new DatePickerCallbacks(this.getActivity(), dateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        // Any other id gives null. The date row always passes DATE_PICKER_ID, so show() is never
        // called on null from this fragment.
        return null;
    }


    /**
     * Handles taps on the change-type and level rows. When offline the no-internet dialog returns
     * true and nothing is fetched or toggled. For most levels the row only reacts once the level
     * above has a real code. Whether a level's cached list is null decides between fetching and
     * toggling.
     */
    @Override
    public void onClick(View view) {
        if (AppUtils.showNoInternetDialog(getActivity()))
            return;
        switch (view.getId()) {

            case R.id.change_location_typeLinearLayout:

                // Change type has no parent condition. It is fetched once with its own system-code
                // parameters and only toggled afterwards.
                if (locationTypeItems == null) {
                    loadLocationTypes(getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + password + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&systemCodeType=248&return=2");
                } else {
                    toggleListView(changeTypeListView);
                }
                break;


            case R.id.new_siteLinearLayout:

                // Site is the root and is fetched from system codes rather than the hierarchy
                // endpoint. Before fetching, resetTags(0) clears site's code and every deeper code
                // up to team, the site text is emptied, and clearDependentFields(0) clears the
                // texts and cached lists from department down.
                if (siteItems == null) {
                    resetTags(0);
                    siteText.setText("");
                    clearDependentFields(0);

                    loadSystemCodes(getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + password + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&systemCodeType=70&return=2", 0, siteListView, siteItems);

                } else {
                    toggleListView(siteListView);
                }
                break;
            case R.id.new_departmentLinearLayout:

                // The department row works only after a site code is set. A tag of "-1" (nothing
                // chosen) makes the tap do nothing.
                if (siteText.getTag() != null && !siteText.getTag().toString().equals("-1")) {

                    if (departmentItems == null) {
                        // This level's own code and the deeper ones up to team are reset before
                        // the URL is built. For example, with site 12 chosen, the request carries
                        // "&Site=12&Department=-1" and "-1" for section through team.
                        resetTags(1);

                        String hierarchyUrl = buildHierarchyUrl();
                        // Index 1 is the query after the marker. The endpoint part before it is
                        // discarded, because the route is fixed by loadHierarchyLevel.
                        String params = hierarchyUrl.split("VARS")[1];
                        loadHierarchyLevel(params, 1, departmentListView, departmentItems);
                    } else {
                        toggleListView(departmentListView);
                    }
                }
                break;


            case R.id.new_sectionLinearLayout:

                // The same pattern repeats for each deeper row: the parent's tag gates the tap,
                // the list is fetched only when null, and the level passed to resetTags and
                // loadHierarchyLevel is one more than the parent's.
                if (departmentText.getTag() != null && !departmentText.getTag().toString().equals("-1")) {
                    if (sectionItems == null) {
                        resetTags(2);

                        String hierarchyUrl = buildHierarchyUrl();
                        String params = hierarchyUrl.split("VARS")[1];
                        loadHierarchyLevel(params, 2, sectionListView, sectionItems);
                    } else {
                        toggleListView(sectionListView);
                    }
                }
                break;


            case R.id.new_divisionLinearLayout:

                if (sectionText.getTag() != null && !sectionText.getTag().toString().equals("-1")) {
                    if (divisionItems == null) {
                        resetTags(3);

                        String hierarchyUrl = buildHierarchyUrl();
                        String params = hierarchyUrl.split("VARS")[1];
                        loadHierarchyLevel(params, 3, divisionListView, divisionItems);
                    } else {
                        toggleListView(divisionListView);
                    }
                }
                break;


            case R.id.new_unitLinearLayout:

                if (divisionText.getTag() != null && !divisionText.getTag().toString().equals("-1")) {
                    if (unitItems == null) {
                        resetTags(4);

                        String hierarchyUrl = buildHierarchyUrl();
                        String params = hierarchyUrl.split("VARS")[1];
                        loadHierarchyLevel(params, 4, unitListView, unitItems);
                    } else {
                        toggleListView(unitListView);
                    }
                }
                break;

            case R.id.new_SubSectionLinearLayout:

                if (unitText.getTag() != null && !unitText.getTag().toString().equals("-1")) {
                    if (subSectionItems == null) {
                        resetTags(5);

                        String hierarchyUrl = buildHierarchyUrl();
                        String params = hierarchyUrl.split("VARS")[1];
                        loadHierarchyLevel(params, 5, subSectionListView, subSectionItems);
                    } else {

                        toggleListView(subSectionListView);
                    }
                }
                break;


            case R.id.new_SubDivisionLinearLayout:

                if (subSectionText.getTag() != null && !subSectionText.getTag().toString().equals("-1")) {
                    if (subDivisionItems == null) {
                        resetTags(6);

                        String hierarchyUrl = buildHierarchyUrl();
                        String params = hierarchyUrl.split("VARS")[1];
                        loadHierarchyLevel(params, 6, subDivisionListView, subDivisionItems);
                    } else {

                        toggleListView(subDivisionListView);
                    }
                }
                break;

            case R.id.new_SubUnitLinearLayout:

                if (subDivisionText.getTag() != null && !subDivisionText.getTag().toString().equals("-1")) {
                    if (subUnitItems == null) {
                        resetTags(7);

                        String hierarchyUrl = buildHierarchyUrl();
                        String params = hierarchyUrl.split("VARS")[1];
                        loadHierarchyLevel(params, 7, subUnitListView, subUnitItems);
                    } else {
                        toggleListView(subUnitListView);
                    }
                }
                break;

            case R.id.new_officeLinearLayout:

                if (subUnitText.getTag() != null && !subUnitText.getTag().toString().equals("-1")) {
                    if (officeItems == null) {
                        resetTags(8);

                        String hierarchyUrl = buildHierarchyUrl();
                        String params = hierarchyUrl.split("VARS")[1];
                        loadHierarchyLevel(params, 8, officeListView, officeItems);
                    } else {
                        toggleListView(officeListView);
                    }
                }
                break;


            case R.id.new_teamLinearLayout:

                if (officeText.getTag() != null && !officeText.getTag().toString().equals("-1")) {
                    if (teamItems == null) {
                        resetTags(9);

                        String hierarchyUrl = buildHierarchyUrl();
                        String params = hierarchyUrl.split("VARS")[1];
                        loadHierarchyLevel(params, 9, teamListView, teamItems);
                    } else {
                        toggleListView(teamListView);
                    }
                }
                break;


            // The position row has no parent condition, unlike the other levels. The stored login
            // decides the source: getPositionsRelated() equal to "1" uses the hierarchy-filtered
            // positions endpoint with all current codes, and anything else uses the system-code
            // list.
            case R.id.new_positionLinearLayout:
                Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
                UserLogin userLogin = AppUtils.getUserLogin(getActivity());


                if (positionItems == null) {
                    // resetTags(10) resets only the position code. The other levels keep their
                    // codes, so buildPositionsUrl sends the current chain.
                    resetTags(10);

                    // Built on every fetch but used only in the system-code branch below.
                    String positionParams = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + password + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&systemCodeType=21&return=2";
                    if (userLogin.getPositionsRelated().equals("1")) {
                        String hierarchyParams = buildPositionsUrl().split("VARS")[1];
                        loadPositions(hierarchyParams, 10, positionListView, positionItems);

                    } else {
                        loadSystemCodes(positionParams, 10, positionListView, positionItems);
                    }


                } else {

                    toggleListView(positionListView);
                }
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the form and immediately binds views, so every field and tag exists before the
        // settings, requests and listeners below use them.
        rootView = (ViewGroup) inflater.inflate(R.layout.change_locationmms, container, false);

        initViews();

        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);

        session = new LocalStore(getActivity());
        HashMap settings = session.getSettingsValues();
        // Settings and login maps may be absent, in which case the matching fields stay null.
        if (settings != null) {
            companyCode = (String) settings.get("companyCode");
            branchCode = (String) settings.get("branchCode");
            serverUrl = (String) settings.get("urlSettings");
            sharedKey = (String) settings.get("sharedKey");
        }
        HashMap user = session.getLoginValues();
        if (user != null) {
            employeeCode = (String) user.get("employeeCode");
            password = (String) user.get("employeePassword");
        }
        if (savedInstanceState == null) {
            // Fetches the mandatory flags only on a fresh start. Its callback then chains the
            // defaults request. On recreation, onActivityCreated restores these values instead. At
            // this point subordinateId still holds its value from before the arguments are read
            // below.
            requestHierarchyPermission();
        }

        userData = new UserData();
        userData.setUrl(serverUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(password);
        // getArguments() must be non-null and should carry "EmployeeID". A missing key leaves
        // subordinateId null.
        subordinateId = getArguments().getString("EmployeeID");
        datePicker = new CustomDatePicker(getActivity());
        // Date row opens the date picker
        final LinearLayout dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
        dateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
        dateText.setSaveFromParentEnabled(false);
        dateText.setSaveEnabled(true);
        // The date starts at the current date. Saved state may replace it in onActivityCreated.
        dateText.setText(AppUtils.getCurrentDate());
        dateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createDatePickerDialog(DATE_PICKER_ID).show();
            }
        });


        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        // Submit starts disabled. RequiredFieldWatcher and onItemClick enable it once the user
        // enters or picks something.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores the tap while a dialog from this fragment is visible or a submission is
                // still pending.
                if ((alertDialog != null && alertDialog.isVisible()) || !requestIdle)

                {
                    return;
                } else {
                    // emptyFields counts missing required values. Each check also sets the row's
                    // parent border back to normal when filled, so earlier red highlights clear on
                    // a later attempt.
                    int emptyFields = 0;
                    requestIdle = false;

                    // Date and change type are always required. The level rows and notes are
                    // required only when their permission flag is not "0".
                    if (dateText.getText().length() == 0) {
                        ((ViewGroup) dateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        emptyFields++;
                    } else {
                        ((ViewGroup) dateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (changeTypeText.getText().length() == 0) {
                        ((ViewGroup) changeTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        emptyFields++;
                    } else {
                        ((ViewGroup) changeTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    // A level is counted as filled by text length alone, so the single space that
                    // selectItem sets for a blank label passes. A JSONException from a missing
                    // flag jumps to the empty catch and skips the remaining checks.
                    try {
                        if (!permission.getString("Site").equals("0")) {
                            if (siteText.getText().length() == 0) {
                                ((ViewGroup) siteLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) siteLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("department").equals("0")) {
                            if (departmentText.getText().length() == 0) {
                                ((ViewGroup) departmentLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) departmentLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("section").equals("0")) {
                            if (sectionText.getText().length() == 0) {
                                ((ViewGroup) sectionLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) sectionLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("division").equals("0")) {
                            if (divisionText.getText().length() == 0) {
                                ((ViewGroup) divisionLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) divisionLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("units").equals("0")) {
                            if (unitText.getText().length() == 0) {
                                ((ViewGroup) unitLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) unitLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("sub_section").equals("0")) {
                            if (subSectionText.getText().length() == 0) {
                                ((ViewGroup) subSectionLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) subSectionLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("sub_division").equals("0")) {
                            if (subDivisionText.getText().length() == 0) {
                                ((ViewGroup) subDivisionLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) subDivisionLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("sub_unit").equals("0")) {
                            if (subUnitText.getText().length() == 0) {
                                ((ViewGroup) subUnitLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) subUnitLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("office").equals("0")) {
                            if (officeText.getText().length() == 0) {
                                ((ViewGroup) officeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) officeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("team").equals("0")) {
                            if (teamText.getText().length() == 0) {
                                ((ViewGroup) teamLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) teamLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("position").equals("0")) {
                            if (positionText.getText().length() == 0) {
                                ((ViewGroup) positionLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                ((ViewGroup) positionLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if (!permission.getString("notes").equals("0")) {
                            if (reasonEdit.getText().length() == 0) {
                                reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                                emptyFields++;
                            } else {
                                reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The notes are passed through TextSanitizer before being placed in the query.
                    // If reading or sanitizing throws, reason stays "" and submission continues.
                    String reason = "";
                    try {
                        reason = reasonEdit.getTextValue();
                        reason = TextSanitizer.sanitize(reason);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On missing fields the request is not sent, the button is disabled until the
                    // next text change or pick, and requestIdle is restored so the user can try
                    // again.
                    if (emptyFields != 0) {
                        submitButton.setEnabled(false);
                        alertDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        alertDialog.showDialog(getChildFragmentManager(), "pop");

                        requestIdle = true;
                        return;
                    } else if (AppUtils.showNoInternetDialog(getActivity())) {
                        requestIdle = true;
                        submitButton.setEnabled(false);
                        return;
                    } else {
                        // Every level code goes out as is, including "-1" for levels never chosen,
                        // for example "&Site=12&Department=-1". The date is converted with
                        // DateFormatter before sending.
                        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                                "&employeeCode=" + employeeCode + "&password=" + password + "&Subordinate=" + subordinateId +
                                "&ChangeType=" + changeTypeText.getTag().toString() + "&Site=" + siteText.getTag().toString() + "&Department=" + departmentText.getTag().toString() +
                                "&Section=" + sectionText.getTag().toString() + "&Division=" + divisionText.getTag().toString() + "&Unit=" + unitText.getTag().toString() +
                                "&SubSection=" + subSectionText.getTag().toString() + "&SubDivision=" + subDivisionText.getTag().toString() + "&SubUnit=" + subUnitText.getTag().toString() +
                                "&Office=" + officeText.getTag().toString() + "&Team=" + teamText.getTag().toString() + "&Position=" + positionText.getTag().toString() +
                                "&TransactionDate=" + DateFormatter.format(dateText.getText().toString()) + "&Notes=" + reason +
                                "&sourceChannel=" + AppConstants.platform + "&return=2";
                        String requestUrl = serverUrl;

                        // requestIdle stays false until submitChangeLocationCallback sets it back.
                        submitChangeLocation(params);

                    }
                }
            }
        });

        // Tapping the background or the scroll container closes every dropdown and hides the
        // keyboard.
        final View parentview = (View) rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        final View scroll = (View) rootView.findViewById(R.id.scroll);
        parentview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllListViews();
                AppUtils.hideKeyboard(getActivity());

            }

        });
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllListViews();
                AppUtils.hideKeyboard(getActivity());

            }

        });

        onSetup();
        return rootView;
    }

    // Clears the error highlight of a field once it has content and re-enables submit.
    public class RequiredFieldWatcher implements TextWatcher {

        public CustomTextView textView;
        public CustomEditTextView editView;
        public LinearLayout layout;

        /**
         * Built for text-view rows, so editView is never set and layout is always the row whose
         * parent border gets reset.
         */
        public RequiredFieldWatcher(CustomTextView textView, LinearLayout layout) {

            this.textView = textView;
            this.layout = layout;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text does not count: after trim, a single space has length 0. The
            // blanks written by clearDependentFields and the " " from selectItem therefore change
            // nothing here.
            if (s.toString().trim().length() > 0) {

                if (layout == null) {
                    editView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    ((ViewGroup) layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                // Any filled field enables submit. Validation on tap decides whether it can
                // actually be sent.
                submitButton.setEnabled(true);

            }

        }

    }


    /**
     * Enables submit before handling any pick, then maps the list to its level number. Change type
     * uses -1, which matches no case in clearDependentFields, so picking it clears nothing.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        submitButton.setEnabled(true);
        switch (parent.getId()) {
            case R.id.LocationTypeListView:
                selectItem(-1, position, changeTypeListView, locationTypeItems, changeTypeText);
                break;
            case R.id.new_siteListView:
                selectItem(0, position, siteListView, siteItems, siteText);
                break;


            case R.id.new_departmentListView:
                selectItem(1, position, departmentListView, departmentItems, departmentText);
                break;


            case R.id.new_sectionListView:
                selectItem(2, position, sectionListView, sectionItems, sectionText);
                break;

            case R.id.new_divisionListView:
                selectItem(3, position, divisionListView, divisionItems, divisionText);
                break;

            case R.id.new_unitListView:
                selectItem(4, position, unitListView, unitItems, unitText);
                break;

            case R.id.new_SubSectionListView:
                selectItem(5, position, subSectionListView, subSectionItems, subSectionText);
                break;


            case R.id.new_SubDivisionListView:
                selectItem(6, position, subDivisionListView, subDivisionItems, subDivisionText);
                break;

            case R.id.new_SubUnitListView:
                selectItem(7, position, subUnitListView, subUnitItems, subUnitText);
                break;

            case R.id.new_officeListView:
                selectItem(8, position, officeListView, officeItems, officeText);
                break;


            case R.id.new_teamListView:
                selectItem(9, position, teamListView, teamItems, teamText);
                break;

            case R.id.new_positionListView:
                selectItem(10, position, positionListView, positionItems, positionText);
                break;
        }
    }

    /**
     * Copies the picked JSONItem into the level: the value becomes the label and the key becomes
     * the code tag. The dropdown is then hidden and every deeper level is cleared. For example, a
     * pick in the section list (type 2) empties division through position and drops their cached
     * lists, so their next taps fetch again with the new section code.
     */
    public void selectItem(int type, int position, ListView listView, ArrayList items, CustomTextView textView) {
        String itemValue = ((JSONItem) items.get(position)).getValue();

        // Values containing "desc" are treated as embedded descriptions and reduced with
        // RequestJsonParser.getDesc before display.
        if (itemValue.contains("desc")) {
            itemValue = RequestJsonParser.getDesc(itemValue);
        }

        // An empty label is shown as a single space. The submit validation, which tests length
        // only, then still counts this level as chosen.
        textView.setText(itemValue.equals("") ? " " : itemValue);

        textView.setTag(((JSONItem) items.get(position)).getKey());

        listView.setVisibility(View.GONE);
        clearDependentFields(type);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dateTxt", dateText.getText().toString());
        outState.putString("EmployeeID", subordinateId);
        outState.putString("resonEdtTxt", reasonEdit.getText().toString());
        // The enabled state is saved so onActivityCreated can reapply it after its text restores
        // have fired the watchers.
        outState.putBoolean("submitButton", submitButton.isEnabled());

        if (permission != null) {
            outState.putString("Permission", permission.toString());
        }
        if (locationTypeItems != null) {
            outState.putSerializable("requestItemsLocationType", locationTypeItems);
        }

        outState.putString("change_location_typeTxt", changeTypeText.getText().toString());
        outState.putString("change_location_typeTxttag", changeTypeText.getTag().toString());

        if (siteItems != null) {
            outState.putSerializable("requestItemsSite", siteItems);
        }
        outState.putString("SiteTxt", siteText.getText().toString());
        outState.putString("SiteTxttag", siteText.getTag().toString());

        if (departmentItems != null) {
            outState.putSerializable("requestItemsDepartment", departmentItems);
        }
        outState.putString("DepartmentTxt", departmentText.getText().toString());
        outState.putString("DepartmentTxttag", departmentText.getTag().toString());


        if (sectionItems != null) {
            outState.putSerializable("SectionType", sectionItems);
        }
        outState.putString("SectionTxt", sectionText.getText().toString());
        outState.putString("SectionTxttag", sectionText.getTag().toString());

        if (divisionItems != null) {
            outState.putSerializable("DivisionType", divisionItems);
        }
        outState.putString("DivisionTxt", divisionText.getText().toString());
        outState.putString("DivisionTxttag", divisionText.getTag().toString());


        if (unitItems != null) {
            outState.putSerializable("UnitItemsSite", unitItems);
        }
        outState.putString("UnitTxt", unitText.getText().toString());
        outState.putString("UnitTxttag", unitText.getTag().toString());

        if (subSectionItems != null) {
            outState.putSerializable("SubSectionType", subSectionItems);
        }
        outState.putString("SubSectionTxt", subSectionText.getText().toString());
        outState.putString("SubSectionTxttag", subSectionText.getTag().toString());

        if (subDivisionItems != null) {
            outState.putSerializable("SubDivisionType", subDivisionItems);
        }
        outState.putString("SubDivisionTxt", subDivisionText.getText().toString());
        outState.putString("SubDivisionTxttag", subDivisionText.getTag().toString());

        if (subUnitItems != null) {
            outState.putSerializable("SubUnitType", subUnitItems);
        }
        outState.putString("SubUnitTxt", subUnitText.getText().toString());
        outState.putString("SubUnitTxttag", subUnitText.getTag().toString());


        if (officeItems != null) {
            outState.putSerializable("OfficeSite", officeItems);
        }
        outState.putString("OfficeTxt", officeText.getText().toString());
        outState.putString("OfficeTxttag", officeText.getTag().toString());


        if (teamItems != null) {
            outState.putSerializable("TeamType", teamItems);
        }
        outState.putString("TeamTxt", teamText.getText().toString());
        outState.putString("TeamTxttag", teamText.getTag().toString());


        if (positionItems != null) {
            outState.putSerializable("PositionType", positionItems);

        }

        outState.putString("PositionTxt", positionText.getText().toString());
        outState.putString("PositionTxttag", positionText.getTag().toString());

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
    public boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Reads "message" and "status" from the reply. Status 1 shows the message in a different
     * dialog mode from the other statuses. requestIdle is reset on every path, including parse
     * errors and network failure, so submit works again afterwards.
     */
    private Callback<String> submitChangeLocationCallback = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            loadingImage.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response.body());
                String message = jsonObject.getString("message");
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    alertDialog = new MessageDialog(getActivity(), message, 14);
                    alertDialog.showDialog(getChildFragmentManager(), "pop");
                } else {
                    alertDialog = new MessageDialog(getActivity(), message, 2);
                    alertDialog.showDialog(getChildFragmentManager(), "pop");
                }
                requestIdle = true;
            } catch (Exception e) {
                e.printStackTrace();
                requestIdle = true;
                alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                alertDialog.showDialog(getChildFragmentManager(), "pop");
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            loadingImage.setVisibility(View.GONE);
            t.printStackTrace();
            requestIdle = true;
            if (isAdded()) {
                try {
                    alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    alertDialog.showDialog(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Sends the form query on the change-location route, encrypted with a fresh request id like
     * the other loaders. The spinner stays visible until submitChangeLocationCallback hides it.
     */
    public final void submitChangeLocation(String params) {
        String requestId = AppUtils.generateRandomAlphanumeric();
        String encryptedBody = AppUtils.encryptAes(params, requestId);
        String serverUrl = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), serverUrl)
                .changeLocationManagerMSSAPI(ParamEncoder.encode(requestId), ParamEncoder.encode(requestId), encryptedBody, companyCode, serverUrl)
                .enqueue(submitChangeLocationCallback);
    }

}
