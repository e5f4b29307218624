/*
 * Shows a paged list of announcements in a RecyclerView, fetched from the server 15 at a time.
 * Settings and login values are read from LocalStore when the view is built. onResume resets to
 * page 1 and calls loadCurrentPage, which builds the query that fetchAnnouncements encrypts and
 * sends. The response callback appends to the shared announcements list, derives pageCount and
 * hands off to updateContent and refreshList. A scroll listener asks for the next page when the
 * last row is on screen, using canLoadMore as a busy flag.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Announcement;

import app.adapter.AnnouncementsAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnnouncementFragment extends BaseListFragment {

    public ViewGroup rootView2;
    public int selectedIndex = -1;
    public RecyclerView recyclerView;
    public AnnouncementsAdapter adapter;
    public LocalStore session;
    public String companyCode;
    public String urlSettings;
    public ImageView loadingImage;
    public TextView noDataText;
    public String branchCode;
    public String sharedKey;
    public String employeeCode;
    public String employeePassword;



    /**
     * Kept as a double so that numberOfRecords / pageSize divides without truncation before
     * Math.ceil. It matches the literal resultPerPage of 15 sent in loadCurrentPage, so the two
     * must change together.
     */
    public double pageSize = 15;
    /**
     * The page that was last requested, counted from 1. loadCurrentPage reads it when it builds
     * the query.
     */
    public int pageNum = 1;
    /**
     * The number of pages that the server reports. The scroll listener only loads another page
     * while this is larger than pageNum.
     */
    public int pageCount = 1;
    public int firstVisiblePosition;
    public int totalItemCount;
    public int lastVisiblePosition;
    /**
     * Set true just before the scroll listener loads a page, and set false when any response or
     * failure arrives. The listener only acts while this is false, so scrolling cannot start a
     * second request while a scroll-triggered one is still pending.
     */
    public boolean canLoadMore = true;

    /**
     * This raw list is shared with the adapter and collects every page loaded so far. Only
     * onResume clears it.
     */
    public ArrayList announcements;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = (ViewGroup) inflater.inflate(R.layout.fragment_layout_announcement, container, false);

        loadingImage = rootView2.findViewById(R.id.img_loading_greetings);
        noDataText = rootView2.findViewById(R.id.txv_no_data_greetings);
        recyclerView = rootView2.findViewById(R.id.greetings_recyclerView);

        session = new LocalStore(getActivity());

        announcements = new ArrayList();

        HashMap<String, String> settings = session.getSettingsValues();
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            urlSettings = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }

        HashMap<String, String> login = session.getLoginValues();
        if (login != null) {
            employeeCode = login.get("employeeCode");
            employeePassword = login.get("employeePassword");

        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is still null at this point. refreshList creates it and attaches it once the
        // first page arrives.
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!canLoadMore) {
                    if (dy > 0) {
                        Logger.warning("test", "reached the last element of recyclerview");
                        // firstVisiblePosition receives the visible child count and
                        // lastVisiblePosition receives the first visible index. Their sum reaches
                        // the item count when the last row is showing: for example, 5 children
                        // shown from position 10 of 15 items gives 15 >= 15.
                        firstVisiblePosition = layoutManager.getChildCount();
                        lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        totalItemCount = layoutManager.getItemCount();
                        if ((firstVisiblePosition + lastVisiblePosition) >= totalItemCount) {
                            // pageNum is advanced before the call because loadCurrentPage reads it
                            // to build the query.
                            if (pageCount > pageNum) {
                                pageNum++;
                                canLoadMore = true;
                                loadCurrentPage();
                            }
                        }
                    }
                }
            }
        });


        return rootView2;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1. The list is cleared first so that earlier pages are
        // not appended twice.
        noDataText.setVisibility(View.GONE);
        announcements.clear();
        pageNum = 1;
        loadCurrentPage();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Removes the listener added in onCreateView and any added by earlier resumes. This leaves
        // one listener, which is bound to the new layoutManager.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!canLoadMore) {
                    if (dy > 0) {
                        Logger.warning("test", "reached the last element of recyclerview");
                        firstVisiblePosition = layoutManager.getChildCount();
                        lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        totalItemCount = layoutManager.getItemCount();
                        if ((firstVisiblePosition + lastVisiblePosition) >= totalItemCount) {
                            if (pageCount > pageNum) {
                                pageNum++;
                                canLoadMore = true;
                                loadCurrentPage();
                            }
                        }
                    }
                }
            }
        });
    }


    public final void loadCurrentPage() {
        // The language resource string starts the query, and each key=value pair follows it. The
        // current pageNum is embedded here.
        String language = getResources().getString(R.string.language);
        String fullUrl = language +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&sourceChannel=" + AppConstants.platform +
                "&getFilters=2" +
                "&encryptAttachments=1" +
                "&pageNum=" + pageNum +
                "&resultPerPage=" + 15 +
                "&requestOptions=1" +
                "&return=2";

        fetchAnnouncements(fullUrl);

    }


    public final void fetchAnnouncements(String query_String) {
        // A fresh random key is made for each request, and the query is AES-encrypted with it. The
        // encoded key is passed as the first two arguments, next to the encrypted query.
        String encryptionKey = AppUtils.generateRandomAlphanumeric();
        String encryptedQuery = AppUtils.encryptAes(query_String, encryptionKey);
        // urlSettings is read again from the session here rather than from the field.
        String urlSettings = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call call = ApiClient.createRoutes(getContext(), urlSettings).getAnnouncementAPI(ParamEncoder.encode(encryptionKey),
                ParamEncoder.encode(encryptionKey), encryptedQuery, companyCode, urlSettings);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                canLoadMore = false;
                // Rolls back the page that was just requested, so the next scroll asks for the
                // same page again. Page 1 never drops below 1.
                if (pageNum > 1)
                    pageNum--;
                noDataText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // The body is expected to be a JSON object in which each value is one
                    // announcement. Each value is turned into an Announcement by Gson and appended
                    // in key order.
                    JSONObject jsonObject = new JSONObject((String) response.body());

                    for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        Announcement announcement          = new Gson().fromJson(jsonObject.get(key).toString(), Announcement.class);
                        announcements.add(announcement);
                    }


                    try {
                        // The total is taken from the first element of the whole list. For
                        // example, 40 records gives ceil(40 / 15.0) = ceil(2.67) = 3 pages. An
                        // empty list or an unparsable number throws, and pageCount then falls back
                        // to 1, which stops further paging.
                        int numberOfRecords = Integer.parseInt(((Announcement) announcements.get(0)).getNumberOfRecords());
                        pageCount = (int) Math.ceil(numberOfRecords / pageSize);
                    } catch (Exception e) {
                        pageCount = 1;
                    }


                    // The size counts every page loaded so far, so the list is empty only when
                    // nothing at all has arrived.
                    if (announcements.size() == 0) {
                        if (pageNum == 1)
                            noDataText.setVisibility(View.VISIBLE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                        updateContent();
                    }

                    // The request has finished, so the scroll listener may start the next one.
                    canLoadMore = false;

                } catch (Exception e) {
                    // A reply that cannot be parsed is handled like a failure: the page is rolled
                    // back, and the no-data text is shown only on page 1.
                    e.printStackTrace();
                    if (pageNum == 1)
                        noDataText.setVisibility(View.VISIBLE);
                    canLoadMore = false;
                    if (pageNum > 1)
                        pageNum--;
                }
            }
        });

    }


    /**
     * Called from onResponse only when the list has items. The else branch hides the RecyclerView
     * if the list is empty.
     */
    public final void updateContent() {
        if (announcements.size() > 0) {
            refreshList();
        } else {
            recyclerView.setVisibility(View.GONE);
            if (pageNum == 1)
                noDataText.setVisibility(View.VISIBLE);
        }
    }

    public final void refreshList() {
        // On later pages the list has grown in place, so notifying the existing adapter is enough.
        // On page 1 a new adapter is built over the list, attached, and the list is made visible.
        if (pageNum != 1) {
            adapter.notifyDataSetChanged();
            noDataText.setVisibility(View.GONE);
        } else {
            adapter = new AnnouncementsAdapter(announcements, R.layout.custom_announcement, getActivity());
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        }
    }


}
