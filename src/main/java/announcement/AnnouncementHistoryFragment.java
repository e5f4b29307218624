/*
 * Shows a paged list of past announcements and opens the tapped one in the detail screen through
 * the host activity. requestPage builds a parameter string for the current pageNum, and
 * loadAnnouncements encrypts and sends it. The callback appends the page to announcements, derives
 * totalPages from the record count and goes through onAnnouncementsLoaded and updateView to
 * setupList. setupList binds the adapter and a scroll listener that advances pageNum and fetches
 * the next page when the end is reached. canLoadMore is false while a request is in flight, which
 * blocks further page requests until that request settles.
 */
package announcement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Announcement;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.adapter.AnnouncementDateAdapter;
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

public class AnnouncementHistoryFragment extends BaseListFragment {
    public ListView announcementsList;
    /**
     * Raw list of Announcement objects; page 1 replaces it and later pages append to it.
     */
    public ArrayList announcements;
    /**
     * Kept as a double so the page-count division is not truncated; it must match resultPerPage=15
     * in requestPage.
     */
    public double pageSize = 15;
    /**
     * Page being shown or requested, starting at 1; advanced before a fetch and stepped back if
     * that fetch fails.
     */
    public int pageNum = 1;
    public int totalPages = 1;
    /**
     * Cleared when a request starts and set again when it ends, whether it succeeds or fails.
     */
    public boolean canLoadMore = true;
    public AnnouncementDateAdapter historyAdapter;

    public ImageView loadingImage;
    public String companyCode, branchCode, sharedKey, urlSettings, employeeCode, employeePassword;
    public LocalStore preferences;

    public TextView noDataText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_announcements_history,
        container, false);

        preferences = new LocalStore(getActivity());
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

        loadingImage  = (ImageView)rootView.findViewById(R.id.loadingImageView);
        announcementsList = (ListView)rootView.findViewById(R.id.announcementsListView);

        noDataText = (TextView)rootView.findViewById(R.id.noDataText);
        // The same three-way restore as the detail screen: the saved Bundle, a list the instance
        // still holds, or a first request for page 1.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("requestItems")) {
                announcements = (ArrayList)savedInstanceState.
                        getSerializable("requestItems");
                // The defaults of 1 cover a Bundle written without these keys.
                pageNum = savedInstanceState.getInt("pageNum", 1);
                totalPages = savedInstanceState.getInt("totalPages", 1);
                if (announcements.size() > 0) {
                    setupList(); // with its paging
                }
                else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
            else { // Recreated before the first page arrived: ask for it again
                requestPage();
            }
        }
        else if (announcements != null) {
            if (announcements.size() > 0) {
                setupList(); // with its paging
            }
            else {
                noDataText.setVisibility(View.VISIBLE);
            }
        }
        else {
            requestPage();
        }


        announcementsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id) {
                // A fresh Announcement receives only the fields copied below; all others keep the
                // class defaults.
                Announcement obj = new Announcement();
                obj.setTitle(((Announcement) announcements.get(position)).getTitle());
                obj.setDescription(((Announcement) announcements.get(position)).getDescription());
                obj.setInternalSerial(((Announcement) announcements.get(position)).getInternalSerial());
                obj.setFromDate(((Announcement) announcements.get(position)).getFromDate());
                obj.setToDate(((Announcement) announcements.get(position)).getToDate());
                obj.setSite(((Announcement) announcements.get(position)).getSite());
                obj.setDepartment(((Announcement) announcements.get(position)).getDepartment());
                obj.setSection(((Announcement) announcements.get(position)).getSection());
                obj.setPosition(((Announcement) announcements.get(position)).getPosition());
                obj.setSupport_documents(((Announcement) announcements.get(position)).getSupport_documents());

                ((BaseActivityHome)getActivity()).showAnnouncement(0, obj);
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (announcements != null)
            outState.putSerializable("requestItems", announcements);
        // Example: while page 3 is loading, pageNum is 3 and canLoadMore is false, so 2 is saved
        // and the next scroll to the end after restore asks for page 3 again.
        outState.putInt("pageNum", canLoadMore ? pageNum : pageNum - 1); // the last page that came
        outState.putInt("totalPages", totalPages);
    }

    /**
     * Called after each loaded page; an empty list hides the ListView and shows the no-data text.
     */
    public final void updateView() {
        if (announcements.size() > 0) {
            setupList();
        }
        else {
            announcementsList.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    public final void setupList() {
        // A new adapter is built on every loaded page over the whole accumulated list.
        historyAdapter = new AnnouncementDateAdapter(announcements,
                R.layout.announcement_history_element_layout,
                getActivity());
        announcementsList.setAdapter(historyAdapter);
        announcementsList.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);

        // When the ListView reaches end, load the next page
        announcementsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is in view when first + visible reaches the total, e.g. 10 + 5 >=
                // 15; onScroll also runs when the listener is set and on layout, so a first page
                // shorter than the screen can pull the next page with no scrolling.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Reached at end of current saved history list. Check whether we
                    // again need to load from server by comparing current page number and
                    // total pages; none is asked for while a page is still loading
                    if (canLoadMore && totalPages > pageNum) {
                        // pageNum is advanced before the request so requestPage sends the new
                        // number.
                        pageNum += 1; //Go to next page
                        fetchNextPage(AnnouncementHistoryFragment.this);
                    }
                }
            }
        });
    }

    /**
     * Static wrappers the scroll listener and the callback use to act on the given instance.
     */
    public static void fetchNextPage(AnnouncementHistoryFragment obj) {
        obj.requestPage();
    }

    public static void onAnnouncementsLoaded(AnnouncementHistoryFragment obj) {
        obj.updateView();
    }

    /**
     * Asks for the history view, 15 results per page, at page pageNum; the other flags are passed
     * as given.
     */
    public final void requestPage() {
        String languageCode = getResources().getString(R.string.language);

        String encryptMapStr = languageCode + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                "&sourceChannel=" + AppConstants.platform +
                "&getFilters=2" +
                "&isHistory=1" +
                "&encryptAttachments=1" +
                "&pageNum=" + pageNum +
                "&resultPerPage=15" +
                "&requestOptions=1" +
                "&return=2";
        loadAnnouncements(encryptMapStr);
    }

    public final void loadAnnouncements(String functionDataMapStr) {
        // The request data is encrypted with a freshly generated key
        String sharedKey = AppUtils.generateRandomAlphanumeric();

        String encryptData = AppUtils.encryptAes(functionDataMapStr, sharedKey);
        String functionName = ParamEncoder.encode(sharedKey);
        String requestID = ParamEncoder.encode(sharedKey);

        // Read fresh from LocalStore; this throws if the settings map is null.
        String urlSettings = (String) preferences.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        // Stops the scroll listener from sending a second request while this one is pending.
        canLoadMore = false;

        Call<String> api = ApiClient.
                createRoutes(getContext(), urlSettings).getAnnouncementAPI(functionName, requestID, encryptData, companyCode, urlSettings);
        api.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                // Reset before parsing so that a parse failure does not block paging.
                canLoadMore = true;
                try {
                    // Page 1 starts a new list; any later page appends to the rows already shown.
                    if (pageNum == 1) {
                        announcements = new ArrayList();
                    }
                    JSONObject responseObject = new JSONObject(response.body());
                    Iterator<String> keys = responseObject.keys();

                    while(keys.hasNext()) {
                        String key = keys.next();
                        Announcement notification = new Gson().fromJson(responseObject.get(key).toString(), Announcement.class);
                        announcements.add(notification);

                    }
                    // Every record carries the total count: 37 records / 15.0 = 2.47, rounded up
                    // to 3 pages. An empty first page throws here on get(0) and ends in the catch.
                    int requestCount = Integer.parseInt(((Announcement) announcements.get(0)).getNumberOfRecords());
                    totalPages = (int) Math.ceil(requestCount / pageSize);
                    onAnnouncementsLoaded(AnnouncementHistoryFragment.this);
                } catch (Exception e) {
                    // On any parse error the list is emptied, so rows loaded by earlier pages are
                    // dropped as well.
                    announcementsList.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    announcements = new ArrayList();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                canLoadMore = true;
                // A failed page is requested again on the next scroll to the end.
                if (pageNum > 1) {
                    pageNum -= 1;
                }
                t.printStackTrace();
                // getResources needs an attached fragment, so the toast is skipped after detach.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
