package com.ellavex.android.framework.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 
 * This class contains an error that can be shown as a dialog
 * 
 */
public class ErrorItem {
	
	/**
	 * Both fields are read only when the dialog is built, so changes after construction show up in
	 * later ShowError calls.
	 */
	public String title;
	public String message;
	
	/**
	 * 
	 * @param title			Title for the dialog
	 * @param message		Message for the dialog
	 */
	public ErrorItem(String title, String message){
		this.title = title;
		this.message = message;
	}
	
	/**
	 * 
	 * @param context		Android context
	 */
	public void ShowError(Context context){
		// With a null listener, the OK button only dismisses the dialog.
		ShowError(context, null);
	}
	
	/**
	 * 
	 * @param context		Android context
	 * @param okEvent		Click listener for the OK button
	 */
	public void ShowError(Context context, DialogInterface.OnClickListener okEvent){
		// Any failure to build or show the dialog is only logged, so callers get no signal.
		try{
			new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("OK", okEvent)
			.create().show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
