/*
 * Shows the employee's QR code in a full-screen dialog. onCreateView reads company settings and
 * login values from LocalStore, encrypts a request payload with AppUtils.encryptAes under a
 * generated key, and enqueues a Retrofit call, leaving the loading image visible until the
 * callback. The callback hides the loading image and then does one of three things: shows the
 * server's status text, loads the QR image with Picasso from urlSettings plus the returned qr_code
 * path, or shows an unknown-error message. onViewCreated then stretches the dialog window to the
 * full screen.
 */
package app.qrcode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrCodeDialog extends DialogFragment {

    public MessageDialog messageDialog;
    /**
     * Set to false by the close button; nothing in this class sets it to true.
     */
    public boolean cancelled = false;
    public String statusText = "";
    public DisabledTextView noRecordView;
    public ImageView qrImage, loadingImage;
    public LocalStore session;
    public String companyCode, branchCode, serverUrl, employeeCode, employeePassword, sharedKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View dialogView = inflater.inflate(R.layout.dialog_qrcode_layout, container, false);

        session = new LocalStore(getActivity());
        // When either map is null, the matching fields stay null and go into the payload as the
        // text "null".
        HashMap user = session.getSettingsValues();
        if(user!= null) {
            companyCode = (String) user.get("companyCode");
            branchCode = (String) user.get("branchCode");
            serverUrl = (String) user.get("urlSettings");
            sharedKey = (String) user.get("sharedKey");
        }

        HashMap userDetails = session.getLoginValues();
        if(userDetails != null) {
            employeeCode = (String) userDetails.get("employeeCode");
            employeePassword = (String) userDetails.get("employeePassword");
        }

        loadingImage = (ImageView) dialogView.findViewById(R.id.loadingImageView);
        qrImage = (ImageView) dialogView.findViewById(R.id.qr_image);
        noRecordView = (DisabledTextView) dialogView.findViewById(R.id.noRecord);

        // Requested here, before the fragment's view becomes the dialog's content, because a
        // window feature must be requested before content is set.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageButton noButton = (ImageButton) dialogView.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelled = false;
                dismiss();
            }
        });

        // getMandatory=1 and return=2 are fixed values, and employeeCode and employeePassword go
        // into the payload exactly as stored.
        String dataEnc = getResources().getString(R.string.language) + "&companyCode="+companyCode+"&branchCode="+branchCode+
                "&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+"&sourceChannel="+AppConstants.platform +
                "&getMandatory="+1+"&return="+2;


        noRecordView.setVisibility(View.GONE);


        String secretKey = AppUtils.generateRandomAlphanumeric();
        // The same key that encrypts the payload is encoded and passed as the first two arguments
        // of the API call.
        String dataencAES = AppUtils.encryptAes(dataEnc, secretKey);

        HashMap<String, String> map = session.getSettingsValues();
        // This local serverUrl shadows the field of the same name; both are read from the
        // urlSettings entry.
        String serverUrl= map.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        final Call<String> call = ApiClient.createRoutes(getContext(), serverUrl).getQRCodeAPI(ParamEncoder.encode(secretKey),
                ParamEncoder.encode(secretKey), dataencAES, companyCode, serverUrl);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try{
                    // A "status" key means there is no QR code to show, and its text is displayed
                    // in place of the image.
                    JSONObject object = new JSONObject(response.body());
                    if(object.has("status")) {
                        String status = object.getString("status");

                        noRecordView.setVisibility(View.VISIBLE);
                        noRecordView.setText(status);
                        qrImage.setVisibility(View.GONE);
                    }
                    else {
                        String urlSetting = (String) (new LocalStore(getActivity()).getSettingsValues()).get("urlSettings");

                        // qr_code is appended to urlSettings with no separator, so any slash must
                        // come from the returned value. urlSettings is read again here through a
                        // new LocalStore.
                        String url = urlSetting + object.get("qr_code");

                        Picasso.get().load(url).into(qrImage);


                        noRecordView.setVisibility(View.GONE);
                        qrImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any parse failure an error message is shown in place of the image.
                    if(isAdded()) {
                        // getResources throws once the fragment is detached, so the text is set
                        // only while attached, but the visibility changes below run either way.
                        noRecordView.setText(getResources().getString(R.string.unknownError));
                    }
                    noRecordView.setVisibility(View.VISIBLE);
                    qrImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                // On network failure both the status text and the image area stay hidden. The
                // error appears in a MessageDialog shown through the child fragment manager, and
                // if showing it throws, a long toast carries the same text.
                noRecordView.setVisibility(View.GONE);
                t.printStackTrace();
                if(isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                    catch (Exception e) {Toast.makeText(getActivity(), getResources().getString(R.string.unknownError)+"", Toast.LENGTH_LONG).show();}
                }
            }});
        return dialogView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Make the dialog fill the screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every other window setting and changes only
        // width and height.
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        requireDialog().getWindow().setAttributes(params);
        // Lets a back press dismiss the dialog as well as the close button.
        requireDialog().setCancelable(true);
    }

    // Called when the dialog is dismissed.
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }
}
