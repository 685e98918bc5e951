package xyz.solririo.lib.android.net;

/**
 * Each callback passes its SocketClient, so one listener can serve several clients.
 */
public interface OnSocketClientListener {
    void onSend(String data, SocketClient socket);

    void onData(String data, SocketClient socket);

    void onConnected(SocketClient socket);

    void onClosed(SocketClient socket);

    void onError(String info, SocketClient socket);
}
