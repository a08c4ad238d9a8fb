/*
 * Network helpers for Wake-on-LAN. They read the Wi-Fi IPv4 address, derive a broadcast address
 * from it, look up a host's MAC address in the kernel ARP table and send the magic packet over
 * UDP. Every method is static and stateless. Failures are printed or logged and reported as a null
 * return, and sending never throws.
 */
package info.bralenor.files.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Locale;

public class NetworkUtils {


	public static final String LOG_TAG = "WOL";


	public static boolean logLocalAddresses() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			
		}
		return false;
	}





	public static String getWifiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

		
		if (ipAddress != 0) {
			return String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
					(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
		}
		return null;
	}




	public static String getWifiBroadcastAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

		
		if (ipAddress != 0) {
			return String.format(Locale.US, "%d.%d.%d.255", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
					(ipAddress >> 16 & 0xff));
		}
		return null;
	}




	/**
	 * Returns the textual address that InetAddress.getByName resolves for a host name or literal
	 * address.
	 */
	private static String resolveHostAddress(String address) {
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			Logger.error(LOG_TAG, "The IP address cannot be resolved for " + address);
		}
		return inetAddress.getHostAddress();
	}



	/**
	 * Returns the fourth column of the first ARP row whose first column equals host, but only when
	 * it has the six-pair colon form. Otherwise it returns null, as it also does for a null host
	 * or a missing row.
	 */
	public static String getMacFromArp(String host) {
		String mac = null;
		BufferedReader br = null;
		String line;
		try {
			if (host != null) {
				boolean found = false;
				br = new BufferedReader(new FileReader("/proc/net/arp"));
				// The found check stops the scan after the first matching row, even when that
				// row's MAC is rejected.
				while ((line = br.readLine()) != null && !found) {
					// columns: IP address, HW type, flags, HW address, ...
					String[] splitted = line.split(" +");
					if (splitted != null && splitted.length >= 4) {
						
						String ip = splitted[0];
						if (host.equals(ip)) {
							found = true;
							mac = splitted[3];
							if (mac.matches("..:..:..:..:..:..")) {
								br.close();
								return mac;
							}
							mac = null;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mac;
	}








	/**
	 * The port must be a decimal string. A bad port or MAC throws inside the try and is only
	 * printed.
	 */
	public static void sendWakeOnLan(String macAddress, String broadcastAddress, String portNumber) {
		try {
			int port = Integer.parseInt(portNumber);
			byte[] mac = parseMacBytes(macAddress);

			// magic packet: six 0xff bytes followed by the MAC address repeated 16 times
			byte[] bytes = new byte[6 + 16 * mac.length];



			
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte) 0xff;
			}

			
			// Copies the six MAC bytes to offsets 6, 12, … 96, which gives 16 copies filling the
			// 102-byte packet.
			for (int i = 6; i < bytes.length; i += mac.length) {
				System.arraycopy(mac, 0, bytes, i, mac.length);
			}


			InetAddress address = InetAddress.getByName(broadcastAddress);



			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);
			DatagramSocket socket = new DatagramSocket();
			socket.send(packet);


			// UDP has no delivery guarantee, so repeating the send raises the chance that one copy
			// arrives.
			socket.send(packet);
			socket.send(packet);
			socket.send(packet);

			socket.close();

		} catch (Exception e) {
			System.out.println("Failed to send Wake-on-LAN packet: + e");
		}
	}



	/**
	 * Same packet as sendWakeOnLan, sent to UDP port 9.
	 */
	public static void sendWakeOnLanDefaultPort(String macAddress, String broadcastAddress) {

		try {

			byte[] mac = parseMacBytes(macAddress);

			// magic packet: six 0xff bytes followed by the MAC address repeated 16 times
			byte[] bytes = new byte[6 + 16 * mac.length];



			
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte) 0xff;
			}

			
			for (int i = 6; i < bytes.length; i += mac.length) {
				System.arraycopy(mac, 0, bytes, i, mac.length);
			}


			InetAddress address = InetAddress.getByName(broadcastAddress);



			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 9);
			DatagramSocket socket = new DatagramSocket();
			socket.send(packet);


			socket.send(packet);
			socket.send(packet);
			socket.send(packet);

			socket.close();

		} catch (Exception e) {
			System.out.println("Failed to send Wake-on-LAN packet: + e");
		}
	}

	/**
	 * Accepts colon or dash separators and needs exactly six hex groups. Each group is cast to a
	 * byte, so "FF" is stored as -1. For example, "00-1A-2B-3C-4D-5E" parses to six bytes.
	 */
	private static byte[] parseMacBytes(String macStr) throws IllegalArgumentException {
		byte[] bytes = new byte[6];
		String[] hex = macStr.split("(\\:|\\-)");
		if (hex.length != 6) {
			throw new IllegalArgumentException("Invalid MAC address.");
		}
		try {
			for (int i = 0; i < 6; i++) {
				bytes[i] = (byte) Integer.parseInt(hex[i], 16);
			}
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid hex digit in MAC address.");
		}
		return bytes;
	}


}
