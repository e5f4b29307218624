/*
 * Wraps a MessageDialog2 in a DialogFragment so the message survives the activity being recreated.
 * The two public constructors store either a string resource id or a text, plus a dialog type, and
 * mode records which one was used. onSaveInstanceState writes these four values, and
 * onCreateDialog reads them back before building the MessageDialog2 that mode selects. When the
 * dialog goes away, an optional Refreshable is told to refresh.
 */
package com.fenrevan.android.mename.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.changeaddress.Refreshable;

public class MessageDialog extends DialogFragment {
	
	public Context context;
	public int messageId=0;
	public String messageText;
	public int dialogType;
	/**
	 * 1 means show messageId, 2 means show messageText, and 0 means neither, so MessageDialog2
	 * gets only the type.
	 */
	public int mode=0;
	public Refreshable dismissListener;
	
	public MessageDialog(Context context, int messageId, int dialogType) {
		this.context=context;
		this.messageId=messageId;
		this.dialogType=dialogType;
		this.messageText="";
		this.mode=1;
		
		
	}
	public MessageDialog(Context context, String messageText, int dialogType) {
		this.context=context;
		this.messageText=messageText;
		this.dialogType=dialogType;
		this.messageId=0;
		this.mode=2;
		
	}
	/**
	 * This no-argument form is the one the fragment system can recreate; its fields are then
	 * filled from the saved state in onCreateDialog.
	 */
	public MessageDialog() {
		messageId=0;
		messageText="";
		mode=0;
		
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// On recreation the saved values replace those set by the constructor, which would
		// otherwise leave mode at 0.
		if(savedInstanceState!=null)
		{
			mode=savedInstanceState.getInt("i");
			messageId=savedInstanceState.getInt("message");
			dialogType=savedInstanceState.getInt("dialogType");
			messageText=savedInstanceState.getString("message2");
			
		}
		if(mode==1)
			return new MessageDialog2(getActivity(), messageId, dialogType);
		else if(mode==2)
			return new MessageDialog2(getActivity(), messageText, dialogType);
		else return new MessageDialog2(getActivity(), dialogType);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Replaces the constructor's context with the one the fragment is attached to, which
		// show() then checks.
		this.context=activity;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// dismissListener is optional and set directly by callers; it is not saved, so a recreated
		// fragment has none.
		if(null!=dismissListener){
			dismissListener.refresh();
		}
	}

	/**
	 * Shows the dialog on the activity it was made with, under the tag "pop". Made with a context
	 * that is not a FragmentActivity, it is not shown.
	 */
	public void show() {
		if (context instanceof FragmentActivity) {
			show(((FragmentActivity) context).getSupportFragmentManager(), "pop");
		}
	}

	/**
	 * Same as show(manager, tag), under the names some screens use.
	 */
	public void showDialog(FragmentManager manager, String tag) {
		show(manager, tag);
	}

	public void showPopup(FragmentManager manager, String tag) {
		show(manager, tag);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in onCreateDialog.
        bundle.putInt("message", messageId);
		bundle.putInt("dialogType", dialogType);
		bundle.putString("message2", messageText);
		bundle.putInt("i", mode);
        
	}
	
}
