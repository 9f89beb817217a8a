/*
 * Starts the shared server connection without a result callback.
 */
package net.garrobex;

public class ConnectionStarter {
    public static void connect(String host, int port) throws Exception {
        ConnectionManager.getInstance().connect(host, port, null);
    }
}
