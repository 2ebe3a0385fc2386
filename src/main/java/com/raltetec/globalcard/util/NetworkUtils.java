/*
 * Reports whether the device has a usable active network through ConnectivityManager. It also
 * finds a local IPv4 address by walking the network interfaces.
 */
package com.raltetec.globalcard.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    /**
     * Needs the ACCESS_NETWORK_STATE permission. False when there is no active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // All three must hold, so a network that exists but is not yet connected gives false.
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        // Gives the same answer as isNetworkAvailable.
        return isNetworkAvailable(context);
    }

    /**
     * The first IPv4 address of the device that is not a loopback address, or "" if none.
     */
    public static String getClientIp() {
        try {
            // Interfaces and their addresses are taken in the order the system lists them. The
            // first IPv4 address that is not loopback wins, and IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while listing is logged, and the method falls through to "".
            Logger.error("NetworkUtils", "getClientIp", e);
        }
        return "";
    }
}
