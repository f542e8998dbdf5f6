package updateserver;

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
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the vendor's update server, an outside server that can't be had: the update check
 * of acc.db.accapp.UpdateChecker (https://updates.example/download/check_update_auto.php, and its
 * mirror https://mirror.example/app/check_update_app.php) and the download of the APK the answer
 * names (BackgroundTaskRunner task 24). It answers from the release it is given, in the form
 * UpdateChecker parses: "VERSION;DOWNLOAD URL;" (empty when it is given none), and serves the
 * files it is given by path.
 *
 * It is reached through the JVM's HTTPS proxy setting (https.proxyHost = 127.0.0.1,
 * https.proxyPort = the port start returns): the client asks it to CONNECT to the placeholder
 * host, and it answers as that host with a certificate made for the placeholder names (by the
 * JDK's keytool, in the folder given). clientSocketFactory() trusts that certificate.
 */
public class UpdateServer {
    public static final List<String> HOSTS = List.of("updates.example", "mirror.example");
    private static final char[] STORE_PASSWORD = "updateserver".toCharArray();

    private final KeyStore keyStore;
    private final SSLContext serverContext;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String release = "";
    private ServerSocket serverSocket;

    public UpdateServer(File folder) throws Exception {
        File store = new File(folder, "updateserver.p12");
        if (!store.exists()) {
            String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "updateserver",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=" + HOSTS.get(0),
                    "-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
        }
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, STORE_PASSWORD);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
    }

    /** The release the check answers with, e.g. ("3.3.10", "https://updates.example/apk/"). */
    public void setRelease(String version, String downloadUrl) {
        release = version + ";" + downloadUrl + ";";
    }

    /** A file served at path on the update hosts, e.g. "/apk/3.3.10.apk". */
    public void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** The request lines received, as "host path?query". */
    public List<String> getRequests() {
        return requests;
    }

    /** A socket factory for the client that trusts this server's certificate. */
    public SSLSocketFactory clientSocketFactory() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /**
     * Listens on 127.0.0.1; port 0 takes a free port. Returns the port.
     */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException ex) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** One tunnel: CONNECT to an update host, then one request over TLS. */
    private void serve(Socket socket) {
        try (Socket plain = socket) {
            String[] connect = readLine(plain.getInputStream()).split(" ");
            readHeaders(plain.getInputStream());
            String host = connect.length > 1 ? connect[1].replaceAll(":\\d+$", "") : "";
            if (!connect[0].equals("CONNECT") || !HOSTS.contains(host)) {
                write(plain.getOutputStream(), "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            write(plain.getOutputStream(), "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocketFactory factory = serverContext.getSocketFactory();
            try (SSLSocket tls = (SSLSocket) factory.createSocket(plain, host, plain.getPort(), true)) {
                tls.setUseClientMode(false);
                InputStream in = tls.getInputStream();
                String[] request = readLine(in).split(" ");
                Map<String, String> headers = readHeaders(in);
                in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String target = request.length > 1 ? request[1] : "/";
                requests.add(host + " " + target);
                String path = target.replaceAll("\\?.*$", "");
                byte[] body;
                if (path.equals("/download/check_update_auto.php") || path.equals("/app/check_update_app.php")) {
                    body = release.getBytes(StandardCharsets.UTF_8);
                } else {
                    body = files.get(path);
                }
                String status = body == null ? "404 Not Found" : "200 OK";
                if (body == null) {
                    body = new byte[0];
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                answer.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                answer.write(body);
                write(tls.getOutputStream(), answer.toByteArray());
            }
        } catch (Exception ex) {
            // the client went away; nothing to answer
        }
    }

    private static void write(OutputStream out, byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    /** Header names in lower case. */
    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            int p = line.indexOf(':');
            if (p > 0) {
                headers.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1).trim());
            }
        }
        return headers;
    }
}
