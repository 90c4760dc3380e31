// Stand-in for the dictation server, for tests and tries on this machine only. It serves the files
// of FOLDER and stores uploaded dictations there, listening on 127.0.0.1 alone.
// Run with the JDK's single-file launcher: java stubs/DictationServer.java PORT FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class DictationServer {

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            int status = answer(exchange, folder);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        });
        server.start();
        System.out.println("Dictation server on 127.0.0.1:" + args[0] + ", folder " + folder.toAbsolutePath());
    }

    // GET serves a file of the folder; POST tools/uploadaudio.php stores the part "files-input" as ID.mp3.
    static int answer(HttpExchange exchange, Path folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] file = part(exchange.getRequestBody().readAllBytes(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), "files-input");
            String id = query.get("id");
            if (!path.equals("/tools/uploadaudio.php")) {
                status = 404;
            } else if (id == null || id.isEmpty() || file == null) {
                status = 400;
            } else {
                Files.write(folder.resolve(id + ".mp3"), file);
                status = 200;
            }
        } else {
            Path file = folder.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                status = 200;
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
        return status;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    // The bytes of the multipart/form-data part of that name, or null when there is none.
    static byte[] part(byte[] body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char and back, so the file bytes pass unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            int head = part.indexOf("\r\n\r\n");
            if (head >= 0 && part.endsWith("\r\n") && part.substring(0, head).contains("name=\"" + name + "\"")) {
                return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
