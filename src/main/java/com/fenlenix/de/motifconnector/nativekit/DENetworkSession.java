/*
 * Tracks the current session id and clears it when a response reports an error code from a static,
 * shared set of session-invalidating codes. The id is cleared only if the failing request carried
 * that same id. The set starts with a single code and can be changed at runtime through the static
 * add and remove methods.
 */
package com.fenlenix.de.motifconnector.nativekit;

import java.util.HashSet;
import java.util.Set;

public class DENetworkSession
{
	/**
	 * Static, so adding or removing a code affects every DENetworkSession instance.
	 */
	private static final Set<String> sessionInvalidatingErrorCodes = new HashSet<String>();
	private String sessionId;

	static
	{
		addSessionInvalidatingErrorCode("E:V_SESSIONID_NOTFOUND");
	}

	// /////Public methods/////
	public static void addSessionInvalidatingErrorCode(String errorCode)
	{
		sessionInvalidatingErrorCodes.add(errorCode);
	}

	public static boolean removeSessionInvalidatingErrorCode(String errorCode)
	{
		return sessionInvalidatingErrorCodes.remove(errorCode);
	}

	public boolean isSessionAvailable()
	{
		// An empty string counts as no session.
		return this.sessionId != null && this.sessionId.length() > 0;
	}
	
	public String getSid()
	{
		return this.sessionId;
	}

	public void setSid(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public void updateWithResponse(DEMotifResponse response, DEMotifRequest request)
	{
		// Responses without an error code never change the session.
		if (response.isMotifError())
		{
			updateSidIfNeeded(response.getErrorCode(), request);
		}
	}

	// /////Private methods/////
	private void updateSidIfNeeded(String errorCode, DEMotifRequest request)
	{
		if (DENetworkSession.sessionInvalidatingErrorCodes.contains(errorCode))
		{
			String sid = request.getSessionId();
			// A reply to a request sent with an older sid does not clear a newer one: a request
			// sent with "a" while the current id is "b" leaves "b" in place.
			if (sid != null && sid.equals(this.sessionId))
			{
				this.sessionId = null;
			}
		}
	}

}
