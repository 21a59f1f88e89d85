/*
 * Stand-in for the internet's picture search, which cannot be had here (JDK only).
 * Run: java stubs/PictureSearchServer.java [port] [folder]   (8089 and stubs/pictures by default)
 *   GET /search?q=WORDS  text/plain, one address a line, http://localhost:PORT/pictures/NAME for each
 *                        file in the folder whose name, lower-cased, holds every word of WORDS, lower-cased
 *   GET /pictures/NAME   that file's bytes; 404 when there is none
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class PictureSearchServer
{
    public static void main(String[] args) throws IOException
    {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        final File folder = new File(args.length > 1 ? args[1] : "stubs/pictures");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/search", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String text = query != null && query.startsWith("q=") ? URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8) : "";
            String[] words = text.toLowerCase().trim().split("\\s+");
            StringBuilder answer = new StringBuilder();
            String[] names = folder.list();
            Arrays.sort(names);
            for (String name : names)
            {
                if (Arrays.stream(words).allMatch(word -> name.toLowerCase().contains(word)))
                    answer.append("http://localhost:").append(port).append("/pictures/").append(name).append('\n');
            }
            send(exchange, 200, "text/plain; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/pictures/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/pictures/".length()));
            if (file.isFile())
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            else
                send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Picture search stand-in on http://localhost:" + port + ", pictures from " + folder);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
