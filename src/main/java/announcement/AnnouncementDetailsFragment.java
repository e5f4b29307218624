/*
 * Shows one announcement passed in the fragment arguments (title, date range, Base64-encoded HTML
 * description and site, department, section and position targeting) and, below it, a list of
 * per-employee statuses fetched from the server. onCreateView reads settings and login values from
 * LocalStore and fills the header views. It then either rebuilds the status list from saved state
 * or from a list the instance still holds, or calls requestStatuses. requestStatuses builds a
 * parameter string, loadHistory encrypts and sends it, and the callback fills statusList and goes
 * through updateStatusList and updateListVisibility to bindAdapter, which may size the list with
 * setListHeight. A tap on the header collapses or expands the targeting block, and isExpanded
 * keeps that state across recreation.
 */
package announcement;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Announcement;
import com.fenrevan.android.mename.bean.AnnouncementStatus;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;

import app.adapter.AnnouncementStatusAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.text.TextFormatter;
import androidx.core.text.HtmlCompat;

/**
 * The inflated layout goes into BaseListFragment's rootView field, so every view field here is
 * usable only after onCreateView has run.
 */
public class AnnouncementDetailsFragment extends BaseListFragment
{

    public DisabledTextView headerText;
    public ImageView loadingImage;
    /**
     * Filled from LocalStore in onCreateView; they stay null when the settings or login map is
     * null, and string concatenation in requestStatuses then writes the text "null" for them.
     */
    public String companyCode, branchCode, sharedKey, urlSettings, employeeCode, employeePassword;

    /**
     * Raw list of AnnouncementStatus items; null until a response arrives or state is restored,
     * and empty after a failed parse, which is what shows the no-data text.
     */
    public ArrayList statusList;
    public AnnouncementStatusAdapter statusAdapter;
    public ListView employeesList;
    public DisabledTextView dateText;
    public DisabledTextView descText;
    public LinearLayout parentLayout;
    public LinearLayout childLayout;
    public ScrollView scrollLayout;

    public Announcement announcement;

    public LocalStore preferences;

    public TextView noDataView;
    /**
     * Whether the targeting block is open; saved under "isExpand", applied once in onCreateView,
     * then flipped by the header tap listener.
     */
    public Boolean isExpanded = false;
    public View divider1, divider2;
    public ImageView arrowImage;
    public DisabledTextView siteLabel, siteText;
    public DisabledTextView departmentLabel, departmentText;
    public DisabledTextView sectionLabel, sectionText;
    public DisabledTextView positionLabel, positionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_announcement_details,
        container, false);

        preferences = new LocalStore(getActivity());
        // getSettingsValues may return null, so each field is read only inside the null check.
        HashMap<String, String> settingsMap = preferences.getSettingsValues();
        if (settingsMap != null) {
            companyCode = settingsMap.get("companyCode");
            branchCode = settingsMap.get("branchCode");
            urlSettings = settingsMap.get("urlSettings");
            sharedKey = settingsMap.get("sharedKey");
        }
        HashMap<String, String> loginMap = preferences.getLoginValues();
        if (loginMap != null) {
            employeeCode = loginMap.get("employeeCode");
            employeePassword = loginMap.get("employeePassword");
        }
        // Tint for the up arrow while the block is expanded; the collapsed arrow gets a
        // transparent filter instead.
        int themeColor = AppUtils.getThemeColor(getActivity(), true);

        loadingImage = (ImageView)rootView.findViewById(R.id.loadingImageView);

        headerText = (DisabledTextView)rootView.findViewById(R.id.headerTxt);
        employeesList = (ListView)rootView.findViewById(R.id.announcementsEmployeesListView);
        parentLayout = rootView.findViewById(R.id.announce_parent);
        dateText = rootView.findViewById(R.id.dateTxt);
        descText = rootView.findViewById(R.id.descTxt);
        childLayout = rootView.findViewById(R.id.childLayout);
        scrollLayout = rootView.findViewById(R.id.Scroll_layout);
        siteLabel = rootView.findViewById(R.id.announce_siteLabel);
        siteText = rootView.findViewById(R.id.announce_site);
        departmentLabel = rootView.findViewById(R.id.announce_departmentLabel);
        departmentText = rootView.findViewById(R.id.announce_department);
        sectionLabel = rootView.findViewById(R.id.announce_sectionLabel);
        sectionText = rootView.findViewById(R.id.announce_section);
        positionLabel = rootView.findViewById(R.id.announce_positionLabel);
        positionText = rootView.findViewById(R.id.announce_position);
        divider1 = rootView.findViewById(com.huawei.hms.maps.R.id.divider);
        divider2 = rootView.findViewById(R.id.divider2);
        arrowImage = rootView.findViewById(R.id.arrawImageView);

        // Let the list scroll inside the enclosing ScrollView
        employeesList.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // requestDisallowInterceptTouchEvent travels up through every ancestor, so the
                // enclosing ScrollView stops taking over drags that start on the list; returning
                // false still lets the ListView handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        noDataView = (TextView)rootView.findViewById(R.id.noDataText);

        if (savedInstanceState != null) {
            // Only read here; the stored value comes from onSaveInstanceState.
            isExpanded = savedInstanceState.getBoolean("isExpand");
        }

        // The bold face is picked by UI language so the date and field labels match the script in
        // use; each call loads the typeface from assets again.
        if (AppUtils.isEnglishLanguageWithContext(getActivity())){
            dateText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            siteLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            departmentLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            sectionLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            positionLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
        }else {
            dateText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
            siteLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
            departmentLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
            sectionLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
            positionLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));


        }
        // Any failure in this block, such as missing arguments or a description that is not valid
        // Base64, is caught and printed, and views not yet filled at that point stay empty.
        try {
            announcement = (Announcement)getArguments().getSerializable("Announcement");
            if (announcement != null) {
                headerText.setText(TextFormatter.format(announcement.getTitle()));
                headerText.setMovementMethod(LinkMovementMethod.getInstance());
                headerText.setAutoLinkMask(Linkify.WEB_URLS);
                headerText.setLinksClickable(true);
                headerText.setLinkTextColor(Color.parseColor("#0000ff"));
                // Titles that already carry an anchor keep their HTML links; only plain titles get
                // URLs turned into links by Linkify.
                if (!announcement.getTitle().contains("href")) {
                    Linkify.addLinks(headerText, Linkify.WEB_URLS);
                }
                dateText.setText(TextFormatter.format(announcement.getFromDate()+" - "+ announcement.getToDate()));

                // The description arrives Base64-encoded
                byte[] decodedBytes = Base64.getDecoder().decode(announcement.getDescription());
                String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);

                // Legacy mode separates block elements with blank lines; anchors become clickable
                // through the LinkMovementMethod set next.
                descText.setText(HtmlCompat.fromHtml(decodedString, FROM_HTML_MODE_LEGACY));
                descText.setMovementMethod(LinkMovementMethod.getInstance());
                descText.setAutoLinkMask(Linkify.WEB_URLS);
                descText.setLinksClickable(true);
                descText.setLinkTextColor(Color.parseColor("#0000ff"));
                // Linkify.addLinks removes URLSpans already on the text, so it runs only when the
                // decoded HTML has no anchors whose spans it would drop.
                if (!decodedString.contains("href")) {
                    Linkify.addLinks(descText, Linkify.WEB_URLS);
                }

                // Each value is prefixed with " : " to follow its bold label; a null field shows
                // as the text "null".
                siteText.setText(TextFormatter.format(" : " + announcement.getSite()));
                departmentText.setText(TextFormatter.format(" : " + announcement.getDepartment()));
                sectionText.setText(TextFormatter.format(" : " + announcement.getSection()));
                positionText.setText(TextFormatter.format(" : " + announcement.getPosition()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list comes from one of three sources: the saved Bundle after recreation, a list the
        // instance still holds when only its view was rebuilt (for example, on return from the
        // back stack), or a fresh request.
        if (savedInstanceState != null) { // Restored state
            if (savedInstanceState.containsKey("requestItems")) {
                statusList = (ArrayList)savedInstanceState.
                        getSerializable("requestItems");
                // An empty saved list means the last request finished with no statuses, so the
                // no-data text is shown instead of asking again.
                if (statusList.size() > 0) {
                    // Set the adapter
                    statusAdapter = new AnnouncementStatusAdapter(statusList,
                            R.layout.announcement_status_list_item,
                            getActivity());
                    employeesList.setAdapter(statusAdapter);
                }
                else {
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
            else { // Recreated before the statuses arrived: ask for them again
                // A Bundle without the list means the request had not completed when state was
                // saved.
                requestStatuses();
            }
        }
        else if (statusList != null) {
            // The field outlives a destroyed view, so the earlier result is reused without a new
            // request.
            if (statusList.size() > 0) {
                // Set the adapter
                statusAdapter = new AnnouncementStatusAdapter(statusList,
                        R.layout.announcement_status_list_item,
                        getActivity());
                employeesList.setAdapter(statusAdapter);
            }
            else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
        else {
            // First creation; announcement must be set by now, because requestStatuses reads its
            // internal serial.
            requestStatuses();
        }

        // Only the expanded state is applied here; the collapsed look is whatever the layout
        // inflates.
        if(isExpanded){

            arrowImage.setImageResource(R.drawable.up_arrow_approvals); // up arrow
            arrowImage.setColorFilter(themeColor);

            childLayout.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.GONE);
        }

        // The toggle goes by the current visibility of childLayout rather than isExpanded, and
        // keeps the two in step; divider1 shows under an open block and divider2 under a closed
        // one.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(childLayout.getVisibility() == View.VISIBLE){
                    childLayout.setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.down_arrow_approvals); //down arrow
                    arrowImage.setColorFilter(Color.TRANSPARENT);

                    isExpanded = false;
                }else {
                    arrowImage.setImageResource(R.drawable.up_arrow_approvals); // up arrow
                    arrowImage.setColorFilter(themeColor);
                    childLayout.setVisibility(View.VISIBLE);
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.GONE);

                    isExpanded = true;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is always saved; the list is saved only when present, so restore can tell
        // "never loaded" from "loaded but empty".
        outState.putBoolean("isExpand",isExpanded);
        if (statusList != null)
            outState.putSerializable("requestItems", statusList);
    }

    /**
     * Gives the ListView inside the ScrollView an explicit height so it shows several rows; every
     * row is taken to be as tall as the first.
     */
    public void setListHeight(BaseAdapter listAdapter, ListView listView) {
        boolean isLandscape = getActivity().getResources().getBoolean(R.bool.is_landscape);

        int totalItems = listAdapter.getCount();
        // Row 0 is built fresh and measured with unspecified specs (0, 0) to get its natural
        // height.
        View listItem = listAdapter.getView(0, null, listView);
        listItem.measure(0, 0);
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Example in portrait with a 120 px row: 4 statuses give 480 px, and 10 statuses are
        // capped at 7 × 120 = 840 px, with the rest scrolling inside the list.
        if (!isLandscape) {
            //In portrait mode the list is at most 7 items high, and the rest is scrollable
            switch (totalItems) {
                case 0:
                    params.height = 0;
                    break;

                case 1:
                    params.height = totalItems * listItem.getMeasuredHeight();
                    break;

                case 2:
                    params.height = totalItems * listItem.getMeasuredHeight();
                    break;

                case 3:
                    params.height = totalItems * listItem.getMeasuredHeight();
                    break;

                case 4:
                    params.height = totalItems * listItem.getMeasuredHeight();
                    break;

                case 5:
                    params.height = totalItems * listItem.getMeasuredHeight();
                    break;

                case 6:
                    params.height = totalItems * listItem.getMeasuredHeight();
                    break;

                default:
                    params.height = listItem.getMeasuredHeight() * 7;
                    break;
            }
        }
        else { //Landscape mode
            // Landscape leaves room for a single row, e.g. 120 px however many statuses there are.
            if (totalItems != 0) { //List has items
                params.height = listItem.getMeasuredHeight(); //One item will display,rest scrollable
            }
            else {
                params.height = 0; //No items, So 0 height
            }
        }
        listView.setLayoutParams(params);
    }

    /**
     * Static entry point the network callback uses to refresh the list on the instance passed in.
     */
    public static void updateStatusList(AnnouncementDetailsFragment obj) {
        obj.updateListVisibility();
    }

    /**
     * Builds the ampersand-separated plaintext that loadHistory encrypts; it starts with the bare
     * language code and needs announcement to be non-null for its internal serial.
     */
    public final void requestStatuses() {
        String languageCode = getResources().getString(R.string.language);

        String encryptMapStr = languageCode + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                "&sourceChannel=" + AppConstants.platform +
                "&internalSerial=" + announcement.getInternalSerial() +
                "&requestOptions=1" +
                "&return=2";
        loadHistory(encryptMapStr);
    }

    /**
     * Runs after a response is parsed; a non-empty list is bound, and an empty one hides the list
     * and shows the no-data text.
     */
    public final void updateListVisibility() {
        if (statusList.size() > 0) {
            bindAdapter();
        }
        else {
            employeesList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindAdapter() {
        // Set the adapter
        statusAdapter = new AnnouncementStatusAdapter(statusList, R.layout.announcement_status_list_item,
                getActivity());
        employeesList.setAdapter(statusAdapter);
        // Heights come from the last layout pass. When the announcement block is taller than half
        // the scroll area (e.g. 600 > 1000 / 2), the list gets an explicit height; otherwise the
        // ScrollView stretches its content to fill the viewport.
        if (parentLayout.getMeasuredHeight() > scrollLayout.getMeasuredHeight() / 2) {
            setListHeight(statusAdapter, employeesList);
        }
        else {
            scrollLayout.setFillViewport(true);
        }

            // Both visibilities are reset because an earlier empty result may have swapped them.
            employeesList.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
    }

    public final void loadHistory(String functionDataMapStr) {
        // The request data is encrypted with a freshly generated key
        String sharedKey = AppUtils.generateRandomAlphanumeric();

        String encryptData = AppUtils.encryptAes(functionDataMapStr, sharedKey);
        // Both request parameters receive the same encoded form of the one-off key.
        String functionName = ParamEncoder.encode(sharedKey);
        String requestID = ParamEncoder.encode(sharedKey);


        // Read again from LocalStore instead of the field, so the value stored now is used; this
        // throws if the settings map is null.
        String urlSettings = (String) preferences.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call<String> api = ApiClient.
                createRoutes(getContext(), urlSettings).getAnnouncementHistoryAPI(functionName, requestID, encryptData, companyCode, urlSettings);
        // Retrofit runs the call off the main thread and delivers both callbacks on it on Android,
        // so they can touch views directly.
        api.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // The body is one JSON object whose values are each one status record; keys
                    // are ignored and records are added in the iterator's order.
                    JSONObject responseObject = new JSONObject(response.body());
                    // Each response replaces the previous list, so repeated requests never
                    // duplicate rows.
                    statusList = new ArrayList<>();
                    Iterator<String> keys = responseObject.keys();

                    while(keys.hasNext()) {
                        String key = keys.next();
                        AnnouncementStatus status = new Gson().fromJson(responseObject.get(key).toString(), AnnouncementStatus.class);
                        statusList.add(status);

                    }
                    // This runs even when the object had no keys, which then shows the no-data
                    // text.
                    AnnouncementDetailsFragment.updateStatusList(AnnouncementDetailsFragment.this);
                } catch (Exception e) {
                    // Any exception while parsing, including a missing body, ends with an empty
                    // list and the no-data text.
                    employeesList.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    statusList = new ArrayList<>();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure leaves statusList as it was, and nothing is retried.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // getResources needs an attached fragment, so the toast is skipped once it has
                // been detached.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // No extra setup; state is restored in onCreateView.
        super.onActivityCreated(savedInstanceState);
    }
}
