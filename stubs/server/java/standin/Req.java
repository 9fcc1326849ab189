// Part of the stand-in for the app's backend: one API request, read from a form, multipart or query body.
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    /** The keys of the `json` field, plus every plain field not in it. */
    final J p = new J();
    /** The uploaded files' bytes, by part name. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Extra top-level keys of the reply envelope. */
    final J top = new J();

    Req(String query, String contentType, byte[] body) {
        J fields = new J();
        form(fields, query);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) {
            multipart(fields, contentType, body);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                fields.put("json", text);
            } else {
                form(fields, text);
            }
        }
        if (fields.has("json")) {
            Object o = Json.parse(fields.s("json"));
            if (o instanceof J) {
                p.putAll((J) o);
            }
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (!e.getKey().equals("json") && !p.containsKey(e.getKey())) {
                p.put(e.getKey(), e.getValue());
            }
        }
    }

    long l(String k) {
        return p.l(k);
    }

    int i(String k) {
        return p.i(k);
    }

    String s(String k) {
        return p.s(k);
    }

    boolean has(String k) {
        return p.has(k);
    }

    /** pageSize, 10 when absent. */
    int size() {
        int n = p.i("pageSize");
        return n > 0 ? Math.min(n, 100) : 10;
    }

    /** page, 1-based, 1 when absent. */
    int page() {
        return Math.max(1, p.i("page"));
    }

    /** File parts named "0", "1", ... in order. */
    List<byte[]> numbered() {
        List<byte[]> out = new ArrayList<>();
        for (int k = 0; files.containsKey(String.valueOf(k)); k++) {
            out.add(files.get(String.valueOf(k)));
        }
        return out;
    }

    private static void form(J fields, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                fields.put(k, v);
            }
        }
    }

    private void multipart(J fields, String contentType, byte[] body) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) {
                    files.put(name, data);
                } else {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String piece : head.split("[;\r\n]")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                return v.startsWith("\"") ? v.substring(1, v.lastIndexOf('"')) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k <= hay.length - needle.length; k++) {
            for (int m = 0; m < needle.length; m++) {
                if (hay[k + m] != needle[m]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }
}
