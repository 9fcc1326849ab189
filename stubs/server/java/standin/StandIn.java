// Part of the stand-in for the app's backend: starts it (own process or in-process) and routes requests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app's backend, rebuilt small: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443. Calls are routed on the path
 * after "/mt/" whatever the host; every other request is served by {@link Web}. State lives in memory and starts
 * from the seed file.
 */
public final class StandIn {
    private final Store st;
    private final Map<String, Area.Api> routes = new HashMap<>();
    /** The calls that came over plain HTTP, by name. */
    private final Set<String> plain = Collections.synchronizedSet(new HashSet<>());

    public StandIn(String seedFile) throws IOException {
        Object seed = Json.parse(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        st = new Store((J) seed);
        Area[] areas = {new Users(st), new Stars(st), new Feed(st), new Topics(st), new Comments(st), new Media(st),
                new Collects(st), new Messages(st), new Social(st), new Times(st)};
        for (Area a : areas) {
            a.register(routes);
        }
    }

    /** Binds 127.0.0.1:httpPort and, when a keystore is given, 127.0.0.1:httpsPort. */
    public void start(String keystore, String storepass, int httpPort, int httpsPort) throws Exception {
        InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(daemons()));
        http.start();
        if (keystore != null && !keystore.isEmpty()) {
            char[] pass = storepass == null ? new char[0] : storepass.toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, pass);
            }
            // the JDK's own provider: inside Robolectric another provider may come first
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.setExecutor(Executors.newCachedThreadPool(daemons()));
            https.start();
        }
    }

    private static java.util.concurrent.ThreadFactory daemons() {
        return r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        };
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int mt = path.indexOf("/mt/");
            if (mt < 0) {
                synchronized (st) {
                    st.web.serve(ex);
                }
                return;
            }
            String name = path.substring(mt + 4).replaceAll("/+$", "");
            if (!(ex instanceof HttpsExchange)) {
                plain.add(name);
            }
            Area.Api api = routes.get(name);
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            if (api == null) {
                Web.send(ex, 404, "application/json; charset=UTF-8", "{\"code\":400}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            J reply = new J();
            synchronized (st) {
                try {
                    Object data = api.call(r);
                    reply.put("code", 200);
                    if (data != null) {
                        reply.put("data", data);
                    }
                    reply.putAll(r.top);
                } catch (Area.Fail f) {
                    reply.put("code", f.code);
                    reply.putAll(r.top);
                }
            }
            Web.send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Web.send(ex, 500, "application/json; charset=UTF-8", "{\"code\":400}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * One instance for the whole JVM, on 80/443, for tests. Robolectric loads test classes in several class loaders,
     * so the first call claims the system property standin.running and later calls (any loader) return at once. Seed: system property standin.seed, else
     * stubs/server/seed.json under the working directory; keystore: standin.keystore / standin.storepass. The feedback
     * texts the server receives are the system properties' object under "standin.feedback", the names of the calls
     * that came over plain HTTP under "standin.plain".
     */
    public static synchronized void startShared() {
        synchronized (System.getProperties()) {
            if (System.getProperty("standin.running") != null) {
                return;
            }
            System.setProperty("standin.running", "127.0.0.1:80,443");
        }
        final Exception[] failed = new Exception[1];
        // started from a daemon thread, so the server's own threads are daemons and do not keep the JVM alive
        Thread starter = new Thread(() -> {
            try {
                StandIn s = new StandIn(System.getProperty("standin.seed", "stubs/server/seed.json"));
                // the feedback texts, for tests in any class loader (a JDK list, so every loader can read it)
                System.getProperties().put("standin.feedback", s.st.web.feedback);
                System.getProperties().put("standin.plain", s.plain);
                s.start(System.getProperty("standin.keystore"), System.getProperty("standin.storepass", "changeit"), 80, 443);
            } catch (Exception e) {
                failed[0] = e;
            }
        }, "stand-in start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failed[0] != null) {
            System.clearProperty("standin.running");
            throw new IllegalStateException("stand-in server did not start", failed[0]);
        }
    }

    /** args: [keystore [storepass [seed]]], else the system properties standin.keystore, standin.storepass, standin.seed. */
    public static void main(String[] args) throws Exception {
        String keystore = args.length > 0 ? args[0] : System.getProperty("standin.keystore");
        String pass = args.length > 1 ? args[1] : System.getProperty("standin.storepass", "changeit");
        String seed = args.length > 2 ? args[2] : System.getProperty("standin.seed", "stubs/server/seed.json");
        new StandIn(seed).start(keystore, pass, 80, 443);
        System.setProperty("standin.running", "127.0.0.1:80,443");
        System.out.println("stand-in ready: http://127.0.0.1:80" + (keystore == null ? "" : " https://127.0.0.1:443") + " seed=" + seed);
        Thread.currentThread().join();
    }
}
