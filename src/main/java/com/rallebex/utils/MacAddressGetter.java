package com.rallebex.utils;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * The wired address first, else the Wi-Fi one, as aa:bb:cc:dd:ee:ff.
 */
public class MacAddressGetter {

	public static String getMac() {
		String mac = getMac("eth0");
		if (mac.equals("")) {
			mac = getMac("wlan0");
		}
		return mac;
	}

	private static String getMac(String name) {
		StringBuilder mac = new StringBuilder();
		try {
			NetworkInterface nif = NetworkInterface.getByName(name);
			byte[] address = nif == null ? null : nif.getHardwareAddress();
			if (address != null) {
				for (byte b : address) {
					if (mac.length() > 0) {
						mac.append(':');
					}
					mac.append(String.format("%02x", b));
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return mac.toString();
	}
}
