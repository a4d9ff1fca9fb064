/*
 * Static network helpers: getNetType inspects the active connection and returns proxy details only
 * for a mobile network that has a system default proxy host, and getHttpTransportSE creates a
 * ksoap2 transport for a URL.
 */
package com.fenvomex.q4034;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.fenvomex.q4034.utils.NetType;

import org.ksoap2.transport.HttpTransportSE;

public class WeatherHelper {

  public static NetType getNetType(Context context) {
    NetType mNetType = null;
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager != null) {
      NetworkInfo networkinfo = manager.getActiveNetworkInfo();

      if (networkinfo != null) {
        String type = networkinfo.getTypeName();
        // Returns null for Wi-Fi, for a mobile network without a proxy host, for other network
        // types, and when no network is active, so callers must handle null.
        if (type.equalsIgnoreCase("WIFI")) {
          // wifi needs no proxy settings
        } else if (type.equalsIgnoreCase("MOBILE")) {
          String proxyHost = Proxy.getDefaultHost();
          if (!(proxyHost == null || proxyHost.equals(""))) {
            mNetType = new NetType();
            mNetType.setProxy(proxyHost);
            mNetType.setPort(Proxy.getDefaultPort());
            mNetType.setWap(true);
          }
        }
      }
    }
    return mNetType;
  }

  public static HttpTransportSE getHttpTransportSE(String url, String netType) {
    HttpTransportSE ht = null;
    if (netType.equalsIgnoreCase("wifi")) {
      ht = new HttpTransportSE(url);
    } else {
      ht = new HttpTransportSE(url);
    }
    return ht;

  }
}
