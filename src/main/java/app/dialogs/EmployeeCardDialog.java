/*
 * Shows the signed-in employee's card in a dialog. It reads the stored UserLogin through AppUtils,
 * fills in the name, position, ID, office, department, manager, service period and appraisal, and
 * loads the photo with Picasso. The popupOption value is passed in as the "optionPopCard" argument
 * and written back on save, and it decides whether the full-profile button block is set up. Taps
 * on the position, its arrow or the full-profile button call showMenuFragment on the host, which
 * must be a BaseActivityHome, and then dismiss the dialog. Settings entries loaded through
 * SettingsStore decide which rows and links appear.
 */
package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomCircularImageColorFilterBasic;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.util2.ImageLoadCallback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import app.text.AppSettings;
import app.text.SettingsStore;

import app.util2.LocalStore;
import app.util2.TextCipher;
import app.util2.AppUtils;
import app.util2.Logger;

import app.dictionary.LanguageManager;

public class EmployeeCardDialog extends DialogFragment {


    /**
     * Created in onCreateView; its "urlSettings" value is the prefix of the photo URL.
     */
    public LocalStore settings;

    /**
     * Theme colors from AppUtils; the primary one tints the full-profile button, and the position
     * text when the position acts as a link.
     */
    public int primaryColor;
    public int secondaryColor;
    /**
     * Only the value 1 sets up the full-profile button block; any other value leaves that part of
     * the layout as inflated.
     */
    public int popupOption = 0;

    /**
     * Keeps 1 unless the stored login supplies a value; it is written to the debug log when
     * filling the card throws.
     */
    public int managerFlag = 1;
    /**
     * Stays null when the login can't be read, and a null or empty code keeps the position from
     * acting as a link.
     */
    public String jobCode;


    /**
     * Checks the default locale's language name as shown in that locale, lower-cased, so "english"
     * passes; an empty name also counts as English. This drives the font and arrow choice, not the
     * name text.
     */
    public final Boolean isEnglish(){
        String currentLang = Locale.getDefault().getDisplayLanguage().toLowerCase();
        return currentLang.startsWith("en") || currentLang.equals("") ;
    }




    /**
     * Runs after onCreateView, so a value restored here only updates the field; the view was
     * already built from the arguments.
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        if (arg0 != null) {
            popupOption = arg0.getInt("optionPopCard");
        }
        Rect displayRectangle = new Rect();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getDialog().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        int windowSzie;
        // Width is 80% of the screen width, or 90% in portrait: a 1080 px wide portrait screen
        // gives 972 px, and a 1920 px landscape one gives 1536 px.
        windowSzie = (int) (getResources().getDisplayMetrics().widthPixels*0.8);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            windowSzie = (int) (getResources().getDisplayMetrics().widthPixels*0.9);

        // Height is WRAP_CONTENT, copied from the params built above.
        getDialog().getWindow().setLayout(windowSzie, lp.height);

        // Lets the back key dismiss the card.
        getDialog().setCancelable(true);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.popup_card, container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        settings = new LocalStore(getActivity());

        // Throws if the dialog was created without arguments.
        popupOption = getArguments().getInt("optionPopCard");

        SharedPreferences mSharedPreferences;
        mSharedPreferences = getActivity().getSharedPreferences("Colors", Context.MODE_PRIVATE);


        primaryColor = AppUtils.getThemeColor(getActivity(), true);
        secondaryColor = AppUtils.getThemeColor(getActivity(), false);

        UserLogin userLogin;
        //seting variable for default before trying
        userLogin = null;
        try {
            // If this throws, userLogin stays null and managerFlag and jobCode keep their
            // defaults; the fill-in block below then fails on its first use and the card keeps its
            // layout text.
            userLogin = AppUtils.getUserLogin(getActivity());
            managerFlag = userLogin.getISManager();
            jobCode = userLogin.getJob_Code();

        } catch (Exception e) {
        }
        LinearLayout appraisal = (LinearLayout) view.findViewById(R.id.appraisalContainer);
        final TextView name = (DisabledTextView) view.findViewById(R.id.employee_name);
        // The name font follows the device language check above.
        if(isEnglish())
            name.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"Proxima Nova Bold.ttf"));
        else
            name.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"BahijBadiya-Bold.ttf"));

        final TextView position = (DisabledTextView) view.findViewById(R.id.emp_Position);
        final ImageView positionArrow = (ImageView) view.findViewById(R.id.emp_position_drawable);
        final CustomDisableTextViewBasic id_ = (CustomDisableTextViewBasic) view.findViewById(R.id.emp_id);

        final TextView office = (DisabledTextView) view.findViewById(R.id.emp_office);
        final TextView reportsTo = (DisabledTextView) view.findViewById(R.id.reports_to);
        final TextView department = (DisabledTextView) view.findViewById(R.id.emp_departement);
        final TextView service_peroiod = (DisabledTextView) view.findViewById(R.id.service_period_value);
        final TextView appraisalPoints = (DisabledTextView) view.findViewById(R.id.appraisalvalue);
        final TextView percentage = (DisabledTextView) view.findViewById(R.id.percentage);
        final LinearLayout reportsToContainer = (LinearLayout) view.findViewById(R.id.reportContainer);
        // Gates the position link: both the tap action and the arrow need this entry enabled and a
        // non-empty job code.
        final AppSettings appSettings = SettingsStore.load(getActivity(), "1771");


        // Option 1 wires the full-profile button, and shows it together with its container when
        // the entry loaded just below is enabled.
        if (popupOption == 1) {
            final Button fullProfile = (Button) view.findViewById(R.id.fullProfile);
            fullProfile.setTextColor(primaryColor);
            if(isEnglish())
                fullProfile.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"Proxima Nova Bold.ttf"));
            else
                fullProfile.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"BahijBadiya-Bold.ttf"));

            fullProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivityHome) getActivity()).showMenuFragment(2);
                    dismiss();

                }
            });
            positionArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (jobCode != null && !jobCode.isEmpty() && appSettings.isEnabled()) {

                        ((BaseActivityHome) getActivity()).showMenuFragment(24);
                        dismiss();
                    }
                }
            });
            AppSettings appSettingsPfofile = SettingsStore.load(getActivity(), "511");
            LinearLayout profileContainer = (LinearLayout) view.findViewById(R.id.container);
            if (appSettingsPfofile.isEnabled()) {
                profileContainer.setVisibility(View.VISIBLE);
                fullProfile.setVisibility(View.VISIBLE);
            } else {
                profileContainer.setVisibility(View.GONE);
                fullProfile.setVisibility(View.GONE);
            }

        }

        // The position text and its arrow use the same gate as the display code below, so a tap
        // does nothing whenever the arrow is hidden.
        position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jobCode != null && !jobCode.isEmpty() && appSettings.isEnabled()) {

                    ((BaseActivityHome) getActivity()).showMenuFragment(24);
                    dismiss();
                }
            }
        });
        positionArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jobCode != null && !jobCode.isEmpty() && appSettings.isEnabled()) {

                    ((BaseActivityHome) getActivity()).showMenuFragment(24);
                    dismiss();
                }
            }
        });

        try {
            // The text language comes from LanguageManager, while the font and arrow direction use
            // isEnglish() above.
            name.setText(LanguageManager.isEnglish()?userLogin.getEnglishName():userLogin.getArabicName());
            position.setText(userLogin.getPosition());
            // The arrow points left for English and right otherwise.
            if(isEnglish())
                positionArrow.setImageResource(R.drawable.ic_arrow_lef);
            else positionArrow.setImageResource(R.drawable.ic_arrow_right);
            if (jobCode != null && !jobCode.isEmpty() && appSettings.isEnabled()) {
                position.setTextColor(primaryColor);
                positionArrow.setVisibility(View.VISIBLE);
            } else
                positionArrow.setVisibility(View.GONE);


            // A blank or "-" ID hides the row; otherwise the ID shows with an "ID# " prefix, e.g.
            // "ID# 4521".
            if (userLogin.getID().trim().equals("") || userLogin.getID().trim().equals("-")) {
                id_.setVisibility(View.GONE);
            } else {
                id_.setText("ID# " + userLogin.getID());
            }
            if (userLogin.getOffice().trim().equals("") || userLogin.getOffice().trim().equals("-")) {
                office.setVisibility(View.GONE);
            } else {
                office.setText(userLogin.getOffice());
            }

            department.setText(userLogin.getDepartment());

            if (userLogin.getOffice().trim().equals("") || userLogin.getOffice().trim().equals("-")) {
                office.setVisibility(View.GONE);
            }
            reportsTo.setText(userLogin.getReportTo());
            // A null, blank or "0" manager hides the whole row container, not just the text.
            if (userLogin.getReportTo() == null || userLogin.getReportTo().trim().equals("") || userLogin.getReportTo().trim().equals("0")) {
                reportsToContainer.setVisibility(View.GONE);
            } else {
                reportsToContainer.setVisibility(View.VISIBLE);
            }

            // Expects two space-separated tokens, each with a prefix ending in ':'. Month comes
            // from the first token and year from the second. Each is cut after the ':' in its own
            // token, so the prefixes may differ in length. "M:05 Y:03" shows "5.3"
            // and "M:00 Y:10" shows "0.10". Any parse failure leaves the layout's default text.
            try {

                String[] servicePeroidArr = userLogin.getServicePeriod().split(" ");
                String month = servicePeroidArr[0].substring(servicePeroidArr[0].indexOf(':') + 1);
                String year = servicePeroidArr[1].substring(servicePeroidArr[1].indexOf(':') + 1);

                // replace drops every '0', so "07" becomes "7"; a value not starting with '0',
                // like "10", is kept as it is.
                if (year.equals("00"))
                    year = "0";
                else if (year.charAt(0) == '0')
                    year = year.replace("0", "");

                if (month.equals("00"))
                    month = "0";
                else if (month.charAt(0) == '0')
                    month = month.replace("0", "");

                service_peroiod.setText(month + "." + year);
            } catch (Exception e) {
            }
            try {

                // The label shows the raw value; the trimmed copy below only decides visibility.
                String appraisalPoint = userLogin.getAppraisal();
                // A null flag throws and lands in the handler, which hides the appraisal block.
                if (userLogin.getShowpercentage().equals("0")) {
                    percentage.setVisibility(View.GONE);
                }
                appraisalPoints.setText(appraisalPoint);
                if (appraisalPoint != null) {
                    if (appraisalPoint.contains(".")) {
                        // Trailing zeros are stripped only when there is a decimal point, then any
                        // bare trailing point: "4.50" gives "4.5", "4.00" gives "4", and "40"
                        // stays "40".
                        appraisalPoint = appraisalPoint.replaceAll("0*$", "");
                        appraisalPoint = appraisalPoint.replaceAll("\\.$", "");

                    }
                } else {
                    // A missing value counts as "0", which keeps the block visible unless the flag
                    // or entry check hides it.
                    appraisalPoint = "0";
                }

                AppSettings appSettingsAppraisal = SettingsStore.load(getActivity(), "510");
                // The block is hidden when getHR_Modules_Active_Flag() is "0", when the entry is
                // disabled, or when the trimmed value is blank or "-".
                if (userLogin.getHR_Modules_Active_Flag().equals("0") || !appSettingsAppraisal.isEnabled()) {
                    appraisal.setVisibility(View.GONE);
                } else if (appraisalPoint.trim().equals("") || appraisalPoint.trim().equals("-"))
                    appraisal.setVisibility(View.GONE);

            } catch (Exception e) {
                appraisal.setVisibility(View.GONE);

            }


            // Reached only if every step above succeeded; an earlier failure skips the close
            // listener and the photo load.
            ImageView close = (ImageView) view.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            final CustomCircularImageColorFilterBasic userImage = (CustomCircularImageColorFilterBasic) view
                    .findViewById(R.id.userImage);

            int mainColor = AppUtils.getThemeColor(getActivity(), true);

            // The photo URL is the stored "urlSettings" value followed by the decrypted picture
            // path from the login.
            String empImage = settings.getSettingsValues().get("urlSettings") + TextCipher.decrypt(userLogin.getEmpPicture());
            // The placeholder and error image share one drawable chosen by getSex(): 1 picks
            // R.drawable.male, and any other value picks R.drawable.cardfe.
            Picasso
                    .get()
                    .load(empImage)
                    .fit()
                    .centerCrop()
                    .error(userLogin.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                    .placeholder(userLogin.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                    .into(
                            userImage,
                            new ImageLoadCallback() {
                                @Override
                                public void onSuccess() {
                                    // Clears the color filter only after a real photo loads; on
                                    // error the filter is left as it was.
                                    userImage.setColorFilter(Color.TRANSPARENT);
                                    Logger.warning("Picasso", "onSuccess");
                                }
                                @Override
                                public void onError(Exception e) {
                                    Logger.warning("Picasso", "onError");

                                }
                            });

        } catch (Exception e) {
            // Any failure above ends filling here, and the view is still returned with whatever
            // was set before the failure.
            Logger.debug("manager", "" + managerFlag);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstState) {
        super.onSaveInstanceState(savedInstState);
        // Stores popupOption under the same key the arguments use, and onActivityCreated reads it
        // back.
        savedInstState.putInt("optionPopCard", popupOption);

    }


}
