package com.ellavex.android.framework.utilities;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ellavex.android.framework.model.ErrorItem;

import java.util.HashMap;

import org.apache.http.HttpEntity;

/**
 * 
 * It allows to get a response from a website in background
 * 
 * @category 		Utilities
 * @subpackage 		Request
 * 
 */
public class BackgroundTask extends AsyncTask<String,Void,REST.RESToutput> {
	
	private String url;
	private String method = "GET";
	private HashMap<String,String> headers = null;
	private HttpEntity entity = null;
	private final REST.OnGetResponse listener;
	private ProgressDialog PD;
	private OnCompleteListener complete = null;
	
	/**
	 * 
	 * @param listener		OnGetResponse Listener in order to get the Server's response
	 * @param headers		A set of key values containing header information
	 * @param entity		A JSON entity containing data to be sent to the Server
	 * @param PD			A ProgressDialog (optional)
	 */
	public BackgroundTask(REST.OnGetResponse listener, HashMap<String,String> headers, HttpEntity entity, ProgressDialog PD){
		this.listener = listener;
		this.headers = headers;
		this.entity = entity;
		this.PD = PD;
	}
	
	/**
	 * 
	 * It allows to listen for OnComplete events
	 * 
	 * @param listener		An OnComplete listener
	 */
	public void setOnCompleteListener(OnCompleteListener listener){
		complete = listener;
	}
	
	/**
	 * It performs a request using a different thread
	 */
	@Override
	protected REST.RESToutput doInBackground(String... params) {
		// When the request throws, onPostExecute receives an output with the error set.
		REST.RESToutput RESTreponse = null;
		try{
			url = params[0];
			// The method stays GET unless a second, non-empty parameter is passed.
			if(params.length>1 && !params[1].equals(""))method = params[1];
			RESTreponse = REST.Request(url, method, headers, entity);
		}catch(Exception e){
			e.printStackTrace();
			RESTreponse = new REST.RESToutput(null, null, new ErrorItem("Error", String.valueOf(e.getMessage())));
		}
		return RESTreponse;
	}

	/**
	 * It is execute after terminating a request in a different thread
	 */
	@Override
	protected void onPostExecute(REST.RESToutput response) {
		try{
			// The dialog is dismissed before any listener runs, so callbacks see it already
			// closed.
			stopPD();
			if(isCancelled()){
				onComplete(false);
			}else{
				// A non-null response body counts as success. Anything else goes to onError and
				// reports failure to the completion listener.
				if(response.response != null){
					listener.onSuccess(response);
					onComplete(true);
				}else{
					listener.onError(response);
					onComplete(false);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * It calls to the the OnComplete listener
	 * @param success		If the operation was completed or not
	 */
	private void onComplete(boolean success){
		if(complete != null)complete.onComplete(success);
	}
	
	/**
	 * It stops the attached ProgressDialog
	 */
	public void stopPD(){
		if(PD!=null){
			PD.dismiss();
			// Clearing the field makes repeated calls do nothing.
			PD = null;
		}
	}
	
	/**
	 * 
	 * An interface for calling back the parent class
	 * 
	 * @category 		Utilities
	 * @subpackage 		Interfaces
	 * 
	 *
	 */
	public interface OnCompleteListener{
		
		/**
		 * 
		 * @param success		It indicates if the operation was completed or not
		 */
		public abstract void onComplete(boolean success);
		
	}
	
}
