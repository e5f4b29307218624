/*
 * Collects the figure for a loan calculation, sends it with the stored company and login settings
 * to a loan API, and shows the returned amount. onCreate reads the settings, the login values and
 * the intent extras, themes the views and wires the click handlers. The calculate handler builds a
 * query string that sendLoanRequest encrypts and sends. On success the callback stores the
 * server's "value" in result, and the OK button hands it back to the caller as the "result" extra.
 */
package com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.loan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.context.AppContext;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoanCalculatorActivity extends FragmentActivity {
    /**
     * Settings and login values are filled once in onCreate; noOfPayments starts from the intent
     * and is replaced by the typed value on each calculation.
     */
    public String companyCode,urlSettings,branchCode,sharedKey,employeeCode,employeePassword,loanDate,noOfPayments;
    public int loanType;
    public LocalStore session;
    public Activity activity;
    public RadioButton radioTimeTotal,radioDays;
    public EditText editTextTimeTotal,editTextDays;
    public ImageView loadingImageView;
    public CustomButtonView buttonOk,buttonBack;
    public TextView buttonCalculate,amountTextView;
    /**
     * 1 means the days field supplies the value and 2 the time-total field; the default of 1
     * matches the days radio being checked in onCreate.
     */
    public int calculationMethod=1;
    public String supportDocuments="";
    /**
     * Holds the last "value" returned by the server and is empty until a calculation succeeds, so
     * OK before that returns an empty string.
     */
    public String result="";
    public MessageDialog messageDialog;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_calculator);
        AppUtils.initActivity(this);
        activity = this;

        //Personalize theme
        int padingColor = AppUtils.getThemeColor(this,true);
        int topBackColor = AppUtils.getThemeColor(this,false);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(topBackColor);

        session = new LocalStore(LoanCalculatorActivity.this);
        // Either map can be null, which leaves the matching fields null; they are then
        // concatenated into the query as the text "null".
        HashMap settingsMap = session.getSettingsValues();
        if (settingsMap != null) {
            companyCode = (String) settingsMap.get("companyCode");
            branchCode = (String) settingsMap.get("branchCode");
            urlSettings = (String) settingsMap.get("urlSettings");
            sharedKey = (String) settingsMap.get("sharedKey");
        }
        HashMap loginMap = session.getLoginValues();
        if (loginMap != null) {
            employeeCode = (String) loginMap.get("employeeCode");
            employeePassword = (String) loginMap.get("employeePassword");
        }

        radioTimeTotal = findViewById(R.id.radioButtonTimeTotal);
        radioDays = findViewById(R.id.radioButtonDays);
        loadingImageView =findViewById(R.id.loadingImageView);

        int radioColor = AppUtils.getThemeColor(LoanCalculatorActivity.this,true);
        int greyColor = Color.parseColor("#FFB0B0B0");
        // A ColorStateList uses the first state set that matches, so unchecked buttons get grey
        // and checked ones get the theme color.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] {  android.R.attr.state_checked }
        };

        int[] colors = new int[] {
                greyColor, // Color for unchecked
                radioColor  // Color for checked
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        radioTimeTotal.setButtonTintList(colorStateList);
        radioDays.setButtonTintList(colorStateList);

        editTextTimeTotal = findViewById(R.id.editTextTimeTotal);
        editTextDays = findViewById(R.id.editTextDays);
        buttonBack = findViewById(R.id.buttonBack);
        buttonOk = findViewById(R.id.buttonOk);

        buttonBack.setText(LanguageManager.getInstance().translate("Back",LoanCalculatorActivity.this.getResources().getString(R.string.buttonBack)));
        buttonCalculate = findViewById(R.id.tvCalculate);
        buttonCalculate.setTextColor(padingColor);
        amountTextView = findViewById(R.id.tvAmount);
        // The radios are driven by hand here and in their click handlers, each click checking one
        // and unchecking the other, so the enabled field always matches calculationMethod.
        radioDays.setChecked(true);
        radioDays.setSelected(true);
        radioTimeTotal.setChecked(false);
        radioTimeTotal.setSelected(false);
        editTextTimeTotal.setEnabled(false);
        editTextDays.setEnabled(true);
        loanDate = getIntent().getStringExtra("LoanDate");
        loanType = getIntent().getIntExtra("LoanType",0);
        // The default of 1 is a double, so with no extra this becomes "1.0"; the calculate handler
        // overwrites it before any request.
        noOfPayments = String.valueOf(getIntent().getDoubleExtra("LoanNoOfPayments",1));

        radioDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculationMethod = 1;
                radioDays.setChecked(true);
                radioDays.setSelected(true);
                radioTimeTotal.setChecked(false);
                radioTimeTotal.setSelected(false);
                editTextTimeTotal.setEnabled(false);
                editTextDays.setEnabled(true);
            }
        });
        radioTimeTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculationMethod = 2;
                radioDays.setChecked(false);
                radioDays.setSelected(false);
                radioTimeTotal.setChecked(true);
                radioTimeTotal.setSelected(true);
                editTextTimeTotal.setEnabled(true);
                editTextDays.setEnabled(false);
            }
        });

        // Tapping the background or the scroll area hides the soft keyboard.
        View parent = findViewById(R.id.parent);
        View main = findViewById(R.id.scroll);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(LoanCalculatorActivity.this);
            }
        });
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(LoanCalculatorActivity.this);
            }
        });


        buttonCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field of the selected method is checked; the value in the disabled
                // field is ignored.
                if ((calculationMethod == 1 ? editTextDays : editTextTimeTotal).getText().toString().length() == 0) {
                    showErrorDialog(ErrorMessages.getMessage(activity,ErrorMessages.REQUIRED_FIELDS));
                } else {
                    // The current time goes into transactionDate, so each tap sends the moment of
                    // the request.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    if (calculationMethod == 1)
                        noOfPayments = editTextDays.getText().toString();
                    else//2
                        noOfPayments = editTextTimeTotal.getText().toString();
                    // The entered number is sent as loanAmount, so choosing days and typing 30
                    // gives loanCalculationMethod=1 and loanAmount=30 alongside the stored
                    // settings and the loan date and type from the intent.
                    String strURL = LoanCalculatorActivity.this.getResources().getString(R.string.language) +
                            "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword +
                            "&loanCalculationMethod=" + calculationMethod +
                            "&loanDate=" + loanDate +
                            "&transactionInternalType=" + loanType +
                            "&loanAmount=" + noOfPayments +
                            "&sourceChannel=" + AppConstants.platform+
                            "&transactionDate="+ DateFormatter.format(AppUtils.formatCalendar(cal))+
                            "&requestOptions=1"+
                            "&Support_documents=" + supportDocuments +
                            "&return=2";
                    sendLoanRequest(strURL);
                }
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes back whatever result holds from the latest successful response.
                intent.putExtra("result",result);
                setResult(RESULT_OK, intent);
                LoanCalculatorActivity.this.finish();
            }
        });


        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Cancels with an intent that carries no extras.
                setResult(Activity.RESULT_CANCELED, intent);
                LoanCalculatorActivity.this.finish();
            }
        });
    }

        @Override
        public void onRestoreInstanceState (Bundle savedInstanceState){
            super.onRestoreInstanceState(savedInstanceState);
        }

    /**
     * Encrypts the query string with a freshly generated password and sends the cipher text
     * together with the encoded password, the company code and the stored endpoint. The loading
     * image stays visible until one of the callbacks runs.
     */
    public final void sendLoanRequest(String finalStrURL) {
        //Generate random password for encryption
        String randomPassword = AppUtils.generateRandomPassword();
        String valHash = AppUtils.encrypt(finalStrURL, randomPassword);
        // The endpoint is read again from stored settings and used both to build the routes and as
        // the last API argument.
        String previousRequestLink= (String) session.getSettingsValues().get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(AppContext.getAppContext(),previousRequestLink).loanRequestAPI(ParamEncoder.encode(randomPassword),ParamEncoder.encode(randomPassword),valHash,companyCode,previousRequestLink).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingImageView.setVisibility(View.GONE);
                try{
                    // A body that is not JSON or lacks a "value" key throws here, and the catch
                    // shows the generic error instead of an amount.
                    JSONObject json = new JSONObject((String) response.body());
                    String data = json.getString("value");
                    if(data!=null){
                        // Storing the value before updating the label means OK returns exactly the
                        // amount now on screen.
                        result = data;
                        // The label is the localized prefix followed by the raw value, for example
                        // the prefix plus "1500".
                        amountTextView.setText(getString(R.string.loan_calc_amount)+data);
                        amountTextView.setVisibility(View.VISIBLE);
                    }else{
                        showErrorDialog(data);
                    }
                }catch(Exception e){
                    showErrorDialog("Error, Please Try again!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                // Once the screen is stopped or closed, the dialog can no longer be shown.
                if (!getSupportFragmentManager().isStateSaved())
                    showErrorDialog("Error, Please Try again!");
                t.printStackTrace();
            }
        });
    }

    /**
     * Each call creates a new MessageDialog and replaces the field, so the field only refers to
     * the latest dialog.
     */
    public final void showErrorDialog(String errMsg) {
        messageDialog = new MessageDialog(LoanCalculatorActivity.this, errMsg, 2);
        messageDialog.showDialog(getSupportFragmentManager(), "pop");
    }
}
