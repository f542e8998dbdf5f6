package websqlgateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Web SQL gateway (an HTTP server program that is not part of this project) that
 * the Web backend, arb.mhm.arbsqlserver.ArbSQLUrl, talks to. It runs the posted SQL for real on a
 * MySQL/MariaDB server reached through JDBC, with the posted database, user and password, and
 * answers in the text form ArbSQLUrl reads: a record set (fields end with ",", records with ";",
 * header first), "o@k", a value, or "err@r" and the error. Files sent by "upload" are kept under
 * a local folder and returned by "download".
 */
public class WebSqlGateway implements HttpHandler {
    private final String dbHost;
    private final File root;
    private HttpServer server;

    /**
     * dbHost is "host:port" of the database server.
     */
    public WebSqlGateway(String dbHost, File root) {
        this.dbHost = dbHost;
        this.root = root;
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
            String answer;
            try {
                Map<String, String> form = readForm(exchange.getRequestBody());
                answer = run(form, exchange.getRemoteAddress().getAddress().getHostAddress());
            } catch (Exception ex) {
                answer = "err@r: " + ex.getMessage();
            }
            byte[] data = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        } catch (Exception ex) {
            exchange.close();
        }
    }

    private static Map<String, String> readForm(InputStream in) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) >= 0) {
            body.write(buf, 0, len);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int p = pair.indexOf('=');
            if (p > 0) {
                form.put(pair.substring(0, p), URLDecoder.decode(pair.substring(p + 1), "UTF-8"));
            }
        }
        return form;
    }

    private String run(Map<String, String> form, String remoteIp) throws Exception {
        String op = form.getOrDefault("op", "");
        if (op.equals("version")) {
            return "1";
        } else if (op.equals("ip")) {
            return remoteIp;
        } else if (op.equals("datetime")) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        } else if (op.equals("download")) {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(getFile(form).toPath()));
        } else if (op.equals("upload")) {
            File file = getFile(form);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), Base64.getDecoder().decode(form.get("data")));
            return "o@k";
        }
        Class.forName("org.mariadb.jdbc.Driver");
        Connection con = DriverManager.getConnection("jdbc:mariadb://" + dbHost + "/" + form.get("database"), form.get("username"), form.get("password"));
        try {
            Statement statement = con.createStatement();
            String sql = form.getOrDefault("sql", "");
            if (op.equals("query")) {
                return toRecordSet(statement.executeQuery(sql));
            } else if (op.equals("exec")) {
                statement.execute(sql);
                return "o@k";
            } else if (op.equals("batch")) {
                con.setAutoCommit(false);
                try {
                    for (String item : split(sql)) {
                        statement.execute(item);
                    }
                    con.commit();
                } catch (Exception ex) {
                    con.rollback();
                    throw ex;
                }
                return "o@k";
            }
            return "err@r: unknown op " + op;
        } finally {
            con.close();
        }
    }

    private File getFile(Map<String, String> form) throws Exception {
        File file = new File(new File(root, form.get("folder")), form.get("name")).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
            throw new Exception("bad name");
        }
        return file;
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace(",", "__").replace("\n", "_-").replace(";", "_^").replace("?", "-^");
    }

    private static String toRecordSet(ResultSet result) throws Exception {
        StringBuilder text = new StringBuilder();
        ResultSetMetaData meta = result.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            text.append(meta.getColumnLabel(i)).append(',');
        }
        text.append(';');
        while (result.next()) {
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                text.append(escape(result.getString(i))).append(',');
            }
            text.append(';');
        }
        result.close();
        return text.toString();
    }

    /**
     * Splits statements joined by ";", leaving ";" inside quoted text alone.
     */
    private static List<String> split(String sql) {
        List<String> list = new ArrayList<>();
        StringBuilder item = new StringBuilder();
        boolean isQuote = false;
        for (char c : sql.toCharArray()) {
            if (c == '\'') {
                isQuote = !isQuote;
            }
            if (c == ';' && !isQuote) {
                if (!item.toString().trim().isEmpty()) {
                    list.add(item.toString());
                }
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        if (!item.toString().trim().isEmpty()) {
            list.add(item.toString());
        }
        return list;
    }
}
