package priteRex.Objects;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.zenrenor.digitalelementsdk.GPSTracker;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and network facts the requests send or depend on.
 */
public class Config {

    /**
     * True only when a WIFI or MOBILE network is connected, like the private copies in
     * LeadFormClass and Version (which go by type name; the type is the same test).
     */
    public static boolean isNetworkAvailable(Context context) {
        return isWiFiConnected(context) || isCellConnected(context);
    }

    public static boolean isWiFiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isCellConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Scans all networks, not only the active one. A connected Wi-Fi therefore counts even while
     * traffic goes over mobile data.
     */
    private static boolean isConnected(Context context, int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo netInfo : connectivityManager.getAllNetworkInfo()) {
            if (netInfo.getType() == type && netInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The type name of the active network, e.g. "WIFI" or "MOBILE", or "" when there is none.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null ? netInfo.getTypeName() : "";
    }

    /**
     * A diagonal of 6.6 inches or more counts as a tablet, as everywhere in the app.
     */
    public static boolean isTablet(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Inches per side are pixels over dpi. A 1080x1920 screen at 420 dpi gives 2.57 and 4.57
        // inches, a diagonal of about 5.24, which is not a tablet.
        return Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2)) >= 6.6;
    }

    /**
     * Screen size in pixels as "width*height", the form the lead requests send.
     */
    public static String getDeviceResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example "1080*1920". The values follow the current orientation, so width and height
        // swap on rotation.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * The name of the Wi-Fi network (Android puts it in double quotes), or "" when unknown.
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The quotes are kept as Android returns them, so comparisons must include them.
        String ssid = wifiManager.getConnectionInfo() != null ? wifiManager.getConnectionInfo().getSSID() : null;
        return ssid != null ? ssid : "";
    }

    public static String getWiFiIPAddress(Context context) {
        return GPSTracker.getWiFiIPAddress(context);
    }

    public static String getWiFiRouterAddress(Context context) {
        return Formatter.formatIpAddress(getDhcpInfo(context).gateway);
    }

    /**
     * The broadcast address of the Wi-Fi network: its address with every host bit set.
     */
    public static String getBroadcastAddress(Context context) {
        DhcpInfo dhcp = getDhcpInfo(context);
        return Formatter.formatIpAddress((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask);
    }

    /**
     * All zeros while there is no Wi-Fi lease.
     */
    private static DhcpInfo getDhcpInfo(Context context) {
        DhcpInfo dhcp = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        return dhcp != null ? dhcp : new DhcpInfo();
    }

    /**
     * The first IPv4 address of an interface that is neither loopback nor Wi-Fi, or "".
     */
    public static String getCellIPAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Skips only names starting with "wlan". Any other interface, such as a VPN
                // tunnel, can be returned first.
                if (networkInterface.getName().startsWith("wlan")) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces yields "".
            e.printStackTrace();
        }
        return "";
    }
}
