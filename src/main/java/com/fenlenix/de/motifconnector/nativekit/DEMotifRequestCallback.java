/*
 * Callback for a posted motif request: onSuccess receives the parsed response together with the
 * request it answers, and onError receives an IDEError.
 */
package com.fenlenix.de.motifconnector.nativekit;

import com.fenlenix.de.motifconnector.nativekit.error.IDEError;

public interface DEMotifRequestCallback {
	
	void onSuccess(DEMotifResponse response, DEMotifRequest request);
	
	void onError(IDEError response);

}
