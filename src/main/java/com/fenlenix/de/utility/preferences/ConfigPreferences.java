/*
 * Looks up configuration values stored as strings in a map. Typed getters lower-case the key with
 * the English locale before looking it up and return the caller's default when the key is absent.
 * Map keys must already be lower-case to be found.
 */
package com.fenlenix.de.utility.preferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConfigPreferences {

	private Map<String,String> prefs;
	
	public ConfigPreferences(){
		this.prefs = new HashMap<String, String>();
	}
	public ConfigPreferences(Map<String,String> prefs){
		// Keeps the given map reference itself, and getAll returns that same map.
		this.prefs = prefs;
	}
	
	public Map<String, String> getAll() {
		return prefs;
	}

	public boolean contains(String key) {
		// A key mapped to a null value counts as absent.
		return getString(key, null) != null;
	}

	public boolean getBoolean(String key, boolean defValue) {
		key = key.toLowerCase(Locale.ENGLISH);
		
		String value = prefs.get(key);
		
		if (value != null) {
			// Only "true", in any case, gives true; for example, "yes" gives false.
			return Boolean.parseBoolean(value);
		} else {
			return defValue;
		}
	}

	public int getInteger(String key, int defValue) {
		key = key.toLowerCase(Locale.ENGLISH);
		
		String value = prefs.get(key);
		
		if (value != null) {
			// Long.decode accepts decimal, 0x/# hex and leading-zero octal, so "0x1F" gives 31.
			// The cast then wraps values outside the int range, so "4294967297" gives 1.
			return (int) Long.decode(value).longValue();
		} else {
			return defValue;
		}
	}

	public double getDouble(String key, double defValue) {
		key = key.toLowerCase(Locale.ENGLISH);
		
		String value = prefs.get(key);
		
		if (value != null) {
			return Double.valueOf(value);
		} else {
			return defValue;
		}
	}
	
	public String getString(String key, String defValue){
		key = key.toLowerCase(Locale.ENGLISH);
		
		String value = prefs.get(key);
		
		if(value!=null){
			return value;
		}else{
			return defValue;
		}
	}
}
