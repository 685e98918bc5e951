/*
 * Callbacks for a socket server's start and stop, sent and received data, client connections,
 * closures and errors.
 */
package xyz.solririo.lib.net.nio;

import java.nio.channels.SocketChannel;

public interface OnSocketServerListener {
    void onStart();
    void onStop();
    void onSend(String data, SocketChannel client);
    void onSend(byte[] data, SocketChannel client);
    /**
     * Incoming data is passed both as a String and as a byte array.
     */
    void onData(String data, SocketChannel client, byte[] bytes);
    void onConnected(SocketChannel client);
    void onClosed(SocketChannel client);
    void onError(String err, SocketChannel client);
}
