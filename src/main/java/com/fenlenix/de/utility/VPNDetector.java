package com.fenlenix.de.utility;

import android.content.Context;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class VPNDetector {

	private Context context;
	private static VPNDetector vpnDetector;

	/**
	 * Initialize the VPNDetector.
	 * 
	 * @param context
	 *            The application context.
	 */
	public static void initialize(Context context) {
		vpnDetector = new VPNDetector(context);
	}

	/**
	 * Constructor. Should not be called. Use initialize() and getInstance().
	 * 
	 * @param context
	 *            The application context.
	 */
	private VPNDetector(Context context) {
		if (context == null)
			throw new IllegalArgumentException("Cannot initialize VPNDetector. The context parameter needs to be non null.");
		this.context = context;
	}

	/**
	 * Allows access to the instance of the checker. At this point initialize() must be called or an exception triggered. This happens when we're alleged the VPNDetector is not yet initialized.
	 * 
	 * @return vpnDetector
	 */
	public static VPNDetector getInstance() {
		if (vpnDetector == null)
			throw new IllegalStateException("VPN Detector not initialized. Call initialize().");
		return vpnDetector;
	}

	/**
	 * Checks the network interfaces for an active VPN tunnel (tun0).
	 * 
	 * @return true if a VPN is found or the interfaces cannot be read, false otherwise.
	 */
	public boolean isVPNPresent() {
		// The result only becomes true by finding tun0 or by the interface listing failing. The
		// assignment in the loop never changes it.
		boolean connected = false;
		try {
			List<NetworkInterface> list = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : list) {
				// skip interfaces that are down or have no addresses
				if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
					continue;
				}
				// Only an interface named exactly "tun0" counts. Any other name is treated as no
				// VPN.
				if (intf.getName().equals("tun0")) {
					return true;
				} else {
					connected = false;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			// If the interfaces cannot be read, a VPN is assumed to be present.
			connected = true;
		}
		return connected;
	}

}
