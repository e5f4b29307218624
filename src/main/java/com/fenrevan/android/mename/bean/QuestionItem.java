/*
 * Holds one answer option with its value and vote result as serializable strings.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class QuestionItem implements Serializable{
	
	private String option;
	private String value;
	private String voteResult;

	/**
	 * Null or empty input is stored as a single space, so setOption("") makes getOption() return "
	 * "; any other string, including one made only of spaces, is kept as given.
	 */
	public void setOption(String option) {
		if(option == null || option.equals("")){
			this.option=" ";
		}
		else
		{
			this.option = option;
		}
	}

	public String getOption() {
		return option;
	}

	public String getValue() {
		return value;
	}

	public String getVoteResult() {
		return voteResult;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setVoteResult(String voteResult) {
		this.voteResult = voteResult;
	}

	@Override
	public String toString() {
		return "QuestionItem [option=" + option + ", value=" + value
				+ ", voteResult=" + voteResult + "]";
	}

}
