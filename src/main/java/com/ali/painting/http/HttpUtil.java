package com.ali.painting.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the connections to the app's servers. The system property "painting.host", when set,
 * replaces the host named in a URL and keeps its port, so the app can be pointed at another
 * machine; unset, the code's own hosts stand.
 */
public class HttpUtil {

    public static final String HOST_PROPERTY = "painting.host";

    /**
     * The URL with its host replaced by the "painting.host" setting, if that is set.
     */
    public static String localize(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.length() == 0 || url == null) {
            return url;
        }
        return url.replaceFirst("^(\\w+://)[^/:]+", "$1" + host);
    }

    public static HttpURLConnection openHttpConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(localize(url)).openConnection();
    }

    public static HttpURLConnection openHttpsConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(localize(url)).openConnection();
    }
}
