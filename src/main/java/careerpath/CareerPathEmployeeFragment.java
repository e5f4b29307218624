/*
 * Shows one team member's career path: a header with name, position, ID and photo, a summary of
 * labelled values, and a grid of sections that each open a detail dialog. onCreateView reads the
 * stored settings, login and arguments, and onActivityCreated, which runs after it, either rebinds
 * saved data or calls loadCareerPath. Two encrypted requests run in sequence. bindData splits the
 * statistics reply into sections and sets position, careerSerial and positionSerial, and those
 * values build the details request. The raw details reply is kept in details, and onItemClick
 * parses one section of it per tap; allData and details survive recreation through the saved-state
 * bundle.
 */
package careerpath;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.CareerPath;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.MyStatistics;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.util2.ImageLoadCallback;
import app.util2.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.JsonItemAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CareerPathEmployeeFragment extends BaseListFragment implements View.OnTouchListener, AdapterView.OnItemClickListener {

  /**
   * Raw body of the details reply, a JSON array whose first object holds one section per menu key.
   * It stays null until fetchDetails succeeds or a saved copy is restored, and onItemClick ignores
   * taps while it is null.
   */
  public String details;
  public MyStatistics myStatistics;
  /**
   * These are only saved and restored with the instance state; no other code here reads them.
   */
  public String startDate, endDate;
  public MessageDialog popup;
  public DisabledTextView dataText;
  public LocalStore session;
  /**
   * Copied from LocalStore in onCreateView and joined into the request strings.
   */
  public String companyCode, branchCode, urlSettings, sharedKey, employeeCode, employeePassword;

  /**
   * loadingIcon is bound to the same view as loadingImage; arrow shows whether moreInfoContainer
   * is expanded.
   */
  public ImageView userImage, loadingIcon, arrow;
  public ImageView loadingImage;
  public CustomTextView noDataText;
  /**
   * The sections returned by parseAndSortSections: index 0 holds the labelled summary rows, index
   * 1 the grid menu items and index 2 the keyed values that carry the serials. Null until the
   * first statistics reply is parsed or a saved copy is restored.
   */
  public ArrayList allData;
  /**
   * Section 1 of allData and the adapter's data, so the grid position given to onItemClick indexes
   * it directly.
   */
  public ArrayList menuItems;
  /**
   * The page's subject, taken from the arguments or the saved state. Its employee ID is sent as
   * Subordinate in both requests, and it goes into each detail dialog's bundle.
   */
  public EmployeeTeam employeeTeam;
  public LinearLayout moreInfoLayout, moreInfoContainer;
  public DisabledTextView nameText, positionText, idText, departmentText;
  public JsonItemAdapter adapter;
  /**
   * Set by bindData from section 2 of allData and sent in the details request. Inside onItemClick
   * a parameter also named position hides this field, so there the name means the grid index.
   */
  public String position, careerSerial, positionSerial;

  public GridView menuGrid;

  /**
   * Encrypts the query string with a fresh random key on each call and posts it to the statistics
   * endpoint, passing the encoded key in two parameters next to the ciphertext. The spinner is
   * shown here and hidden in either callback.
   */
  public final void fetchStatistics(String data) {
    String AESKey = AppUtils.generateRandomAlphanumeric();
    String encryptedRequest = AppUtils.encryptAes(data, AESKey);

    String settingUrl = (String) session.getSettingsValues().get("urlSettings");

    loadingImage.setVisibility(View.VISIBLE);
    Call<String> category = ApiClient.createRoutes(getContext(), settingUrl).getCarrerPathStatisticsAPI(ParamEncoder.encode(AESKey), ParamEncoder.encode(AESKey), encryptedRequest, companyCode, settingUrl);
    category.enqueue(new Callback<String>() {

      @Override
      public void onFailure(Call call, Throwable t) {
        // Callbacks can arrive after the fragment is detached. getActivity() is then null, and
        // reading resources or the child fragment manager would throw.
        if (getActivity() == null) return;
        loadingImage.setVisibility(View.GONE);
        t.printStackTrace();
        // Shows an error dialog; if building or showing it throws, a long Toast carries the same
        // message instead.
        try {
          popup = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
          popup.showDialog(getChildFragmentManager(), "pop");
        } catch (Exception e) {
          Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onResponse(Call call, Response response) {
        if (getActivity() == null) return;
        // A reply without a body (the server failed) shows the error as a failure does.
        if (response.body() == null) {
          onFailure(call, new IOException("HTTP " + response.code()));
          return;
        }

        loadingImage.setVisibility(View.GONE);

        try {
          // Only the first object of the reply array is read. An empty array or a non-JSON body
          // throws JSONException into the catch below.
          JSONArray respo = new JSONArray((String) response.body());
          JSONObject object = respo.getJSONObject(0);
          allData = AppUtils.parseAndSortSections(object);
          bindData();
          // This must follow bindData, which sets careerSerial, positionSerial and position from
          // this reply; built earlier, the string would carry the previous values or null. Unlike
          // the query in loadCareerPath, this one sends Position rather than PositionCode.
          String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey
            + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&Subordinate=" + employeeTeam.getEmployeeID() + "&CareerSerial=" + careerSerial + "&PositionSerial=" + positionSerial + "&Position=" + position +
            "&sourceChannel=" + AppConstants.platform + "&requestOptions=1&return=2";
          fetchDetails(data);
        } catch (JSONException ex) {
          // allData is not reassigned when parsing fails, so an earlier or restored copy stays
          // bound, and the more-info bar is hidden only when nothing was ever bound.
          noDataText.setVisibility(View.VISIBLE);
          if (allData == null)
            moreInfoLayout.setVisibility(View.GONE);
          ex.printStackTrace();
          return;
        }


      }
    });

  }

  /**
   * Uses the same encryption and transport as fetchStatistics, but against the details endpoint.
   * The reply is stored rather than parsed, so malformed JSON only shows up when a menu item is
   * tapped.
   */
  public final void fetchDetails(String data) {
    String AESKey = AppUtils.generateRandomAlphanumeric();
    String encryptedRequest = AppUtils.encryptAes(data, AESKey);

    String settingUrl = (String) session.getSettingsValues().get("urlSettings");

    loadingImage.setVisibility(View.VISIBLE);
    Call<String> category = ApiClient.createRoutes(getContext(), settingUrl).getCarrerPathDetailsAPI(ParamEncoder.encode(AESKey), ParamEncoder.encode(AESKey), encryptedRequest, companyCode, settingUrl);
    category.enqueue(new Callback<String>() {

      @Override
      public void onFailure(Call call, Throwable t) {
        if (getActivity() == null) return;
        loadingImage.setVisibility(View.GONE);
        t.printStackTrace();
        try {
          popup = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
          popup.showDialog(getChildFragmentManager(), "pop");
        } catch (Exception e) {
          Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void onResponse(Call call, Response response) {
        // A reply without a body (the server failed) shows the error as a failure does.
        if (response.body() == null) {
          onFailure(call, new IOException("HTTP " + response.code()));
          return;
        }

        loadingImage.setVisibility(View.GONE);

        try {
          // Overwrites any restored copy; from here on onItemClick can open dialogs.
          details = (String) response.body();
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }


      }
    });

  }

  /**
   * Fills the screen from allData and extracts the serials that the details request needs. It
   * relies on the views found in onCreateView, and allData must hold at least three sections.
   */
  public final void bindData() {
    // A new adapter is built on every call, replacing any earlier grid contents.
    menuItems = (ArrayList) allData.get(1);
    adapter = new JsonItemAdapter(menuItems, R.layout.custom_appersial_progress, getActivity());
    menuGrid.setAdapter(adapter);
    menuGrid.setOnItemClickListener(this);

    ArrayList<JSONItem> items = ((ArrayList) allData.get(0));
    String html = "";

    // Each row with a non-empty value becomes a bold label followed by its value. For example,
    // text Grade with value 5 yields <b>Grade : </b>5<br/>, and a row whose value is empty is
    // skipped.
    for (JSONItem jsonItem : items) {
      if (!jsonItem.getValue().equals("")) {
        html += "<b>" + jsonItem.getText() + " : </b>" + jsonItem.getValue() + "<br/>";
      }


    }
    dataText.setText(Html.fromHtml(html));
    // Shown only once data is bound; its click handler also returns early until allData exists.
    moreInfoLayout.setVisibility(View.VISIBLE);
    ArrayList<JSONItem> additionalInfo = (ArrayList<JSONItem>) allData.get(2);
    HashMap<String, JSONItem> info = new HashMap<>();
    // Indexed by key, so the lookups below do not depend on row order, and a repeated key keeps
    // its last row. Position, CareerSerial and PositionSerial must all be present, because
    // getValue() is called on each lookup result.
    for (int i = 0; i < additionalInfo.size(); i++) {
      info.put(additionalInfo.get(i).getKey(), additionalInfo.get(i));

    }

    position = info.get("Position").getValue();
    careerSerial = info.get("CareerSerial").getValue();
    positionSerial = info.get("PositionSerial").getValue();

  }

  /**
   * First request of the chain. It sends the subordinate's ID with the career serial, position
   * serial and position code from myStatistics, and the statistics reply handler then starts the
   * details request. Only the employee code and password pass through TextSanitizer; other values
   * are joined as they are.
   */
  public final void loadCareerPath() {
    String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey
      + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&Subordinate=" + employeeTeam.getEmployeeID() + "&CareerSerial=" + myStatistics.getCareerSerial() + "&PositionSerial=" + myStatistics.getPositionSerial() + "&PositionCode=" + myStatistics.getPositionCode() +
      "&sourceChannel=" + AppConstants.platform + "&requestOptions=1&return=2";
    fetchStatistics(data);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Saved values replace those that onCreateView took from the arguments.
    if (savedInstanceState != null) {

      startDate = savedInstanceState.getString("startDate");
      endDate = savedInstanceState.getString("endDate");
      if (savedInstanceState.containsKey("details"))
        details = savedInstanceState.getString("details");
      employeeTeam = (EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");
      myStatistics = (MyStatistics) savedInstanceState.getSerializable("myStatistics");
      if (savedInstanceState.containsKey("allData")) {
        allData = (ArrayList) savedInstanceState.getSerializable("allData");
        // bindData can run here because onCreateView has already found the views it fills. It also
        // restores the serials a later details request needs.
        bindData();
      }


    }

    // The network is used only when nothing was saved. Restored allData is shown without a new
    // statistics request, unless the details had not come when it was saved.
    if (savedInstanceState == null || allData == null || details == null) {
      loadCareerPath();
    }


  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    // Every view is found before any data arrives, because bindData and the network callbacks
    // write to these fields.
    rootView = (ViewGroup) inflater.inflate(R.layout.careerpath_employee, container, false);
    loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
    moreInfoLayout = (LinearLayout) rootView.findViewById(R.id.moreinfo);
    moreInfoContainer = (LinearLayout) rootView.findViewById(R.id.moreInfoContainer);
    noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
    dataText = (DisabledTextView) rootView.findViewById(R.id.data);
    arrow = (ImageView) rootView.findViewById(R.id.arrow);
    // Theme text colour, used for the ID text and to tint the up arrow.
    final int textColor = AppUtils.getThemeColor(getActivity(), true);

    session = new LocalStore(getActivity());

    // Missing settings or login maps leave these fields null. They then appear as "null" in every
    // request string, the employee code and password (form-encoded there) as empty.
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

    // Expands or collapses moreInfoContainer. The up arrow is tinted with the theme colour and the
    // down arrow has its tint cleared.
    moreInfoLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (allData == null)
          return;
        toggleVisibility(moreInfoContainer);
        if (moreInfoContainer.getVisibility() == View.VISIBLE) {
          arrow.setImageResource(R.drawable.up_arrow_approvals);
          arrow.setColorFilter(textColor);
        } else {
          arrow.setImageResource(R.drawable.down_arrow_approvals);
          arrow.setColorFilter(Color.TRANSPARENT);
        }
      }

    });
    // Any exception here, such as one from absent arguments, is swallowed, and the fields not yet
    // assigned stay null.
    try {
      nameText = (DisabledTextView) rootView.findViewById(R.id.nametext);
      positionText = (DisabledTextView) rootView.findViewById(R.id.positiontext);
      idText = (DisabledTextView) rootView.findViewById(R.id.idtext);
      idText.setTextColor(textColor);
      departmentText = (DisabledTextView) rootView.findViewById(R.id.empDepartement);
      nameText.setTypeface(null, Typeface.BOLD);
      employeeTeam = (EmployeeTeam) getArguments().getSerializable("employeeTeam");
      myStatistics = (MyStatistics) getArguments().getSerializable("myStatistics");
    } catch (Exception e) {
    }
    // Exceptions while filling the header, such as from a null employeeTeam, are swallowed and
    // leave the header text unset.
    try {
      nameText.setText(employeeTeam.getEmployeeName());
      positionText.setText(employeeTeam.getPosition());
      idText.setText("ID# " + employeeTeam.getEmployeeID());
      // Latin or Arabic bold font depending on the app language
      if (AppUtils.isEnglish(getActivity())) {
        nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
      } else {
        nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
      }
    } catch (Exception e) {
    }
    loadingIcon = (ImageView) rootView.findViewById(R.id.loadingImageView);
    userImage = (ImageView) rootView.findViewById(R.id.userImage);

    // The photo path from employeeTeam is appended to the settings base URL. Sex code "1" picks
    // the male drawable and any other value picks the other one, used both as the placeholder and
    // on error.
    String imageURLToLoad = (String) session.getSettingsValues().get("urlSettings") + employeeTeam.getImage();
    ImageLoader.getInstance().load(imageURLToLoad)
      .noCache().centerCrop()
      .placeholder(employeeTeam.getSex().equals("1") ? R.drawable.male : R.drawable.cardfe)
      .error(employeeTeam.getSex().equals("1") ? R.drawable.male : R.drawable.cardfe)
      .into(userImage, new ImageLoadCallback() {
        @Override
        public void onSuccess() {
          // Removes any colour filter from the view once the photo has loaded.
          userImage.setColorFilter(Color.TRANSPARENT);
        }

        @Override
        public void onError(Exception ex) {
        }
      });


    menuGrid = (GridView) rootView.findViewById(R.id.menu);
    // See onTouch: this keeps a scrolling parent from taking over the grid's gestures.
    menuGrid.setOnTouchListener(this);
    onSetup();
    return rootView;
  }


  /**
   * The tapped item's key selects both the section of the details JSON and the bundle key for
   * CareerPathDetailsFragment. The item text becomes the dialog title. Keys not listed here do
   * nothing, nor does a tap before the details came, and a JSON error only logs, so no dialog opens.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (details == null)
      return;

    // Each branch parses the whole details string again, takes the object under the tapped key
    // from its first element and passes a typed bean to the dialog. The bundle key is the section
    // key plus Details, except that Experiences becomes ExperienceDetails. For example, Training
    // reads details[0].Training through parseTrainingDetails and stores the result as
    // TrainingDetails.
    if (((JSONItem) menuItems.get(position)).getKey().equals("Education")) {
      try {

        CareerPath.EducationDetails detailsObj = AppUtils.parseEducationDetails(new JSONArray(details).getJSONObject(0).getJSONObject("Education"));
        CareerPathDetailsFragment newFragment = new CareerPathDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("employeeTeam", employeeTeam);
        bundle.putSerializable("EducationDetails", detailsObj);
        bundle.putString("title", ((JSONItem) menuItems.get(position)).getText());

        newFragment.setArguments(bundle);
        // Shown with the tag pop, the same tag the error dialogs use.
        newFragment.show(getChildFragmentManager(), "pop");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (((JSONItem) menuItems.get(position)).getKey().equals("ServicePeriod")) {
      try {

        CareerPath.ServicePeriod detailsObj = AppUtils.parseServicePeriodDetails(new JSONArray(details).getJSONObject(0).getJSONObject("ServicePeriod"));
        CareerPathDetailsFragment newFragment = new CareerPathDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("employeeTeam", employeeTeam);
        bundle.putSerializable("ServicePeriodDetails", detailsObj);
        bundle.putString("title", ((JSONItem) menuItems.get(position)).getText());

        newFragment.setArguments(bundle);
        newFragment.show(getChildFragmentManager(), "pop");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (((JSONItem) menuItems.get(position)).getKey().equals("Training")) {
      try {

        CareerPath.TrainingDetails detailsObj = AppUtils.parseTrainingDetails(new JSONArray(details).getJSONObject(0).getJSONObject("Training"));
        CareerPathDetailsFragment newFragment = new CareerPathDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("employeeTeam", employeeTeam);
        bundle.putSerializable("TrainingDetails", detailsObj);
        bundle.putString("title", ((JSONItem) menuItems.get(position)).getText());

        newFragment.setArguments(bundle);
        newFragment.show(getChildFragmentManager(), "pop");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (((JSONItem) menuItems.get(position)).getKey().equals("Skills")) {
      try {

        CareerPath.SkillsDetails detailsObj = AppUtils.parseSkillsDetails(new JSONArray(details).getJSONObject(0).getJSONObject("Skills"));
        CareerPathDetailsFragment newFragment = new CareerPathDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("employeeTeam", employeeTeam);
        bundle.putSerializable("SkillsDetails", detailsObj);
        bundle.putString("title", ((JSONItem) menuItems.get(position)).getText());

        newFragment.setArguments(bundle);
        newFragment.show(getChildFragmentManager(), "pop");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (((JSONItem) menuItems.get(position)).getKey().equals("Certifications")) {
      try {

        CareerPath.CertificationsDetails detailsObj = AppUtils.parseCertificationsDetails(new JSONArray(details).getJSONObject(0).getJSONObject("Certifications"));
        CareerPathDetailsFragment newFragment = new CareerPathDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("employeeTeam", employeeTeam);
        bundle.putSerializable("CertificationsDetails", detailsObj);
        bundle.putString("title", ((JSONItem) menuItems.get(position)).getText());

        newFragment.setArguments(bundle);
        newFragment.show(getChildFragmentManager(), "pop");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (((JSONItem) menuItems.get(position)).getKey().equals("Appraisal")) {
      try {

        CareerPath.AppraisalDetails detailsObj = AppUtils.parseAppraisalDetails(new JSONArray(details).getJSONObject(0).getJSONObject("Appraisal"));
        CareerPathDetailsFragment newFragment = new CareerPathDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("employeeTeam", employeeTeam);
        bundle.putSerializable("AppraisalDetails", detailsObj);
        bundle.putString("title", ((JSONItem) menuItems.get(position)).getText());

        newFragment.setArguments(bundle);
        newFragment.show(getChildFragmentManager(), "pop");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (((JSONItem) menuItems.get(position)).getKey().equals("Experiences")) {
      try {

        CareerPath.ExperienceDetails detailsObj = AppUtils.parseExperienceDetails(new JSONArray(details).getJSONObject(0).getJSONObject("Experiences"));
        CareerPathDetailsFragment newFragment = new CareerPathDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("employeeTeam", employeeTeam);
        bundle.putSerializable("ExperienceDetails", detailsObj);
        bundle.putString("title", ((JSONItem) menuItems.get(position)).getText());

        newFragment.setArguments(bundle);
        newFragment.show(getChildFragmentManager(), "pop");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * allData and details are stored only when present, so onActivityCreated can test for their keys
   * to tell data that had arrived from data that had not.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("startDate", startDate);
    outState.putString("endDate", endDate);
    outState.putSerializable("employeeTeam", employeeTeam);
    outState.putSerializable("myStatistics", myStatistics);

    if (allData != null)
      outState.putSerializable("allData", allData);
    if (details != null)
      outState.putString("details", details);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Stops the parent from intercepting the rest of this gesture so the grid can scroll inside
    // it. Returning false leaves the event to the grid's own handling.
    v.getParent().requestDisallowInterceptTouchEvent(true);
    return false;
  }

}
