/*
 * Shows one employee's job description. onCreateView reads the stored login and settings values
 * and the user's job and position codes, builds the views, shows a loading image and posts an
 * encrypted request through NetworkRequests. The reply arrives at onSuccess2 or onError, and both
 * hide the loader. On success the JSON fills the four top fields and the parallel title and
 * content lists that a JobDescriptionAdapter shows in the RecyclerView. A parse failure or network
 * error shows a dialog and the no-data text instead. The adapter reports expansion through
 * onExpansionChanged, and tapping the job name toggles the data container and rebuilds the adapter
 * from the same lists.
 */
package app.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.MessageDialog2;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.JobDescriptionAdapter;
import app.dictionary.LanguageManager;
import app.network2.NetworkRequests;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.TextSanitizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the network response listener and the adapter's expansion listener, so both kinds
 * of callback land on this instance.
 */
public class JobDescriptionFragment extends BaseListFragment implements NetworkRequests.ResponseListener, JobDescriptionAdapter.ExpansionListener {

    /**
     * Parallel lists: entry i of jobDescTitles labels entry i of jobDescContents, four each after
     * a successful response. Every adapter built here gets these same list objects, so they are
     * cleared and refilled rather than replaced.
     */
    public List jobDescTitles = new ArrayList();
    public List jobDescContents = new ArrayList();

    public TextView jobFamilyText, reportsToText, supervisesText, experienceText;
    public TextView jobFamilyTitle, reportsToTitle, supervisesTitle, experienceTitle;
    public TextView jobNameText;
    public TextView noDataText;


    
    /**
     * Request parameters that start empty and keep that value when the stored settings or user
     * record can't be read; position is also shown as the job name.
     */
    public String branchCode = "";
    public String jobCode = "";
    public String position = "";
    public String positionCode = "";


    /**
     * Copied from the stored settings and login maps in onCreateView; a key missing from its map
     * leaves the field null rather than empty.
     */
    public String urlSettings = "";
    public String sharedKey = "";
    public String companyCode = "";
    public String employeeCode = "";
    public String employeePassword = "";


    public JobDescriptionAdapter adapter;
    public RecyclerView recyclerView;
    public List sections = new ArrayList();
    public LinearLayout topLayout;
    public LinearLayout dataContainer;


    /**
     * Read from the theme in onCreateView just before applyTitleColor uses it.
     */
    public int textColor;
    /**
     * JSONObject.get throws JSONException when a key is absent, which sends onSuccess2 to its
     * error branch; fields set before the missing key keep their new text. A JSON null value is
     * shown as the text "null".
     */
    public final void bindJobInfo(JSONObject json) throws JSONException {
        jobFamilyText.setText(json.get("JobFamilyID").toString());
        reportsToText.setText(json.get("Reportsto").toString());
        supervisesText.setText(json.get("Supervises").toString());
        experienceText.setText(json.get("ExpYears").toString());
    }

    /**
     * Contents are appended in the same order as the titles in addSectionTitles: summary,
     * responsibilities, qualifications, competencies. The adapter pairs them by index, so both
     * orders must change together. Both lists are cleared before being filled, so each successful
     * response replaces the previous entries.
     */
    public final void bindDescriptions(JSONObject json) throws JSONException {
        jobDescContents.clear();
        jobDescContents.add(json.get("JobDescSummary").toString());
        jobDescContents.add(json.get("JobDescResponsibilities").toString());
        jobDescContents.add(json.get("JobDescQualifications").toString());
        jobDescContents.add(json.get("Competencie").toString());
    }

    /**
     * Each title comes from LanguageManager.translate, given a dictionary key resource and a
     * fallback string resource. The order must match bindDescriptions because the adapter pairs
     * titles and contents by index.
     */
    public final void addSectionTitles() {
        jobDescTitles.clear();

        jobDescTitles.add(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_JobSummary),getResources().getString(R.string.job_summary)));
        jobDescTitles.add(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Responsibilities),getResources().getString(R.string.responsibilities)));
        jobDescTitles.add(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_qualification),getResources().getString(R.string.qualification)));
        jobDescTitles.add(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Competencies),getResources().getString(R.string.competencies)));
    }

    public final void loadJobDescription() {

        // The query string goes to sendEncryptedRequest separately rather than being built into
        // the link. It starts with the language resource value, followed by "&" parameters. Any
        // field left null is concatenated as the text "null" (the employee code, password and
        // position, form-encoded there, as empty).
        String link = urlSettings + "/DB/Include/API-V2/JobDescriptionDetailsAPI.php";

        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                "&branchCode=" + branchCode+
                "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                "&password=" + TextSanitizer.sanitize(employeePassword) +
                "&Job_Code=" + jobCode +
                "&Position=" + TextSanitizer.sanitize(position) +
                "&position_code=" + positionCode +
                "&sourceChannel=" + AppConstants.platform +
                "&sharedKey=" + sharedKey +
                "&return=2";

        // The response comes back later on onSuccess2 or onError, with this fragment registered as
        // the listener.
        NetworkRequests.sendEncryptedRequest(link, data, getActivity(), this);
    }

    /**
     * Only the four caption views get the theme color; the value views keep their layout color.
     */
    public final void applyTitleColor() {
        jobFamilyTitle.setTextColor(textColor);
        reportsToTitle.setTextColor(textColor);
        supervisesTitle.setTextColor(textColor);
        experienceTitle.setTextColor(textColor);
    }

    @Override
    public void onSuccess2(String response) {

        // The reply can arrive after the fragment has been detached, when getActivity() returns
        // null and resource lookups throw, so a late response is dropped.
        if(!isAdded()){
            return;
        }

        ImageView loadingImageView = rootView.findViewById(R.id.loadingImageView);
        loadingImageView.setVisibility(View.GONE);

        try {
            // All three binding steps run inside the try, so a missing key in any of them skips
            // the adapter setup and ends in the catch branch.
            JSONObject json = new JSONObject(response);
            bindJobInfo(json);                // Bind top info
            bindDescriptions(json);           // Prepare content
            addSectionTitles();               // Prepare titles

            // Set up the adapter
            adapter = new JobDescriptionAdapter(recyclerView,getContext(), this,jobDescTitles, jobDescContents);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            topLayout.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            loadingImageView.setVisibility(View.GONE);
            // Shows the ErrorMessages text for code 0, then hides the top layout so any fields
            // bound before the failure stay out of view.
            MessageDialog2 messageDialog2 = new MessageDialog2(getActivity(), ErrorMessages.getMessage(getActivity(),0),2);
            messageDialog2.show();
            topLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Logger.info("", "Examplesoft_2019 onConfigurationChanged");

        // Finishes the host activity and restarts it with its own intent, so the whole screen is
        // rebuilt for the new configuration instead of the views adapting in place; the
        // no-animation flag hides the switch.
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LocalStore localStore = new LocalStore(getActivity());
        HashMap<String, String> settings = localStore.getSettingsValues();
        HashMap<String, String> login = localStore.getLoginValues();

        // Either map may be null, and then its fields keep their defaults.
        if (login != null) {
            employeeCode = login.get("employeeCode");
            employeePassword = login.get("employeePassword");
        }

        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            urlSettings = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
            // The job code, position code and position come from the stored user record; if
            // reading it throws, they keep their earlier values.
            try {
                UserLogin user = AppUtils.getUserLogin(getActivity());
                jobCode = user.getJob_Code();
                positionCode = user.getPosition_code();
                position = user.getPosition();
            } catch (Exception ex) {

            }
        }

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_job_description_layout, container, false);


        // Must be set before applyTitleColor below, which reads this field.
        textColor=AppUtils.getThemeColor(getActivity(),true);

        topLayout = rootView.findViewById(R.id.top_layout);
        jobFamilyText = rootView.findViewById(R.id.job_family);
        reportsToText = rootView.findViewById(R.id.reports_to);
        supervisesText = rootView.findViewById(R.id.supervises);
        experienceText = rootView.findViewById(R.id.experience);

        jobFamilyTitle = rootView.findViewById(R.id.job_family_title);
        reportsToTitle = rootView.findViewById(R.id.reports_to_title);
        supervisesTitle = rootView.findViewById(R.id.supervises_title);
        experienceTitle = rootView.findViewById(R.id.experience_title);

        jobNameText = rootView.findViewById(R.id.txt_job_name);
        noDataText = rootView.findViewById(R.id.no_data_job_desc);

        applyTitleColor();

        recyclerView = rootView.findViewById(R.id.recycler_view_expandable);
        dataContainer = rootView.findViewById(R.id.data_container);

        // Captured because inside the anonymous listener "this" means the listener, while the
        // adapter needs the fragment as its ExpansionListener.
        JobDescriptionFragment self = this;
        jobNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle visibility of data container
                if (dataContainer.getVisibility() == View.VISIBLE) {
                    dataContainer.setVisibility(View.GONE);
                    // Both branches rebuild the adapter from the same lists and show the top
                    // layout; they differ only in the container visibility.
                    adapter = new JobDescriptionAdapter(recyclerView,getContext(), self,jobDescTitles, jobDescContents);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    dataContainer.setVisibility(View.VISIBLE);
                    adapter = new JobDescriptionAdapter(recyclerView,getContext(), self,jobDescTitles, jobDescContents);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    topLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The loading image stays visible until onSuccess2 or onError hides it.
        ImageView loadingImageView = rootView.findViewById(R.id.loadingImageView);
        loadingImageView.setVisibility(View.VISIBLE);

        jobNameText.setText(position);
        // The request goes out before the view is returned; the callbacks find views through
        // rootView, which is already assigned at this point.
        loadJobDescription();
        onSetup();
        return rootView;
    }

    /**
     * Called by the adapter; copies its expanded state onto the data container's visibility.
     */
    @Override
    public void onExpansionChanged(boolean isExpanded) {
        if (isExpanded) {
            dataContainer.setVisibility(View.VISIBLE);
        } else {
            dataContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(VolleyError error) {

        // Same detached check as in onSuccess2.
        if(!isAdded()){
            return;
        }

        ImageView loadingImageView = rootView.findViewById(R.id.loadingImageView);
        loadingImageView.setVisibility(View.GONE);
        // Every Volley failure gets the generic unknownError text; details of the error aren't
        // shown.
        MessageDialog2 messageDialog2 = new MessageDialog2(getActivity(), getString(R.string.unknownError),2);
        messageDialog2.show();
        topLayout.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
    }
}
