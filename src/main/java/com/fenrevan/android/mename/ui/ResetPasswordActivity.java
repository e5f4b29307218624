/*
 * Lets a user ask the server to reset a password by company and employee code. onCreate shows
 * per-company branding and reads branchCode, urlSettings and sharedKey from stored settings; the
 * reset button gets its listener only when settings exist. A tap runs resetPassword, which checks
 * the network and the inputs, shows a tinted spinner and sends an encrypted request. The reply
 * arrives in onSuccess2 or onError, both of which hide the spinner and show a MessageDialog.
 */
package com.fenrevan.android.mename.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.HashMap;

import org.json.JSONObject;

import app.dictionary.LanguageManager;
import app.network2.NetworkRequests;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import com.android.volley.VolleyError;

public class ResetPasswordActivity extends FragmentActivity implements View.OnClickListener, NetworkRequests.ResponseListener {
  /**
   * loadingImage is assigned in resetPassword, and onError and onSuccess2 hide it, so those
   * callbacks depend on a request having been sent.
   */
  public ImageView backgroundImage, logoImage , loadingImage;
  public CustomButtonView resetButton;
  public int themeColor;
  public EditText companyCodeInput, employeeCodeInput;
  public String branchCode, sharedKey, companyCode,baseUrl,companyId;
  /**
   * Raw settings map from LocalStore; onCreate reads its values as strings by key.
   */
  public HashMap settings;
  public LocalStore session;
  public MessageDialog dialog;

  public final void resetPassword() {

    //Hide device soft keyboard
    if ( AppUtils.showNoInternetDialog(this) )return;
    // Reached only when showNoInternetDialog returned false. The keyboard is hidden only if some
    // view has focus.
    View view = this.getCurrentFocus();
    if (view != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //Validating Inputs
    if (companyCodeInput.getText().length() == 0 || employeeCodeInput.getText().length() == 0) {

      // Empty fields show the translated dictionary text, or the fillAllFields string as fallback,
      // in a type 2 dialog, and nothing is sent. Input made only of spaces passes this check.
      String errorMessageString = getResources().getString(R.string.fillAllFields);
      errorMessageString = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_FillRequiredFields), errorMessageString);
      dialog = new MessageDialog(this, errorMessageString, 2);
      dialog.show(getSupportFragmentManager(), "pop");
      return;
    }

    // Post Data
    final String url = baseUrl + "/DB/Include/API-V2/ResetPasswordAPI.php";
    // The parameters begin with the language string resource and append both codes as typed; for
    // example, company "C1" and employee "42" add "&companyCode=C1" and "&employeeCode=42".
    String urlParams = getResources().getString(R.string.language) + "&companyCode=" + companyCodeInput.getText().toString() + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCodeInput.getText().toString() + "&ResetPassForm=1&sourceChannel=" + AppConstants.platform + "&return=2";
    Logger.debug("urllog", url);


    loadingImage = (ImageView) this.findViewById(R.id.loadingImageView);
    // The spinner's background must be an AnimationDrawable for this cast. It is tinted with the
    // theme colour set in onCreate.
    AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
    frameAnimation.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
    loadingImage.setVisibility(View.VISIBLE);

    // This activity is both the context and the listener, so the reply is delivered to onSuccess2
    // or onError.
    NetworkRequests.sendEncryptedRequest(url, urlParams, this, this);
  }

  public final void showErrorDialog() {
    // Error code 0 selects the generic message from ErrorMessages.
    String errMsg = ErrorMessages.getErrorMessage(this, 0);
    dialog = new MessageDialog(this, errMsg, 2);
    dialog.show(getSupportFragmentManager(), "pop");
  }

  @Override public void onError(VolleyError errorDetail) {
    loadingImage.setVisibility(View.GONE);
    showErrorDialog();
  }

  /**
   * Expects JSON with "status" and "message". Status "1" shows a type 3 dialog and any other
   * status a type 2 dialog. A reply without "status" only hides the spinner, while unparsable JSON
   * or a missing "message" shows the generic error.
   */
  @Override public void onSuccess2(String response) {
    loadingImage.setVisibility(View.GONE);
    try {
      JSONObject responseObject = new JSONObject(response);
      if (responseObject.has("status")) {
        String status = responseObject.getString("status");
        String message = responseObject.getString("message");
        if (status.equals("1")) {
          dialog = new MessageDialog(this, message, 3);
        } else {
          dialog = new MessageDialog(this, message, 2);
        }
        dialog.show(getSupportFragmentManager(), "pop");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      showErrorDialog();
    }
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.resetButton) {
      resetPassword();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Instead of adjusting the current screen, the activity finishes and restarts with its own
   * intent and no animation, so the layout is inflated again.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Logger.info("", "Examplesoft_2019 onConfigurationChanged");
    Intent mIntent = getIntent();
    mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    finish();
    startActivity(mIntent);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The stored locale is applied before setContentView, so the layout is inflated with it.
    AppUtils.applyStoredLocale(this);//Set local in the application level
    setContentView(R.layout.activity_reset_password);
    ParamEncoder paramEncoder = new ParamEncoder(this);

    RelativeLayout parent = (RelativeLayout) this
        .findViewById(R.id.parent);
    AppUtils.sessionFlag = false;
    // Taps on the empty background close the keyboard.
    parent.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AppUtils.hideKeyboard(ResetPasswordActivity.this);
      }
    });

    logoImage = (ImageView) findViewById(R.id.logoImg);
    backgroundImage = (ImageView) findViewById(R.id.peapleBg);
    LocalStore localStore = new LocalStore(ResetPasswordActivity.this);
    try{
      // Branding changes only when employee values are stored. The client id selects the logo and
      // background pair, and unlisted ids get the default pair.
      if (localStore.getEmployeeValues() != null) {
        companyId = AppUtils.getClientId(this);

        if(companyId != null &&companyId.equals("PA")){
          logoImage.setImageResource(R.drawable.logo_paltel);
          backgroundImage.setImageResource(R.drawable.login_paltel);
        }else if (companyId != null&&companyId.equals("ALJ")){
          logoImage.setImageResource(R.drawable.alj_logo);
          backgroundImage.setImageResource(R.drawable.pic);
        }else if (companyId != null&&companyId.equals("NCM")){
          logoImage.setImageResource(R.drawable.ncm_logo);
          backgroundImage.setImageResource(R.drawable.pic);
        }else if (companyId != null&&companyId.equals("INB")){
          logoImage.setImageResource(R.drawable.inv_logo2);
          backgroundImage.setImageResource(R.drawable.group_photo);
          // This branch hides the background image and moves it down 200 pixels.
          backgroundImage.setVisibility(View.INVISIBLE);
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
          params.setMargins(0, 200, 0, 0);
          backgroundImage.setLayoutParams(params);
        }
        else if (companyId != null&&companyId.equals("CP")){
          logoImage.setImageResource(R.drawable.cabbank);
          backgroundImage.setImageResource(R.drawable.cabbank2);
        }
        else if (companyId != null&&companyId.equals("YU")){
          logoImage.setImageResource(R.drawable.yamamah_logo);
          backgroundImage.setImageResource(R.drawable.pic);
        }
        else if (companyId != null&&companyId.equals("CB")){
          logoImage.setImageResource(R.drawable.cb_logo);
          backgroundImage.setImageResource(R.drawable.login_cb);
        }
        else{
          logoImage.setImageResource(R.drawable.logo);
          backgroundImage.setImageResource(R.drawable.pic);
        }
      }

      companyCodeInput = (EditText) findViewById(R.id.companyCodeTxt);
      employeeCodeInput = (EditText) findViewById(R.id.empCodeTxt);
      session = new LocalStore(this);
      settings = session.getSettingsValues();

      // With no stored settings the reset button gets no listener and themeColor stays 0. Any
      // exception in this block is swallowed, leaving the screen partly set up.
      if (settings != null) {
        companyCode = (String) settings.get("companyCode");
        branchCode = (String) settings.get("branchCode");
        baseUrl = (String) settings.get("urlSettings");
        sharedKey = (String)settings.get("sharedKey");
        resetButton = (CustomButtonView) findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);

        themeColor = AppUtils.getThemeColor(this, true);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The eight values are the x and y radii of the four corners, 10 pixels each.
        shape.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        shape.setColor(themeColor);
        resetButton.setBackgroundDrawable(shape);
      }
    }catch (Exception e){

    }
  }

  @Override public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Reapplies the stored locale each time state is saved.
    AppUtils.applyStoredLocale(this);//Set local in the application level
  }
}
