/*
 * Shows a dialog whose single text view holds either a timesheet's details or an approval's note,
 * rendered from HTML with Html.fromHtml. The labels come from LanguageManager.translate, which is
 * given a dic_ resource and a plain resource string for each. With approval details the window
 * takes half the screen height; otherwise it wraps its content.
 */
package app.screens;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.TimeSheet;
import com.fenrevan.android.mename.bean.TimeSheetApproval;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.dictionary.LanguageManager;

/**
 * Class Contains other details for TimeSheet
 */

public class TimeSheetDetailsDialog extends DialogFragment {

    /**
     * Both are set only by the two-argument constructor, so a dialog recreated through the no-arg
     * constructor has both null and leaves the text unset.
     */
    public TimeSheet sheet;
    public TimeSheetApproval.Details details;

    public TimeSheetDetailsDialog() {
    }

    public TimeSheetDetailsDialog(TimeSheet sheet, TimeSheetApproval.Details details) {
        this.sheet = sheet;
        this.details = details;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is dropped on the window before any content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        // Height and width for dialog box if we needs
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // setting height to half of the screen in case of details otherwise wrap content
        if(details != null){
            // For example, a 2000px-tall screen gives a 1000px dialog; the int cast drops any
            // fraction.
            params.height = (int) (getResources().getDisplayMetrics().heightPixels*.50);
        }else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        // Only the size differs from the current attributes: full width, with height as chosen
        // above.
        getDialog().getWindow().setAttributes(params);// Getting the Window object using the custom Dialog object and setting its width and height
        getDialog().setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.other_details_dialog, container, false);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets only the inflated layout show.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        DisabledTextView titleTxt = rootView.findViewById(R.id.titleTxt);
        // Each label is the text translate returns for a dic_ resource and its plain resource
        // counterpart.
        String dic_project_name = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Project), getResources().getString(R.string.overtimeproject));
        String dic_activity_name = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_activity), getResources().getString(R.string.activity));
        String dic_job_card_name = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_job_card), getResources().getString(R.string.job_card));
        String dic_hr_name = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_HOUR_HOURS), getResources().getString(R.string.HOUR_HOURS));
        String dic_noofhr_name = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_No_of_hours), getResources().getString(R.string.No_of_hours));
        String dic_noteReq_name = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_NoteReq), getResources().getString(R.string.noteReq));
        StringBuilder detailsText = new StringBuilder();
        // sheet wins when both are given; details are used only when sheet is null.
        if(sheet != null) {
            // This plain title is replaced by the HTML text at the end of the branch.
            titleTxt.setText(sheet.toString());
            // Which names are non-empty picks the rows: activity and job card give five rows,
            // activity alone gives four, and anything else gives project, hours and note. A job
            // card without an activity falls into the last case. getActivityName must not return
            // null, or equals throws.
            if(!sheet.getActivityName().equals("") && !sheet.getJobCardName().equals("")){
                detailsText.append("<b>" + dic_project_name + ": " + "</b>" + sheet.getProjectName() +"<br>" +"<br>");
                detailsText.append("<b>" + dic_activity_name +": " + "</b>" + sheet.getActivityName()+"<br>" +"<br>");
                detailsText.append("<b>" + dic_job_card_name +": " + "</b>" + sheet.getJobCardName()+"<br>" +"<br>");
                // The hours value is followed by a space and the translated unit label; for
                // example, 8 shows as 8 followed by that label.
                detailsText.append("<b>" + dic_noofhr_name +": " + "</b>" + sheet.getWorkingHours()+" "+dic_hr_name+"<br>" +"<br>");
                detailsText.append("<b>" + dic_noteReq_name +": " + "</b>" + sheet.getNote()+"<br>" +"<br>");
            }else if(!sheet.getActivityName().equals("")) {
                detailsText.append("<b>" + dic_project_name + ": " + "</b>" + sheet.getProjectName() +"<br>" +"<br>");
                detailsText.append("<b>" + dic_activity_name +": " + "</b>" + sheet.getActivityName()+"<br>" +"<br>");
                detailsText.append("<b>" + dic_noofhr_name +": " + "</b>" + sheet.getWorkingHours()+" "+dic_hr_name+"<br>" +"<br>");
                detailsText.append("<b>" + dic_noteReq_name +": " + "</b>" + sheet.getNote()+"<br>" +"<br>");
            }else {
                detailsText.append("<b>" + dic_project_name + ": " + "</b>" + sheet.getProjectName() +"<br>" +"<br>");
                detailsText.append("<b>" + dic_noofhr_name +": " + "</b>" + sheet.getWorkingHours()+" "+dic_hr_name+"<br>" +"<br>");
                detailsText.append("<b>" + dic_noteReq_name +": " + "</b>" + sheet.getNote()+"<br>" +"<br>");
            }
            titleTxt.setText(Html.fromHtml(detailsText.toString()));
        }else if (details != null) {
            // Approval details show only the note, without trailing line breaks.
            detailsText.append("<b>" + dic_noteReq_name +": " + "</b>" + details.getNotes().getValue());
            titleTxt.setText(Html.fromHtml(detailsText.toString()));
        }
        return rootView;
    }

}
