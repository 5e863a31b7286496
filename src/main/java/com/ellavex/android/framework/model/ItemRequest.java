package com.ellavex.android.framework.model;

import com.ellavex.android.framework.utilities.REST;

import java.util.HashMap;

import org.apache.http.HttpEntity;

/**
 * 
 * This class contains the data of one request
 * 
 */
public class ItemRequest {
	
	/**
	 * The defaults describe a GET request with no headers and no body.
	 */
	public String url = "";
	public String method = "GET";
	public HashMap<String,String> headers = null;
	public HttpEntity entity = null;
	public REST.OnGetResponse listener = null;
	
}
