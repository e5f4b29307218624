/*
 * Shows greetings in a paged RecyclerView. onCreateView loads settings and login values, creates
 * the shared greetings list and asks for page 1 through requestPage, which builds the request for
 * the current pageNum and hands it to fetchGreetings. fetchGreetings encrypts and posts it; each
 * reply is appended to the shared list, pageCount is worked out from the record count on the first
 * item, and the adapter is created for page 1 or just notified for later pages. canLoadMore is
 * true while a request is in flight, and the scroll listener fires the next page only while it is
 * false and pages remain. onDestroyView cancels the latest call so late callbacks return early.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Greetings;

import app.adapter.GreetingsAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GreetingsFragment extends BaseListFragment {
    private ImageView loadingImage;
    private TextView noDataText;
    private RecyclerView greetingsList;
    /**
     * Raw list of Greetings objects, filled across all pages; the adapter holds this same list, so
     * later appends show after a notify.
     */
    private ArrayList greetings;
    private GreetingsAdapter greetingsAdapter;
    private LocalStore settingsStore;
    private String companyCode;
    private String branchCode;
    private String serverUrl;
    private String sharedKey;
    private String employeeCode;
    private String employeePassword;
    private int selectedPosition = -1;
    /**
     * A double, so the division in onResponse rounds up instead of truncating; it must match the
     * page size of 15 sent in requestPage.
     */
    private double resultsPerPage = 15;
    /**
     * One-based page counter; raised by the scroll listener and lowered again when a request
     * fails.
     */
    private int pageNum = 1;
    /**
     * Starts at 1, so no further page is asked for until the first reply sets the real count.
     */
    private int pageCount = 1;
    private int totalItemCount;
    private int lastVisibleItem;
    private int firstVisibleItem;
    /**
     * True from the moment a request is sent until its callback runs.
     */
    private boolean canLoadMore = true;
    private ViewGroup rootView5;
    /**
     * Holds only the most recent call, the one onDestroyView cancels.
     */
    private Call<ArrayList> pendingCall;


    /**
     * This method is for call api and add result in adapter
     */
    private void fetchGreetings(String request) {
        // Encrypt the request
        String labParam = AppUtils.generateRandomAlphanumeric();
        // Fresh random key per call; its encoded form goes in the first two route arguments, with
        // the ciphertext in the third.
        String labStr= AppUtils.encryptAes(request, labParam);

        // Get base url
        String ur = (String) settingsStore.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        Call<ArrayList> f = (Call) ApiClient.createRoutes(getContext(), ur).getGreetingsApi(ParamEncoder.encode(labParam), ParamEncoder.encode(labParam), labStr, companyCode, ur);
        // Stored before enqueue so onDestroyView can cancel a call that is still pending.
        pendingCall = f;
        f.enqueue(new Callback<ArrayList>() {
            @Override
            public void onResponse(Call<ArrayList> call, Response<ArrayList> response) {
                // A cancelled call or a destroyed view means the fragment's views can't be
                // touched.
                if (call.isCanceled() || getView() == null) {
                    return;
                }
                loadingImage.setVisibility(View.GONE);
                try {
                        // A null body throws inside addAll and falls through to the catch below.
                        greetings.addAll(response.body());
                    // The total record count is read from the first greeting in the list; an empty
                    // list throws here and is handled by the catch.
                    int results = Integer.parseInt(((Greetings) greetings.get(0)).getNumberOfRecords());
                    // Pages round up: 31 records / 15.0 = 2.07, so pageCount becomes 3.
                    pageCount = (int) Math.ceil(results / resultsPerPage);
                    if (greetings.size() == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                        updateListState();
                    }
                    // Clears the in-flight flag so the scroll listener may request the next page.
                    canLoadMore = false;

                } catch (Exception e) {
                    e.printStackTrace();
                    canLoadMore = false;
                    // The no-data text appears only when nothing at all has loaded; earlier pages
                    // stay visible.
                    if (greetings.isEmpty()) {
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList> call, Throwable t) {
                if (call.isCanceled() || getView() == null) {
                    return;
                }
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // Rolls the counter back to the last page that loaded, so the next scroll asks for
                // the failed page again: a failed page 3 leaves pageNum at 2.
                if (pageNum > 1) {
                    pageNum--;
                }
                canLoadMore = false;
                if (greetings.isEmpty()) {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        });
    }







    private void requestPage() {
        // Built from the current pageNum; the literal 15 per page has to equal resultsPerPage for
        // pageCount to match.
        String requestBody = getResources().getString(R.string.language)
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform
                + "&pageNum=" + pageNum
                + "&resultPerPage=" + 15
                + "&getFilters=" + 2
                + "&isHistory=" + 1
                + "&requestOptions=" + 1 +
                "&return=2";
        fetchGreetings(requestBody);
    }



    private void refreshList() {
        // Page 1 creates the adapter over the shared list; later pages have appended to that same
        // list, so notifying is enough.
        if (pageNum == 1) {
            greetingsAdapter = new GreetingsAdapter(greetings, getActivity());
            greetingsList.setAdapter(greetingsAdapter);
            greetingsList.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        } else {
            greetingsAdapter.notifyDataSetChanged();
            noDataText.setVisibility(View.GONE);
        }
    }



    private void updateListState() {
        // Called only after a reply has been appended; an empty list hides the RecyclerView and
        // shows the no-data text.
        if (greetings.size() > 0) {
            refreshList();
        } else {
            greetingsList.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }



    /**
     * bind views and initialize objects and setup listener
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView5 = (ViewGroup) inflater.inflate(R.layout.fragment_layout_greetings, container, false);
        loadingImage = rootView5.findViewById(R.id.img_loading_greetings);
        noDataText = rootView5.findViewById(R.id.txv_no_data_greetings);
        greetingsList = rootView5.findViewById(R.id.greetings_recyclerView);
        // Settings and login values must be loaded before requestPage, which puts them into the
        // request.
        settingsStore = new LocalStore(getActivity());
        greetings = new ArrayList();
        HashMap<String, String> settingsMap = settingsStore.getSettingsValues();
        if (settingsMap != null) {
            companyCode = settingsMap.get("companyCode");
            branchCode = settingsMap.get("branchCode");
            serverUrl = settingsMap.get("urlSettings");
            sharedKey = settingsMap.get("sharedKey");
        }

        HashMap<String, String> empMap = settingsStore.getLoginValues();
        if (empMap != null) {
            employeeCode = empMap.get("employeeCode");
            employeePassword = empMap.get("employeePassword");
        }
        requestPage();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        greetingsList.setLayoutManager(layoutManager);
        // On first creation greetingsAdapter is still null here; refreshList attaches the real
        // adapter once page 1 arrives.
        greetingsList.setAdapter(greetingsAdapter);
        greetingsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        greetingsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Acts only when no request is in flight and the user scrolls down.
                if (!canLoadMore && dy > 0) {
                    Logger.warning("test", "reached the last element of recyclerview");
                    // firstVisibleItem holds the visible child count and lastVisibleItem the first
                    // visible position.
                    firstVisibleItem = layoutManager.getChildCount();
                    lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    // True when the last item is in view: 5 visible children starting at position
                    // 10 of 15 items gives 5 + 10 >= 15.
                    if ((firstVisibleItem + lastVisibleItem) >= totalItemCount) {
                        if (pageCount > pageNum) {
                            pageNum++;
                            // Set before requesting so that further scroll events don't fire the
                            // same page again.
                            canLoadMore = true;
                            requestPage();
                        }
                    }
                }
            }
        });
        return rootView5;
    }



    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (pendingCall != null) {
            // Callbacks check isCanceled, so a reply that arrives after this cancel changes no
            // views.
            pendingCall.cancel();
        }
        super.onDestroyView();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
