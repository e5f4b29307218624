/*
 * Shows the logged-in employee's performance evaluations for a date range in an expandable list.
 * onCreateView reads settings and credentials from LocalStore and fills the header. It then either
 * reuses requestItems already held by this instance or calls loadPerformance when the no-internet
 * check returns false; onActivityCreated rebuilds the list from state stored under "requestItems".
 * loadPerformance encrypts the query with a random seed, sends it through ApiClient, and shows the
 * returned list through AppraisalAdapter or shows the no-data text. Each place that sets the
 * adapter also installs a listener that collapses every other group, so that at most one group is
 * open.
 */
package appraisal.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.adapter.AppraisalAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import app.util2.ImageLoadCallback;
import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerformanceFragment extends BaseListFragment {
    // View Components
    public DisabledTextView nameText;
    public DisabledTextView positionText;
    public CustomDisableTextViewBasic idText;
    public ImageView loadingImageView;
    public ImageView userImage;
    public CustomExpandableListView evaluationListView;

    // Data
    public String urlSettings;
    /**
     * A raw list that is null until a successful response or a restore; its elements are whatever
     * the call body holds and AppraisalAdapter accepts.
     */
    public ArrayList requestItems;
    public LocalStore sessionManager;
    public String companyCode;
    public String branchCode;
    public String sharedKey;
    public String employeeCode;
    public String employeePassword;
    /**
     * The dates default to empty strings and are replaced when arguments exist; Bundle.getString
     * returns null for a missing key, which is then sent as "null".
     */
    public String startDate = "";
    public String endDate = "";

    // UI Components
    public CustomTextView noDataText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.performance, container, false);
        // The no-data view is looked up first because every load and restore path below toggles
        // it.
        noDataText = (CustomTextView)rootView.findViewById(R.id.noDataText);
        // Initialize session manager and load user data
        sessionManager = new LocalStore(getActivity());
        HashMap<String, String> tableSettings = sessionManager.getSettings();
        if (tableSettings != null) {
            companyCode = tableSettings.get("companyCode");
            branchCode = tableSettings.get("branchCode");
            urlSettings = tableSettings.get("urlSettings"); // URL from settings
            sharedKey = tableSettings.get("sharedKey");
        }

        // Load employee credentials
        HashMap<String, String> employee = sessionManager.getEmployee();
        if (employee != null) {
            employeeCode = employee.get("employeeCode");
            employeePassword = employee.get("employeePassword");
        }

        // Initialize view components
        nameText = (DisabledTextView) rootView.findViewById(R.id.nametext);
        positionText = (DisabledTextView) rootView.findViewById(R.id.positiontext);
        idText = (CustomDisableTextViewBasic) rootView.findViewById(R.id.idtext);
        evaluationListView = (CustomExpandableListView) rootView.findViewById(R.id.EvaluationListView);

        // Load user details from session and populate UI
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        final UserLogin user = AppUtils.getUserLogin(getActivity());
        String employeeName = LanguageManager.isEnglish() ? user.getEnglishName() : user.getArabicName();
        nameText.setText(employeeName);
        positionText.setText(user.getPosition());
        // Unlike the name and position, this setup has no try block, so a null user stops
        // onCreateView at the first dereference.
        idText.setText("ID# " + user.getID());

        // Adjust font based on language
        if (AppUtils.isEnglishLanguageWithContext(getActivity())) {
            nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
        } else {
            nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
        }


        // Load user image using ImageLoader
        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        userImage = (ImageView) rootView.findViewById(R.id.userImage);
        // This local variable shadows the field with the same settings value and is null when the
        // settings map is missing.
        String urlSettings = tableSettings != null ? tableSettings.get("urlSettings") : null;
        String fullImageUrl = urlSettings + TextCipher.decrypt(user.getEmpPicture());

        ImageLoader.getInstance()
                .load(fullImageUrl)
                .configure()
                .fit()
                .placeholder(user.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                .error(user.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                .into(userImage, new ImageLoadCallback() {
                    @Override
                    public void onSuccess() {
                        userImage.setColorFilter(Color.TRANSPARENT); // Clear any color filters
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });


        // Get start and end dates from arguments, if available
        if (getArguments() != null) {
            startDate = getArguments().getString("startDate");
            endDate = getArguments().getString("endDate");
        }

        // Fetch performance data if not already loaded
        if (requestItems == null) {
            // The request is sent only when AppUtils.showNoInternetDialog returns false; otherwise
            // the list stays empty and no request is made.
            if (!AppUtils.showNoInternetDialog(getActivity())) {
                loadPerformance();
            }
        } else {
            // Populate the ExpandableListView with existing data
            final AppraisalAdapter itemAdapter = new AppraisalAdapter(requestItems, getActivity());

            evaluationListView.setAdapter(itemAdapter);
            noDataText.setVisibility(View.GONE);
            // Opening one group collapses all the others: with groups 0 to 3, expanding group 2
            // collapses groups 0, 1 and 3.
            evaluationListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    int len = itemAdapter.getGroupCount();
                    for (int i = 0; i < len; i++) {
                        if (i != groupPosition) {
                            evaluationListView.collapseGroup(i);
                        }
                    }
                }
            });
        }

        // Apply the base fragment setup
        onSetup();
        return rootView;
    }

    // Fetch performance data from API
    public final void loadPerformance() {
        // This is the same encrypted payload scheme as the appraisal request, but it carries
        // FromDate and ToDate instead of a survey.
        String sb = getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&FromDate=" + startDate +
                "&ToDate=" + endDate +
                "&sourceChannel=" + AppConstants.platform +
                "&requestOptions=1&return=2";

        // Encrypt and encode parameters
        String Seedkey = AppUtils.generateRandomAlphanumeric();
        // A fresh random seed encrypts the payload, and its ParamEncoder form is passed twice as
        // the first two call arguments.
        String encryptedSb = AppUtils.encryptAes(sb, Seedkey);
        String coded = ParamEncoder.encode(Seedkey);
        String RequestSeedkey = ParamEncoder.encode(Seedkey);
        // getSettings() must return a non-null map here, or this line throws before the request is
        // sent.
        String urlSettings1 = sessionManager.getSettings().get("urlSettings");

        // Show loading indicator
        loadingImageView.setVisibility(View.VISIBLE);

        // Make API call
        ApiClient.createRoutes(getContext(),urlSettings1).getAppraisalPerformence(coded, RequestSeedkey, encryptedSb, companyCode, urlSettings1).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingImageView.setVisibility(View.GONE);
                // Unsuccessful HTTP responses only hide the spinner; the list and the no-data text
                // keep their previous state.
                if (response.isSuccessful()) {
                    try {
                        // The body is cast to a raw list; a body of any other type throws
                        // ClassCastException and is handled by the catch below.
                        requestItems = (ArrayList) response.body();
                        if (requestItems != null) {
                            if (requestItems.size() == 0) {
                                noDataText.setVisibility(View.VISIBLE);
                            } else {
                                // Populate the ExpandableListView with new data
                                final AppraisalAdapter itemAdapter = new AppraisalAdapter(requestItems, getActivity());

                                evaluationListView.setAdapter(itemAdapter);
                                evaluationListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                                    @Override
                                    public void onGroupExpand(int groupPosition) {
                                        int len = itemAdapter.getGroupCount();
                                        for (int i = 0; i < len; i++) {
                                            if (i != groupPosition) {
                                                evaluationListView.collapseGroup(i);
                                            }
                                        }
                                    }
                                });
                                // The no-data text is hidden only after the adapter and the
                                // single-open-group listener are in place.
                                noDataText.setVisibility(View.GONE);
                            }
                        } else {
                            // A null body shows the unknown-error message in a dialog on the child
                            // fragment manager with tag "pop", and leaves requestItems null.
                            MessageDialog dialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                            dialog.show(getChildFragmentManager(), "pop");
                        }
                    } catch (Exception e) {
                        // Any exception from the cast or the adapter setup shows the no-data text.
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Network or conversion failure shows the no-data text and hides the spinner.
                noDataText.setVisibility(View.VISIBLE);
                loadingImageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore saved instance state data if available
        if (savedInstanceState != null && savedInstanceState.getSerializable("requestItems") != null) {
            // This runs after onCreateView, which may already have started loadPerformance; when
            // that response arrives, it replaces both requestItems and the adapter set here.
            requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
            if (requestItems.size() == 0)
                noDataText.setVisibility(View.VISIBLE);
            else {
                // Populate the ExpandableListView with restored data
                final AppraisalAdapter itemAdapter = new AppraisalAdapter(requestItems, getActivity());

                evaluationListView.setAdapter(itemAdapter);
                noDataText.setVisibility(View.GONE);
                evaluationListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        int len = itemAdapter.getGroupCount();
                        for (int i = 0; i < len; i++) {
                            if (i != groupPosition) {
                                evaluationListView.collapseGroup(i);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the current state of the ExpandableListView data
        outState.putSerializable("requestItems", requestItems);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
