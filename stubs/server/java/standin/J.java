// Part of the stand-in for the app's backend: one JSON object (seed record, state record or reply).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class J extends LinkedHashMap<String, Object> {

    static J of(Object... kv) {
        J j = new J();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            j.put((String) kv[k], kv[k + 1]);
        }
        return j;
    }

    J with(String k, Object v) {
        put(k, v);
        return this;
    }

    long l(String k) {
        return Json.toLong(get(k));
    }

    int i(String k) {
        return (int) l(k);
    }

    String s(String k) {
        Object v = get(k);
        if (v == null) {
            return "";
        }
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return String.valueOf(v);
    }

    boolean has(String k) {
        return !s(k).isEmpty();
    }

    List<J> objs(String k) {
        List<J> out = new ArrayList<>();
        Object v = get(k);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o instanceof J) {
                    out.add((J) o);
                }
            }
        }
        return out;
    }

    List<String> strs(String k) {
        List<String> out = new ArrayList<>();
        Object v = get(k);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }
}
