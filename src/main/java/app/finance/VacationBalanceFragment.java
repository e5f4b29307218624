/*
 * Shows vacation balances either for the logged-in user or for a subordinate passed as an
 * "Employee" argument. onCreateView reads stored connection and login values plus the year and
 * endDate arguments, fills the header, and on a fresh start calls requestBalance. requestBalance
 * builds a query-string payload, picks the self or subordinate endpoint, and hands the payload to
 * fetchBalance or fetchTeamBalance. Those encrypt it under a random seed and enqueue a Retrofit
 * call whose callbacks store the result in balanceItems and call showBalances. Saved state carries
 * the list and employee across recreation, and dates submitted through the dialog listener rerun
 * the request.
 */
package app.finance;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.adapter.VacationAdapter;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VacationBalanceFragment extends BaseListFragment implements VacationBalanceDateDialog.DateSelectionListener{
    public LinearLayout resultsContainer;
    /**
     * Holds whatever the server returned, so it can become null after a response; showBalances
     * treats null the same as empty.
     */
    public ArrayList balanceItems;
    public RecyclerView balanceList;
    public LocalStore session;
    public String companyCode , branchCode , employeeCode ,employeePassword,sharedKey;
    public String serverUrl;

    /**
     * Both default to empty strings, so a request made without arguments sends "&year=&ToDate="
     * with no values.
     */
    public String year = "",endDate="";
    public DisabledTextView nameText, positionText;
    public CustomDisableTextViewBasic idText;
    public ImageView userImage;
    public ImageView loadingImage;
    public EmployeeTeam selectedEmployee;
    /**
     * Only set to true when a subordinate request is built, and never set back to false here, so
     * later requests keep using the team endpoint.
     */
    public boolean isTeamView =false;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the saved list is shown at once and again after a post to
        // resultsContainer, which runs once the restored views have been handed back to the UI
        // thread.
        if(savedInstanceState!=null) {
            if (savedInstanceState.containsKey("requestItems")) {
                balanceItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
                showBalances();
                resultsContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        showBalances();
                    }
                });

            }
            // The employee is restored after onCreateView has already drawn the header from the
            // arguments, so it only affects later requests.
            if (savedInstanceState.containsKey("Employee"))
                selectedEmployee = (EmployeeTeam) savedInstanceState.getSerializable("Employee");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the layout for this fragment

        rootView=(ViewGroup)inflater.inflate(R.layout.balance_vacation_layout, container, false);
        // A fresh list each time the view is created; restored state replaces it later in
        // onActivityCreated.
        balanceItems = new ArrayList<>();
        session = new LocalStore(getActivity());
        HashMap<String, String> settings = session.getSettingsValues();
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            serverUrl = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }
        HashMap<String, String> login = session.getLoginValues();
        if (login != null) {
            employeeCode = login.get("employeeCode");
            employeePassword = login.get("employeePassword");
        }
        // endDate is read only when a "year" key is present, so the two arguments arrive together.
        if(getArguments()!=null && getArguments().containsKey("year"))
        {
            year = getArguments().getString("year");
            endDate = getArguments().getString("endDate");

        }
        if(getArguments()!=null && getArguments().containsKey("Employee"))
        {
            selectedEmployee= (EmployeeTeam) getArguments().getSerializable("Employee");
        }

        nameText = (DisabledTextView) rootView.findViewById(R.id.nametext);
        positionText = (DisabledTextView) rootView.findViewById(R.id.positiontext);
        idText = (CustomDisableTextViewBasic) rootView.findViewById(R.id.idtext);
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        UserLogin userLogin = AppUtils.getUserLogin(getActivity());
        // With no selected employee the header shows the logged-in user. Otherwise it shows the
        // employee's own name, position and ID, with no language choice for the name.
        if(selectedEmployee==null) {
            nameText.setText(LanguageManager.isEnglish()   ? userLogin.getEnglishName()  : userLogin.getArabicName());
            positionText.setText(userLogin.getPosition());
            idText.setText("ID# " + userLogin.getID());
            nameText.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            nameText.setText(selectedEmployee.getEmployeeName());
            positionText.setText(selectedEmployee.getPosition());
            idText.setText("ID# " + selectedEmployee.getEmployeeID());
            nameText.setTypeface(null, Typeface.BOLD);
        }

        loadingImage = (ImageView)rootView.findViewById(R.id.loadingImageView);
        resultsContainer = (LinearLayout) rootView.findViewById(R.id.leftview);

        balanceList = (RecyclerView) rootView.findViewById(R.id.balanceDaysRecycle);
        userImage = (ImageView) rootView.findViewById(R.id.userImage);
        // The user's picture path is decrypted, while the employee's image path is appended as
        // given.
        String imagePath = ((HashMap<String, String>) session.getSettingsValues()).get("urlSettings") + "" +(selectedEmployee==null? TextCipher.decrypt(userLogin.getEmpPicture()):selectedEmployee.getImage());
        if(selectedEmployee==null) {
            Picasso.get().load(imagePath)
                    .fit()
                    .centerCrop()
                    .placeholder((userLogin.getSex() == 1 ? R.drawable.male : R.drawable.cardfe))
                    .error((userLogin.getSex() == 1 ? R.drawable.male : R.drawable.cardfe))
                    .into(userImage, new ImageLoadCallback() {
                        @Override
                        public void onError(Exception e) {
                        }

                        @Override
                        public void onSuccess() {
                            userImage.setColorFilter(Color.TRANSPARENT);

                        }
                    });
        }
        else {
            Picasso.get().load(imagePath)
                    .fit()
                    .centerCrop()
                    .placeholder((selectedEmployee.getSex().equals("1")? R.drawable.male : R.drawable.cardfe))
                    .error((selectedEmployee.getSex().equals("1") ? R.drawable.male : R.drawable.cardfe))
                    .into(userImage, new ImageLoadCallback() {
                        @Override
                        public void onError(Exception e) {
                        }

                        @Override
                        public void onSuccess() {
                           userImage.setColorFilter(Color.TRANSPARENT);

                        }
                    });
        }

        // Skipped on recreation, because onActivityCreated restores balanceItems from the saved
        // bundle instead of requesting them again.
        if(savedInstanceState==null)
            requestBalance();


        onSetup();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }
    public final void requestBalance()
    {
        // Clearing first means a failed call shows the no-data text rather than the previous
        // period's balances.
        if (balanceItems != null)
            balanceItems.clear();
        String type = "";
        String url ="";
        // A subordinate request adds "&Subordinate=<employee ID>" to the payload and targets the
        // MSS endpoint path instead of the self-service one.
        if (selectedEmployee != null) {
            type = "&Subordinate=" + selectedEmployee.getEmployeeID();
            isTeamView = true;
            url=   serverUrl+ "/DB/Include/API-V2/VacationBalanceInquiryMSSAPI.php";
        } else {
            url=   serverUrl+ "/DB/Include/API-V2/VacationBalanceInquiryAPI.php";
        }

        // The payload is a query string that starts with the language resource value, followed by
        // the credentials, period and optional subordinate pair. It always ends with
        // resultPerPage=15 and return=2.
        String payloadStr = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" +
                branchCode + "&sharedKey=" + sharedKey
                +"&employeeCode=" + employeeCode + "&password="
                + employeePassword + "&year=" + year
                +"&ToDate="+endDate
                + type + "&sourceChannel=" +  AppConstants.platform + "&resultPerPage=15&return=2";
        // the payload carries the password and shared key, so only the endpoint is logged
        Logger.debug("VacationBalanceRequest", url);

        // The branch follows isTeamView rather than selectedEmployee directly, though both are
        // settled in the block above.
        if(isTeamView)
            fetchTeamBalance(payloadStr);
        else
            fetchBalance(payloadStr);
    }

    public void fetchBalance(String payloadStr) {
        // Each call gets a new random seed. The payload is AES-encrypted with that seed, and the
        // encoded seed is passed twice alongside it, companyCode and the server URL.
        String seed = AppUtils.generateRandomAlphanumeric();
        String encryptedPayload = AppUtils.encryptAes(payloadStr, seed);
        // The server URL is read again from settings instead of reusing the serverUrl field, so it
        // reflects the settings at call time.
        String serverSettings = ((HashMap<String, String>)session.getSettingsValues()).get("urlSettings");
        // The loading image stays visible until either callback hides it.
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(),serverSettings)
               .getVacationBalanceInquiryAPI(ParamEncoder.encode(seed),ParamEncoder.encode(seed), encryptedPayload, companyCode, serverSettings).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        // On failure balanceItems is still the list cleared in requestBalance, so
                        // the no-data text appears.
                        showBalances();

                    }


                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingImage.setVisibility(View.GONE);
                        try {
                            // The raw cast accepts any list body. A null body leaves balanceItems
                            // null, and a non-list body throws into the catch, which redraws with
                            // the cleared list.
                            balanceItems = (ArrayList) response.body();
                            showBalances();
                        } catch (Exception e) {
                            showBalances();
                        }
                    }
                }
        );
    }
    public void fetchTeamBalance(String payloadStr) {
        String seed = AppUtils.generateRandomAlphanumeric();
        String encryptedPayload = AppUtils.encryptAes(payloadStr, seed);
        String serverSettings = ((HashMap<String, String>)session.getSettingsValues()).get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(),serverSettings) .getVacationBalanceInquiryMSSAPI(ParamEncoder.encode(seed),ParamEncoder.encode(seed), encryptedPayload, companyCode, serverSettings).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        showBalances();

                    }


                    @Override
                    public void onResponse(Call call, Response response) {

                        try {
                            // Hiding the loader is the first statement in the try, so it runs
                            // before any cast can fail.
                            loadingImage.setVisibility(View.GONE);
                            balanceItems = (ArrayList) response.body();
                            showBalances();
                        } catch (Exception e) {
                            showBalances();
                        }
                    }

                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public final void showBalances() {
        // Callbacks can arrive after the fragment is detached. This check keeps requireContext and
        // the view lookups from running then.
        if(isAdded()) {
            if (balanceItems != null && balanceItems.size() > 0) {
                this.resultsContainer.setVisibility(View.VISIBLE);
                ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.GONE);
                // A new adapter and horizontal layout manager are built on every call rather than
                // updating the existing adapter.
                VacationAdapter adapter = new VacationAdapter(balanceItems, getActivity());
                balanceList.setAdapter(adapter);
                LinearLayoutManager HorizontalLayout = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
                balanceList.setLayoutManager(HorizontalLayout);
                balanceList.setVisibility(View.VISIBLE);
            } else {
                ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
                resultsContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDateSubmittedForEmployee(String date, String year, EmployeeTeam employee) {

    }

    @Override
    public void onDateSubmitted(String date, String year) {

        // The new period replaces the old one, while selectedEmployee is kept, so the same person
        // is queried again.
        this.year = year;
        this.endDate=date;
        requestBalance();
    }

    @Override
    public void onClosed() {

        // Closing the dialog pops this fragment's child back stack.
        getChildFragmentManager().popBackStack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // balanceItems may be null here. It is then restored as null, and showBalances shows the
        // no-data text.
        outState.putSerializable("requestItems",balanceItems);
        if(selectedEmployee!=null)
            outState.putSerializable("Employee",selectedEmployee);
    }
}
