/*
 * Builds a menu screen that shows the signed-in user's name, position, ID and photo above two
 * transaction sections. onCreateView reads the stored settings and login values, fills the header
 * from the user that AppUtils returns, and loads the photo with Picasso. It also hides each
 * section whose AppSettings are not enabled. Taps on either section go through onClick to the host
 * activity.
 */
package app.financial;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrevan.android.mename.R;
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

public class TransactionMenuFragment extends BaseListFragment implements View.OnClickListener
{
    /**
     * Filled from the stored settings and login maps in onCreateView; each stays null when its map
     * is null or has no entry for the key.
     */
    public String companyCode, branchCode, urlSettings, sharedKey, employeePassword, employeeCode;
    public LocalStore settings;
    public DisabledTextView nameText, positionText;
    public CustomDisableTextViewBasic idText;
    public ImageView userImage, loadingImage;
    public LinearLayout financialTransactionButton, hrTransactionButton;
    
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Both buttons share this listener, so the view id picks the section: the financial button
        // asks the host for tracking fragment 0 and the HR button for 1. The cast means the
        // fragment must be hosted by a BaseActivityHome.
        if(id == R.id.loadFinancialTransaction) ((BaseActivityHome) getActivity()).showTrackingFragment(0);
        else if(id == R.id.loadHRTransaction) ((BaseActivityHome) getActivity()).showTrackingFragment(1);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        
        rootView = (ViewGroup) inflater.inflate(R.layout.trasnsaction_menu, container, false);
        settings = new LocalStore(getActivity());
        // The same local variable is reused for the login map below; a null map leaves the
        // matching fields unchanged.
        HashMap<String, String> FirstImports = settings.getSettingsValues();
        if(FirstImports != null)
        {
            companyCode = FirstImports.get("companyCode");
            branchCode = FirstImports.get("branchCode");
            urlSettings = FirstImports.get("urlSettings");
            sharedKey = FirstImports.get("sharedKey");
        }
        FirstImports = settings.getLoginValues();
        if(FirstImports != null)
        {
            employeeCode = FirstImports.get("employeeCode");
            employeePassword = FirstImports.get("employeePassword");
        }
        
        nameText = (DisabledTextView) rootView.findViewById(R.id.nametext);
        positionText = (DisabledTextView) rootView.findViewById(R.id.positiontext);
        idText = (CustomDisableTextViewBasic) rootView.findViewById(R.id.idtext);
        
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        
        UserLogin user = AppUtils.getUserLogin(getActivity());
        // The displayed name follows the current language: the English name when LanguageManager
        // reports English, otherwise the Arabic name.
        nameText.setText(LanguageManager.isEnglish() ? user.getEnglishName() : user.getArabicName());
        positionText.setText(user.getPosition());
        idText.setText("ID# " + user.getID());
        
        // The bold typeface is chosen by the activity's language check and is loaded from the
        // app's assets each time the view is created.
        if(AppUtils.isEnglishLanguageWithContext(getActivity())) nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
        else nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
        
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        userImage = (ImageView) rootView.findViewById(R.id.userImage);
        // The photo URL is the stored base URL followed by the decrypted picture path from the
        // user record.
        final String mImageUrl = urlSettings + TextCipher.decrypt(user.getEmpPicture());
        // Both the placeholder and the error image depend on the user's sex value: 1 picks the
        // male drawable, and any other value, say 2, picks the other drawable.
        Picasso.get().load(mImageUrl).fit().centerCrop().placeholder(user.getSex() == 1 ? R.drawable.male : R.drawable.cardfe).error(user.getSex() == 1 ? R.drawable.male : R.drawable.cardfe).into(userImage, new ImageLoadCallback()
        {
            @Override
            public void onSuccess()
            {
                // Applies a transparent color filter once the real photo has loaded, so no tint
                // shows over it.
                userImage.setColorFilter(Color.TRANSPARENT);
            }
            
            @Override
            public void onError(Exception ex)
            {
            
            }
            
            
        });
        
        financialTransactionButton = (LinearLayout) rootView.findViewById(R.id.loadFinancialTransaction);
        hrTransactionButton = (LinearLayout) rootView.findViewById(R.id.loadHRTransaction);
        financialTransactionButton.setOnClickListener(this);
        hrTransactionButton.setOnClickListener(this);
        
        LinearLayout financialTransactionContainer = (LinearLayout) rootView.findViewById(R.id.FinancialTransactionContainer);
        LinearLayout HRtransactionContainer = (LinearLayout) rootView.findViewById(R.id.HRTransactionContainer);
        
        // Hide the transaction sections whose settings are not enabled
        AppSettings financialSettings = SettingsStore.load(getActivity(), "485");
        AppSettings HRSettings = SettingsStore.load(getActivity(), "517");
        // Each disabled section is set to GONE rather than INVISIBLE, so it takes no space in the
        // layout. Its button keeps its click listener even while hidden.
        if(!financialSettings.isEnabled()) financialTransactionContainer.setVisibility(View.GONE);
        if(!HRSettings.isEnabled()) HRtransactionContainer.setVisibility(View.GONE);
        // onSetup is called last, after every view lookup and listener above, just before the view
        // is returned.
        onSetup();
        return rootView;
    }
}
