/*
 * Stand-in for the app's backend, https://api.cityapp.example, which is not to be had here.
 * A small HTTPS server (plain JDK) on this machine that serves the data in stubs/data:
 *   /cities.php         the list of cities (data/cities.json)
 *   /cities.php?id=N    the details of city N (data/city-N.json), 404 for an unknown id
 *   /texts.php          the essential-info texts (data/texts.json)
 *   /images/NAME        the images that the data names (data/images/NAME)
 * Run by run.sh: java stubs/ApiServer.java DATA_DIR PORT KEYSTORE PASSWORD
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    public static void main(String[] args) throws Exception {
        Path data = Path.of(args[0]);
        char[] password = args[3].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[2])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/cities.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            if (query == null) {
                send(exchange, data.resolve("cities.json"), "application/json");
            } else if (query.matches("id=\\d+")) {
                send(exchange, data.resolve("city-" + Integer.parseInt(query.substring(3)) + ".json"), "application/json");
            } else {
                send(exchange, null, null);
            }
        });
        server.createContext("/texts.php", exchange -> send(exchange, data.resolve("texts.json"), "application/json"));
        server.createContext("/images/", exchange -> {
            String name = Path.of(exchange.getRequestURI().getPath()).getFileName().toString();
            send(exchange, data.resolve("images").resolve(name), "image/png");
        });
        server.start();
        System.out.println("API stand-in listening on https://127.0.0.1:" + args[1]);
    }

    private static void send(HttpExchange exchange, Path file, String type) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
