/*
 * A dialog that collects an end date and a year choice and hands them to a DateSelectionListener.
 * onCreateView resolves the listener and builds a year spinner with a prompt, an "all" entry and
 * ten years. It also shows today's date as the end date and wires a date-picker child fragment,
 * whose callback rewrites that date. onViewCreated then restores any saved text and year position,
 * and sizes the window to full width. On submit, the date and year go to onDateSubmitted, or to
 * onDateSubmittedForEmployee with the "Employee" argument when an employee id was given, and the
 * dialog closes; choosing "all" sends an empty year.
 */
package app.finance;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.util2.AppUtils;
import app.util2.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VacationBalanceDateDialog extends DialogFragment{

	
	MessageDialog dialogFragment;
	
	/**
	 * onClosed is called only by the close button, and only when an employee id was given; the
	 * submit methods are called just before the dialog dismisses itself.
	 */
	public interface DateSelectionListener {
		public void onDateSubmitted(String date,String year);
		public void onDateSubmittedForEmployee(String date,String year,EmployeeTeam empId);
		public void onClosed();
	}
	     		
    
    private Spinner yearSpinner;
    
    private CustomButtonView submitButton;
    
    /**
     * These hold the last date set through dateSetListener; the month is zero-based, as DatePicker
     * reports it.
     */
    private int selectedYear;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    
    private String[] yearOptions;
    private DateSelectionListener listener ;
    private CustomTextView endDateText;    
    
    boolean isSubmitting = true;
    
    private CustomDatePicker        datePicker;
    private int defaultMonth = 1;
    private int defaultDay = 1;
    private int defaultYear =2018;
    /**
     * Empty means no EmployeeID argument; this choice decides which listener method submit calls
     * and whether closing notifies the listener.
     */
    private String employeeId="";
    
 // Updates the end date and the picker when a date is chosen.
    private DatePickerCallbacks.DateSetListener dateSetListener =
            new DatePickerCallbacks.DateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                          int dayOfMonth) {
                	
                	// The picked parts are copied into a Calendar and formatted through
                	// AppUtils.formatDate and then DateFormatter.format, which gives the same text
                	// form that onCreateView writes for today.
                	selectedYear = year;
                	selectedMonth = monthOfYear;
                	selectedDay = dayOfMonth;
                	Calendar cal = Calendar.getInstance();
                	cal.set(Calendar.YEAR, selectedYear);
                	cal.set(Calendar.MONTH, selectedMonth);
                	cal.set(Calendar.DATE, selectedDay);
                	String date = DateFormatter.format(AppUtils.formatDate(cal));
                	
					endDateText.setSaveFromParentEnabled(false);
                    endDateText.setSaveEnabled(true);
                    
                    endDateText.setText(date);
                    
                    
                	// Keeps the CustomDatePicker in step with the chosen date; null registers no
                	// change listener.
                	datePicker.init(year, monthOfYear, dayOfMonth, null);
                	
                	// The submit button follows the end date: it is enabled when the text is
                	// non-empty and disabled otherwise.
                	if(endDateText.getText().length()!=0)
                		submitButton.setEnabled(true);
                	else
                		submitButton.setEnabled(false);
                	
                	}
            };
            
          
    public DialogFragment createDatePickerDialog(int id) {
    	// Creates the end date picker dialog; other ids give null.
        DialogFragment dFragment = null;
        // The picker starts at the current date unless the end date field already has text; in
        // that case the picker opens on the parsed date.
        Calendar cal = Calendar.getInstance();
        switch(id) {            
            // 150 is the id passed by the end date layout's click handler.
            case 150:{
            	
            	if(!endDateText.getText().toString().equals("")){
	            	Date d =  AppUtils.parseDate(endDateText.getText().toString() );
                		
	            	cal.setTime(d);
            	}
            	
            	dFragment = new DatePickerFragment(getActivity() ,
                            dateSetListener,
                            cal.get(Calendar.YEAR), 
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DATE));                            
            	break;
            }
            default:
                cal = null;
                break;
        }

        return dFragment;
    }
        
    /**
     * The order matters here: the listener is resolved first, then the year spinner, the end date
     * and its picker, the close button, and last the submit button.
     */
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
    	 View view = inflater.inflate(R.layout.popup_date_vacation_balance, container, false);
    	 
		 datePicker = new CustomDatePicker(getActivity());

		
        // The title bar is removed before the dialog content is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        try{	            
             // With "EmployeeID" the listener is the activity when no target fragment is set,
             // otherwise the target fragment. Without it, the target fragment is the listener.
             if (getArguments() != null && getArguments().containsKey("EmployeeID")) {
            	 employeeId = getArguments().getString("EmployeeID");
            	 try {
            		 if(getTargetFragment()==null)
                 		listener = (DateSelectionListener) getActivity();
            		 else
            			listener = (DateSelectionListener) getTargetFragment();
                        
                    
                    } catch (ClassCastException e) {
                        throw new ClassCastException("Calling Fragment must implement OnSerachListener");
                    }
             }else{        	
 	            try {
 	            	listener = (DateSelectionListener) getTargetFragment();
 	               
 	            } catch (ClassCastException e) {
 	                throw new ClassCastException("Calling Fragment must implement OnDateListener");
 	            }
             }
	            // The year list runs as follows: index 0 is the prompt, index 1 is "all", and
	            // indexes 2 to 11 hold the current year minus 6 up to the current year plus 3.
	            List<String> spinnerArraySeconds =  new ArrayList<String>();
	            
				Calendar calendar = Calendar.getInstance();
				
				int year = calendar.get(Calendar.YEAR);				
				int lastYear = year - 6;
				spinnerArraySeconds.add(getResources().getString(R.string.year_prompt));
				spinnerArraySeconds.add(getString(R.string.all));
			      	for(int i = 0; i < 10; i++){
			      		spinnerArraySeconds.add(""+lastYear);				      		
			      		lastYear++;
			      	}
			      	yearOptions = spinnerArraySeconds.toArray(new String[spinnerArraySeconds.size()]);
			      	yearSpinner = (Spinner)view.findViewById(R.id.spinnerYear); 
			      	// Position 0 is a disabled grey hint in the drop-down; every other row is
			      	// enabled and black.
			      	ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(),R.layout.leave_action_list_item,android.R.id.text1,yearOptions) {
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
		        
			        
			        ImageView yearImage = (ImageView) view.findViewById(R.id.yearImage);
			        
			        yearImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							yearSpinner.performClick();							
						}
					});
			        
			        // The current year starts selected. With the list above it sits at index 8,
			        // since index 2 holds the year minus 6.
			        int spinnerPosition = spinnerArrayAdapter.getPosition(""+year);
				     yearSpinner.setSelection(spinnerPosition);
				     LinearLayout  endDateLinearLayout = (LinearLayout) view.findViewById(R.id.endDateLinearLayout);
				     endDateText = (CustomTextView) view.findViewById(R.id.end_dateTxt);
				     // setSaveFromParentEnabled(false) leaves the text out of the parent's
				     // view-state saving. The text is saved by hand in onSaveInstanceState and set
				     // again in onViewCreated.
				     endDateText.setSaveFromParentEnabled(false);
		             endDateText.setSaveEnabled(true);
		             // The end date defaults to today, formatted the same way as in
		             // dateSetListener.
		             Calendar cal = Calendar.getInstance();
		 	        	cal.setTime(new Date());			        	 
		 	        	String date = DateFormatter.format(AppUtils.formatDate(cal));
		 	        endDateText.setText(date);
				     endDateLinearLayout.setOnClickListener(new OnClickListener() {
				 		public void onClick(View v) {
				 			// The picker is shown under the tag "endDate", which the restore block
				 			// below looks up.
				 			DialogFragment dFragment = createDatePickerDialog(150);
			            	dFragment.show(getChildFragmentManager(), "endDate");
				 		}
				 	});
				 	
				 	// After a recreation, a picker found under "endDate" is given dateSetListener
				 	// again, so its result still updates this dialog.
				 	if (savedInstanceState != null) {
				           DatePickerFragment dpf = (DatePickerFragment) getChildFragmentManager()
				                   .findFragmentByTag("endDate");
				           if (dpf != null) {
				        	   dpf.setDateSetListener(dateSetListener);
				           }				           
				       }
				 	
				 	// Each time the end date text is non-blank, the watcher sets the bordered
				 	// background and enables submit.
				 	endDateText.addTextChangedListener(new RequiredFieldWatcher(endDateText,endDateLinearLayout));
				 	
				 	ImageView closeImageView = (ImageView)view.findViewById(R.id.close);
				 	
				 	closeImageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Only employee mode tells the listener about the close; otherwise the
							// dialog just dismisses.
							if(!employeeId.equals(""))
								listener.onClosed();
							
							dismiss();
							
						}
					});				 	
				 	submitButton = (CustomButtonView) view.findViewById(R.id.submitButton);
					submitButton.setOnClickListener(new OnClickListener() {
		    			@Override
		    			public void onClick(View v) {	
		    				
		    				
		    				// A tap is ignored while dialogFragment exists and is showing.
		    				Boolean active = false;
		    				if (dialogFragment != null && dialogFragment.isVisible()) {
		    					active = true;	
		    				}			
		    				if(!active){
		    					isSubmitting = false;
		    					// With no connection, the submit button is disabled and the dialog
		    					// stays open.
		    					if(AppUtils.showNoInternetDialog(getActivity())) 
		    					{	    						
		    						isSubmitting = true;	    						
		    						submitButton.setEnabled(false);		    						
		    						return;		    					
		    					}    
		    					
		    					if (employeeId.equals("")) {
		    						// Position 1 ("all") sends an empty year; any other position
		    						// sends the text stored at that index of yearOptions.
		    						listener.onDateSubmitted(endDateText.getText().toString(), yearSpinner.getSelectedItemPosition()!=1?yearOptions[yearSpinner.getSelectedItemPosition()]:"");
		    					} else {
		    						// The selected employee is read from the "Employee" argument
		    						// as an EmployeeTeam.
		    						listener.onDateSubmittedForEmployee(endDateText.getText().toString(),
											yearSpinner.getSelectedItemPosition() != 1 ? yearOptions[yearSpinner.getSelectedItemPosition()] : "",
											(EmployeeTeam) getArguments().getSerializable("Employee"));
		    					}
		    					dismiss();
		    				}
		    			}
		    		});	
    	}catch (Exception e) {
			e.printStackTrace();				 			
			throw e;
		}
        return view;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
       super.onSaveInstanceState(outState);
       
       
       
       // These are read back in onViewCreated under the same keys.
       outState.putString("end_dateTxt",endDateText.getText().toString());
       outState.putInt("year_index",yearSpinner.getSelectedItemPosition());


    }
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    // This runs after onCreateView has set today's date and the current year, so the saved
	    // values replace those defaults.
	    if(savedInstanceState != null){
              endDateText.setText(savedInstanceState.getString("end_dateTxt"));
              yearSpinner.setSelection(savedInstanceState.getInt("year_index"));
 	    }
	    
	    // The existing window attributes are copied first, so only the width and height change:
	    // full width, with height set by the content.
	    WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
	    wmlp.copyFrom (getDialog().getWindow().getAttributes());
	    wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    getDialog().getWindow().setAttributes (wmlp);   
	    getDialog().setCancelable(true);
	    
	}

	/**
	 * TextWatcher for a required field. It only ever marks the field as filled: it never disables
	 * submit or restores the background.
	 */
	public class RequiredFieldWatcher implements TextWatcher {

        private CustomEditTextView editText;
        private LinearLayout viewGroup;
        private CustomTextView textView;       
        

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Blank or whitespace-only text changes nothing.
            if(s.toString().trim().length() > 0) {
            	
            	// With a layout given, as in onCreateView, the border goes on that layout's parent
            	// view.
            	if(viewGroup == null) {
            		editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            	} else {
            		((ViewGroup)viewGroup.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            	}
            	
            	submitButton.setEnabled(true);
            }
        }

        public RequiredFieldWatcher(CustomTextView textView,LinearLayout viewGroup) {            
            
            this.textView = textView;            
            this.viewGroup = viewGroup;
        }
    }

	
    
}
