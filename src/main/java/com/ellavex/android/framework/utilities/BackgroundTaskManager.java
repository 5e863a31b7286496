package com.ellavex.android.framework.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellavex.android.framework.model.ErrorItem;
import com.ellavex.android.framework.model.ItemRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;

/**
 * 
 * It allows to perform requests in background using a single task
 * or multiple ones
 * 
 * @category 		Utilities
 * @subpackage 		Request
 * 
 */
public class BackgroundTaskManager {
	
	/**
	 * One manager holds one single task and one batch. Starting either kind cancels the previous
	 * one of that kind, and both share one dialog field.
	 */
	private ProgressDialog PD = null;
	private ConnectivityManager mCM = null;
	private BackgroundTask task = null;
	private ArrayList<BackgroundTask> multipleTasks = null;
	private int totalTasks = 0;
	private int totalSucceed = 0;
	private int totalFailed = 0;
	
	/**
	 * 
	 * @param context		Android context
	 */
	public BackgroundTaskManager(Context context){
		// The context is used only to look up the connectivity service and is not kept.
		mCM = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * 
	 * This is for performing a set of requests in parallel
	 * 
	 * @param input			A set of requests formatted as a set of ItemRequests in an ArrayList
	 * @param listener		An OnComplete listener
	 * @param PD			A ProgressDialog (optional)
	 */
	public boolean multipleRequests(ArrayList<ItemRequest> input, final OnCompleteListener listener, ProgressDialog PD){
		// On null or empty input nothing runs, the listener is not called, and false is returned.
		boolean complete = true;
		if(input==null || input.size()==0){
			complete = false;
		}else{
			// Stopping if there is an active task
			if(multipleTasks==null){
				multipleTasks = new ArrayList<BackgroundTask>(input.size());
			}else{
				// The old batch is cancelled before the new dialog is stored.
				// stopMultipleTasksTask dismisses this.PD, so swapping the order would close the
				// new dialog.
				stopMultipleTasksTask();
			}
			this.PD = PD;
			// Checking the Internet Connection
			NetworkInfo NI = mCM.getActiveNetworkInfo();
			if(NI == null || !NI.isConnectedOrConnecting()){
				stopPD();
				// With no connection, the listener gets zero counts plus an ErrorItem, and no task
				// starts.
				listener.onComplete(0,0,new ErrorItem("Error","There is no Internet Connection..."));
				complete = false;
			// Performing the set of requests
			}else{
				// totalTasks counts down as each task reports, and the batch listener fires once
				// it reaches zero. For example, three requests with one failure end in
				// onComplete(2, 1, null).
				totalTasks = input.size();
				totalSucceed = 0;
				totalFailed = 0;
				for (ItemRequest item : input) {
					try{
						// Each task gets no dialog, so no single task closes the shared one early.
						// It is dismissed only after the last task reports.
						BackgroundTask task = new BackgroundTask(item.listener, item.headers, item.entity, null);
						task.setOnCompleteListener(new BackgroundTask.OnCompleteListener() {
							
							@Override
							public void onComplete(boolean success) {
								try{
									// These callbacks come from onPostExecute on the main thread,
									// so the counters are only touched from that thread.
									totalTasks--;
									if(success){
										totalSucceed++;
									}else{
										totalFailed++;
									}
									if(totalTasks==0){
										listener.onComplete(totalSucceed,totalFailed,null);
										stopPD();
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
						multipleTasks.add(task);
						task.execute(item.url, item.method);
					}catch(Exception e){
						// A task that fails to start makes this call return false, while the
						// others keep running.
						complete = false;
					}
				}
			}
		}
		return complete;
	}
	
	/**
	 * 
	 * @param item			The request encapsulated as an ItemRequest
	 * @param PD			A ProgressDialog (optional)
	 */
	public boolean backgroundRequest(ItemRequest item, ProgressDialog PD){
		return backgroundRequest(item.url, item.method, item.headers, item.entity, item.listener, PD);
	}
	
	/**
	 * 
	 * @param url			The URL destination of the request
	 * @param method		HTTP Method (i. e. POST, get, etc).
	 * @param headers		A set of key values containing header information
	 * @param entity		A JSON entity containing data to be sent to the Server
	 * @param listener		OnGetResponse Listener in order to get the Server's response
	 * @param PD			A ProgressDialog (optional)
	 */
	public boolean backgroundRequest(String url, String method, HashMap<String,String> headers, HttpEntity entity, final REST.OnGetResponse listener, ProgressDialog PD){
		boolean complete = false;
		// The previous task is cancelled and its dialog dismissed before the new dialog is stored.
		stopBackgroundTask();
		this.PD = PD;
		NetworkInfo NI = mCM.getActiveNetworkInfo();
		if(NI == null || !NI.isConnectedOrConnecting()){
			stopPD();
			// With no connection, the failure goes through onError instead of a return value, and
			// no task starts.
			listener.onError(new REST.RESToutput(null, null, new ErrorItem("Error","There is no Internet connection...")));
			complete = false;
		}else{
			try{
				// This task holds the dialog and dismisses it itself when it finishes.
				task = new BackgroundTask(listener, headers, entity, this.PD);
				task.execute(url, method);
				// True only means the task was queued. The result arrives through the listener.
				complete = true;
			}catch(Exception e){}
		}
		return complete;
	}
	
	/**
	 * 
	 * @param url			The URL destination of the request
	 * @param method		HTTP Method (i. e. POST, get, etc).
	 * @param listener		OnGetResponse Listener in order to get the Server's response
	 */
	public boolean backgroundRequest(String url, String method, REST.OnGetResponse listener){
		return backgroundRequest(url, method, null, null, listener, null);
	}
	
	/**
	 * 
	 * @param url			The URL destination of the request
	 * @param listener		OnGetResponse Listener in order to get the Server's response
	 */
	public boolean backgroundRequest(String url, REST.OnGetResponse listener){
		return backgroundRequest(url, "GET", null, null, listener, null);
	}
	
	/**
	 * 
	 * @param url			The URL destination of the request
	 * @param method		HTTP Method (i. e. POST, get, etc).
	 * @param listener		OnGetResponse Listener in order to get the Server's response
	 * @param PD			A ProgressDialog (optional)
	 */
	public boolean backgroundRequest(String url, String method, REST.OnGetResponse listener, ProgressDialog PD){
		return backgroundRequest(url, method, null, null, listener, PD);
	}
	
	/**
	 * 
	 * @param url			The URL destination of the request
	 * @param listener		OnGetResponse Listener in order to get the Server's response
	 * @param PD			A ProgressDialog (optional)
	 */
	public boolean backgroundRequest(String url, REST.OnGetResponse listener, ProgressDialog PD){
		return backgroundRequest(url, "GET", null, null, listener, PD);
	}
	
	/**
	 * It stops and deletes an active background task
	 */
	public void stopBackgroundTask(){
		if(task!=null){
			// For a cancelled AsyncTask, onPostExecute is skipped, so its listener is not called.
			task.cancel(true);
			task = null;
		}
		stopPD();
	}
	
	/**
	 * It stops and deletes the active multiple tasks
	 */
	public void stopMultipleTasksTask(){
		if(multipleTasks!=null && multipleTasks.size()>0){
			for (BackgroundTask item : multipleTasks) {
				item.cancel(true);
			}
			// The list is emptied so that only the new batch is tracked.
			multipleTasks.clear();
		}
		stopPD();
	}
	
	/**
	 * Stops any ProgressDialog
	 */
	public void stopPD(){
		if(PD!=null){
			PD.dismiss();
			PD = null;
		}
	}
	
	/**
	 * It checks for Internet Connection
	 * 
	 * @return Returns true if the device is connected to Internet
	 */
	public boolean isConnected(){
		NetworkInfo NI = mCM.getActiveNetworkInfo();
		if(NI == null){
			return false;
		}else{
			// A network that is still connecting counts as connected.
			return NI.isConnectedOrConnecting();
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
		 * @param succeed		Total of requests that finished
		 * @param failed		Total of requests that failed
		 * @param error			If an error was detected, it is return as a ErrorItem object
		 */
		public abstract void onComplete(int succeed, int failed, ErrorItem error);
	}
	
}
