/*
 * Stand-in for ksoap2's ServiceConnection: the HTTP connection a transport used.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ServiceConnection {
    private final HttpURLConnection connection;

    ServiceConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void disconnect() throws IOException {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
