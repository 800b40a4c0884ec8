/*
 * Stand-in for the note backup server, which cannot be had here. It takes the multipart/form-data
 * posts of UploadIntentService and stores each note in a folder of its own under DIR, named after
 * its theNoteTime: every text part as a file named after the part, every picture as
 * PARTNAME-FILENAME. Start it with: java stubs/backup/BackupServer.java PORT DIR
 */
package backup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("backup server on port " + server.getAddress().getPort()
                + ", storing in " + args[1]);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, final File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                try {
                    store(exchange.getRequestHeaders().getFirst("Content-Type"),
                            readAll(exchange.getRequestBody()), dir);
                } catch (IllegalArgumentException e) {
                    System.out.println("refused: " + e.getMessage());
                    status = 400;
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void store(String contentType, byte[] body, File dir) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(
                contentType == null ? "" : contentType);
        if (!boundary.find())
            throw new IllegalArgumentException("not multipart/form-data");
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // The body starts with the delimiter less its CRLF.
        body = ("\r\n" + new String(body, StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        String noteTime = "note";
        int start = indexOf(body, delimiter, 0);
        while (start >= 0 && start + delimiter.length + 2 <= body.length
                && body[start + delimiter.length] != '-') {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1),
                    headerStart);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0)
                throw new IllegalArgumentException("a part is cut off");
            String headers = new String(body, headerStart, headerEnd - headerStart,
                    StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find())
                throw new IllegalArgumentException("a part has no name");
            byte[] content = new byte[next - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String file = fileName.find() ? name.group(1) + "-" + fileName.group(1) : name.group(1);
            files.put(new File(file).getName(), content);
            if (name.group(1).equals("theNoteTime") && content.length > 0)
                noteTime = new String(content, StandardCharsets.UTF_8);
            start = next;
        }
        File noteDir = new File(dir, noteTime.replaceAll("[^\\w.-]", "_"));
        noteDir.mkdirs();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            FileOutputStream out = new FileOutputStream(new File(noteDir, file.getKey()));
            out.write(file.getValue());
            out.close();
        }
        System.out.println("stored note " + noteTime + ": " + files.keySet() + " in " + noteDir);
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        search:
        for (int i = from; i + needle.length <= haystack.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (haystack[i + j] != needle[j])
                    continue search;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
