/*
 * Stand-in (not the real service) for the S3 image store that AmazonImagemService /
 * SendImagesS3Worker upload to through the AWS SDK (path-style requests): PUT /{bucket}/{key}
 * stores the object's bytes (a signed aws-chunked body is decoded first) and answers their MD5
 * as ETag (the SDK checks it), GET returns them, HEAD answers whether the object exists. Setting: afv.url.s3 (default http://127.0.0.1:8704),
 * read by AmazonService.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class S3StandIn {
    public static final int DEFAULT_PORT = 8704;

    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private HttpServer server;

    public synchronized byte[] object(String bucket, String key) {
        return objects.get("/" + bucket + "/" + key);
    }

    public synchronized Map<String, byte[]> objects() {
        return new LinkedHashMap<>(objects);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                String method = exchange.getRequestMethod();
                byte[] stored;
                synchronized (this) {
                    stored = objects.get(path);
                }
                if ("PUT".equals(method)) {
                    byte[] data = read(exchange.getRequestBody());
                    String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
                    if (sha != null && sha.startsWith("STREAMING-")) {
                        // The chunk signatures are dropped unchecked, and no request signature is
                        // verified anywhere, unlike S3, which rejects a bad signature with 403.
                        data = unchunk(data);
                    }
                    synchronized (this) {
                        // Any bucket name is accepted and no Content-Type is kept, unlike S3,
                        // which refuses an unknown bucket and returns the stored Content-Type on
                        // GET.
                        objects.put(path, data);
                    }
                    exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
                    exchange.sendResponseHeaders(200, -1);
                } else if ("GET".equals(method) && stored != null) {
                    exchange.getResponseHeaders().set("ETag", "\"" + md5(stored) + "\"");
                    exchange.sendResponseHeaders(200, stored.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(stored);
                    }
                } else if ("HEAD".equals(method) && stored != null) {
                    exchange.getResponseHeaders().set("ETag", "\"" + md5(stored) + "\"");
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(stored.length));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    // Any other method, DELETE included, and a missing key get an empty 404 here,
                    // whereas S3 answers a DELETE with 204 and a missing key with an XML NoSuchKey
                    // error body.
                    exchange.sendResponseHeaders(404, -1);
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The object's bytes out of a signed aws-chunked body: "size-in-hex;chunk-signature=...\r\n" data "\r\n", ending with size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int eol = pos;
            while (body[eol] != '\r') {
                eol++;
            }
            String header = new String(body, pos, eol - pos, java.nio.charset.StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
