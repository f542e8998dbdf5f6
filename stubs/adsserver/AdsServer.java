package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the promotion server that arb.mhm.arbads.ArbMoreOnline asks for the list of other
 * apps (http://promo-server.example/ads.php) and their pictures (.../images/NAME.jpg), an outside
 * server that can't be had. It answers from the apps and pictures it is given, in the form
 * ArbMoreOnline.syncTextWeb parses: "VERSION;NameEn,NameAr,Package,Color,;..." (the version text
 * holds "versionCode"). It is reached through the JVM's HTTP proxy setting (http.proxyHost =
 * 127.0.0.1, http.proxyPort = the port start returns): the client's requests still name the
 * placeholder host and arrive here; requests for any other host get 404.
 */
public class AdsServer implements HttpHandler {
    public static final String HOST = "promo-server.example";

    private final String version;
    private final StringBuilder list = new StringBuilder();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer server;

    public AdsServer(String version) {
        this.version = version;
    }

    /** One app of the list; color is the ARGB background of its promotion. */
    public void addApp(String nameEn, String nameAr, String packageName, int color) {
        list.append(nameEn).append(',').append(nameAr).append(',').append(packageName).append(',')
                .append(color).append(",;");
    }

    /** The picture served as images/NAME.jpg. */
    public void putImage(String name, byte[] jpeg) {
        images.put("/images/" + name + ".jpg", jpeg);
    }

    /**
     * Listens on 127.0.0.1; port 0 takes a free port. Returns the port.
     */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            exchange.getRequestBody().readAllBytes();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String path = exchange.getRequestURI().getPath();
            byte[] data = null;
            if (HOST.equals(host)) {
                if (path.equals("/ads.php")) {
                    data = (version + ";" + list).getBytes(StandardCharsets.UTF_8);
                } else {
                    data = images.get(path);
                }
            }
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        } catch (Exception ex) {
            exchange.close();
        }
    }
}
