/*
 * Builds the JSON body of one motif service call, shaped as
 * {"req":{"dom","app","srv","op","header":{...}}}, plus "sid" inside "req" when addSessionId is
 * used. Both constructors store the routing fields and call initInternal to build the tree.
 * reqObject and headerObject stay live references inside requestObject, so later header and
 * session-id changes show up in getRequestObject and toString. isSecure and the retry policy are
 * kept beside the JSON, not inside it.
 */
package com.fenlenix.de.motifconnector.nativekit;

import com.fenlenix.de.motifconnector.nativekit.retry.RetryPolicy;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEMotifRequest {

	private final static String REQ_KEY = "req";
	private final static String DOM_KEY = "dom";
	private final static String APP_KEY = "app";
	private final static String SRV_KEY = "srv";
	private final static String OP_KEY = "op";
	private final static String HEADER_KEY = "header";
	private final static String SID_KEY = "sid";

	/**
	 * Root of the tree; toString serializes it as the request body.
	 */
	private JSONObject requestObject;
	private String dom;
	private String app;
	private String srv;
	private String op;
	private boolean isSecure;
	private RetryPolicy retryPolicy;

	/**
	 * Both point into requestObject, so putting values into them changes the serialized request.
	 */
	private JSONObject reqObject;
	private JSONObject headerObject;

	public DEMotifRequest(String dom, String app, String srv, String op, boolean isSecure) {
		this.dom = dom;
		this.app = app;
		this.srv = srv;
		this.op = op;
		this.isSecure = isSecure;

		initInternal(dom, app, srv, op, null);
	}

	public DEMotifRequest(String dom, String app, String srv, String op, boolean isSecure, JSONObject header) {
		this.dom = dom;
		this.app = app;
		this.srv = srv;
		this.op = op;
		this.isSecure = isSecure;

		initInternal(dom, app, srv, op, header);
	}

	private void initInternal(String dom, String app, String srv, String op, JSONObject header) {
		requestObject = new JSONObject();
		reqObject = new JSONObject();

		if(header == null)
			headerObject = new JSONObject();
		else
			headerObject = header;

		try {
			// Nesting reqObject first works because org.json keeps the reference, so the fields
			// put afterwards still end up in the tree.
			requestObject.put(REQ_KEY, reqObject);
			reqObject.put(DOM_KEY, dom);
			reqObject.put(APP_KEY, app);
			reqObject.put(SRV_KEY, srv);

			reqObject.put(OP_KEY, op);
			reqObject.put(HEADER_KEY, headerObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ////Public methods////

	public JSONObject getRequestObject()
	{
		return requestObject;
	}

	public JSONObject getHeader()
	{
		return headerObject;
	}

	public void setHeader(JSONObject newHeader) {
		try {
			// Updates both the tree and the field, so later addHeaderField calls write into the
			// new header.
			reqObject.put(HEADER_KEY, newHeader);
			headerObject = newHeader;
		} catch (JSONException e) {
			// this will not happen
			e.printStackTrace();
		}
	}
	
	public void addHeaderField(String key, String value) throws JSONException
	{
		// An existing key is overwritten.
		headerObject.put(key, value);
	}
	
	public void addHeaderField(String key, boolean value) throws JSONException
	{
		headerObject.put(key, value);
	}
	
	public void addHeaderField(String key, int value) throws JSONException
	{
		headerObject.put(key, value);
	}
	
	public void addHeaderField(String key, JSONObject value) throws JSONException
	{
		headerObject.put(key, value);
	}
	
	public void addHeaderField(String key, JSONArray value) throws JSONException
	{
		headerObject.put(key, value);
	}
	
	public void addHeaderField(String key, Double value) throws JSONException
	{
		headerObject.put(key, value);
	}
	
	/**
	 * For each key in fields, its value replaces any current value under that key in the header;
	 * fields itself is left unchanged, and a null argument does nothing.
	 */
	public void mergeHeaderWith(JSONObject fields) throws JSONException
	{
		if(fields != null)
		{
			for(Iterator<?> iterator = fields.keys(); iterator.hasNext();) 
			{
				  String key = (String) iterator.next();
				  Object value = fields.get(key);
				  if(value != null)
				  {
					  headerObject.put(key, value);
				  }
				  
			}	
		}
	}

	public String getApp() {
		return app;
	}

	public String getDom() {
		return dom;
	}

	public String getSrv() {
		return srv;
	}

	public String getOp() {
		return op;
	}

	public boolean isSecure() {
		return isSecure;
	}

	// ////////Setters & getters


	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	public void addSessionId(String sid) {
		try {
			// The sid goes beside dom and app inside "req", not into the header.
			reqObject.put(SID_KEY, sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSessionId() {
		// org.json's optString returns an empty string, not null, when no sid has been added.
		return reqObject.optString(SID_KEY);
	}


	@Override
	public String toString()
	{
		return requestObject.toString();
	}

}
