/*
 * Holds one poll parsed from a JSON object in which each top-level key names a poll, together with
 * its options as QuestionItem objects, a UI selection flag and a ViewTag. The static
 * objectFormJSON parses the whole string once and collects the top-level keys. For each key it
 * reads the nested object's fields into a new VoteItem and builds one QuestionItem for each
 * option, from "option1" up to "option<voteScale>". Every field is kept as a string except
 * hideVoteResult, which is parsed to an int. If the whole string fails to parse the method returns
 * null, but a failure inside one poll still adds that partly filled item.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger;

/**
 * Serializable lets a whole poll be passed as one object, but serializing it only succeeds if
 * every object it references, such as its QuestionItem list and ViewTag, is serializable as well.
 */
public class VoteItem implements Serializable {

	private static final String tag = "VoteItem";
	private String key;
	private String startDate;
	private String endDate;
	private String question;
	private String voteScale;
	private String selectedAnswer;
	private String voteAnswered;
	/**
	 * Holds the raw "votes" value from the JSON, or the string "disable" when that key is absent.
	 */
	private String votes;
	private String numberOfRecords;
	private int hideVoteResult;
	/**
	 * Options in order option1 to option<voteScale>, built by objectFormJSON.
	 */
	private ArrayList<QuestionItem> questionItems;
	private boolean isSelected;
	private ViewTag viewTag;
	  
	/**
	 * An empty question is stored as a single space, so the stored question text is never empty.
	 */
	public void setQuestion(String question) {
		if(question.equals("") || question.equals(null)){
			this.question = " ";
		}else this.question = question;
	}
	public String getEndDate() {
		return endDate;
	}
	public int getHideVoteResult() {
		return hideVoteResult;
	}
	public String getKey() {
		return key;
	}
	public String getNumberOfRecords() {
		return numberOfRecords;
	}
	public String getQuestion() {
		return question;
	}
	public ArrayList<QuestionItem> getQuestionItems() {
		return questionItems;
	}
	public String getSelectedAnswer() {
		return selectedAnswer;
	}
	public String getStartDate() {
		return startDate;
	}
	public ViewTag getViewTag() {
		return viewTag; 
	}
	public String getVoteAnswered() {
		return voteAnswered;
	}
	public String getVoteScale() {
		return voteScale;
	}
	public String getVotes() {
		return votes;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setHideVoteResult(int hideVoteResult) {
		this.hideVoteResult = hideVoteResult;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setNumberOfRecords(String numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}
	public void setQuestionItems(ArrayList<QuestionItem> questionItems) {
		this.questionItems = questionItems;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public void setSelectedAnswer(String selectedAnswer) {
		this.selectedAnswer = selectedAnswer;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void setViewTag(ViewTag viewTag) {
		this.viewTag = viewTag;
	}
	public void setVoteAnswered(String voteAnswered) {
		this.voteAnswered = voteAnswered;
	}
	public void setVoteScale(String voteScale) {
		this.voteScale = voteScale;
	}
	public void setVotes(String votes) {
		this.votes = votes;
	}
	@Override
	public String toString() {
		return "VoteItem [key=" + key + ", startDate=" + startDate
				+ ", endDate=" + endDate + ", question=" + question
				+ ", voteScale=" + voteScale + ", selectedAnswer="
				+ selectedAnswer + ", voteAnswered=" + voteAnswered
				+ ", votes=" + votes + ", numberOfRecords=" + numberOfRecords
				+ ", questionItems=" + questionItems + "]";
	}
	/**
	 * Returns null rather than an empty list when the string is not a JSON object, so callers must
	 * check for null.
	 */
	public static  ArrayList<VoteItem>  objectFormJSON(String jsonString) {
		ArrayList<VoteItem> voteList = new ArrayList<VoteItem>();
		JSONObject  internalJSON = null ;
		try {
			internalJSON = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<JSONItem> keyList = new ArrayList<JSONItem>();
		// internalJSON stays null only when the constructor above threw, which is the one path
		// that returns null.
		if(internalJSON == null )
			return null;
		// Keys are copied into JSONItem objects first, so the resulting polls follow the order of
		// the key iterator.
		Iterator<String> keys = internalJSON.keys();
		while( keys.hasNext() ){
			JSONItem item = new JSONItem();
			String key = keys.next();
			item.setKey(String.valueOf(key));
			keyList.add(item);
		}
		for(int i = 0; i< keyList.size(); i++){
			VoteItem voteItem = new VoteItem();
			voteItem.setKey(keyList.get(i).getKey());
			try {
				// getJSONObject throws JSONException when the value for this key is not an object;
				// the catch below handles it.
				JSONObject objInternalJSON = internalJSON.getJSONObject(keyList.get(i).getKey());
				// Each get throws JSONException for a missing key, which stops filling this item
				// at that field.
				voteItem.setStartDate(objInternalJSON.get("startDate").toString());
				voteItem.setEndDate(objInternalJSON.get("endDate").toString());
				// HTML "&nbsp;" entities become plain spaces before the question is stored.
				voteItem.setQuestion(objInternalJSON.get("question").toString().replace("&nbsp;"," "));
				voteItem.setVoteScale(objInternalJSON.get("voteScale").toString());
				voteItem.setSelectedAnswer(objInternalJSON.get("selectedAnswer").toString());
				voteItem.setVoteAnswered(objInternalJSON.get("voteAnswered").toString());
				// A non-numeric value throws NumberFormatException, which the JSONException catch
				// below does not handle, so it leaves the method.
				voteItem.setHideVoteResult(Integer.parseInt(objInternalJSON.get("hideVoteResult").toString()));
				// A missing "votes" key is not an error; the item gets the marker "disable"
				// instead.
				if(objInternalJSON.has("votes")){
					voteItem.setVotes(objInternalJSON.get("votes").toString());
					Logger.info("VoteItem", "votes exists");
				}else{
					voteItem.setVotes("disable");
					Logger.info("VoteItem", "votesObject  not exists");
				}
				JSONObject jsonQuestions=objInternalJSON.getJSONObject("questions");
				ArrayList<QuestionItem> questionItems=new ArrayList<QuestionItem>();
				// The bound is re-parsed from voteScale on every pass and is inclusive: a
				// voteScale of "3" reads option1, option2 and option3, and a voteScale of "0"
				// gives an empty list.
				for(int j = 1; j<=Integer.parseInt(voteItem.getVoteScale()); j++){
					JSONObject questionJsonObject=jsonQuestions.getJSONObject("option" + j);
					QuestionItem questionItem=new QuestionItem();
					questionItem.setOption(questionJsonObject.get("option").toString());
					questionItem.setValue(questionJsonObject.get("value").toString());
					// An option without "voteResult" gets "0" so it always has a result string.
					if(questionJsonObject.has("voteResult"))
					questionItem.setVoteResult(questionJsonObject.get("voteResult").toString());
					else questionItem.setVoteResult("0");
					questionItems.add(questionItem);
				}
				voteItem.setQuestionItems(questionItems);
				Logger.info(tag,"voteItem.getVoteAnswered()"+voteItem.getVoteAnswered()+" "+voteItem.getQuestion());
				if(voteItem.getVoteAnswered().equals("0"))
				{
					
				}
			} catch (JSONException e) {
				// The item keeps the fields set before the failing key and is still added to the
				// list below.
				e.printStackTrace();
			}
			// Every parsed poll starts unselected.
			voteItem.setSelected(false);
			voteList.add(voteItem);
		}	
		return voteList;
	}
}
