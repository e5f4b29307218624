/*
 * Lists the career positions of one team member and hands a tapped position to the host activity.
 * onCreateView reads the stored settings and login and takes employeeTeam from the arguments. It
 * then either rebinds a kept or saved list or calls requestPositions. fetchPositions encrypts the
 * query, posts it and turns the reply object into MyStatistics entries shown through
 * StatisticsAdapter. The list is saved under requestItems, so recreation can show it again without
 * a request.
 */
package careerpath;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.MyStatistics;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.adapter.StatisticsAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.AppConstants;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CareerPathPositionsFragment extends BaseListFragment {

  public ListView positionsList;
  /**
   * MyStatistics entries in the order of the reply's keys. It is null until a reply is handled or
   * a saved list is restored, and empty after a failed parse.
   */
  public ArrayList positions;

  public String employeeCode;
  public ImageView loadingImage;
  public String companyCode, branchCode, urlSettings, sharedKey, employeePassword;
  public ImageView loadingIcon;
  public LocalStore session;
  public CustomTextView noDataText;
  public EmployeeTeam employeeTeam;

  /**
   * Encrypts the query with a fresh random key, posts it to the positions endpoint with the
   * encoded key in two parameters, and shows the spinner until a callback runs.
   */
  public final void fetchPositions(String data) {
    String AESKey = AppUtils.generateRandomAlphanumeric();
    String encryptedRequest = AppUtils.encryptAes(data, AESKey);

    String settingUrl = (String) session.getSettingsValues().get("urlSettings");

    loadingImage.setVisibility(View.VISIBLE);
    Call<String> category = ApiClient.createRoutes(getContext(), settingUrl).getCarrerPathPostionsAPI(ParamEncoder.encode(AESKey), ParamEncoder.encode(AESKey), encryptedRequest, companyCode, settingUrl);
    category.enqueue(new Callback<String>() {

      @Override
      public void onFailure(Call call, Throwable t) {
        // A transport failure only shows the no-data text; positions keeps its previous value.
        loadingImage.setVisibility(View.GONE);
        t.printStackTrace();
        noDataText.setVisibility(View.VISIBLE);
      }

      @Override
      public void onResponse(Call call, Response response) {

        loadingImage.setVisibility(View.GONE);

        try {

          // Each value of the reply object is itself a JSON string that Gson maps to MyStatistics.
          // For example, an object with two keys whose values are such strings gives two entries;
          // the outer keys serve only to reach the values.
          JSONObject object = new JSONObject((String) response.body());
          positions = new ArrayList<>();
          Iterator<String> keys = object.keys();
          List<String> keysList = new ArrayList<>();
          while (keys.hasNext())
            keysList.add(keys.next());

          for (int i = 0; i < keysList.size(); i++) {
            MyStatistics statistics = new Gson().fromJson(object.getString(keysList.get(i)), MyStatistics.class);
            positions.add(statistics);
          }
        } catch (Exception ex) {
          // Any exception, including a missing body or an entry Gson cannot map, discards the
          // entries already read and leaves an empty list, so the no-data text shows.
          positions = new ArrayList<>();
        }


        if (positions != null) {
          if (positions.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
          } else {
            StatisticsAdapter adapter = new StatisticsAdapter(positions, R.layout.my_statistics, getActivity());
            positionsList.setAdapter(adapter);
            noDataText.setVisibility(View.GONE);
          }
        }

      }
    });

  }

  public final void requestPositions() {
    // Sends the subordinate's employee ID with the stored company, branch, shared key and login
    // values, each joined as it stands.
    String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&Subordinate=" + employeeTeam.getEmployeeID() + "&sourceChannel=" + AppConstants.platform + "&requestOptions=1&return=2";
    fetchPositions(data);

  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    rootView = (ViewGroup) inflater.inflate(R.layout.positions_menue, container, false);

    loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
    noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);

    session = new LocalStore(getActivity());

    HashMap<String, String> loginDetails = session.getSettingsValues();
    if (loginDetails != null) {
      companyCode = loginDetails.get("companyCode");
      branchCode = loginDetails.get("branchCode");
      urlSettings = loginDetails.get("urlSettings");
      sharedKey = loginDetails.get("sharedKey");
    }
    HashMap<String, String> info = session.getLoginValues();
    if (info != null) {
      employeeCode = info.get("employeeCode");
      employeePassword = info.get("employeePassword");
    }
    // The arguments must hold employeeTeam, since requestPositions reads its ID.
    employeeTeam = (EmployeeTeam) getArguments().getSerializable("employeeTeam");
    positionsList = (ListView) rootView.findViewById(R.id.PositionsListView);
    Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
    AppUtils.getUserLogin(getActivity());
    loadingIcon = (ImageView) rootView.findViewById(R.id.loadingImageView);
    // Passes 1, the page's employeeTeam and the tapped MyStatistics to the host, which must be a
    // BaseActivityHome for the cast to succeed.
    positionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((BaseActivityHome) getActivity()).showStatisticsFragment(1, employeeTeam, ((MyStatistics) positions.get(position)));

      }

    });
    // The saved employeeTeam replaces the one from the arguments.
    if (savedInstanceState != null) {
      employeeTeam = (EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");
      if (positions == null && savedInstanceState.getSerializable("requestItems") != null) {
        positions = (ArrayList) savedInstanceState.getSerializable("requestItems");
      }
    }

    // positions is non-null when this fragment instance outlives its view or a saved list was
    // restored above. Otherwise the list is requested, but only when showNoInternetDialog returns false.
    if (positions == null) {
      if (!AppUtils.showNoInternetDialog(getActivity())) {
        requestPositions();
      }
    } else {
      // A saved list takes priority over one kept in memory. Both paths show the no-data text for
      // an empty list and otherwise bind a new adapter.
      if (savedInstanceState != null && savedInstanceState.getSerializable("requestItems") != null) {
        positions = (ArrayList) savedInstanceState.getSerializable("requestItems");
        if (positions.size() == 0)
          noDataText.setVisibility(View.VISIBLE);
        else {
          StatisticsAdapter adapter = new StatisticsAdapter(positions, R.layout.my_statistics, getActivity());
          positionsList.setAdapter(adapter);
          noDataText.setVisibility(View.GONE);
        }
      } else {

        if (positions.size() == 0)
          noDataText.setVisibility(View.VISIBLE);
        else {
          StatisticsAdapter adapter = new StatisticsAdapter(positions, R.layout.my_statistics, getActivity());
          positionsList.setAdapter(adapter);
          noDataText.setVisibility(View.GONE);
        }
      }

    }
    onSetup();

    return rootView;
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved even when null; the restore code checks for null before using it.
    outState.putSerializable("requestItems", positions);
    outState.putSerializable("employeeTeam", employeeTeam);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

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
