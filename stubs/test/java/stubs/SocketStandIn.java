/*
 * A plain stand-in for the school's message server, for tests and the start. A TCP server on
 * 127.0.0.1 that accepts several clients, records every line it receives (text sent without a
 * newline counts as a message after ~100 ms of quiet), answers through an optional acknowledgement
 * function, and can push lines to every connected client.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * An accept thread adds each new socket to clients and wakes awaitClient. It then starts one
 * daemon thread per client running serve, which collects bytes until '\n' or a read timeout and
 * hands them to message. message decodes the whole buffered line as UTF-8, so a character split
 * across reads stays whole. It drops one trailing '\r', appends the line to received, wakes
 * waitFor, and writes back any ack answer. received and clients are guarded by their own monitors,
 * not by the instance lock that start, port and stop hold.
 */
public class SocketStandIn {

    private static final int IDLE_MILLIS = 100;

    private final List<String> received = new ArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile Function<String, String> ack = line -> null;
    private ServerSocket server;

    public synchronized int start() throws IOException {
        if (server != null) return port();
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        ServerSocket s = server;
        daemon("socket-stand-in-accept", () -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    clients.add(c);
                    synchronized (clients) {
                        clients.notifyAll();
                    }
                    daemon("socket-stand-in-client", () -> serve(c));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return port();
    }

    public synchronized int port() {
        return server == null ? -1 : server.getLocalPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket c : clients) close(c);
        clients.clear();
        server = null;
    }

    /** Sets the answer for each received message; null or a null result means no answer. */
    public void ackWith(Function<String, String> f) {
        ack = f == null ? line -> null : f;
    }

    /** Writes the line plus "\n" to every connected client; returns how many got it. */
    public int push(String line) {
        int n = 0;
        for (Socket c : clients) {
            if (write(c, line)) n++;
        }
        return n;
    }

    public int clientCount() {
        return clients.size();
    }

    /** Waits (bounded) until at least one client is connected. */
    public boolean awaitClient(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (clients) {
            while (clients.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                clients.wait(left);
            }
            return true;
        }
    }

    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    /** Returns the first received message containing the text, waiting up to millis; else null. */
    public String waitFor(String contains, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (received) {
            while (true) {
                for (String m : received) {
                    if (m.contains(contains)) return m;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    private void serve(Socket c) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            c.setSoTimeout(IDLE_MILLIS);
            InputStream in = c.getInputStream();
            while (true) {
                int n;
                try {
                    n = in.read(buf);
                } catch (SocketTimeoutException idle) {
                    if (pending.size() > 0) message(c, pending);
                    continue;
                }
                if (n < 0) break;
                for (int i = 0; i < n; i++) {
                    if (buf[i] == '\n') message(c, pending);
                    else pending.write(buf[i]);
                }
            }
            if (pending.size() > 0) message(c, pending);
        } catch (IOException ignored) {
            // client gone or server stopped
        } finally {
            clients.remove(c);
            close(c);
        }
    }

    private void message(Socket c, ByteArrayOutputStream pending) {
        String line = pending.toString(StandardCharsets.UTF_8);
        pending.reset();
        if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
        synchronized (received) {
            received.add(line);
            received.notifyAll();
        }
        String answer = ack.apply(line);
        if (answer != null) write(c, answer);
    }

    private static boolean write(Socket c, String line) {
        String text = line.endsWith("\n") ? line : line + "\n";
        try {
            synchronized (c) {
                OutputStream out = c.getOutputStream();
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void close(Socket c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
