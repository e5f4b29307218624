/*
 * Shows one career-path category for an employee in a dialog: a header with name and ID, a title,
 * three summary values, a complete or incomplete status, and a list of requirement rows.
 * onCreateView inflates the popup, finds its views and reads the stored user login to decide
 * whether the percentage summary shows. It then fills the header from the "employeeTeam" argument
 * and takes the first of seven category keys found in the arguments, filling the summary and
 * status and attaching the matching inner adapter before sizing the list with setListViewHeight.
 * onActivityCreated runs afterwards and sizes the dialog window by screen orientation. Each inner
 * adapter binds rows of the same row layout through a view holder, and the userLogin field set in
 * onCreateView is read again by the skills and training adapters.
 */
package careerpath;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.CareerPath;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;

import app.dictionary.LanguageManager;
import app.util2.AppUtils;
import app.util2.Logger;

/**
 * Every view field below stays null until onCreateView has run; the argument branches there write
 * into them, and the inner adapters read userLogin from this instance.
 */
@SuppressLint({ "DefaultLocale", "InflateParams","Recycle"})
public class CareerPathDetailsFragment extends DialogFragment implements View.OnTouchListener
{
    // The inflated popup layout; every other view field is found inside it, and onCreateView
    // returns it as the dialog's content.
    public View rootView;
    public ListView itemsList;
    // Read from the "employeeTeam" argument; when that key is absent it stays null and the name
    // and ID views keep their layout text.
    public EmployeeTeam employeeTeam;
    public DisabledTextView nametext;
    public CustomDisableTextViewBasic idtext;
    public DisabledTextView title;
    // percentageWeight, ActualValue and percentActual receive the three summary values of
    // whichever details object arrives in the arguments.
    public DisabledTextView percentageWeight;
    public DisabledTextView ActualValue;
    public DisabledTextView percentActual;
    // statusText and statusCircle show complete in the theme color or incomplete in red, set once
    // per dialog by the chosen branch.
    public DisabledTextView statusText;
    public ImageView statusCircle;
    // Hidden when getTalentManagement() returns 1, shown otherwise.
    public LinearLayout percentageContainer;
    // Stored here rather than kept local because SkillsAdapter and TrainingAdapter read it on
    // every row bind to decide whether the row value shows.
    public UserLogin userLogin;

    // Sizes the list to its rows, showing at most three of them.
    public static void setListViewHeight(BaseAdapter adapter,ListView listView) {
        // The whole measurement sits in the try, so any failure leaves the list's height as it
        // was.
        try {

            // Only row 0 is measured and its height multiplied, so the result assumes each row is
            // as tall as the first. With a first row of 120 px: 1 item gives 120, 2 give 240, and
            // 5 give 360 with the rest scrolled inside the list.
            int counter = adapter.getCount();
//            get the view of a row
            View mView = adapter.getView(0, null, listView);

            // UNSPECIFIED in both directions lets the freshly inflated row, built with a null
            // convertView and never attached, report its natural size with no parent limit.
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
//            height of one row
            int mView_height = mView.getMeasuredHeight();
            // The list's current layout params are changed in place and set back; if it had none,
            // the assignment throws and the catch swallows it.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Each adapter here catches its own binding exception, so getView(0) above still
            // returns an inflated row for an empty or null list, and such a list reaches this
            // branch and collapses to height 0.
            if (counter == 0){
                params.height = 0;
            }else if (counter == 1 || counter == 2){
                params.height = counter * mView_height;
            }else{
                // Three rows is the cap; longer lists keep this height and scroll.
                params.height = mView_height * 3;
            }
            // Setting the params back is what makes the list re-layout at the new height.
            listView.setLayoutParams(params);
        }catch (Exception e){
            // sizing failures are ignored
        }
    }

    // Runs after onCreateView, once the dialog and its window exist, so the window can be sized
    // here.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current window attributes are copied so that WRAP_CONTENT below is passed as the
        // dialog height, letting it grow to its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Eighty percent of the screen width, truncated by the cast: a 2000 px wide screen gives
        // 1600 px, and 1999 px gives 1599 px.
        final int width = (int)(getResources().getDisplayMetrics().widthPixels*0.80);
        Configuration configuration=getResources().getConfiguration();
        // Portrait uses the full screen width; any other orientation uses the 80 percent width
        // computed above.
        if(configuration.orientation== Configuration.ORIENTATION_PORTRAIT){
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        }else {
            getDialog().getWindow().setLayout(width, params.height);
        }
        // A cancelable dialog can be closed with the back key as well as with the close icon.
        getDialog().setCancelable(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before content is added to the window, so this comes
        // before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false because the DialogFragment adds the returned view to its dialog
        // itself.
        rootView = inflater.inflate(R.layout.popup_careerpath_details, container, false);

        // The close icon is the in-layout way out; it dismisses the dialog.
        ImageView close  = (ImageView) rootView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        nametext = (DisabledTextView) rootView.findViewById(R.id.nametext);

        idtext = (CustomDisableTextViewBasic) rootView.findViewById(R.id.idtext);
        title = (DisabledTextView) rootView.findViewById(R.id.title);

        percentageWeight = (DisabledTextView) rootView.findViewById(R.id.PercentageWeight);
        ActualValue = (DisabledTextView) rootView.findViewById(R.id.ActualValue);
        percentActual = (DisabledTextView) rootView.findViewById(R.id.PercentActual);
        // These two lookups use the generic findViewById and need no cast.
        statusText=rootView.findViewById(R.id.statusText);
        statusCircle=rootView.findViewById(R.id.statusCircle);

        // Theme color fetched once for the status line of whichever branch runs; the adapters look
        // it up again for their rows.
        int themColor= AppUtils.getThemeColor(getActivity(),true);
        // Each label comes from LanguageManager.translate, given a dictionary-key string resource
        // and a fallback string resource; both are built up front and reused by every branch.
        String complate = LanguageManager.getInstance().translate(CareerPathDetailsFragment.this.getResources().getString(R.string.dic_complete), CareerPathDetailsFragment.this.getResources().getString(R.string.complete));
        String Incomplate = LanguageManager.getInstance().translate(CareerPathDetailsFragment.this.getResources().getString(R.string.dic_Incomplete), CareerPathDetailsFragment.this.getResources().getString(R.string.Incomplete));

        itemsList=(ListView) rootView.findViewById(R.id.items);

        percentageContainer = (LinearLayout) rootView.findViewById(R.id.percentageContainer);

        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        // Kept in the field because the skills and training adapters read it later while binding
        // rows.
        userLogin = AppUtils.getUserLogin(getActivity());
        // The same value works two ways: with 1 the summary container is hidden while skills and
        // training rows show their percent; with any other value the summary shows and those row
        // values are made invisible.
        if(userLogin.getTalentManagement() == 1){
            // hide
            percentageContainer.setVisibility(View.GONE);
        }else{
            percentageContainer.setVisibility(View.VISIBLE);
        }

        // Without arguments nothing is filled in, the list has no adapter, and the dialog shows
        // only layout defaults.
        if(getArguments() != null){
            // getSerializable returns null for a missing key, which is why the header fill is
            // guarded.
            employeeTeam = (EmployeeTeam) getArguments().getSerializable("employeeTeam");
            if(employeeTeam != null){
                nametext.setText(employeeTeam.getEmployeeName());
                // The ID is prefixed with a label, so an ID of 42 shows as "ID# 42".
                idtext.setText("ID# "+employeeTeam.getEmployeeID());
            }

            // Keys are tested in this fixed order and only the first one present is shown, even if
            // the bundle carries several; each key must hold the matching CareerPath type or the
            // cast throws.
            if(getArguments().containsKey("EducationDetails")){
                CareerPath.EducationDetails educationDetails = (CareerPath.EducationDetails) getArguments().getSerializable("EducationDetails");
                percentageWeight.setText(educationDetails.getPercentageWeight());
                ActualValue.setText(educationDetails.getActualValue());
                percentActual.setText(educationDetails.getPercentActual());
                // Only the exact string "1" counts as complete; "0", an empty string or any other
                // value shows the red incomplete state.
                if(educationDetails.getCompleted().equals("1"))
                {
                    statusText.setText(complate);
                    statusText.setTextColor(themColor);
                    statusCircle.setColorFilter(themColor);
                }
                else
                    {
                    statusText.setText(Incomplate);
                    // The text takes red from the app's color resources while the circle is tinted
                    // with the platform Color.RED.
                    statusText.setTextColor(getResources().getColor(R.color.red));
                    statusCircle.setColorFilter(Color.RED);
                }

                // Every category uses the same row layout and passes the activity as the adapter's
                // context; the adapter holds the details' item list as given.
                EducationAdapter educationAdapter = new EducationAdapter(educationDetails.getItems(), R.layout.custom_row_details, getActivity());
                itemsList.setAdapter(educationAdapter);
                // Sizing must follow setAdapter, because setListViewHeight measures a row produced
                // by this adapter.
                setListViewHeight(educationAdapter,itemsList);
                // The title comes from the "title" argument and is null when that key is absent.
                title.setText(getArguments().getString("title"));
            }else if(getArguments().containsKey("CertificationsDetails")){
                // Certifications branch; its rows show the certification description, percent and
                // pass flag.
                CareerPath.CertificationsDetails certificationsDetails = (CareerPath.CertificationsDetails) getArguments().getSerializable("CertificationsDetails");
                percentageWeight.setText(certificationsDetails.getPercentageWeight());
                ActualValue.setText(certificationsDetails.getActualValue());
                percentActual.setText(certificationsDetails.getPercentActual());
                // The same completion rule applies: only "1" is complete.
                if(certificationsDetails.getCompleted().equals("1"))
                {
                    statusText.setText(complate);
                    statusText.setTextColor(themColor);
                    statusCircle.setColorFilter(themColor);
                }
                else
                    {
                        statusText.setText(Incomplate);
                        statusText.setTextColor(getResources().getColor(R.color.red));
                        statusCircle.setColorFilter(Color.RED);
                    }
                // CertificationsAdapter shows each row's percent regardless of the user login
                // flag.
                CertificationsAdapter certificationsAdapter = new CertificationsAdapter(certificationsDetails.getItems(), R.layout.custom_row_details, getActivity());
                itemsList.setAdapter(certificationsAdapter);
                setListViewHeight(certificationsAdapter,itemsList);

                title.setText(getArguments().getString("title"));
            }else if(getArguments().containsKey("SkillsDetails")){

                // Skills branch; its rows show the percent only when getTalentManagement() is 1.
                CareerPath.SkillsDetails skillsDetails = (CareerPath.SkillsDetails) getArguments().getSerializable("SkillsDetails");
                percentageWeight.setText(skillsDetails.getPercentageWeight());
                ActualValue.setText(skillsDetails.getActualValue());
                percentActual.setText(skillsDetails.getPercentActual());
                if(skillsDetails.getCompleted().equals("1"))
                {
                    statusText.setText(complate);
                    statusText.setTextColor(themColor);
                    statusCircle.setColorFilter(themColor);
                }
                else
                    {
                        statusText.setText(Incomplate);
                        statusText.setTextColor(getResources().getColor(R.color.red));
                        statusCircle.setColorFilter(Color.RED);
                    }

                // Sized after setAdapter, like every branch.
                SkillsAdapter skillsAdapter = new SkillsAdapter(skillsDetails.getItems(), R.layout.custom_row_details, getActivity());
                itemsList.setAdapter(skillsAdapter);
                setListViewHeight(skillsAdapter,itemsList);
                title.setText(getArguments().getString("title"));

            }else if(getArguments().containsKey("TrainingDetails")){
                // Training branch; like skills, its row percent depends on the user login flag.
                CareerPath.TrainingDetails trainingDetails = (CareerPath.TrainingDetails) getArguments().getSerializable("TrainingDetails");
                percentageWeight.setText(trainingDetails.getPercentageWeight());
                ActualValue.setText(trainingDetails.getActualValue());
                percentActual.setText(trainingDetails.getPercentActual());
                if(trainingDetails.getCompleted().equals("1"))
                {
                    statusText.setText(complate);
                    statusText.setTextColor(themColor);
                    statusCircle.setColorFilter(themColor);

                }
                else
                    {
                        statusText.setText(Incomplate);
                        statusText.setTextColor(getResources().getColor(R.color.red));
                        statusCircle.setColorFilter(Color.RED);

                    }
                // TrainingAdapter reads the userLogin field already set above in this method.
                TrainingAdapter trainingAdapter = new TrainingAdapter(trainingDetails.getItems(), R.layout.custom_row_details, getActivity());
                itemsList.setAdapter(trainingAdapter);
                setListViewHeight(trainingAdapter,itemsList);
                title.setText(getArguments().getString("title"));
            } else if(getArguments().containsKey("AppraisalDetails")){
                // Appraisal branch; its rows show a from-to range and a percent.
                CareerPath.AppraisalDetails appraisalDetails = (CareerPath.AppraisalDetails) getArguments().getSerializable("AppraisalDetails");
                percentageWeight.setText(appraisalDetails.getPercentageWeight());
                ActualValue.setText(appraisalDetails.getActualValue());
                percentActual.setText(appraisalDetails.getPercentActual());
                if(appraisalDetails.getCompleted().equals("1"))
                {
                    statusText.setText(complate);
                    statusText.setTextColor(themColor);
                    statusCircle.setColorFilter(themColor);
                }
                else
                    {
                        statusText.setText(Incomplate);
                        statusText.setTextColor(getResources().getColor(R.color.red));
                        statusCircle.setColorFilter(Color.RED);

                    }
                // AppraisalAdapter joins each row's range with a bare hyphen.
                AppraisalAdapter appraisalAdapter = new AppraisalAdapter(appraisalDetails.getItems(), R.layout.custom_row_details, getActivity());
                itemsList.setAdapter(appraisalAdapter);
                setListViewHeight(appraisalAdapter,itemsList);
                title.setText(getArguments().getString("title"));
            } else if(getArguments().containsKey("ServicePeriodDetails")){
                // The "ServicePeriodDetails" key holds a CareerPath.ServicePeriod, not a type
                // named with Details.
                CareerPath.ServicePeriod servicePeriod = (CareerPath.ServicePeriod) getArguments().getSerializable("ServicePeriodDetails");
                percentageWeight.setText(servicePeriod.getPercentageWeight());
                ActualValue.setText(servicePeriod.getActualValue());
                percentActual.setText(servicePeriod.getPercentActual());
                if(servicePeriod.getCompleted().equals("1"))
                {
                    statusText.setText(complate);
                    statusText.setTextColor(themColor);
                    statusCircle.setColorFilter(themColor);
                }
                else
                    {
                        statusText.setText(Incomplate);
                        statusText.setTextColor(getResources().getColor(R.color.red));
                        statusCircle.setColorFilter(Color.RED);

                    }
                // Service rows show a from - to range and use getYear() for the value column.
                ServicePeriodAdapter servicePeriodAdapter = new ServicePeriodAdapter(servicePeriod.getItems(), R.layout.custom_row_details, getActivity());
                itemsList.setAdapter(servicePeriodAdapter);
                setListViewHeight(servicePeriodAdapter,itemsList);
                title.setText(getArguments().getString("title"));
            } else if(getArguments().containsKey("ExperienceDetails")){
                // Experience branch; its rows show a min - max period and leave the value column
                // empty.
                CareerPath.ExperienceDetails experienceDetails = (CareerPath.ExperienceDetails) getArguments().getSerializable("ExperienceDetails");
                percentageWeight.setText(experienceDetails.getPercentageWeight());
                ActualValue.setText(experienceDetails.getActualValue());
                percentActual.setText(experienceDetails.getPercentActual());
                if(experienceDetails.getCompleted().equals("1"))
                {
                    statusText.setText(complate);
                    statusText.setTextColor(themColor);
                    statusCircle.setColorFilter(themColor);
                }
                else
                    {
                        statusText.setText(Incomplate);
                        statusText.setTextColor(getResources().getColor(R.color.red));
                        statusCircle.setColorFilter(Color.RED);

                    }
                // ExperienceAdapter clears the value text on each bind.
                ExperienceAdapter experienceAdapter = new ExperienceAdapter(experienceDetails.getItems(), R.layout.custom_row_details, getActivity());
                itemsList.setAdapter(experienceAdapter);
                setListViewHeight(experienceAdapter,itemsList);
                title.setText(getArguments().getString("title"));
            }

        }

        // The returned view becomes the dialog content; onActivityCreated then sizes the window
        // around it.
        return rootView;
    }

    /* Android Override */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Asks the parent chain not to intercept the rest of this gesture, so a scrolling child
        // inside another scroller keeps its touches; returning false leaves the event for the
        // view's own handling.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
    /* END Android Override */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the superclass state is saved; on recreation the views are rebuilt from the
        // fragment's arguments in onCreateView.
        super.onSaveInstanceState(outState);
    }

    // Inner, non-static class so getView can call the fragment's getActivity() for the theme
    // color.
    @SuppressLint("InflateParams")
    public class EducationAdapter extends BaseAdapter
    {
        public Context context;
        /**
         * A raw list; each element is cast to CareerPath.EducationDetails.Eduction when its row is
         * bound.
         */
        public ArrayList items;
        public LayoutInflater inflater;
        public int layoutRes;

        public EducationAdapter(ArrayList items, int layoutRes, Context context)
        {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.layoutRes = layoutRes;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are read from items by position inside getView rather than through this method.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            EducationViewHolder holder;
            // Looked up on every bind because the title color is set again below for recycled rows
            // too.
            int themeColor= AppUtils.getThemeColor(getActivity(),true);
            if(convertView == null)
            {
                // Inflated with no parent; the holder caches the three child views in the row's
                // tag so recycled rows skip the lookups.
                v = inflater.inflate(layoutRes, null);
                holder = new EducationViewHolder();
                holder.titleText = (DisabledTextView) v.findViewById(R.id.title);
                holder.titleText.setTextColor(themeColor);
                holder.valueText = (DisabledTextView) v.findViewById(R.id.value);
                holder.statusIcon = (ImageView) v.findViewById(R.id.status);
                v.setTag(holder);
            }
            else
            {
                // A recycled row carries the holder it was given when first inflated.
                holder = (EducationViewHolder) v.getTag();
            }

            // Any exception while binding, such as a wrong element type or a null description, is
            // printed and the row is returned with whatever it already showed.
            try{

                // Reset first because a recycled row may have been hidden by the both-blank case
                // below.
                holder.titleText.setVisibility(View.VISIBLE);
                // Four cases on the trimmed degree and major: both present gives "BSc - Physics",
                // both blank hides the title, and only one present shows that one alone; trimming
                // is used for the test only and the text is set untrimmed.
                if(!((CareerPath.EducationDetails.Eduction)items.get(position)).getDegreeDesc().trim().equals("") && !((CareerPath.EducationDetails.Eduction)items.get(position)).getMajorDesc().trim().equals("")) {
                    holder.titleText.setText( ((CareerPath.EducationDetails.Eduction)items.get(position)).getDegreeDesc() + " - " + ((CareerPath.EducationDetails.Eduction)items.get(position)).getMajorDesc());
                }
                else if (((CareerPath.EducationDetails.Eduction)items.get(position)).getDegreeDesc().trim().equals("") && ((CareerPath.EducationDetails.Eduction)items.get(position)).getMajorDesc().trim().equals("")) {
                    holder.titleText.setVisibility(View.GONE);
                }
                else if (((CareerPath.EducationDetails.Eduction)items.get(position)).getDegreeDesc().trim().equals(""))
                {
                    holder.titleText.setText( ((CareerPath.EducationDetails.Eduction)items.get(position)).getMajorDesc());
                }
                else if(((CareerPath.EducationDetails.Eduction)items.get(position)).getMajorDesc().trim().equals(""))
                {
                    holder.titleText.setText( ((CareerPath.EducationDetails.Eduction)items.get(position)).getDegreeDesc());
                }
                holder.titleText.setTextColor(themeColor);

                // The percent is shown with a sign appended, so 75 shows as "75%".
                holder.valueText.setText(((CareerPath.EducationDetails.Eduction)items.get(position)).getPercent() + "%");
                // Flag 1 shows the check icon and clears any tint left from a recycled failed row;
                // any other flag shows the cross tinted red.
                if(((CareerPath.EducationDetails.Eduction)items.get(position)).getFlag() == 1){
                    holder.statusIcon.setImageResource(R.drawable.checkmandotory);
                    holder.statusIcon.clearColorFilter();
                }else{
                    holder.statusIcon.setImageResource(R.drawable.x_career);
                    holder.statusIcon.setColorFilter(Color.RED);
                }
            }catch(Exception e){e.printStackTrace();}

            return v;
        }

        public class EducationViewHolder
        {
            public DisabledTextView titleText;
            public DisabledTextView valueText;
            public ImageView statusIcon;
        }
    }

    // Same structure as EducationAdapter; each element is cast to
    // CareerPath.CertificationsDetails.Certifications and the title is the description alone.
    @SuppressLint("InflateParams")
    public class CertificationsAdapter extends BaseAdapter
    {
        public Context context;
        public ArrayList items;
        public LayoutInflater inflater;
        public int layoutRes;

        public CertificationsAdapter(ArrayList items, int layoutRes, Context context)
        {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.layoutRes = layoutRes;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            CertificationsViewHolder holder;
            // Re-fetched per bind, though here the color is only applied when the row is first
            // inflated.
            int themeColor= AppUtils.getThemeColor(getActivity(),true);

            if(convertView == null)
            {
                v = inflater.inflate(layoutRes, null);
                holder = new CertificationsViewHolder();
                holder.titleText = (DisabledTextView) v.findViewById(R.id.title);
                holder.titleText.setTextColor(themeColor);
                holder.valueText = (DisabledTextView)v.findViewById(R.id.value);
                holder.statusIcon = (ImageView) v.findViewById(R.id.status);

                v.setTag(holder);
            }
            else
            {
                // The holder cached when this row was first inflated.
                holder = (CertificationsViewHolder) v.getTag();
            }

            try {

                // Unlike the education rows, the title is never hidden, so a blank description
                // leaves an empty title line.
                holder.titleText.setText( ((CareerPath.CertificationsDetails.Certifications)items.get(position)).getCertificationsDesc());

                holder.valueText.setText(((CareerPath.CertificationsDetails.Certifications)items.get(position)).getPercent() + "%");
                // Flag 1 shows the untinted check; any other value shows the red cross, with the
                // filter reset because rows are recycled.
                if(((CareerPath.CertificationsDetails.Certifications)items.get(position)).getFlag() == 1){
                    holder.statusIcon.setImageResource(R.drawable.checkmandotory);
                    holder.statusIcon.clearColorFilter();
                }else{
                    holder.statusIcon.setImageResource(R.drawable.x_career);
                    holder.statusIcon.setColorFilter(Color.RED);
                }
            }catch(Exception e){e.printStackTrace();}

            return v;
        }

        public class CertificationsViewHolder
        {
            public DisabledTextView titleText;
            public DisabledTextView valueText;
            public ImageView statusIcon;
        }
    }

    // Rows cast to CareerPath.SkillsDetails.Skill; reads the fragment's userLogin field, so it
    // must be bound after onCreateView has set it.
    @SuppressLint("InflateParams")
    public class SkillsAdapter extends BaseAdapter
    {
        public Context context;
        public ArrayList items;
        public LayoutInflater inflater;
        public int layoutRes;

        public SkillsAdapter(ArrayList items, int layoutRes, Context context)
        {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.layoutRes = layoutRes;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            SkillsViewHolder holder;
            int themeColor= AppUtils.getThemeColor(getActivity(),true);

            if(convertView == null)
            {
                v = inflater.inflate(layoutRes, null);
                holder = new SkillsViewHolder();

                holder.titleText = (DisabledTextView) v.findViewById(R.id.title);
                holder.titleText.setTextColor(themeColor);
                holder.valueText = (DisabledTextView)v.findViewById(R.id.value);
                holder.statusIcon = (ImageView) v.findViewById(R.id.status);
                v.setTag(holder);
            }
            else
            {
                // Recycled row; its holder came from the inflate branch above.
                holder = (SkillsViewHolder) v.getTag();
            }

            try{
                holder.titleText.setText( ((CareerPath.SkillsDetails.Skill)items.get(position)).getSkillsDesc());
                // Visibility is set in both branches because a recycled row may keep the state of
                // its previous item; INVISIBLE keeps the column's space so rows stay aligned.
                if(userLogin.getTalentManagement() == 1){
                    holder.valueText.setVisibility(View.VISIBLE);
                    holder.valueText.setText(((CareerPath.SkillsDetails.Skill)items.get(position)).getPercent() + "%");
                }else{
                    holder.valueText.setVisibility(View.INVISIBLE);
                }
                // Any flag but 1 shows the red cross.
                if(((CareerPath.SkillsDetails.Skill)items.get(position)).getFlag() == 1){
                    holder.statusIcon.setImageResource(R.drawable.checkmandotory);
                    holder.statusIcon.clearColorFilter();
                }else{
                    holder.statusIcon.setImageResource(R.drawable.x_career);
                    holder.statusIcon.setColorFilter(Color.RED);
                }
            }catch(Exception e){e.printStackTrace();}
            return v;
        }

        public class SkillsViewHolder
        {
            public DisabledTextView titleText;
            public DisabledTextView valueText;
            public ImageView statusIcon;
        }
    }

    // Rows cast to CareerPath.TrainingDetails.Training; like SkillsAdapter it depends on userLogin
    // being set before binding.
    @SuppressLint("InflateParams")
    public class TrainingAdapter extends BaseAdapter
    {
        public Context context;
        public ArrayList items;
        public LayoutInflater inflater;
        public int layoutRes;

        public TrainingAdapter(ArrayList items, int layoutRes, Context context)
        {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.layoutRes = layoutRes;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            TrainingViewHolder holder;
            int themeColor= AppUtils.getThemeColor(getActivity(),true);
            if(convertView == null)
            {
                v = inflater.inflate(layoutRes, null);
                holder = new TrainingViewHolder();
                holder.titleText = (DisabledTextView) v.findViewById(R.id.title);
                holder.titleText.setTextColor(themeColor);
                holder.valueText = (DisabledTextView)v.findViewById(R.id.value);
                holder.statusIcon = (ImageView) v.findViewById(R.id.status);
                v.setTag(holder);
            }
            else
            {
                holder = (TrainingViewHolder) v.getTag();
            }

            try{
                holder.titleText.setText( ((CareerPath.TrainingDetails.Training)items.get(position)).getTrainingDesc());
                // Value shown with its percent sign only for flag 1; otherwise made invisible but
                // keeping its space, reset each bind for recycled rows.
                if(userLogin.getTalentManagement() == 1){
                    holder.valueText.setVisibility(View.VISIBLE);
                    holder.valueText.setText(((CareerPath.TrainingDetails.Training)items.get(position)).getPercent() + "%");
                }else{
                    holder.valueText.setVisibility(View.INVISIBLE);
                }

                // Flag 1 shows the check with the tint cleared; otherwise the red cross.
                if(((CareerPath.TrainingDetails.Training)items.get(position)).getFlag() == 1){
                    holder.statusIcon.setImageResource(R.drawable.checkmandotory);
                    holder.statusIcon.clearColorFilter();
                }else{
                    holder.statusIcon.setImageResource(R.drawable.x_career);
                    holder.statusIcon.setColorFilter(Color.RED);
                }
            }catch(Exception e){e.printStackTrace();}
            return v;
        }

        public class TrainingViewHolder
        {
            public DisabledTextView titleText;
            public DisabledTextView valueText;
            public ImageView statusIcon;
        }
    }

    // Rows cast to CareerPath.AppraisalDetails.Appraisal and titled by their from and to values.
    @SuppressLint("InflateParams")
    public class AppraisalAdapter extends BaseAdapter
    {
        public Context context;
        public ArrayList items;
        public LayoutInflater inflater;
        public int layoutRes;

        public AppraisalAdapter(ArrayList items, int layoutRes, Context context)
        {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.layoutRes = layoutRes;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            AppraisalViewHolder holder;
            int themeColor= AppUtils.getThemeColor(getActivity(),true);
            if(convertView == null)
            {
                v = inflater.inflate(layoutRes, null);
                holder = new AppraisalViewHolder();
                holder.titleText = (DisabledTextView) v.findViewById(R.id.title);
                holder.titleText.setTextColor(themeColor);
                holder.valueText = (DisabledTextView)v.findViewById(R.id.value);
                holder.statusIcon = (ImageView) v.findViewById(R.id.status);

                v.setTag(holder);
            }
            else
            {
                holder = (AppraisalViewHolder) v.getTag();
            }

            try {
                // Joined with a bare hyphen, so from 3 and to 5 show as "3-5".
                holder.titleText.setText( ((CareerPath.AppraisalDetails.Appraisal)items.get(position)).getFrom() + "-" + ((CareerPath.AppraisalDetails.Appraisal)items.get(position)).getTo());
                // Percent with a sign appended, as in the other adapters.
                holder.valueText.setText(((CareerPath.AppraisalDetails.Appraisal)items.get(position)).getPercent() + "%");
                if(((CareerPath.AppraisalDetails.Appraisal)items.get(position)).getFlag() == 1){
                    holder.statusIcon.setImageResource(R.drawable.checkmandotory);
                    holder.statusIcon.clearColorFilter();
                }else{
                    holder.statusIcon.setImageResource(R.drawable.x_career);
                    holder.statusIcon.setColorFilter(Color.RED);
                }

            }catch(Exception e){e.printStackTrace();}

            return v;
        }

        public class AppraisalViewHolder
        {
            public DisabledTextView titleText;
            public DisabledTextView valueText;
            public ImageView statusIcon;
        }
    }

    // Rows cast to CareerPath.ServicePeriod.Service.
    @SuppressLint("InflateParams")
    public class ServicePeriodAdapter extends BaseAdapter
    {
        public Context context;
        public ArrayList items;
        public LayoutInflater inflater;
        public int layoutRes;

        public ServicePeriodAdapter(ArrayList items, int layoutRes, Context context)
        {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.layoutRes = layoutRes;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            ServicePeriodViewHolder holder;
            int themeColor= AppUtils.getThemeColor(getActivity(),true);
            if(convertView == null)
            {
                v = inflater.inflate(layoutRes, null);
                holder = new ServicePeriodViewHolder();
                holder.titleText = (DisabledTextView) v.findViewById(R.id.title);
                holder.titleText.setTextColor(themeColor);
                holder.valueText = (DisabledTextView)v.findViewById(R.id.value);
                holder.statusIcon = (ImageView) v.findViewById(R.id.status);
                v.setTag(holder);
            }
            else
            {
                holder = (ServicePeriodViewHolder) v.getTag();
            }

            try {

                // Joined with spaced hyphen, so from 3 and to 5 show as "3 - 5".
                holder.titleText.setText( ((CareerPath.ServicePeriod.Service)items.get(position)).getFrom() + " - " + ((CareerPath.ServicePeriod.Service)items.get(position)).getTo());
                // The value column shows getYear() followed by a percent sign.
                holder.valueText.setText(((CareerPath.ServicePeriod.Service)items.get(position)).getYear() + "%");
                if(((CareerPath.ServicePeriod.Service)items.get(position)).getFlag() == 1){
                    holder.statusIcon.setImageResource(R.drawable.checkmandotory);
                    holder.statusIcon.clearColorFilter();
                }else{
                    holder.statusIcon.setImageResource(R.drawable.x_career);
                    holder.statusIcon.setColorFilter(Color.RED);
                }
            }catch(Exception e){e.printStackTrace();}

            return v;
        }

        public class ServicePeriodViewHolder
        {
            public DisabledTextView titleText;
            public DisabledTextView valueText;
            public ImageView statusIcon;
        }
    }

    // Rows cast to CareerPath.ExperienceDetails.Experience and titled by their period range.
    @SuppressLint("InflateParams")
    public class ExperienceAdapter extends BaseAdapter
    {
        public Context context;
        public ArrayList items;
        public LayoutInflater inflater;
        public int layoutRes;

        public ExperienceAdapter(ArrayList items, int layoutRes, Context context)
        {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.layoutRes = layoutRes;
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            ExperienceViewHolder holder;
            int themeColor= AppUtils.getThemeColor(getActivity(),true);
            if(convertView == null)
            {
                v = inflater.inflate(layoutRes, null);
                holder = new ExperienceViewHolder();
                holder.titleText = (DisabledTextView) v.findViewById(R.id.title);
                holder.titleText.setTextColor(themeColor);
                holder.valueText = (DisabledTextView)v.findViewById(R.id.value);
                holder.statusIcon = (ImageView) v.findViewById(R.id.status);

                v.setTag(holder);
            }
            else
            {
                holder = (ExperienceViewHolder) v.getTag();
            }

            try {

                // Min and max periods joined with a spaced hyphen, so 2 and 4 show as "2 - 4".
                holder.titleText.setText( ((CareerPath.ExperienceDetails.Experience)items.get(position)).getMinPeriod() + " - " + ((CareerPath.ExperienceDetails.Experience)items.get(position)).getMaxPeriod());
                // Cleared on every bind so a recycled row shows no value left from before.
                holder.valueText.setText("");
                // Flag 1 shows the untinted check; any other flag shows the red cross.
                if(((CareerPath.ExperienceDetails.Experience)items.get(position)).getFlag() == 1){
                    holder.statusIcon.setImageResource(R.drawable.checkmandotory);
                    holder.statusIcon.clearColorFilter();
                }else{
                    holder.statusIcon.setImageResource(R.drawable.x_career);
                    holder.statusIcon.setColorFilter(Color.RED);
                }
            }catch(Exception e){e.printStackTrace();}

            return v;
        }

        public class ExperienceViewHolder
        {
            public DisabledTextView titleText;
            public DisabledTextView valueText;
            public ImageView statusIcon;
        }
    }
}
