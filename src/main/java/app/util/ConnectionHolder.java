/*
 * A mutable box for one HttpURLConnection, null until assigned.
 */
package app.util;

import java.net.HttpURLConnection;

public final class ConnectionHolder {

    public HttpURLConnection connection;

}
