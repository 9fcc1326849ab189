// Part of the stand-in for the app's backend: uploaded files, seed images, web pages and the short-url call.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

final class Web {
    /** The host of every image URL the stand-in hands out. */
    static final String IMG = "http://img.example";

    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> generated = new HashMap<>();
    private final Map<String, int[]> sizes = new HashMap<>();
    private final Map<String, String> shortUrls = new HashMap<>();
    /** The texts users sent to the feedback service, in order. */
    final List<String> feedback = new CopyOnWriteArrayList<>();

    /** Keeps an uploaded file and returns the URL it is served under, with its size: /upload/N_W_H.ext. */
    String store(byte[] data) {
        String ext = data.length > 3 && (data[0] & 0xff) == 0x89 ? ".png"
                : data.length > 3 && data[0] == 'G' ? ".gif" : ".jpg";
        String path = "/upload/" + (uploads.size() + 1);
        uploads.put(path, data);
        int[] d = dims(path + ext);
        return IMG + path + "_" + d[0] + "_" + d[1] + ext;
    }

    /** Keeps the non-empty files, in order, and returns their URLs. */
    List<String> store(List<byte[]> files) {
        List<String> urls = new ArrayList<>();
        for (byte[] f : files) {
            if (f.length > 0) {
                urls.add(store(f));
            }
        }
        return urls;
    }

    private static String pathOf(String url) {
        int scheme = url.indexOf("://");
        int slash = scheme < 0 ? url.indexOf('/') : url.indexOf('/', scheme + 3);
        String path = slash < 0 ? "/" : url.substring(slash);
        int q = path.indexOf('?');
        return q < 0 ? path : path.substring(0, q);
    }

    private static boolean isImage(String path) {
        return path.matches("(?i).*\\.(png|jpe?g|gif)$");
    }

    /**
     * The one file behind every variant of an image path: the app asks for "a_220_230.png", "a.png" or "a_800_600.jpg"
     * (a GIF's JPG) of "a_800_600.gif", so the size suffix from the name's first "_" and the extension are dropped.
     */
    private static String key(String path) {
        int dot = path.lastIndexOf('.');
        int cut = path.indexOf('_', path.lastIndexOf('/'));
        return path.substring(0, cut >= 0 && cut < dot ? cut : dot);
    }

    /** The bytes served for an image URL or path: the upload, or a PNG made from the path; null if none. */
    byte[] bytes(String url) {
        String path = pathOf(url);
        if (!isImage(path)) {
            return null;
        }
        path = key(path);
        if (path.startsWith("/upload/")) {
            return uploads.get(path);
        }
        byte[] png = generated.get(path);
        if (png == null) {
            int[] d = planned(path);
            BufferedImage img = new BufferedImage(d[0], d[1], BufferedImage.TYPE_INT_RGB);
            int[] px = new int[d[0] * d[1]];
            Arrays.fill(px, 0x404040 | (path.hashCode() * 0x9E3779B1 & 0xbfbfbf));
            img.setRGB(0, 0, d[0], d[1], px, 0, d[0]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            png = out.toByteArray();
            generated.put(path, png);
        }
        return png;
    }

    /** Size of a generated image: square for logos and heads, 4:3 for the rest. */
    private static int[] planned(String path) {
        String p = path.toLowerCase();
        boolean square = p.contains("logo") || p.contains("head") || p.contains("icon");
        return square ? new int[] {200, 200} : new int[] {400, 300};
    }

    /** {width, height} of the image served for a URL; {0, 0} when unknown. */
    int[] dims(String url) {
        if (url == null || url.isEmpty()) {
            return new int[] {0, 0};
        }
        String path = pathOf(url);
        if (!isImage(path)) {
            return new int[] {0, 0};
        }
        path = key(path);
        if (!uploads.containsKey(path)) {
            return planned(path);
        }
        int[] d = sizes.get(path);
        if (d == null) {
            d = new int[] {0, 0};
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(uploads.get(path)));
                if (img != null) {
                    d = new int[] {img.getWidth(), img.getHeight()};
                }
            } catch (IOException e) {
                // not an image the JDK reads: size unknown
            }
            sizes.put(path, d);
        }
        return d;
    }

    /** MD5 (32 lowercase hex digits) of exactly the bytes served for the URL. */
    String md5(String url) {
        byte[] b = bytes(url);
        if (b == null) {
            return "";
        }
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves every request that is not an API call. */
    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
        if (path.endsWith("/short_url/shorten.json")) {
            String longUrl = new Req(ex.getRequestURI().getRawQuery(), null, new byte[0]).s("url_long");
            String code = Integer.toString(longUrl.hashCode() & 0x7fffffff, 36);
            shortUrls.put(code, longUrl);
            List<J> reply = List.of(J.of("url_short", "http://t.app.example/s/" + code, "url_long", longUrl, "type", 0));
            send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/feedback") && "POST".equals(ex.getRequestMethod())) {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            feedback.add(new Req(null, ex.getRequestHeaders().getFirst("Content-Type"), body).s("content"));
            send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/s/") && shortUrls.containsKey(path.substring(3))) {
            ex.getResponseHeaders().set("Location", shortUrls.get(path.substring(3)));
            send(ex, 302, "text/plain", new byte[0]);
            return;
        }
        byte[] img = bytes(path);
        if (img != null) {
            String type = img[0] == 'G' ? "image/gif" : (img[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg";
            send(ex, 200, type, img);
            return;
        }
        if (isImage(path) || !"GET".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = host + path;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h1>" + esc(host) + "</h1><p>" + esc(path) + "</p></body></html>";
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) {
                os.write(body);
            }
        }
    }
}
