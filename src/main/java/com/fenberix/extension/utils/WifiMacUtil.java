/*
 * Reads the MAC address that WifiManager reports for the current connection, returning null when
 * the service or the connection info is missing or when any exception is thrown.
 */
package com.fenberix.extension.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 描述：获取wifi模式下的mac地址
 */
public class WifiMacUtil {

    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = null == wifiManager ? null : wifiManager.getConnectionInfo();
            if (null == wi) {
                return null;
            }
            return wi.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
