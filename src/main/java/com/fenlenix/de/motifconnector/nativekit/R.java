package com.fenlenix.de.motifconnector.nativekit;

public final class R {
	
	private R() {
	}
	
}
