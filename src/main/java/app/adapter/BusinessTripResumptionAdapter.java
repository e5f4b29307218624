/*
 * Binds a list of BusinessTripResumption records to rows that each show the trip, a tappable
 * resumption date and a submit button, and sends the chosen date to the server. getView fills or
 * recreates a row and wires its two click handlers. The date handler opens a picker whose result
 * goes to the holder stored in pendingHolder and is kept in chosenDates, keyed by the record, so
 * recycled rows show it again. The submit handler builds a query string for submitResumption,
 * which encrypts it, sends it asynchronously and, on status "1", collapses the row and removes its
 * record from items. The constructor reads company, branch, key and employee credentials once from
 * LocalStore.
 */
package app.adapter;

import android.content.Context;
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

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.BusinessTripResumption;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessTripResumptionAdapter extends BaseAdapter {

    /**
     * Raw list of BusinessTripResumption records. getView casts each element, and a successful
     * submission removes the element from this same list reference, so the caller's list changes
     * too.
     */
    private ArrayList items;
    private Context context;
    private int layoutResId;
    private LayoutInflater inflater;
    /**
     * Row view and index of the latest submission, written by submitResumption; its callbacks use
     * their own captured copies instead of these fields.
     */
    private View resumeView;
    private int position = 0;
    /**
     * Filled from the stored settings in the constructor. They stay null if LocalStore returns no
     * settings map.
     */
    private String urlSettings, companyCode, branchCode, sharedKey;

    /**
     * Holder of the row whose date picker was opened last. showDatePicker sets it before the
     * dialog is shown and dateListener reads it, so a picked date always lands in the most
     * recently opened row.
     */
    private ResumptionHolder pendingHolder;
    /**
     * Dates picked by the user, keyed by the record object rather than by position, so a reused
     * view shows the right date even after earlier rows are removed and positions shift.
     */
    private HashMap<Object, String> chosenDates = new HashMap<>();
    private LocalStore session;
    private ViewGroup parentView;
    private ImageView loadingImage;
    private String employeeCode, employeePassword;
    /**
     * Last date picked, written by dateListener. The picker's starting date comes from the row
     * text, not from these fields.
     */
    private int day = 1, month = 1, year = 2018;


    /**
     * parentView must contain loadingImageView, which is shown while a request runs. It must also
     * contain the two sections that the last successful submission hides and shows.
     */
    public BusinessTripResumptionAdapter(ArrayList items, int layoutResId, Context context, ViewGroup parentView) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.parentView = parentView;


        session = new LocalStore(context);
        HashMap<String, String> settings = session.getSettingsValues();
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            urlSettings = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }

        loadingImage = parentView.findViewById(R.id.loadingImageView);


        HashMap<String, String> login = session.getLoginValues();
        if (login != null) {
            employeeCode = login.get("employeeCode");
            employeePassword = login.get("employeePassword");
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads items directly, so no item or id is exposed through these two methods.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a new view when none is given or when the given one is flagged needsInflate, and
     * otherwise reuses the holder from its tag. It then binds the record at position and attaches
     * new click listeners on every call, because a reused view still holds the listeners of its
     * earlier position.
     */
    @Override
    public View getView(final int position, View v, ViewGroup arg2) {


        ResumptionHolder holder;

        String employeeName, title = "";

        final ResumptionHolder currentHolder;

        int customPrimaryColor = AppUtils.getThemeColor(context, true);


        if (v == null) {
            v = inflater.inflate(layoutResId, null);
            holder = new ResumptionHolder();


            holder.titleText = v.findViewById(R.id.Title);
            holder.destinationText = v.findViewById(R.id.destination);
            holder.dateText = v.findViewById(R.id.date);
            holder.dateText.setTextColor(customPrimaryColor);
            holder.submitButton = v.findViewById(R.id.submit);
            holder.resumeDateText = v.findViewById(R.id.resumeDateTxt);
            holder.resumeDateLayout = v.findViewById(R.id.resumeDateLinearLayout);
            holder.needsInflate = false;
            v.setTag(holder);
        } else if (((ResumptionHolder) v.getTag()).needsInflate) {
            v = inflater.inflate(layoutResId, null);
            holder = new ResumptionHolder();

            holder.titleText = v.findViewById(R.id.Title);
            holder.destinationText = v.findViewById(R.id.destination);
            holder.dateText = v.findViewById(R.id.date);
            holder.dateText.setTextColor(customPrimaryColor);
            holder.submitButton = v.findViewById(R.id.submit);
            holder.resumeDateText = v.findViewById(R.id.resumeDateTxt);
            holder.resumeDateLayout = v.findViewById(R.id.resumeDateLinearLayout);
            holder.needsInflate = false;
            v.setTag(holder);
        } else
            holder = (ResumptionHolder) v.getTag();

        currentHolder = holder;
        try {
            // With an empty list the view is returned unbound.
            if (this.items.size() == 0)
                return v;
            currentHolder.item = items.get(position);
            // A date the user already picked for this record takes precedence over the date
            // delivered with the record.
            String chosenDate = chosenDates.get(currentHolder.item);
            holder.resumeDateText.setText(chosenDate != null ? chosenDate : ((BusinessTripResumption) items.get(position)).getReumptionDate());

            employeeName = ((BusinessTripResumption) items.get(position)).getEmployeeName().trim();

            // title starts as "". With name "X" it becomes "X, " before the message is appended.
            // With an empty name it stays "", because the else branch appends title, which is
            // still empty at that point.
            title += !employeeName.equals("") ? employeeName + ", " : title;

            String message = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_business_resumption_message),
                    context.getResources().getString(R.string.business_resumption_message));

            title += message;


            // The title, a blank line, then the trip type. The date line below joins start and end
            // with " - ".
            holder.titleText.setText(title + "\n\n" + ((BusinessTripResumption) items.get(position)).getTripType());
            holder.destinationText.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.destinationText.setText(((BusinessTripResumption) items.get(position)).getDestination());
            holder.dateText.setText(((BusinessTripResumption) items.get(position)).getStartDate() + " - " + ((BusinessTripResumption) items.get(position)).getEndDate());


            currentHolder.resumeDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens only when the context is a FragmentActivity, since it needs
                    // that activity's support FragmentManager.
                    if (context instanceof FragmentActivity) {
                        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                        DialogFragment datePickerFragment = showDatePicker(100, currentHolder);
                        datePickerFragment.show(fm, "startDate");
                    }
                }
            });

            // The button carries its position so the click handler can pass it to
            // submitResumption, which uses it to look up the record to remove.
            holder.submitButton.setButtonId(position);

            holder.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The button's grandparent must be the row root, because submitResumption
                    // collapses that view and reads its tag as the ResumptionHolder.
                    View innerView = (View) v.getParent().getParent();
                    CustomButtonView b = (CustomButtonView) v;
                    // When the no-internet check reports true, this returns before the button is
                    // disabled, so the row stays clickable.
                    if (AppUtils.showNoInternetDialog((FragmentActivity) context)) return;

                    try {
                        Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");

                        // Disabled to block a second submission while the request runs. Every
                        // failure path re-enables it; on success it stays disabled because the row
                        // is removed.
                        v.setEnabled(false);

                        // Query sent to the server: the language resource first, then settings,
                        // credentials, the date currently shown in the row, the trip's dates and
                        // type code, and an empty Notes value.
                        String url = context.getResources().getString(R.string.language) + "&companyCode="
                                + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                                "&employeeCode=" + employeeCode + "&password="
                                + TextSanitizer.sanitize(employeePassword) + "&ResumptionDate=" + currentHolder.resumeDateText.getText().toString() +
                                "&StartDate=" + ((BusinessTripResumption) items.get(position)).getStartDate() + "&EndDate=" + ((BusinessTripResumption) items.get(position)).getEndDate() +
                                "&TripType=" + ((BusinessTripResumption) items.get(position)).getTripTypeCode() + "&Notes=&sourceChannel="
                                + AppConstants.platform + "&return=2";

                        submitResumption(url, b.getButtonId(), innerView);


                    } catch (Exception e) {

                        // Any exception while building or starting the request re-enables the
                        // button.
                        v.setEnabled(true);
                    }

                }
            });


        } catch (Exception e) {

            // A failure while binding is only logged, so the row may be shown partly filled.
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Encrypts url with a fresh random key and sends it, along with the encoded key and the
     * company code, through the trip resumption route of the settings URL; the reply is handled in
     * the callback. The record is captured now, so the later removal targets the same object even
     * if positions shift in the meantime.
     */
    private void submitResumption(String url, final int position, final View view) {

        this.position = position;
        this.resumeView = view;
        final Object item = items.get(position);


        // the query is encrypted with a random key that is sent encoded alongside it
        String randomKey = AppUtils.generateRandomAlphanumeric();
        String encryptedUrl = AppUtils.encryptAes(url, randomKey);
        // Re-reads the settings URL from LocalStore rather than using the urlSettings field.
        String settingsUrl = (String) session.getSettingsValues().get("urlSettings");


        loadingImage.setVisibility(View.VISIBLE);
        // The encoded key is passed as both of the first two arguments.
        Call<String> jsonCall = ApiClient.createRoutes(context, settingsUrl).tripResumptionAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey), encryptedUrl, companyCode, settingsUrl);

        jsonCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> responseText) {
                // Stops if the activity is already destroyed, so no view or dialog is touched
                // after teardown; the loading image is then left as it is.
                if (((FragmentActivity) context).isDestroyed()) return;
                loadingImage.setVisibility(View.GONE);
                try {
                    // String.valueOf turns a null body into the text "null". That fails JSON
                    // object parsing and leads to the generic error dialog in the catch.
                    JSONObject obj = new JSONObject(String.valueOf(responseText.body()));

                    // Only status "1" counts as success. Any other status shows the server's
                    // message and re-enables the button, and a missing key throws into the catch.
                    if (obj.getString("status").equals("1")) {


                        // The height is captured before animating so each frame scales from the
                        // full row height. For example, 200 px at interpolatedTime 0.25 gives 200
                        // - 50 = 150 px.
                        final int initialHeight = view.getMeasuredHeight();

                        // collapses the submitted row before it is removed
                        Animation a = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                // On the final frame the row is hidden. If it is the only record
                                // left, the whole list section is hidden and the other section is
                                // shown.
                                if (interpolatedTime == 1) {
                                    if (getCount() == 1) {

                                        parentView.findViewById(R.id.businessTripResumptionParant).setVisibility(View.GONE);
                                        parentView.findViewById(R.id.loadBusinessTripResumption).setVisibility(View.VISIBLE);
                                    }
                                    view.setVisibility(View.GONE);
                                } else {
                                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                                    view.requestLayout();
                                }
                            }
                        };

                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            // Flags the view so getView inflates a fresh one instead of reusing
                            // the collapsed one. It then removes the captured record by object and
                            // refreshes the list.
                            @Override
                            public void onAnimationEnd(Animation animation) {

                                ((ResumptionHolder) view.getTag()).needsInflate = true;
                                items.remove(item);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        a.setDuration(300);
                        view.startAnimation(a);

                        // The success dialog appears right away, while the row is still
                        // collapsing.
                        new MessageDialog(context, obj.getString("message"), 12).show(((FragmentActivity) context).getSupportFragmentManager(), "pop");
                    } else {
                        ((ResumptionHolder) view.getTag()).submitButton.setEnabled(true);
                        new MessageDialog(context, obj.getString("message"), 2).show(((FragmentActivity) context).getSupportFragmentManager(), "pop");
                    }

                } catch (JSONException e) {
                    // A body that is not a JSON object with status and message ends up here.
                    e.printStackTrace();
                    ((ResumptionHolder) view.getTag()).submitButton.setEnabled(true);
                    new MessageDialog(context, context.getString(R.string.unknownError), 2).show(((FragmentActivity) context).getSupportFragmentManager(), "pop");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network or conversion failure, the same activity check runs, then the
                // button is re-enabled and a generic error is shown.
                if (((FragmentActivity) context).isDestroyed()) return;
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                ((ResumptionHolder) view.getTag()).submitButton.setEnabled(true);
                new MessageDialog(context, context.getString(R.string.unknownError), 2).show(((FragmentActivity) context).getSupportFragmentManager(), "pop");
            }
        });


    }


    /**
     * Records the holder for dateListener and builds a picker that starts at the date shown in the
     * row, or at today when the row text is empty. Only type 100 is handled; any other type
     * returns null.
     */
    public DialogFragment showDatePicker(int type, ResumptionHolder currentHolder) {
        Calendar c = Calendar.getInstance();
        pendingHolder = currentHolder;
        DatePickerFragment datePickerFragment;
        switch (type) {
            case 100:
                if (!currentHolder.resumeDateText.getText().toString().equals("")) {
                    Date date = AppUtils.parseDate(currentHolder.resumeDateText.getText().toString());
                    c.setTime(date);
                }

                datePickerFragment = new DatePickerFragment(context, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));


                return datePickerFragment;

            default:
                return null;
        }
    }


    /**
     * Sets a Calendar to the picked year, month and day, keeping today's time of day. It formats
     * the date through AppUtils.formatDate and then DateFormatter.format, shows it in the pending
     * row, and stores the same text in chosenDates so it survives view recycling.
     */
    private DatePickerCallbacks.DateSetListener dateListener = new DatePickerCallbacks.DateSetListener() {


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            BusinessTripResumptionAdapter.this.year = year;
            BusinessTripResumptionAdapter.this.month = month;
            BusinessTripResumptionAdapter.this.day = day;
            Calendar c = Calendar.getInstance();

            c.set(Calendar.YEAR, BusinessTripResumptionAdapter.this.year);
            c.set(Calendar.MONTH, BusinessTripResumptionAdapter.this.month);
            c.set(Calendar.DAY_OF_MONTH, BusinessTripResumptionAdapter.this.day);


            if (pendingHolder != null) {

                // Stops the parent from saving and restoring this text view's state, while the
                // view still saves its own.
                pendingHolder.resumeDateText.setSaveFromParentEnabled(false);
                pendingHolder.resumeDateText.setSaveEnabled(true);
                pendingHolder.resumeDateText.setText(DateFormatter.format(AppUtils.formatDate(c)));
                chosenDates.put(pendingHolder.item, pendingHolder.resumeDateText.getText().toString());
            }
        }
    };


    /**
     * Per-row view references kept in the view's tag, plus the record the row is bound to;
     * dateListener uses that record as the chosenDates key.
     */
    class ResumptionHolder {
        DisabledTextView titleText;
        DisabledTextView destinationText;
        DisabledTextView dateText;
        CustomButtonView submitButton;
        CustomTextView resumeDateText;
        LinearLayout resumeDateLayout;
        Object item;
        // set once the row was collapsed, so its view is inflated anew instead of reused
        boolean needsInflate;
    }

}
