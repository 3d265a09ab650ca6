// Stand-in for the app's servers (update JSON and apk, images, start image, mining reports), on
// 127.0.0.1 only:  java stubs/backend/Backend.java <port> <folder> <aesKey> <aesIv>
//   GET /<path>            sends that file of <folder> with its Content-Length, 404 otherwise
//   POST /mine?key=&sign=  decrypts sign (AES/CBC/PKCS5Padding, Base64) with the key and iv given
//                          here and answers 200 {"key": <key>, "report": <the decrypted JSON>},
//                          or 400 when it does not decrypt.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    static Path folder;
    static byte[] aesKey;
    static byte[] aesIv;

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: java Backend.java <port> <folder> <aesKey> <aesIv>");
            System.exit(2);
        }
        folder = Paths.get(args[1]).toAbsolutePath().normalize();
        aesKey = args[2].getBytes(StandardCharsets.UTF_8);
        aesIv = args[3].getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 16);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("backend on http://127.0.0.1:" + args[0] + "/ serving " + folder);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (exchange.getRequestMethod().equals("POST") && path.equals("/mine")) {
            mine(exchange);
            return;
        }
        Path file = folder.resolve(path.substring(1));
        if (!exchange.getRequestMethod().equals("GET") || !Files.isRegularFile(file)) {
            send(exchange, 404, "not found");
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    static void mine(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String report;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesIv));
            report = new String(cipher.doFinal(Base64.getMimeDecoder().decode(query.getOrDefault("sign", ""))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            send(exchange, 400, "sign does not decrypt: " + e);
            return;
        }
        String key = query.getOrDefault("key", "").replace("\\", "\\\\").replace("\"", "\\\"");
        send(exchange, 200, "{\"key\":\"" + key + "\",\"report\":" + report + "}");
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
