/*
 * A plain stand-in for the https side of the school's servers (they are not rebuilt), for tests: an
 * HTTPS proxy on 127.0.0.1 that the app reaches through the JVM's https.proxyHost / https.proxyPort.
 * It accepts each CONNECT, ends the TLS with a throw-away certificate (made once with the JDK's
 * keytool; useAsProxy() makes this JVM's https trust it) and passes the plain requests on to the web
 * stand-in, which answers and records them as it does for http.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class HttpsStandIn {

    private static final char[] PASS = "stand-in".toCharArray();

    private final int webPort;
    private ServerSocket server;
    private SSLContext context;

    /** Passes the requests on to the web stand-in listening on webPort. */
    public HttpsStandIn(int webPort) {
        this.webPort = webPort;
    }

    public synchronized int start() throws IOException {
        if (server != null) return server.getLocalPort();
        try {
            File store = File.createTempFile("https-stand-in", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=stand-in", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASS))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASS);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client;
                try {
                    client = server.accept();
                } catch (IOException e) {
                    return;
                }
                daemon(() -> tunnel(client));
            }
        });
        return server.getLocalPort();
    }

    /** Points this JVM's https at the stand-in and trusts its certificate for every host (call after start()). */
    public synchronized void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
    }

    private void tunnel(Socket client) {
        try (Socket raw = client) {
            InputStream in = raw.getInputStream();
            String head = readHead(in);
            String[] target = head.split(" ")[1].split(":");
            OutputStream out = raw.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(raw, target[0],
                    Integer.parseInt(target[1]), true);
            tls.setUseClientMode(false);
            try (Socket web = new Socket(InetAddress.getLoopbackAddress(), webPort)) {
                daemon(() -> pump(tls, web));
                pump(web, tls);
            }
        } catch (IOException | RuntimeException e) {
            // the app closed its connection, or it was no CONNECT
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) throw new IOException("closed");
            head.write(b);
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // one side closed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "https-stand-in");
        t.setDaemon(true);
        t.start();
    }
}
