/*
 * Declares callbacks for a socket client's sent and received text, connection, closing and errors,
 * each given the SocketClient involved.
 */
package xyz.solririo.lib.android.net;

import xyz.solririo.lib.net.nio.SocketClient;

/**
 * Extends the same-named nio listener interface, so any implementation can also be used as that
 * type.
 */
public interface OnSocketClientListener extends xyz.solririo.lib.net.nio.OnSocketClientListener {
    void onSend(String data, SocketClient socket);

    void onData(String data, SocketClient socket);

    void onConnected(SocketClient socket);

    void onClosed(SocketClient socket);

    void onError(String info, SocketClient socket);
}
