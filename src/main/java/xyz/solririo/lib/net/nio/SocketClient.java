/*
 * Connects to one TCP server on a background thread and splits the incoming byte stream into
 * messages at endChar, giving each to the listener first as bytes and then as UTF-8 text. connect
 * starts the thread that opens the channel and loops in receive. deliver keeps a partial message
 * in the pending buffer between reads. send appends endChar to outgoing text and needs onConnected
 * to have fired, since only the reader thread sets channel.
 */
package xyz.solririo.lib.net.nio;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

/**
 * A java.nio client; each message ends with endChar, one of DataEndChar's strings.
 */
public class SocketClient {

    private final InetSocketAddress address;
    private final String endChar;
    private final OnSocketClientListener listener;
    private volatile boolean closed;
    private volatile SocketChannel channel;

    public SocketClient(String host, int port, String endChar, OnSocketClientListener listener) {
        this.address = new InetSocketAddress(host, port);
        this.endChar = endChar;
        this.listener = listener;
    }

    public void connect() {
        new Thread(this::receive).start();
    }

    private void receive() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        try {
            channel = SocketChannel.open(address);
            listener.onConnected(this);
            // read returns -1 only when the server closes its end, which ends the loop and leads
            // to close below.
            while (channel.read(buffer) != -1) {
                // position() is the count of bytes just read, because the buffer is cleared after
                // each copy.
                pending.write(buffer.array(), 0, buffer.position());
                buffer.clear();
                deliver(pending);
            }
        } catch (IOException e) {
            // A close that the caller asked for ends the read too, and is no error.
            if (!closed) {
                listener.onError(e.getMessage(), this);
            }
        }
        // Reached after end of stream or an error; if close() was already called it returns at
        // once, so onClosed fires once.
        close();
    }

    private void deliver(ByteArrayOutputStream pending) {
        byte[] bytes = pending.toByteArray();
        pending.reset();
        // With an empty endChar there is no framing, and each read's bytes go out as one message.
        if (endChar.isEmpty()) {
            message(bytes);
            return;
        }
        // ISO-8859-1 maps each byte to one char, so indexes in text are indexes in bytes.
        String text = new String(bytes, ISO_8859_1);
        int start = 0;
        // Example with endChar "\n" and pending "a\nb\nc": "a" and "b" go out, start ends at 4 and
        // "c" is kept.
        for (int end = text.indexOf(endChar); end >= 0; end = text.indexOf(endChar, start)) {
            message(Arrays.copyOfRange(bytes, start, end));
            start = end + endChar.length();
        }
        // The tail after the last endChar is joined to the next read, so an endChar split across
        // reads, such as "\r" then "\n", is still found.
        pending.write(bytes, start, bytes.length - start);
    }

    private void message(byte[] bytes) {
        listener.onData(bytes, this);
        listener.onData(new String(bytes, UTF_8), this);
    }

    public void send(String data) {
        try {
            // A blocking channel writes every byte before it returns.
            channel.write(ByteBuffer.wrap((data + endChar).getBytes(UTF_8)));
            listener.onSend(data, this);
        } catch (IOException e) {
            listener.onError(e.getMessage(), this);
        }
    }

    /**
     * synchronized with the check below so that the reader thread and a caller closing at the same
     * time report onClosed once.
     */
    public synchronized void close() {
        if (channel == null || closed) {
            return;
        }
        // Set before the channel closes so the reader's blocked read, which then fails, skips
        // onError.
        closed = true;
        try {
            channel.close();
        } catch (IOException e) {
            listener.onError(e.getMessage(), this);
        }
        listener.onClosed(this);
    }
}
