/*
 * Builds the financial sheets menu for the logged-in user. onCreateView reads connection and login
 * values from LocalStore and fills a profile header with the name (chosen by language), position,
 * ID and a Picasso-loaded photo. It then shows each sheet's container according to stored settings
 * and, for the tax and PF sheets, the user's profile. Taps on the sheet buttons go through onClick
 * to the hosting BaseActivityHome. The vacation balance button first opens
 * VacationBalanceDateDialog, and the chosen date and year come back through onDateSubmitted before
 * the host is asked for the balance screen.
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

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.TextCipher;

import app.util2.ImageLoadCallback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class FinancialSheetMenuFragment extends BaseListFragment implements View.OnClickListener,VacationBalanceDateDialog.DateSelectionListener
{

    /**
     * Buttons take the click listener, while the matching containers around them are only shown or
     * hidden; a hidden container also hides its button.
     */
    public LinearLayout balanceVacationButton, salarySlipButton, taxSheetButton,pfSheetButton;
    public LinearLayout salarySlipContainer, balanceVacationContainer, taxSheetContainer,pfSheetContainer;
    public ImageView userImage;
    public DisabledTextView nameText, positionText;
    public CustomDisableTextViewBasic idText;
    public LocalStore session;
    /**
     * Filled in onCreateView; each stays null when the settings or login map is null or lacks the
     * key.
     */
    public String serverUrl, companyCode, branchCode, employeeCode, employeePassword, sharedKey;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.finanical_sheet_menu, container, false);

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

        nameText = (DisabledTextView) rootView.findViewById(R.id.nametext);
        positionText = (DisabledTextView) rootView.findViewById(R.id.positiontext);
        idText = (CustomDisableTextViewBasic) rootView.findViewById(R.id.idtext);
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        UserLogin userLogin = AppUtils.getUserLogin(getActivity());
        // LanguageManager.isEnglish picks the English name, and every other language gets the
        // Arabic name.
        nameText.setText(LanguageManager.isEnglish()  ? userLogin.getEnglishName()  : userLogin.getArabicName());
        positionText.setText(userLogin.getPosition());
        idText.setText("ID# " + userLogin.getID());
        // The font is picked by a separate context-based language check, so the name's text and
        // its font come from two different checks.
        if (AppUtils.isEnglishLanguageWithContext(getActivity()))
            nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
        else
            nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));



        userImage = (ImageView) rootView.findViewById(R.id.userImage);
        // The photo URL is the server URL from settings with the decrypted picture path appended
        // directly, with no separator added.
        String imagePath = ((HashMap<String, String>) session.getSettingsValues()).get("urlSettings") + "" + TextCipher.decrypt(userLogin.getEmpPicture());
        // fit and centerCrop size the image to the view's bounds. A sex value of 1 uses the male
        // drawable for both placeholder and error, and any other value uses the cardfe drawable.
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
                        // A transparent colour filter replaces any tint on the view once the real
                        // photo has loaded; on error the fallback drawable keeps whatever filter
                        // the view had.
                        userImage.setColorFilter(Color.TRANSPARENT);
                    }
                });


        balanceVacationButton = (LinearLayout) rootView.findViewById(R.id.loadBalanceVacation);
        salarySlipButton = (LinearLayout) rootView.findViewById(R.id.loadSalarySlip);
        taxSheetButton = (LinearLayout) rootView.findViewById(R.id.loadTaxSheet);
        pfSheetButton = (LinearLayout) rootView.findViewById(R.id.loadPFSheet);

        balanceVacationButton.setOnClickListener(this);
        salarySlipButton.setOnClickListener(this);
        taxSheetButton.setOnClickListener(this);
        pfSheetButton.setOnClickListener(this);

        salarySlipContainer = (LinearLayout) rootView.findViewById(R.id.SalarySlipContainer);
        balanceVacationContainer = (LinearLayout) rootView.findViewById(R.id.BalanceVacationContainer);
        taxSheetContainer = (LinearLayout) rootView.findViewById(R.id.TaxSheetContainer);
        pfSheetContainer = (LinearLayout) rootView.findViewById(R.id.PFSheetContainer);

        // Each sheet has its own stored setting, looked up by key; only the isEnabled flag is used
        // here.
        AppSettings salarySlip=  SettingsStore.load(getActivity(),"497");
        AppSettings balanceVacation=  SettingsStore.load(getActivity(),"496");
        AppSettings taxSheet=  SettingsStore.load(getActivity(),"498");
        AppSettings aPfSheet=  SettingsStore.load(getActivity(),"499");

        // These two containers are only ever set visible here, so a disabled setting leaves
        // whatever visibility the layout gives them.
        if(salarySlip.isEnabled())
            salarySlipContainer.setVisibility(View.VISIBLE);
        if(balanceVacation.isEnabled())
            balanceVacationContainer.setVisibility(View.VISIBLE);
        // The tax container is touched only when the country profile is exactly "1". In that case
        // it is shown when enabled and hidden otherwise; for a null or different profile it keeps
        // its layout visibility.
        if(userLogin.getCountryProfile()!=null && userLogin.getCountryProfile().equals("1")) {
            if (taxSheet.isEnabled())
                taxSheetContainer.setVisibility(View.VISIBLE);
            else taxSheetContainer.setVisibility(View.GONE);
        }
        // With isPF 1 and the setting enabled the PF container is shown, and with isPF 1 but
        // disabled it is left as laid out. Any other isPF value hides it.
        if (userLogin.getIsPF() == 1) {
            if (aPfSheet.isEnabled())
                pfSheetContainer.setVisibility(View.VISIBLE);

        } else
            pfSheetContainer.setVisibility(View.GONE);

        // onSetup from BaseListFragment runs only after every view above is bound.
        onSetup();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Salary, tax and PF pass 0, 2 and 3 straight to the host, while index 1 is sent later
        // from onDateSubmitted together with the year and date.
        switch (v.getId()) {
            case R.id.loadBalanceVacation: {
                VacationBalanceDateDialog formDialog = new VacationBalanceDateDialog();
                // Making this fragment the dialog's target (request code 0) lets the dialog reach
                // this fragment, which implements its DateSelectionListener.
                formDialog.setTargetFragment(FinancialSheetMenuFragment.this,0);
                // show dialog
                formDialog.show(getActivity().getSupportFragmentManager(), "popupForm");
                break;
            }
            case R.id.loadSalarySlip:
                ((BaseActivityHome) getActivity()).showLeaveRecordFragment(0);
                break;
            case R.id.loadTaxSheet:
                ((BaseActivityHome) getActivity()).showLeaveRecordFragment(2);
                break;
            case R.id.loadPFSheet:
                ((BaseActivityHome) getActivity()).showLeaveRecordFragment(3);
                break;
            default:
                break;

        }
    }

    @Override
    public void onDateSubmitted(String date, String year) {
        // Only the chosen date and year are logged before they are forwarded unchanged to the host
        // as screen 1.
        Logger.debug("endDate",date);
        Logger.debug("year",year);
        ((BaseActivityHome) getActivity()).showLeaveRecordFragment(1, year, date);
    }


    @Override
    public void onClosed() {

    }

    @Override
    public void onDateSubmittedForEmployee(String date, String year, EmployeeTeam employee) {

    }
}
