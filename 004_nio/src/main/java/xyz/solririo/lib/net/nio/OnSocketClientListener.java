package xyz.solririo.lib.net.nio;

/**
 * Every callback passes its SocketClient, letting one listener serve several clients.
 */
public interface OnSocketClientListener {
    void onSend(String err, SocketClient client);
    void onData(String data, SocketClient client);
    void onConnected(SocketClient client);
    void onClosed(SocketClient client);
    void onError(String err, SocketClient client);
}
