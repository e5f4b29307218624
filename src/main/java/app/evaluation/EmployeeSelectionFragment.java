/*
 * Lets the user pick a status category from a dropdown and, on save, requests matching records and
 * shows them in an expandable list. onCreateView wires every view and reads company settings and
 * login values from LocalStore. It must run before the save button or fetchInterviewStatus are
 * used, since both rely on the fields it sets. Save builds a query string, fetchInterviewStatus
 * sends it through AppUtils.encryptAes with a fresh random key, and the asynchronous response is
 * parsed into requestItems and drawn by showList. requestItems goes into the saved state and is
 * read back in onActivityCreated, so a recreated screen redraws without a new request.
 */
package app.evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.adapter.SelectionAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeSelectionFragment extends BaseListFragment {
    /**
     * Kept as a field so the save handler can skip a new request while the last error dialog is
     * still visible.
     */
    public MessageDialog dialog;
    public CustomExpandableListView evaluationListView;
    public ImageView loadingImage;
    public CustomTextView noDataText, categoryText;
    /**
     * Null until a response arrives or state is restored; any list put here must hold Serializable
     * elements, since onSaveInstanceState stores it with putSerializable.
     */
    public ArrayList requestItems;
    public CustomButtonView saveButton;
    /**
     * Built in onCreateView; their order in the dropdown fixes the status sent, because a row at
     * position p sets the tag to p - 1.
     */
    public String pendingLabel, acceptedLabel, disregardedLabel, potentialLabel, didNotAttendLabel, allLabel;
    /**
     * Filled once in onCreateView from LocalStore; each stays null when its source map is null.
     */
    public String companyCode, branchCode, sharedKey, employeeCode, employeePassword, urlSetting;
    public LocalStore session;

    public final void fetchInterviewStatus(String data) {
        // A new random key is made on every call; the encoded key fills the first two arguments
        // and the encrypted text the third.
        String secretKey = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(data, secretKey);
        // Read from the session at call time, not from the urlSetting field set in onCreateView.
        String urlSettings = (String) session.getSettingsValues().get("urlSettings");
        // Shown before the call is queued; both callbacks hide it again.
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), urlSettings).getInterViewStatusAPI(ParamEncoder.encode(secretKey), ParamEncoder.encode(secretKey), encryptedData, companyCode, urlSettings).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // The callback can arrive after the fragment is detached, where getResources and
                // getChildFragmentManager would fail, so the error is shown only while it is
                // added.
                if (!isAdded()) {
                    return;
                }
                // If building or showing the dialog throws, the catch shows the same message as a
                // long toast.
                try {
                    dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    dialog.showDialog(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                if (isAdded()) {
                    rootView.findViewById(R.id.loadingImageView).setVisibility(View.GONE);
                    try {
                        // The body is cast to String and parsed as JSON; a bad cast or parse
                        // leaves an empty list, which showList renders as the no-data text.
                        requestItems = AppUtils.parseSelections(new JSONObject((String) response.body()));
                    } catch (Exception e) {
                        requestItems = new ArrayList();
                    }
                    // A null result from parseSelections is swapped for an empty list without
                    // calling showList, so whatever the screen last showed stays on it.
                    if (requestItems != null) {
                        showList();
                    } else {
                        requestItems = new ArrayList();
                    }
                }
            }
        });
    }

    public void showList() {
        // Expects requestItems to be non-null; an empty list hides the expandable list and shows
        // the no-data text.
        if (requestItems.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            evaluationListView.setVisibility(View.GONE);
        } else {
            // Use custom ExpandableListAdapter for employee selection
            final SelectionAdapter adapter = new SelectionAdapter(requestItems, getActivity());
            // A new adapter replaces any earlier one on each call, so a second fetch redraws the
            // whole list.
            evaluationListView.setAdapter(adapter);
            evaluationListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Keeps one group open at a time: expanding group 2 of 4 collapses groups 0, 1
                    // and 3.
                    int groupCount = adapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        if (i != groupPosition) {
                            evaluationListView.collapseGroup(i);
                        }
                    }
                }
            });
            evaluationListView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key exists only when requestItems was non-null at save time; onCreateView has
        // already run by now, so showList finds its views.
        if (savedInstanceState != null && savedInstanceState.containsKey("requestItems")) {
            requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
            showList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.employee_selection, container, false);
        categoryText = rootView.findViewById(R.id.categoryTxt);
        // Tag -1 is the starting status and matches the All row at position 0 under the p - 1
        // rule.
        categoryText.setTag("-1");
        // Each label comes from LanguageManager, given a dictionary key and the resource string as
        // the second argument.
        allLabel = LanguageManager.getInstance().translate(getString(R.string.dic_All), getString(R.string.All));
        pendingLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Pending), getString(R.string.Pending));
        acceptedLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Accepted), getString(R.string.Accepted));
        disregardedLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Disregarded), getString(R.string.Disregarded));
        potentialLabel = LanguageManager.getInstance().translate(getString(R.string.dic_Potential), getString(R.string.Potential));
        didNotAttendLabel = LanguageManager.getInstance().translate(getString(R.string.dic_DidNotAttend), getString(R.string.DidNotAttend));
        LinearLayout categoryLayout = rootView.findViewById(R.id.categoryLinearLayout);
        // Row order here is the status order: Pending at position 1 sends 0, DidNotAttend at
        // position 5 sends 4.
        String[] values = new String[]{allLabel, pendingLabel, acceptedLabel, disregardedLabel, potentialLabel, didNotAttendLabel};
        final ListView listView = rootView.findViewById(R.id.listViewCategory);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), R.layout.leave_action_list_item, android.R.id.text1, values);
        listView.setAdapter(listAdapter);
        fitListHeightMax3(listAdapter, listView);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting the gesture so the dropdown can scroll inside
                // the enclosing layout; returning false leaves the event to the list itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the category bar toggles the dropdown open or shut.
                if (listView.getVisibility() == View.GONE) {
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking any row, All included, enables save; tapping Accepted at position 2
                // shows its label and sets the tag to 1.
                saveButton.setEnabled(true);
                categoryText.setText(parent.getItemAtPosition(position).toString());
                categoryText.setTag(String.valueOf(position - 1));
                listView.setVisibility(View.GONE);
            }
        });
        noDataText = rootView.findViewById(R.id.noDataText);
        session = new LocalStore(getActivity());
        // The keys read here must match what LocalStore stores; a null map leaves the four fields
        // null.
        HashMap u = session.getSettingsValues();
        if (u != null) {
            companyCode = (String) u.get("companyCode");
            branchCode = (String) u.get("branchCode");
            urlSetting = (String) u.get("urlSettings");
            sharedKey = (String) u.get("sharedKey");
        }
        HashMap k = session.getLoginValues();
        if (k != null) {
            employeeCode = (String) k.get("employeeCode");
            employeePassword = (String) k.get("employeePassword");
        }
        evaluationListView = (CustomExpandableListView) rootView.findViewById(R.id.EvaluationListView);
        loadingImage = rootView.findViewById(R.id.loadingImageView);
        saveButton = (CustomButtonView) rootView.findViewById(R.id.saveButton);
        // Save stays disabled until a category is picked, and is disabled again when the
        // connectivity check stops a request.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is sent only when no dialog exists yet or the last one is no longer
                // visible.
                boolean dialogIsNull = dialog == null;
                if (dialogIsNull || !dialog.isVisible()) {
                    // When this returns true the request is dropped and save disabled; picking a
                    // category again re-enables it.
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        saveButton.setEnabled(false);
                        return;
                    }
                    // Starts with the language resource string, then "&key=value" pairs, the
                    // employee code and password form-encoded. It holds the password and shared
                    // key in plain text until fetchInterviewStatus encrypts it.
                    String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                            + "&sharedKey=" + sharedKey + "&employeeCode="
                            + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword)
                            + "&Status=" + categoryText.getTag().toString()
                            + "&sourceChannel=" + AppConstants.platform + "&return=2";
                    fetchInterviewStatus(data);
                }
            }
        });

        ((RelativeLayout) rootView.findViewById(com.microsoft.identity.msal.R.id.parent)).setOnClickListener(new View.OnClickListener() {
            // Tapping the background closes the dropdown and hides the keyboard; the scroll layout
            // below does the same.
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });
        ((LinearLayout) rootView.findViewById(R.id.scroll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });

        // Called after all views and listeners are set, just before the view is returned.
        onSetup();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Nothing is stored while requestItems is null, so onActivityCreated then finds no key and
        // leaves the screen empty.
        if (requestItems != null) {
            savedInstanceState.putSerializable("requestItems", requestItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
