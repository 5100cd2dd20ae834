/*
 * Reports the active connection as one of four int codes, read from ConnectivityManager.
 */
package galteto.android.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import galteto.android.AppTool;

public class NetworkTool {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    /**
     * The active network: NETWORK_NONE (0) when not connected, NETWORK_WIFI (1), NETWORK_MOBILE
     * (2) or NETWORK_OTHER (3) for any other connected type.
     */
    public static int getNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppTool.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is still connecting, gives NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        // Any other connected type, such as Ethernet or Bluetooth, lands here.
        return NETWORK_OTHER;
    }
}
