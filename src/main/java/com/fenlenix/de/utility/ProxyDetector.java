package com.fenlenix.de.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Allows proxy detection.
 */
public class ProxyDetector {
	private Context context;
	private static ProxyDetector proxyDetector;
	private static AlertDialog proxyErrorAlertDialog = null;

	/**
	 * Initialize the ProxyDetector.
	 * 
	 * @param context
	 *            the application context.
	 */
	public static void initialize(Context context) {
		// Each call replaces the shared instance, so a later call swaps the context that
		// getInstance() hands out.
		proxyDetector = new ProxyDetector(context);
	}

	/**
	 * Constructor. Should not be called. Use initialize() and getInstance().
	 */
	private ProxyDetector(Context context) {
		if (context == null)
			throw new IllegalArgumentException("Cannot initialize ProxyDetector. The context parameter needs to be non null.");
		this.context = context;
	}

	/**
	 * Allows access to the instance of the checker. At this point initialize() must be called or an exception triggered. This happens when we're alleged the ProxyDetector is not yet
	 * initialized.
	 */
	public static ProxyDetector getInstance() {
		if (proxyDetector == null)
			throw new IllegalStateException("Proxy Detector not initialized. Call initialize().");
		return proxyDetector;
	}

	public void showProxyAlert() {
		// Intentionally left empty.
	}

	public void dismissAlert() {
		// Clearing the field after dismissing makes repeated calls do nothing.
		if (proxyErrorAlertDialog != null) {
			proxyErrorAlertDialog.dismiss();
			proxyErrorAlertDialog = null;
		}
	}

	/**
	 * Returns a valid proxy configuration (either via SystemProxySelector for API level higher than 11 or old fashioned Global Proxy) or a proxy object representing no proxy
	 * (Proxy.NO_PROXY).
	 * 
	 * @param uri
	 *            A valid URI that needs to have host and scheme set in order to correctly identity the proxy configuration for that address.
	 * @return The proxy configuration for the URI, never null.
	 */
	public Proxy getCurrentProxyConfiguration(URI uri) {
		Proxy ret = null;
		// API level 12 and above asks the default ProxySelector. Older levels read the global
		// proxy setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			ret = getProxySelectorConfiguration(uri);
		else
			ret = getGlobalProxy();

		// Both lookups can return null. Mapping null to NO_PROXY keeps the never-null contract
		// that isProxySet depends on when it calls type().
		if (ret == null)
			ret = Proxy.NO_PROXY;

		return ret;
	}

	/**
	 * Returns the first proxy selected by the default ProxySelector for the URI, or null if there is none.
	 */
	private Proxy getProxySelectorConfiguration(URI uri) {
		Proxy ret = null;
		ProxySelector pSelect = ProxySelector.getDefault();
		List<Proxy> pList = pSelect.select(uri);
		// Only the first proxy the selector offers is used. An empty list gives null.
		if (pList.size() > 0)
			ret = pList.get(0);

		return ret;
	}

	/**
	 * Retrieves current global proxy configuration (for old API levels). It will return null in case there is no proxy.
	 * 
	 * @return The current proxy configuration (must be checked for null).
	 */

	@Deprecated
	private Proxy getGlobalProxy() {

		Proxy proxy = null;

		String host;
		int port;

		// The setting is expected as "host:port". For example, "host:8080" yields host "host" and
		// port 8080.
		String hostPort = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.HTTP_PROXY);

		if (!TextUtils.isEmpty(hostPort) && hostPort.contains(":")) {

			String[] split = hostPort.split(":");
			// A value with more than one colon splits into more than two parts and gives no proxy.
			if (split.length == 2) {
				host = split[0];
				try {
					port = Integer.parseInt(split[1]);

					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
				} catch (NumberFormatException e) {
					// A non-numeric port means no proxy rather than an error.
					return null;
				}

			}
		}

		return proxy;
	}

	/**
	 * Checks if a proxy configuration is currently set
	 * 
	 * @param toCheckAddress
	 *            A valid URI that needs to have host and scheme set in order to correctly identity the proxy configuration for that address. If the URI is not valid, the default behavior
	 *            will be to consider a proxy set.
	 * @return True if a proxy configuration is found for the specified URI. False otherwise.
	 */
	public boolean isProxySet(String toCheckAddress) {
		boolean ret = false;
		try {
			URI toCheckUri = new URI(toCheckAddress);
			// This goes through the singleton, so initialize() must have run even when the method
			// is called on an instance.
			ProxyDetector instance = ProxyDetector.getInstance();
			Proxy currentProxy = instance.getCurrentProxyConfiguration(toCheckUri);

			// Any non-DIRECT type, whether HTTP or SOCKS, counts as a proxy being set.
			if (currentProxy.type() != Proxy.Type.DIRECT)
				ret = true;

		} catch (URISyntaxException | IllegalArgumentException e) {
			// The URI Address was not valid (or lacks the scheme or host the selector needs). We prefer to consider it like
			// the proxy was set.
			ret = true;
		}

		return ret;
	}
}
