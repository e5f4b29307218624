/*
 * Loads a list of disciplinary actions for the signed-in employee, or for a subordinate when one
 * is passed in, and shows them in a RecyclerView. onCreate reads the optional "Subordinate"
 * argument, then onCreateView loads company settings and login values from LocalStore and calls
 * fetchActions. fetchActions builds a query string, and the key-protected request goes to one of
 * two Retrofit endpoints. Results flow into showActionList, which registers this fragment as the
 * adapter's listener. Row clicks then come back to onLinkClick, which opens a download URL in a
 * viewer, or to onAttachmentClick, which offers a file download.
 */
package app.changeaddress;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.DisciplinaryActionsAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.NetworkRequests;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextCipher;
import app.util2.TextSanitizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DisciplinaryActionsFragment extends BaseListFragment implements DisciplinaryActionsAdapter.DisciplinaryActionListener {

    /**
     * Filled in onCreateView from LocalStore settings and login values, except subordinate, which
     * comes from the fragment arguments in onCreate; any value still null is concatenated into
     * query strings as the text "null".
     */
    public String  employeeCode,employeePassword, baseUrl, branchCode, sharedKey, companyCode, subordinate;
    /**
     * Starts empty in onCreateView and is replaced by the response body of whichever fetch
     * succeeds.
     */
    public ArrayList actions;
    /**
     * Set only by fetchActions when a subordinate is present, and never reset to false; it selects
     * the MSS endpoint.
     */
    public boolean isSubordinate = false;
    public ImageView loadingImageView;
    public CustomTextView noDataText;
    public RecyclerView recyclerView;
    public LocalStore settings;
    public MessageDialog dialog;

    /**
     * Hands the URL to any app that handles ACTION_VIEW, with a "new_window" extra set to true;
     * FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
     */
    public void openUrl(String url) {

        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle b;
        b = new Bundle();
        b.putBoolean("new_window", true);
        webIntent.putExtras(b);
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webIntent);
    }

    /**
     * Depends on onCreate having already stored the subordinate argument, because this runs from
     * onCreateView.
     */
    public void fetchActions(){

        // The language resource string leads, followed by credential and company fields; username
        // and password go through TextSanitizer first.
        String content = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey;
        String subordinateData = "";
        if(subordinate != null){
            subordinateData = "&Subordinate=" + subordinate;
            isSubordinate = true;
        }
        // For example, with subordinate "E7" the string ends
        // "&sharedKey=…&Subordinate=E7&sourceChannel=" + platform + "&return=2"; without one, the
        // Subordinate pair is simply absent.
        content = content + subordinateData + "&sourceChannel=" + AppConstants.platform + "&return=2";

        if(isSubordinate)
            fetchActionsMssApi(content);
        else
            fetchActionsApi(content);


    }

    public void fetchActionsApi(String data){

        // Encrypt the request with a fresh random key
        String randomAlphaNumeric = AppUtils.generateRandomAlphanumeric();
        // The same random key is encoded with ParamEncoder and sent twice alongside the encrypted
        // payload, so the server receives what it needs to read the data.
        String alphaNumericEncrypted = AppUtils.encryptAes(data, randomAlphaNumeric);

        loadingImageView.setVisibility(View.VISIBLE);
        // Reads urlSettings from settings again instead of using baseUrl, both as the Retrofit
        // base and as the last call argument.
        Call call = ApiClient.createRoutes(getContext(), (String) settings.getSettingsValues().get("urlSettings"))
                .getDiciplinaryActionAPI(ParamEncoder.encode(randomAlphaNumeric), ParamEncoder.encode(randomAlphaNumeric), alphaNumericEncrypted, companyCode, (String) settings.getSettingsValues().get("urlSettings"));

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingImageView.setVisibility(View.GONE);
                // A non-successful status only hides the spinner; the list and the no-data text
                // stay as they were.
                if (response.isSuccessful()) {
                    actions = (ArrayList) response.body();
                    showActionList(actions);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // getString and getChildFragmentManager need an attached fragment, so a failure
                // that arrives after detach is ignored.
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                dialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                dialog.show(getChildFragmentManager(), "pop");
            }
        });
    }

    /**
     * Same flow as fetchActionsApi, but it calls the MSS route, which is used when viewing a
     * subordinate.
     */
    public void fetchActionsMssApi(String data){

        // Encrypt the request with a fresh random key
        String randomAlphaNumeric = AppUtils.generateRandomAlphanumeric();
        String alphaNumericEncrypted = AppUtils.encryptAes(data, randomAlphaNumeric);

        loadingImageView.setVisibility(View.VISIBLE);
        Call call = ApiClient.createRoutes(getContext(), (String) settings.getSettingsValues().get("urlSettings"))
                .getDiciplinaryActionMSSAPI(ParamEncoder.encode(randomAlphaNumeric), ParamEncoder.encode(randomAlphaNumeric), alphaNumericEncrypted, companyCode, (String) settings.getSettingsValues().get("urlSettings"));

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingImageView.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    actions = (ArrayList) response.body();
                    showActionList(actions);
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                dialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                dialog.show(getChildFragmentManager(), "pop");
            }
        });
    }

    /**
     * Builds a new adapter and layout manager on each call; an empty list only reveals the no-data
     * text.
     */
    public final void showActionList(ArrayList actions) {
        if(actions.size() > 0) {
            noDataText.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            DisciplinaryActionsAdapter adapter = new DisciplinaryActionsAdapter(actions, getActivity());
            recyclerView.setAdapter(adapter);

            // Routes row link and attachment clicks back to onLinkClick and onAttachmentClick.
            adapter.setListener(this);
        }
        else
            noDataText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLinkClick(String decryptedParams) {

        // Repeats the credential string from fetchActions without the Subordinate pair, then
        // appends the row's parameters after TextCipher.decrypt.
        String content = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode)
                + "&password=" + TextSanitizer.sanitize(employeePassword) + "&sourceChannel=" + AppConstants.platform + "&return=2" + TextCipher.decrypt(decryptedParams);

        // The whole string is re-encrypted with TextCipher into the vars parameter, and
        // companycode comes from the static NetworkRequests.companyCode set in onCreateView.
        openUrl(baseUrl + "/DB/Include/API-V2/DownloadlDisciplinaryActionsAPI.php?vars=" + TextCipher.encrypt(content) + "&companycode=" + NetworkRequests.companyCode);
    }

    @Override
    public void onAttachmentClick(String decryptedParams) {
        showAttachments(TextCipher.decrypt(decryptedParams));
    }

    /**
     * The decrypted text becomes a single list entry, so the dialog always shows exactly one row.
     */
    public final void showAttachments(String attachementsData) {

        final String[] items = { attachementsData };
        int resource = R.layout.mis_request_attachments_row;
        final int textViewResourceId = R.id.label;
        final ArrayAdapter<String> attachmentsAdapter = new ArrayAdapter<String>(getActivity(), resource, textViewResourceId, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater2 = LayoutInflater.from(getActivity());
        View dialogView = inflater2.inflate(R.layout.attachments_listview, null);
        builder.setView(dialogView);
        builder.setTitle(getResources().getString(R.string.attachments));

        ListView lv = (ListView) dialogView.findViewById(R.id.listView);
        lv.setAdapter(attachmentsAdapter);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The listener is attached after show() but before any touch can arrive, so the first tap
        // is handled.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertDialog.dismiss();
                // The download URL is the stored urlSettings, a slash, then the tapped entry, for
                // example base + "/" + attachment path.
                String attachmentsUrl = (String) new LocalStore(getActivity()).getSettingsValues().get("urlSettings") + "/" + items[position];
                DownloadHelper downloadHelper = new DownloadHelper(getActivity(), attachmentsUrl);
                downloadHelper.startDownload();
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A null result leaves subordinate null, so fetchActions uses the employee's own
            // endpoint.
            subordinate = getArguments().getString("Subordinate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_disciplinar_actions, container, false);

        loadingImageView = view.findViewById(R.id.loadingImageView);
        noDataText = view.findViewById(R.id.noData);
        recyclerView = view.findViewById(R.id.HRLetters_ListView);

        settings = new LocalStore(getActivity());
        HashMap settingsValues = settings.getSettingsValues();
        if (settingsValues != null) {
            companyCode = (String) settingsValues.get("companyCode");
            // Also writes the static NetworkRequests.companyCode, which onLinkClick reads when
            // building download URLs.
            NetworkRequests.companyCode = companyCode;
            branchCode = (String) settingsValues.get("branchCode");
            baseUrl = (String) settingsValues.get("urlSettings");
            sharedKey = (String) settingsValues.get("sharedKey");
        }

        HashMap loginValues = settings.getLoginValues();
        if (loginValues != null) {
            employeeCode = (String) loginValues.get("employeeCode");
            employeePassword = (String) loginValues.get("employeePassword");
        }

        actions = new ArrayList();
        // Starts the network load before the view is returned, so the views looked up above must
        // already be bound.
        fetchActions();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();;
    }

}
