/*
 * Callbacks for a socket client's send, receive, connect, close and error events, each receiving
 * the client concerned; received data comes as bytes or as text.
 */
package xyz.solririo.lib.net.nio;

public interface OnSocketClientListener {
    void onSend(String data, SocketClient client);

    void onData(byte[] data, SocketClient client);

    void onData(String data, SocketClient client);

    void onConnected(SocketClient client);

    void onClosed(SocketClient client);

    void onError(String error, SocketClient client);
}
