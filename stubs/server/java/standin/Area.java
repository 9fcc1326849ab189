// Part of the stand-in for the app's backend: base of the handler classes, one per resource area.
package standin;

import java.util.Map;

abstract class Area {
    /** One endpoint: returns the reply's `data` (null = none) or throws Fail. */
    interface Api {
        Object call(Req r);
    }

    /** An error reply {"code": code}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("code " + code, null, false, false);
            this.code = code;
        }
    }

    final Store st;

    Area(Store st) {
        this.st = st;
    }

    /** Adds this area's endpoints, keyed by the path after /mt/. */
    abstract void register(Map<String, Api> routes);

    static Fail fail(int code) {
        return new Fail(code);
    }
}
