/*
 * Lists pending vacation resumptions and lets the user pick a resumption date for each row and
 * send it to the server. The constructor copies company and login values from LocalStore and finds
 * the shared loading image in the parent view. In getView, tapping the date row opens a picker
 * through createDatePicker, and dateListener writes the chosen date into the holder stored in
 * selectedHolder. The submit button builds a query string and calls sendResumption. On success the
 * row collapses, its item is removed and the list is refreshed, and the holder's resumed flag
 * stops getView from reusing that collapsed view.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.VacationResumption;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VacationResumptionAdapter extends BaseAdapter {
    public Context context;

    // generic container for the items
    public ArrayList items;
    public LayoutInflater inflater;
    public int layoutResId;

    public LocalStore prefs;

    /**
     * Copied once in the constructor and left null when LocalStore returns no map; sendResumption
     * reads urlSettings again rather than using this copy.
     */
    public String companyCode , branchCode , urlSettings , sharedKey , employeeCode , employeePassword;

    public ImageView loadingView;

    /**
     * Screen container holding the list; it supplies the loading image and, after the last row is
     * removed, lets the code hide vacationResumptionParant and show loadVacationResumption.
     */
    public ViewGroup parentView;
    public View animatingView;
    public VacationResumptionAdapter(ArrayList items, int resourceId, Context c, ViewGroup parentView) {
        context    = c;
        this.items = items;
        inflater   = LayoutInflater.from(c);
        layoutResId = resourceId;
        this.parentView = parentView;
        prefs      = new LocalStore(context);

        HashMap h = prefs.getSettingsValues();

        if (h != null) {
            companyCode    = (String) h.get("companyCode");
            branchCode     = (String) h.get("branchCode");
            urlSettings    = (String) h.get("urlSettings");
            sharedKey      = (String) h.get("sharedKey");
        }
        loadingView = (ImageView) parentView.findViewById(R.id.loadingImageView);
        HashMap h2 = prefs.getLoginValues();


        if (h2 != null) {
            employeeCode = (String) h2.get("employeeCode");
            employeePassword = (String) h2.get("employeePassword");
        }
    }

    /**
     * Holder of the row whose date picker was opened most recently; dateListener writes the picked
     * date into this holder.
     */
    public VacationViewHolder selectedHolder ;
    public int position;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        VacationViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(layoutResId, null);
            holder = new VacationViewHolder();
            holder.titleView    = (DisabledTextView) convertView.findViewById(R.id.Title);
            holder.submitButton = (CustomButtonView) convertView.findViewById(R.id.submit);
            holder.dateText = (CustomTextView) convertView.findViewById(R.id.resumeDateTxt);
            holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.resumeDateLinearLayout);
            holder.resumed = false;
            convertView.setTag(holder);
        } else if (((VacationViewHolder)convertView.getTag()).resumed){
            convertView = inflater.inflate(layoutResId, null);
            holder = new VacationViewHolder();
            holder.titleView    = (DisabledTextView) convertView.findViewById(R.id.Title);
            holder.submitButton = (CustomButtonView) convertView.findViewById(R.id.submit);
            holder.dateText = (CustomTextView) convertView.findViewById(R.id.resumeDateTxt);
            holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.resumeDateLinearLayout);
            holder.resumed = false;
            convertView.setTag(holder);
        } else
            holder = (VacationViewHolder) convertView.getTag();


        try {

            if (items.size() == 0)
                return convertView;

            // The prompt reads as "Name, <end-vacation text> <bold month name, two-digit day,
            // four-digit year>. <enter-date text>. ". The name and its comma are dropped when the
            // trimmed name is empty, and the color comes from the BasicColor preference, with a
            // fixed default.
            Date time = AppUtils.parseDate(((VacationResumption)items.get(position)).getVacEndDate());
            DateFormat monthFormat = new SimpleDateFormat("MMMM");
            DateFormat dateFormat = new SimpleDateFormat("dd");
            DateFormat yearFormat = new SimpleDateFormat("yyyy");

            String color = context.getSharedPreferences("Colors", Context.MODE_PRIVATE).getString("BasicColor", "#00AEEF") ;
            String date = "<font color="+color+" face='Arial' size='3'>" + " <b> " + " " + monthFormat.format(time) + " " + dateFormat.format(time) + ", " + yearFormat.format(time) + "</b>" + " " + "</font>";
            String checkName = ((VacationResumption)items.get(position)).getEmployeeName().trim();
            String vacationEndTitle = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_end_vacation),context.getResources().getString(R.string.end_vacation));
            String message = "" + (checkName.equals("") ? "" : (checkName + ", ")) + vacationEndTitle + " " + date + ".<br/>";

            message+= " " + LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_please_enter_rusmption_date),context.getResources().getString(R.string.please_enter_rusumption_date)) + ". ";

            holder.titleView.setText(Html.fromHtml(message));


            // This final copy is captured by both listeners, so each click acts on the row that
            // this bind filled.
            final VacationViewHolder boundHolder = holder;

            holder.dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker needs a FragmentActivity's fragment manager, so with any other
                    // context the click does nothing.
                    if (context instanceof FragmentActivity) {
                        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                        DialogFragment f = createDatePicker(100, boundHolder);
                        f.show(fm, "startDate");
                    }
                }
            });

            // The row position is stored on the button and read back at click time as the index
            // that sendResumption uses.
            holder.submitButton.setButtonId(position);
            holder.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    if (boundHolder.dateText.getText().toString().trim().equals("")) {
                       String  submitMessage = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_please_enter_date),context.getResources().getString(R.string.please_enter_date));
                        MessageDialog dialog = new MessageDialog(context, submitMessage, 2);
                        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "pop");
                        return;
                    }
                    // The button's grandparent must be the row root, because sendResumption reads
                    // the VacationViewHolder from that view's tag and animates that view.
                    final View layout = (View) view.getParent().getParent();
                    final CustomButtonView button = (CustomButtonView)view;


                    if (AppUtils.showNoInternetDialog((FragmentActivity)context))
                        return;

                    try {
                        Logger.info("approvalAsyncTaskUrl","Sparta Calling once");
                        // The button stays disabled while the request runs; the callbacks
                        // re-enable it after a network failure, after either server status and
                        // after a JSON or null error, and the catch below re-enables it if
                        // building the request throws.
                        view.setEnabled(false);
                        String urlLink = context.getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode
                                + "&password=" + employeePassword + "&ResumptionDate="+boundHolder.dateText.getText().toString()+"&VacationDate="+((VacationResumption)items.get(position)).getVacStartDate()
                                + "&VacationType="+((VacationResumption)items.get(position)).getVacationType()+"&notes=" + "&sourceChannel=" + AppConstants.platform + "&return=2";

                        sendResumption(urlLink, button.getButtonId(), layout);
                    } catch (Exception ex) {
                        view.setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            // If filling the row fails, its text and both listeners are cleared so the recycled
            // view keeps no handlers bound to another item.
            e.printStackTrace();
            holder.titleView.setText("");
            holder.dateLayout.setOnClickListener(null);
            holder.submitButton.setOnClickListener(null);
        }

        return convertView;
    }


    /**
     * position must be a valid index into items when this is called; the item object is captured
     * now so the later removal targets that object even if the list shifts meanwhile.
     */
    public final void sendResumption(String request,final int position , final View view) {
        this.position = position;
        this.animatingView = view;
        final CustomButtonView submitButton = ((VacationViewHolder) view.getTag()).submitButton;
        final Object item = items.get(position);
        // The request is AES-encrypted with a fresh random key on every call, and that key, after
        // ParamEncoder.encode, is sent in two parameters alongside the ciphertext.
        String key = AppUtils.generateRandomAlphanumeric();

        request = AppUtils.encryptAes(request , key);

        // This local urlSettings, read fresh from LocalStore, shadows the field and is used both
        // to build the routes and as a call parameter.
        String urlSettings = (String) prefs.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(context,urlSettings).VacationResumptionAPI(ParamEncoder.encode(key),ParamEncoder.encode(key), request, companyCode, urlSettings).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();
                submitButton.setEnabled(true);
                new MessageDialog(context, context.getString(R.string.unknownError), 2).show(((FragmentActivity) context).getSupportFragmentManager(), "pop");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    loadingView.setVisibility(View.GONE);
                    JSONObject result = new JSONObject((String)response.body());

                    // Only status "1" counts as success; any other status shows the server message
                    // and leaves the row in place.
                    if (result.getString("status").equals("1")) {

                        // Worked example: with a measured height of 200 px, at interpolatedTime
                        // 0.25 the height becomes 200 - 50 = 150, shrinking toward 0 as time nears
                        // 1.
                        final int initialHeight = view.getMeasuredHeight();

                        // collapses the submitted row, then hides the list when it was the last one
                        Animation a = new Animation()
                        {
                            @Override
                            public void applyTransformation(float interpolatedTime, Transformation t)
                            {
                                // On the final frame the item is still in items, because removal
                                // waits for onAnimationEnd, so a count of 1 means this was the
                                // last row.
                                if(interpolatedTime == 1){
                                    if (getCount() == 1){
                                        parentView.findViewById(R.id.vacationResumptionParant).setVisibility(View.GONE);
                                        parentView.findViewById(R.id.loadVacationResumption).setVisibility(View.VISIBLE);
                                    }
                                    view.setVisibility(View.GONE);
                                }
                                else{
                                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                                    view.requestLayout();
                                }
                            }

                        };

                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            // After the collapse, the holder is marked resumed so getView will not
                            // reuse this shrunk, hidden view; the captured item is then removed
                            // and the list refreshed.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ((VacationViewHolder)view.getTag()).resumed = true;

                                items.remove(item);
                                VacationResumptionAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The collapse takes 300 ms, and the dialog below shows at once while it
                        // runs.
                        a.setDuration(300);
                        view.startAnimation(a);

                        MessageDialog dialog = new MessageDialog(context,result.getString("message"), 12);
                        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "pop");
                        submitButton.setEnabled(true);
                    } else {
                        MessageDialog dialog = new MessageDialog(context, result.getString("message"), 2);
                        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "pop");
                        submitButton.setEnabled(true);
                    }
                } catch (JSONException | NullPointerException ex) {
                    // A body that is not JSON or has no status or message ends here; the loading
                    // image is already hidden and the button is re-enabled, but no dialog is
                    // shown.
                    ex.printStackTrace();
                    submitButton.setEnabled(true);
                }
            }
        });
    }





    public int year = 2013;
    public int month = 1;
    public int day = 1;
    /**
     * Only request code 100 is handled: it seeds the calendar from the row's date text when
     * present, otherwise the current date, and returns a picker that reports to dateListener; any
     * other code returns null, although selectedHolder is still updated.
     */
    public DialogFragment createDatePicker(int reqCode, final VacationViewHolder holder) {

        DialogFragment newFragment = null;

        final Calendar calendar = Calendar.getInstance();
        selectedHolder = holder;

        switch (reqCode) {
            case 100:
                if (!holder.dateText.getText().toString().equals("")) {
                    calendar.setTime(AppUtils.parseDate(holder.dateText.getText().toString()));
                }

                newFragment = new DatePickerFragment(context, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                break;
        }
        return newFragment;
    }


    /**
     * Saves the picked values in year, month and day, builds a Calendar from them and writes the
     * formatted date into selectedHolder's date text, which is where the submit check and the
     * request read it.
     */
    public DatePickerCallbacks.DateSetListener dateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {

            year = yr;
            month = monthOfYear;
            day = dayOfMonth;

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, day);
            if (selectedHolder != null) {
                selectedHolder.dateText.setSaveFromParentEnabled(false);
                selectedHolder.dateText.setSaveEnabled(true);
                selectedHolder.dateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
            }

        }
    };

    /**
     * A null list counts as empty, and the last-row check in the collapse animation relies on this
     * count.
     */
    @Override
    public int getCount() {
        return items == null? 0: items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Per-row view references kept in the row view's tag; sendResumption reads submitButton back
     * from the tag of the row root.
     */
    public class VacationViewHolder {
        public DisabledTextView titleView;
        public CustomButtonView submitButton;
        public LinearLayout dateLayout;
        public CustomTextView dateText;
        public boolean resumed;
    }
}
