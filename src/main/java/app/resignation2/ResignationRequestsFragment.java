/*
 * Shows a dialog listing the employee's requests from the server in an expandable list, 15 per
 * page, and lets a request be withdrawn. onCreateView reads the connection settings and login
 * values from LocalStore, and onResume starts a reload from page 1. fetchRequests encrypts each
 * query with a fresh random key and sends it asynchronously; its callback appends the parsed items
 * to the shared requests list, recomputes totalPages and calls updateView. On page 1, updateView
 * builds the adapter and a load-more listener that fetches the next page, while later pages only
 * refresh the adapter. A successful withdrawal clears everything and reloads from page 1.
 */
package app.resignation2;

import com.fenrevan.android.mename.parser.Routes;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.melnykov.fab.FloatingActionButton;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.RequestsExpandableAdapter3;
import app.base.BaseFragment;
import app.dialog.RequestsFragment;
import app.dictionary.LanguageManager;
import app.leave.LeaveRequestFragment2;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * requests, pageNum and totalPages are shared by the network callbacks, the load-more listener and
 * withdrawRequest, which all run on the main thread.
 */
public class ResignationRequestsFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Holds RequestsItem objects from every page loaded so far; the adapter is handed this same
	 * list, and only reloadFirstPage and a successful withdrawal clear it.
	 */
	private ArrayList requests;
	public ViewGroup rootView;
	public ImageView loadingImageView;
	private RequestsExpandableAdapter3 adapter;
	private String serverUrl, companyCode, branchCode, sharedKey, employeeCode,
			employeePassword;
	/**
	 * pageNum is the last page requested, counting from 1; totalPages is derived from the server's
	 * numberOfRecords divided by the page size of 15.
	 */
	public int pageNum = 1, totalPages = 1;
	public MessageDialog messageDialog;

	// Sizes the list so that seven group rows are visible.
	public static void sizeListToGroups(final RequestsExpandableAdapter3 adapter, final CustomExpandableListView list) {

		adapter.getGroupCount();

		// Passing 0 to measure means UNSPECIFIED for both dimensions, so this is the row's natural
		// height. For example, a 60px row gives a 420px list, whatever the real number of groups.
		View item = adapter.getGroupView(0, false, null,list);
		item.measure(0, 0);
		ViewGroup.LayoutParams p = list.getLayoutParams();
		p.height = 7 * item.getMeasuredHeight();
		list.setLayoutParams(p);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(requireDialog().getWindow().getAttributes());

		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The dialog takes 75% of the screen width in landscape and 90% in portrait, e.g. 972px on
		// a 1080px-wide portrait screen; the height stays WRAP_CONTENT.
		int width = (int) (.75 * getResources().getDisplayMetrics().widthPixels);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (0.9 * getResources().getDisplayMetrics().widthPixels);
		}
		requireDialog().getWindow().setLayout(width, params.height);
	}

	@Override
	public void onClick(View button) {
		switch (button.getId()) {
			// The cast needs the host activity to be BaseActivityHome; this dialog is dismissed
			// after the other screen is requested.
			case R.id.fab:
				((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(13); dismiss();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs before the
		// view is inflated and returned.
		requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		HashMap<String, String> value;
		FloatingActionButton fab;
		DisabledTextView tv;

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2,
				container, false);

		loadingImageView = (ImageView) rootView
				.findViewById(R.id.loadingImageView);

		CustomExpandableListView exp = (CustomExpandableListView) rootView
				.findViewById(R.id.onlineRequestsListView);
		exp.finishLoadMore();
		fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		// The floating button follows the list's scrolling.
		fab.attachToListView(exp);
		fab.setOnClickListener(this);

		//header text
		tv = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
		tv.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_SpecialCasesReq), getResources().getString(R.string.special_cases)));

		// If either map is null, the matching fields stay null and are concatenated into later
		// queries as they are.
		sessionStore = new LocalStore(getActivity());
		value = sessionStore.getSettingsValues();
		if (value != null) {
			companyCode = value.get("companyCode");
			branchCode = value.get("branchCode");
			serverUrl = value.get("urlSettings");
			sharedKey = value.get("sharedKey");
		}
		value = sessionStore.getLoginValues();
		if (value != null) {
			employeeCode = value.get("employeeCode");
			employeePassword = value.get("employeePassword");
		}
		// Created here, so fetches must come after onCreateView; onResume is the first caller.
		requests = new ArrayList<RequestsItem>();

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The parent is looked up by its class name as the tag; if it is not in the fragment
		// manager, nothing is reset.
		RequestsFragment parent = (RequestsFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						RequestsFragment.class.getName());
		if (parent != null)
			parent.resetPopupGuard();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including a return from another screen, discards the loaded pages and
		// starts again from page 1.
		reloadFirstPage();
	}

	public LocalStore sessionStore;

	// Encrypts the query string with a fresh random key and loads one page of requests.
	private void fetchRequests(String queryString) {
		// Each call gets a new random key. The encoded key is sent twice alongside the ciphertext,
		// and the server URL is read from the store again rather than from the field.
		String salt1 = app.util2.AppUtils.generateRandomAlphanumeric();
		String enc = app.util2.AppUtils.encryptAes(queryString, salt1);
		String serverUrl = (String) sessionStore.getSettingsValues().get("urlSettings");

		loadingImageView.setVisibility(View.VISIBLE);

		Routes apiClient = ApiClient.createRoutes(getContext(), serverUrl);

		Call<String> call = apiClient.getSpecialCasesAPI(
				ParamEncoder.encode(salt1),
				ParamEncoder.encode(salt1),
				enc,
				companyCode,serverUrl);

		call.enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call call, Throwable t) {
				loadingImageView.setVisibility(View.GONE);
				t.printStackTrace();
				// A failed page is requested again on the next load-more.
				if (pageNum > 1) {
					// E.g. a load-more moved pageNum from 2 to 3 and the call failed; pageNum goes
					// back to 2, so the next scroll asks for page 3 again. Page 1 is never
					// decremented.
					pageNum -= 1;
				}
				((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
				try {
					messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError),2);
					messageDialog.show(getChildFragmentManager(), "pop");
				}catch ( Exception ex){
					Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				loadingImageView.setVisibility(View.GONE);
				try {
					String responseText = (String) response.body();

					JsonParser parser = null;
					// The body must be a JSON array of objects. A non-object element throws, which
					// the outer catch turns into the empty state.
					JsonArray jsonRequestsArray = new Gson().fromJson(responseText, JsonArray.class);
					if (jsonRequestsArray != null) {
						for (int i = 0; i < jsonRequestsArray.size(); i++) {
							RequestsItem tmpReq = new RequestsItem();
							parser = new JsonParser();
							tmpReq.setRequestItems(parser.parseComplexItems(jsonRequestsArray.get(i).getAsJsonObject()));
							requests.add(tmpReq);
						}
					}
					// The size counts the items from all pages loaded so far, not just this
					// response.
					if (requests.size() == 0) {
						totalPages = 0;
						updateView("empty");
					} else {
						// numberOfRecords ends up as the value of the last item that parses as a
						// number. If none parse, it stays 0 and totalPages becomes 0.
						double numberOfRecords = 0;
						for (int i = 0; i < requests.size(); i++) {
							try {
								numberOfRecords = Double.parseDouble(app.util2.AppUtils.getRequestValue(
										(RequestsItem) requests.get(i),
										"numberOfRecords"));
							} catch (Exception ignored) {
							}
						}
						// E.g. 37 records gives ceil(37 / 15.0) = ceil(2.47) = 3 pages.
						totalPages = (int)Math.ceil(numberOfRecords / 15);
						updateView("full");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					updateView("empty");
				}
			}
		});
	}


	/**
	 * Resets the list and paging, then asks for page 1. The query starts with the language
	 * resource and carries the credentials, the page number and a page size of 15.
	 */
	private void reloadFirstPage(){
		requests.clear();
		pageNum = 1;
		String url = serverUrl
				+ "/DB/Include/API-V2/GetResignationAPI.php";
		String queryString = "";
		queryString = getActivity().getResources().getString(R.string.language)
				+ "&companyCode=" + companyCode + "&branchCode=" + branchCode
				+ "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode
				+ "&password=" + employeePassword + "&sourceChannel="
				+ app.util2.AppConstants.platform
				+ "&pageNum=" + pageNum + "&resultPerPage=15&encryptAttachments=1&return=2";
		Logger.debug("urlLeave", url);

		fetchRequests(queryString);

	}

	/**
	 * "full" shows the loaded list, "empty" shows the no-data text, and any other string is shown
	 * as a message dialog. A null result skips the first branch and throws at result.equals, which
	 * the catch below absorbs.
	 */
	public void updateView(String result) {
		try {
			if (result != null && result.equals("full")) {
				// Only the first page builds a new adapter and listeners; later pages reuse them
				// and just notify the adapter of the grown list.
				if (pageNum == 1) {
					CustomExpandableListView myListView = (CustomExpandableListView) rootView
							.findViewById(R.id.onlineRequestsListView);
					adapter = new RequestsExpandableAdapter3(requests,
							getActivity(), this);
					myListView.setAdapter(adapter);
					sizeListToGroups(adapter, myListView);
					myListView
							.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
								@Override
								public void onGroupExpand(int groupPosition) {
									// Collapses every other group, so at most one group stays
									// expanded.
									int len = adapter.getGroupCount();
									for (int i = 0; i < len; i++) {
										if (i != groupPosition) {
											myListView.collapseGroup(i);
										}
									}
								}
							});
					myListView
							.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
								@Override
								public void onLoadMore() {
									String queryString = "";
									// Once the last known page has been requested, the load-more
									// indicator is simply stopped. E.g. with totalPages 3 and
									// pageNum 3, nothing is fetched.
									if (totalPages <= pageNum) {
										myListView.finishLoadMore();
									} else {
										if (totalPages > pageNum) {
											pageNum++;
										} else {
											pageNum = totalPages;
										}
										queryString = getActivity().getResources()
												.getString(R.string.language)
												+ "&companyCode="
												+ companyCode
												+ "&branchCode="
												+ branchCode
												+ "&sharedKey="
												+ sharedKey
												+ "&employeeCode="
												+ employeeCode
												+ "&password="
												+ employeePassword
												+ "&sourceChannel="
												+ app.util2.AppConstants.platform
												+ "&pageNum="
												+ pageNum
												+ "&resultPerPage=15&encryptAttachments=1&return=2";
										fetchRequests(queryString);

									}
								}
							});
				} else {
					CustomExpandableListView myListView = (CustomExpandableListView) rootView
							.findViewById(R.id.onlineRequestsListView);
					// The adapter gets the same list instance it already holds, now with the new
					// page appended.
					adapter.setRequests(requests);
					adapter.notifyDataSetChanged();
					myListView.finishLoadMore(); // stop the animation
				}
				loadingImageView.setVisibility(View.GONE);
				CustomTextView noData = (CustomTextView) rootView
						.findViewById(R.id.noDataText);
				// Although the "full" branch is reached only with items present, the no-data text
				// is still toggled from the current list size.
				if (requests==null || requests.size() < 1) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.INVISIBLE);
				}
			} else if (result.equals("empty")) {
				CustomTextView noData = (CustomTextView) rootView
						.findViewById(R.id.noDataText);
				noData.setVisibility(View.VISIBLE);
				loadingImageView.setVisibility(View.GONE);
				CustomExpandableListView myListView = (CustomExpandableListView) rootView
						.findViewById(R.id.onlineRequestsListView);
				// A new adapter over the current, usually empty, list replaces any rows left from
				// an earlier load.
				adapter = new RequestsExpandableAdapter3(requests,
						getActivity(), this);
				myListView.setAdapter(adapter);
				sizeListToGroups(adapter, myListView);
			} else {
				messageDialog = new MessageDialog(getActivity(), result,10);
				messageDialog.show(getChildFragmentManager(), "pop");
				loadingImageView.setVisibility(View.GONE);
				CustomExpandableListView myListView = (CustomExpandableListView) rootView
						.findViewById(R.id.onlineRequestsListView);
				adapter = new RequestsExpandableAdapter3(requests,
						getActivity(), this);
				myListView.setAdapter(adapter);
				sizeListToGroups(adapter, myListView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();

		}

	}

	/**
	 * Returns at once if the no-internet dialog is shown. The passed view is re-enabled only when
	 * building or sending the call throws.
	 */
	public void withdrawRequest(final View item, String option,
							 String approvalSerialNumber, String transactionType) {
		if (app.util2.AppUtils.showNoInternetDialog(getActivity()))
			return;
		try {
			Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");

			String queryString = "";
			// Names the request by internalSerial and transactionType; no paging parameters are
			// sent.
			queryString = getResources().getString(R.string.language)
					+ "&companyCode=" + companyCode + "&branchCode=" + branchCode
					+ "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode
					+ "&password=" + employeePassword + "&internalSerial="
					+ approvalSerialNumber + "&transactionType=" + transactionType
					+ "&sourceChannel=" + app.util2.AppConstants.platform + "&return=2";

			String salt1 = app.util2.AppUtils.generateRandomAlphanumeric();
			String enc = app.util2.AppUtils.encryptAes(queryString, salt1);
			String serverUrl = (String) sessionStore.getSettingsValues().get("urlSettings");

			loadingImageView.setVisibility(View.VISIBLE);

			Routes apiClient = ApiClient.createRoutes(getContext(), serverUrl);

			Call<String> call = apiClient.withdrawRequestAPI(
					ParamEncoder.encode(salt1),
					ParamEncoder.encode(salt1),
					enc,
					companyCode,serverUrl);

			call.enqueue(new Callback<String>() {
				@Override
				public void onFailure(Call call, Throwable t) {
					loadingImageView.setVisibility(View.GONE);
					t.printStackTrace();
					try {
						messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError),2);
						messageDialog.show(getChildFragmentManager(), "pop");
					}catch ( Exception ex){
						Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onResponse(Call call, Response response) {
					loadingImageView.setVisibility(View.GONE);
					JSONObject result = null;
					try {
						result = new JSONObject((String) response.body());
						// A status of "1" means success. Paging is reset and the adapter is
						// notified of the cleared list, so the old rows disappear before page 1 is
						// fetched again.
						if(result.getString("status").equals("1")){
							pageNum = 1;
							totalPages = 1;
							requests.clear();
							adapter.notifyDataSetChanged();
							// reload list again
							reloadFirstPage();
						}else{
							// Any other status is shown to the user as the message text.
							new MessageDialog(getActivity(), result.getString("status"),2).show(getChildFragmentManager(), "pop");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						try {
							// The generic error is shown only when the body did not parse or its
							// status is empty. Other failures after parsing are only printed.
							if(result == null || result.getString("status").length()==0) {
								new MessageDialog(getActivity(), getString(R.string.unknownError),2).show(getChildFragmentManager(), "pop");
							}
						} catch (JSONException ignored) { }
					}
				}
			});

		} catch (Exception e) {
			// Lets the user tap the request view again, since no call was sent.
			item.setEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
