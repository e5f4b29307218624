/*
 * Holds one time sheet entry and builds a comma-separated summary from its names and hours.
 * Strings start empty, Activity and JobCard start at -1 and Project at 0, so an entry can be
 * summarised before all of its fields are set.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class TimeSheet  implements Serializable{

	private String TransactionDate = "" ;
	private int Project ;
	private String ProjectName = "" ;
	private int Activity = -1 ;
	private String ActivityName = "" ;
	private int JobCard = -1 ;
	private String JobCardName = "" ;
	private String WorkingHours = "" ;
	private String Note = "" ;

	/**
	 * Picks a format by which of ActivityName and JobCardName are non-empty. With project P,
	 * activity A, no job card and hours 8 it returns "P, A, 8"; with neither name set it returns
	 * "P, 8". Both names must be non-null, since equals is called on them.
	 */
	public String getFullDes() {
		if(!ActivityName.equals("") && !JobCardName.equals(""))
			return ProjectName + ", "+ ActivityName +", " +  JobCardName + ", "+WorkingHours;
		else if(!ActivityName.equals(""))
			return ProjectName + ", "+ ActivityName + ", "+WorkingHours;
		else if(!JobCardName.equals(""))
			return ProjectName + ", "+ JobCardName + ", " +WorkingHours;
		else
			return ProjectName  + ", "+WorkingHours;
	}



	/**
	 * Makes the same four-way choice as getFullDes, so the two return equal strings for any state
	 * of the object.
	 */
	@Override
	public String toString() {
		if(!ActivityName.equals("") && !JobCardName.equals(""))
			return  ProjectName + ", "+ ActivityName +", " +  JobCardName + ", "+WorkingHours;
		else if(!ActivityName.equals(""))
			return ProjectName + ", "+ ActivityName + ", "+WorkingHours;
		else if(!JobCardName.equals(""))
			return ProjectName + ", "+ JobCardName + ", " +WorkingHours;
		else
			return ProjectName  + ", "+WorkingHours;
	}

	public int getActivity() {
		return Activity;
	}

	public String getActivityName() {
		return ActivityName;
	}

	public int getJobCard() {
		return JobCard;
	}

	public String getJobCardName() {
		return JobCardName;
	}

	public String getNote() {
		return Note;
	}

	public int getProject() {
		return Project;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public String getTransactionDate() {
		return TransactionDate;
	}

	public String getWorkingHours() {
		return WorkingHours;
	}

	public void setActivity(int activity) {
		Activity = activity;
	}

	public void setActivityName(String activityName) {
		ActivityName = activityName;
	}

	public void setJobCard(int jobCard) {
		JobCard = jobCard;
	}

	public void setJobCardName(String jobCardName) {
		JobCardName = jobCardName;
	}

	public void setNote(String note) {
		Note = note;
	}

	public void setProject(int project) {
		Project = project;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

	public void setTransactionDate(String transactionDate) {
		TransactionDate = transactionDate;
	}

	public void setWorkingHours(String workingHours) {
		WorkingHours = workingHours;
	}

}
