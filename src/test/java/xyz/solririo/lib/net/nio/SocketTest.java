/*
 * Runs a real SocketServer and SocketClient over loopback, with one dynamic proxy serving as the
 * listener for both. The proxy turns each callback into a text event naming its side, method and
 * arguments, and remembers the last SocketChannel it saw so the test can send to that client.
 * await polls the shared event list until a matching event appears and removes it. The tests cover
 * a round trip with newline framing, unframed and split "\r\n" framing, and the errors of a taken
 * port and a refused connection.
 */
package xyz.solririo.lib.net.nio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SocketTest {

    /**
     * Synchronized because the socket threads add events while the test thread removes them.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Written on the server thread and the test thread and read by the test thread, hence
     * volatile.
     */
    private volatile SocketChannel channel;
    /**
     * The Android interfaces extend the nio ones, so the same proxy can be cast to either listener
     * type.
     */
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
            xyz.solririo.lib.android.net.OnSocketClientListener.class,
            xyz.solririo.lib.android.net.OnSocketServerListener.class}, (proxy, method, args) -> {
        // Only 002's interfaces; events read as "client onData one" or "server onStart".
        String event = (args != null && args[args.length - 1] instanceof SocketClient ? "client " : "server ") + method.getName();
        // Channels are kept, not printed, clients are skipped, and byte arrays print as "bytes"
        // plus their UTF-8 text, giving events like "server onData hi\n bytes hi\n".
        for (Object arg : args == null ? new Object[0] : args) {
            if (arg instanceof SocketChannel) {
                channel = (SocketChannel) arg;
            } else if (!(arg instanceof SocketClient)) {
                event += " " + (arg instanceof byte[] ? "bytes " + new String((byte[]) arg, UTF_8) : arg);
            }
        }
        events.add(event);
        // null suits every listener method, as all of them return void.
        return null;
    });
    private int port;
    private SocketServer server;

    /** Events come in no set order: this waits for one. */
    private void await(String pattern) throws InterruptedException {
        // matches needs the whole event to fit the pattern, and removeIf drops every match; after
        // 500 tries of 10 ms the assertion fails and lists what did arrive.
        for (int i = 0; !events.removeIf(event -> event.matches(pattern)); i++) {
            assertTrue(pattern + " not among " + events, i < 500);
            Thread.sleep(10);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for a free port, which is released again for the server to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new SocketServer(port, (OnSocketServerListener) listener);
        server.start();
        await("server onStart");
    }

    private SocketClient connect(String endChar) throws InterruptedException {
        SocketClient client = new SocketClient("127.0.0.1", port, endChar, (OnSocketClientListener) listener);
        client.connect();
        await("client onConnected");
        await("server onConnected");
        return client;
    }

    @Test
    public void clientAndServerTalk() throws Exception {
        SocketClient client = connect(DataEndChar.N);
        client.send("hi");
        await("client onSend hi");
        // The server does no framing, so the client's endChar arrives with the text.
        await("server onData hi\n bytes hi\n");
        server.send("one\ntwo\n", channel);
        await("server onSend one\ntwo\n");
        // The client splits one server send at "\n" into two messages, each reported as bytes and
        // as text.
        await("client onData bytes one");
        await("client onData two");
        server.send("three\n".getBytes(UTF_8), channel);
        await("server onSend bytes three\n");
        await("client onData three");
        client.close();
        await("client onClosed");
        // Closing the client makes the server's read reach end of stream, so the server reports
        // onClosed as well.
        await("server onClosed");
        server.stop();
        await("server onStop");
    }

    @Test
    public void framing() throws Exception {
        // With DataEndChar.NONE the read is expected to arrive whole, with no endChar to wait for.
        connect(DataEndChar.NONE);
        server.send("as read", channel);
        await("client onData as read");
        connect(DataEndChar.RN);
        server.send("split\r", channel);
        // channel now holds the second client; the pause lets "\r" arrive in its own read, so that
        // client must keep it until "\n" comes.
        Thread.sleep(200);
        server.send("\nrest", channel);
        await("client onData split");
        // Stopping the server closes the client channels, so the client sees end of stream and
        // closes.
        server.stop();
        await("client onClosed");
    }

    @Test
    public void errors() throws Exception {
        // A second server on the same port fails to bind and reports onError.
        new SocketServer(port, (OnSocketServerListener) listener).start();
        await("server onError .*");
        server.stop();
        await("server onStop");
        // Once the server has stopped, the connection is refused, so the client reports onError
        // and, having no channel, never onClosed.
        new SocketClient("127.0.0.1", port, DataEndChar.N, (OnSocketClientListener) listener).connect();
        await("client onError .*");
    }
}
