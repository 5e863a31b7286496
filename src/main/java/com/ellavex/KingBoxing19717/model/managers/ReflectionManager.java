/*
 * Fetches a URL with GET on a background thread and passes the trimmed response body to a named
 * method of a given object, which is found and called by reflection. sendThreadedRequest must run
 * on a thread with a Looper, since its Handler is created there and the callback runs there.
 * reflect prints failures instead of throwing.
 */
package com.ellavex.KingBoxing19717.model.managers;

import android.os.Handler;
import android.os.Message;

import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.android.framework.utilities.REST;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionManager {

	public static void sendThreadedRequest(NetworkRequestBuilder nrb, String finalUrl, final Object obj, final String method, final String module) {
		new Thread(new Runnable() {
			private REST.RESToutput out;
			// Created when the Runnable is constructed on the calling thread; Handler throws a
			// RuntimeException there if that thread has no Looper.
			private Handler uiProcess = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					// Message 0, sent on error, does nothing here, so the target method is not
					// called on failure; a null body sends no message.
					if (msg.what == 1) {
						String resultString = out.responseBody;
						resultString = Globals.trimmedResponseString(resultString);
						ReflectionManager.reflect(obj, method, resultString, module);
					}
				}
			};
			
			@Override
			public void run() {
				out = REST.Request(finalUrl, "GET", null, null);
				if (out.error != null)
					uiProcess.sendEmptyMessage(0);
				else {
					String resultString = out.responseBody;
					if (resultString != null)
						uiProcess.sendEmptyMessage(1);
				}
			}
		}).start(); 
		
	}
	
	public static void reflect(Object obj, String method, String body, String module) { 
        try  { 
            Method thisMethod; 
            // Left null when body is null, so a no-argument method is looked up and invoked.
            Class[] params = null;
            Object[] paramsObj = null;
            if (body != null) {
	            params = new Class[2];
	            paramsObj = new Object[2];
		        params[0] = String.class; //body
		        params[1] = String.class; //module
				paramsObj[0] = body;
				paramsObj[1] = module;
	            // Finds only methods declared on obj's own class, not inherited ones, taking
	            // (String body, String module).
	            thisMethod = obj.getClass().getDeclaredMethod(method, params); 
            } else {
	            thisMethod = obj.getClass().getDeclaredMethod(method, params); 
            }
            thisMethod.invoke(obj, paramsObj); 
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            ex.printStackTrace();
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
    }
}
