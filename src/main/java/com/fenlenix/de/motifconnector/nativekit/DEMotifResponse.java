/*
 * Wraps a motif reply and reads values from its res.header object. Every lookup goes through
 * JSONUtils, so a missing res, header or key yields null instead of an exception. isMotifError
 * builds on getErrorCode.
 */
package com.fenlenix.de.motifconnector.nativekit;

import com.fenlenix.de.motifconnector.DEServerResultSuccess;

import org.json.JSONObject;

public class DEMotifResponse
{
	private static final String RES_KEY = "res";
	private static final String HEADER_KEY = "header";
	private static final String ERR_KEY = "err";
	private static final String MSG_KEY = "msg";
	private static final String SID_KEY = "sid"; 
	
	private final JSONObject motifResponseData; 

	public DEMotifResponse(JSONObject motifResponseData)
	{
		this.motifResponseData = motifResponseData;
	}

	
	////////Public methods////////
	public boolean isMotifError()
	{
		// True when res.header.err holds a readable string; for example
		// {"res":{"header":{"err":"X"}}} gives true, while a reply without header gives false.
		return this.getErrorCode() != null;
	}
	
	//Returns the 'header' field from the motif reply, if it exists.
	public JSONObject getHeader()
	{
		// A null outer lookup is passed into the inner one, which then returns null as well.
		return JSONUtils.getOptJSONObject(JSONUtils.getOptJSONObject(motifResponseData, RES_KEY), HEADER_KEY);
	}
	
	public String getErrorCode()
	{		
		return JSONUtils.getOptString(this.getHeader(), ERR_KEY);
	}
	
	public String getErrorMessage()
	{
		return JSONUtils.getOptString(this.getHeader(), MSG_KEY);
	}
	
	public String getSid()
	{
		return JSONUtils.getOptString(this.getHeader(), SID_KEY);
	}
	
	public static DEMotifResponse fromMotifResult(DEServerResultSuccess result)
	{
		return new DEMotifResponse(result.asJSONObject());
	}

}
