/*
 * Lets the user open a salary slip for the current month, for the previous month, or for a year
 * and month picked from two spinners. Every path ends in openSalarySlip, which starts
 * SalarySlipDetailsActivity with the year and a zero-based month as string extras, plus the
 * employee id when one was passed in the arguments. loadSpinners rebuilds the spinner contents on
 * each onResume from the stored user login: either one fixed year and month (last-salary-only
 * mode) or seven years and a list of month numbers. Selected positions are saved in
 * onSaveInstanceState and read back in onActivityCreated. They are applied in onResume only after
 * loadSpinners has installed the adapters.
 */
package app.finance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.Services.EmployeeServices.FinanicalSheet.SalarySlipDetailsActivity;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomButtonViewCircle;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.base.BaseListFragment;
import app.util2.AppUtils;
import app.util2.Logger;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SalarySlipFragment extends BaseListFragment{

            	
    private Spinner yearSpinner,monthSpinner;
    private ImageView yearArrow ,monthArrow;
    	       
    private SharedPreferences          prefs;
    private SharedPreferences.Editor   prefsEditor;
    
    private CustomButtonView viewButton;
    private CustomButtonViewCircle   thisMonthButton,lastMonthButton;
    
    /**
     * An empty string means no employee was given. In that case openSalarySlip adds no EmployeeID
     * extra and the month list length comes from the login's extra-months value.
     */
    private String employeeId="";
    
    /**
     * -1 means there is no saved selection to restore; onResume applies the indexes only when the
     * year index is 0 or more.
     */
    private int savedYearIndex = -1, savedMonthIndex = -1;
    
    public SalarySlipFragment() {       
        
    }
    
    
       
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	
    	rootView = (ViewGroup) inflater.inflate(R.layout.fragment_salary_slip_layout, container, false);       	    	
    	// When an EmployeeID argument is present, the slip opens for that employee and the month
    	// spinner always lists 24 months.
    	if (getArguments() != null && getArguments().containsKey("EmployeeID")) {
       		employeeId = getArguments().getString("EmployeeID");
       		}	    
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

    	yearArrow = (ImageView) rootView.findViewById(R.id.yearImage);	
    	monthArrow = (ImageView) rootView.findViewById(R.id.monthImage);
    	
    	thisMonthButton = (CustomButtonViewCircle) rootView.findViewById(R.id.thisMonthButton);
    	lastMonthButton = (CustomButtonViewCircle) rootView.findViewById(R.id.lastMonthButton);
    	
    	monthSpinner = (Spinner)rootView.findViewById(R.id.spinnerMonth);
    	yearSpinner = (Spinner)rootView.findViewById(R.id.spinnerYear);
    	
    	viewButton = (CustomButtonView) rootView.findViewById(R.id.viewButton);
    	
    	thisMonthButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When showNoInternetDialog returns true, nothing is opened.
				if(AppUtils.showNoInternetDialog(getActivity()))
					return;
				
				// Calendar.MONTH is zero-based (January is 0), so the month is sent as it is; in
				// March this sends "2".
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				openSalarySlip(year+"", month+"");
			}
		});		    	
    	
    	lastMonthButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppUtils.showNoInternetDialog(getActivity()))
					return;
				
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				
				// January wraps back to the previous year: month 0 of year Y becomes month 11
				// (Calendar.DECEMBER) of year Y-1; any other month just drops by one.
				if(month ==0){
					year --;
					month = Calendar.DECEMBER;
				}else{
					month --;
				}
				
				
				openSalarySlip(year+"", month+"");
			}
		});
    	
    	viewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				if(AppUtils.showNoInternetDialog(getActivity()))
					return;
								
				DialogFragment dialogFragment;
				// The same "fill all fields" dialog is built up front. It is shown both for an
				// unchosen prompt and for any exception, such as a null selection or a month that
				// does not parse.
				dialogFragment = new MessageDialog(getActivity(),R.string.fillAllFields,2);				

				try{
					String year = yearSpinner.getSelectedItem().toString();
					String month = monthSpinner.getSelectedItem().toString();
					
					String yearTitle = getActivity().getResources().getString(R.string.year_prompt);
					String monthTitle = getActivity().getResources().getString(R.string.month_prompt);
					
					Logger.verbose("month", month);
					Logger.verbose("year", year);
					
					// The prompt strings are the hint items at position 0, so matching them means
					// nothing was chosen; "-1" is rejected as well.
					if(year.equals(yearTitle)||month.equals(monthTitle)||month.equals("-1")){
						dialogFragment.show(SalarySlipFragment.this.getChildFragmentManager(), "Pop");
						return;
					}
					
					// Spinner months are 1-based labels and are shifted to the zero-based form the
					// quick buttons send, so "3" becomes "2". A blank " " item from
					// last-salary-only mode fails parseInt and falls through to the catch, which
					// shows the dialog.
					Integer monthn = Integer.parseInt(month)-1;
					openSalarySlip(year, monthn+"");
				}catch (Exception e) {
					dialogFragment.show(SalarySlipFragment.this.getChildFragmentManager(), "Pop");
				}
				
			}

		});	    
    	// Called last, after every view and listener above is in place.
    	onSetup();
    	
    	return rootView;
    }        
    
    /**
     * Expects month already zero-based; both values travel as strings under "salary_year" and
     * "salary_month".
     */
    private void openSalarySlip(String year, String month) {
        Intent i = new Intent(getActivity(), SalarySlipDetailsActivity.class);
    	i.putExtra("salary_year", year);
    	i.putExtra("salary_month", month);
    	if (!employeeId.equals("")) {
    		i.putExtra("EmployeeID", employeeId);
    	}    	
    	startActivity(i);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {        		        
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the saved EmployeeID replaces the one read from the
        // arguments.
        if (savedInstanceState != null) {
            savedYearIndex = savedInstanceState.getInt("year_index");
            savedMonthIndex = savedInstanceState.getInt("month_index");
            employeeId = savedInstanceState.getString("EmployeeID");
        }
	    
    }    
    
    @Override
	public void onResume() {
    	super.onResume();  

    	// loadSpinners installs new adapters on every resume, so any restored selection has to be
    	// set after it.
    	loadSpinners();
    	if (savedYearIndex >= 0) {
    		yearSpinner.setSelection(savedYearIndex);
    		monthSpinner.setSelection(savedMonthIndex);
    		// Reset to -1 so the saved positions are applied once, right after a restore, and not
    		// on later resumes.
    		savedYearIndex = -1;
    		savedMonthIndex = -1;
    	}

    }   
    /**
     * Fills both spinners from the stored UserLogin and wires the arrow images to open them.
     * Position 0 of each list is always a disabled grey prompt.
     */
    private void loadSpinners(){
    	List<String> spinnerArraySeconds =  new ArrayList<String>();
    	Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
		UserLogin userLogin = AppUtils.getUserLogin(getActivity());
    	
		// In last-salary-only mode ("1"), both quick buttons are hidden, and each spinner holds
		// the prompt plus one stored value. A blank or "0" value becomes a single space item and
		// disables its arrow. If either value is missing, the view button is disabled.
		if(userLogin.getShowOnlyLastSalary().equals("1")){
			thisMonthButton.setVisibility(View.INVISIBLE);
			lastMonthButton.setVisibility(View.INVISIBLE);
			
			spinnerArraySeconds.add(getResources().getString(R.string.year_prompt));					
				// For example, a stored year of "0" or "" gives " ", while "2021" is kept as is.
				String year = userLogin.getLastSalaryYear().trim().equals("")||userLogin.getLastSalaryYear().trim().equals("0")?" ":userLogin.getLastSalaryYear();
				if(year.equals(" ")){
					yearArrow.setEnabled(false);
				}
				
				spinnerArraySeconds.add(""+year);				     
				String month = userLogin.getLastSalaryMonth().trim().equals("")||userLogin.getLastSalaryMonth().trim().equals("0")?" ":userLogin.getLastSalaryMonth();
				if(month.equals(" ")){
					monthArrow.setEnabled(false);
				}
				
				if(userLogin.getLastSalaryYear().trim().equals("")||userLogin.getLastSalaryYear().trim().equals("0")||userLogin.getLastSalaryMonth().trim().equals("0")
						||userLogin.getLastSalaryMonth().trim().equals("")){
					viewButton.setEnabled(false);
				}
				
				String[] spinnerArrayFirst = new String[] {getString(R.string.month_prompt),month};
			      
		        // Position 0 is the hint: isEnabled makes it unselectable in the drop-down and
		        // getDropDownView draws it grey, while the other rows are black.
		        ArrayAdapter spinnerArrayAdapterFirst = new ArrayAdapter(getActivity(),R.layout.leave_action_list_item,android.R.id.text1,spinnerArrayFirst) {
		            @Override
		            public boolean isEnabled(int position) {
		                if(position == 0) {
		                    // Disable the first item from Spinner
		                    // First item will be use for hint
		                    return false;
		                } else {
		                    return true;
		                }
		            }
		            @Override
		            public View getDropDownView(int position, View convertView,
		                        ViewGroup parent) {
		                View view = super.getDropDownView(position, convertView, parent);
		                TextView tv = (TextView) view.findViewById(android.R.id.text1);
		                if(position == 0){
		                    // Set the disable item text color
		                    tv.setTextColor(Color.GRAY);
		                }
		                else {
		                    tv.setTextColor(Color.BLACK);
		                }
		                return view;
		            }
		        };
				spinnerArrayAdapterFirst.setDropDownViewResource(R.layout.leave_action_list_item);
				monthSpinner.setAdapter(spinnerArrayAdapterFirst);		     
				
				}else{
					List<String> months = new ArrayList<String>();		
					// extraMonths sets how many month numbers follow the prompt; for example, 12
					// gives the prompt followed by "1" to "12". With an employee id, the count is
					// 24 and extraMonths is not used.
					int extraMonths = Integer.parseInt(userLogin.getExtraMonths());
		    		months.add(getString(R.string.month_prompt));
		    		if(!employeeId.equals("")){
				      	for(int i = 1; i <= 24; i++){
				      		months.add(String.valueOf(i));
				  		}
		    		}else{
		    			for(int i = 1; i <= extraMonths; i++){
				      		months.add(String.valueOf(i));				      		
				  		}
		    		}
				      	
				       String[] spinnerArrayFirst = months.toArray(new String[months.size()]);
					      ArrayAdapter spinnerArrayAdapterFirst = new ArrayAdapter(getActivity(),R.layout.leave_action_list_item,android.R.id.text1,spinnerArrayFirst) {
				    	    
					            @Override
					            public boolean isEnabled(int position) {
					                if(position == 0) {
					                    // Disable the first item from Spinner
					                    // First item will be use for hint
					                    return false;
					                } else {
					                    return true;
					                }
					            }
					            @Override
					            public View getDropDownView(int position, View convertView,
					                        ViewGroup parent) {
					                View view = super.getDropDownView(position, convertView, parent);
					                TextView tv = (TextView) view.findViewById(android.R.id.text1);
					                if(position == 0){
					                    // Set the disable item text color
					                    tv.setTextColor(Color.GRAY);
					                }
					                else {
					                    tv.setTextColor(Color.BLACK);
					                }
					                return view;
					            }
					        };
					      spinnerArrayAdapterFirst.setDropDownViewResource(R.layout.leave_action_list_item);
					      monthSpinner.setAdapter(spinnerArrayAdapterFirst);
					      
						      
					      
						      // The year list is the prompt plus seven years, from the current
						      // year minus 6 up to the current year; the loop runs for i = 1 to 7.
						      Calendar calendar = Calendar.getInstance();
						      
						      int year = calendar.get(Calendar.YEAR);
						      				   
						      int lastYear = year - 6;
						      
						      spinnerArraySeconds.add(getResources().getString(R.string.year_prompt));
						      
						      	for(int i = 1; i < 8; i++){
						      		spinnerArraySeconds.add(""+lastYear);
						      		
						      		lastYear++;
						      	}
		      	
		}
		      				      
        // A single year adapter serves both modes; it uses the same grey, disabled hint at
        // position 0.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(),R.layout.leave_action_list_item,android.R.id.text1,spinnerArraySeconds) {
            @Override
            public boolean isEnabled(int position) {
                if(position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }
            @Override
            public View getDropDownView(int position, View convertView,
                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if(position == 0){
                    // Set the disable item text color
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(R.layout.leave_action_list_item);
        yearSpinner.setAdapter(spinnerArrayAdapter);	   

        
        // The arrow images only forward the tap so the matching spinner opens its drop-down.
        yearArrow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yearSpinner.performClick();							
			}
		});
		
		monthArrow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				monthSpinner.performClick();							
			}
		});		
    }
    
    
    
    
   
    
    /**
     * Position 0 means the prompt was still showing. These values come back in onActivityCreated
     * under the same keys.
     */
    @Override
	public void onSaveInstanceState(Bundle outState)
    {
       super.onSaveInstanceState(outState);
       
       outState.putString("EmployeeID", employeeId);
       outState.putInt("year_index",yearSpinner.getSelectedItemPosition());
       outState.putInt("month_index",monthSpinner.getSelectedItemPosition());       
               

    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restart the activity without animation on any configuration change
        final Intent intent = getActivity().getIntent();
        // The host activity is finished and then started again with its own intent. The
        // no-animation flag hides the switch, so the fragment is built fresh after any
        // configuration change.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(intent);
        
    }
}
