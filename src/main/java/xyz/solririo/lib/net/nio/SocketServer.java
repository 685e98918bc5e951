/*
 * Runs a TCP server whose one thread, started by start, accepts clients and reads from them
 * through a single Selector, while send may be called from other threads with a channel taken from
 * onConnected. Each read of up to 8192 bytes goes to the listener as it arrives, with no framing,
 * as both a String and bytes. stop clears running and wakes the selector so the loop ends, every
 * registered channel is closed, and onStop follows. A failure to open or bind ends the thread with
 * onError and a null channel.
 */
package xyz.solririo.lib.net.nio;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

/**
 * A non-blocking java.nio server: one thread accepts the clients and reads their data.
 */
public class SocketServer {

    private final int port;
    private final OnSocketServerListener listener;
    private volatile boolean running;
    private volatile Selector selector;

    public SocketServer(int port, OnSocketServerListener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void start() {
        // Set here rather than in serve, so a stop() that runs before the loop's first check
        // leaves it false and the loop is skipped.
        running = true;
        new Thread(this::serve).start();
    }

    private void serve() {
        try (Selector selector = Selector.open(); ServerSocketChannel server = ServerSocketChannel.open()) {
            // Published so that stop() on another thread can wake the blocking select.
            this.selector = selector;
            server.bind(new InetSocketAddress(port));
            server.configureBlocking(false);
            server.register(selector, SelectionKey.OP_ACCEPT);
            listener.onStart();
            while (running) {
                // Blocks until a key is ready or stop() calls wakeup.
                selector.select();
                for (SelectionKey key : selector.selectedKeys()) {
                    if (key.isAcceptable()) {
                        SocketChannel client = server.accept();
                        client.configureBlocking(false);
                        client.register(selector, SelectionKey.OP_READ);
                        listener.onConnected(client);
                    } else if (key.isReadable()) {
                        read((SocketChannel) key.channel());
                    }
                }
                // The selector does not remove handled keys from this set, so it is cleared after
                // each pass.
                selector.selectedKeys().clear();
            }
            // keys() still holds the listening channel and each open client, so all of them are
            // closed before onStop.
            for (SelectionKey key : selector.keys()) {
                key.channel().close();
            }
            listener.onStop();
        } catch (IOException e) {
            listener.onError(e.getMessage(), null);
        }
    }

    private void read(SocketChannel client) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        try {
            // -1 means the client closed its end; that and a read error both fall through to close
            // the channel, which also cancels its key.
            if (client.read(buffer) >= 0) {
                // position is the number of bytes read, so the copy drops the unused rest of the
                // buffer.
                byte[] bytes = Arrays.copyOf(buffer.array(), buffer.position());
                listener.onData(new String(bytes, UTF_8), client, bytes);
                return;
            }
        } catch (IOException e) {
            listener.onError(e.getMessage(), client);
        }
        client.close();
        listener.onClosed(client);
    }

    public void send(String data, SocketChannel client) {
        if (write(data.getBytes(UTF_8), client)) {
            listener.onSend(data, client);
        }
    }

    public void send(byte[] data, SocketChannel client) {
        if (write(data, client)) {
            listener.onSend(data, client);
        }
    }

    private boolean write(byte[] data, SocketChannel client) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // On a non-blocking channel one write may take only part of the buffer, so it is
            // retried until nothing remains.
            while (buffer.hasRemaining()) {
                client.write(buffer);
            }
            return true;
        } catch (IOException e) {
            listener.onError(e.getMessage(), client);
            return false;
        }
    }

    public void stop() {
        running = false;
        if (selector != null) {
            selector.wakeup();
        }
    }
}
