/*
 * Android-side server listener that redeclares each callback of the java.nio server listener with
 * the same signature, so one implementation can be handed to either listener type.
 */
package xyz.solririo.lib.android.net;

import java.nio.channels.SocketChannel;

public interface OnSocketServerListener extends xyz.solririo.lib.net.nio.OnSocketServerListener {
    void onStart();

    void onStop();

    void onSend(String data, SocketChannel socket);

    void onSend(byte[] data, SocketChannel socket);

    /**
     * Incoming data arrives both as a String and as raw bytes.
     */
    void onData(String data, SocketChannel socket, byte[] bytes);

    void onConnected(SocketChannel socket);

    void onClosed(SocketChannel socket);

    void onError(String info, SocketChannel socket);
}
