// Stand-in for the servers the app calls (README): one HTTP server on port 80 and HTTPS on 443
// (certificate in standin.p12, which the test JVM trusts; the named hosts reach 127.0.0.1 through
// the hosts file beside it). It serves the scripts, stores feedback and backups per email, answers
// restore from them and plays the captive portal behind /generate_204 with its login page.
// Start by hand: mvn -B -q compile exec:java -Dexec.mainClass=com.valvovo.standin.StandInServer
package com.valvovo.standin;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public static final String BACKEND = "http://127.0.0.1/wifi-web-login/app-backend/";
    static final String KEYSTORE = "stubs/com/valvovo/standin/standin.p12", PASSWORD = "standin";
    // Elements the recording script numbers and the replay scripts find again, in document order.
    static final String SELECTOR = "'input,select,textarea,button,a'";
    public static final Map<String, String> SCRIPTS = new HashMap<>();

    static {
        SCRIPTS.put("i", "(function(){if(window.__pce)return;window.__pce=1;var S=" + SELECTOR + ";"
                + "function n(e){return Array.prototype.indexOf.call(document.querySelectorAll(S),e);}"
                + "document.addEventListener('click',function(v){var e=v.target.closest?v.target.closest(S):v.target,k=n(e);"
                + "if(k>=0)Pantherce.oec(String(k));},true);"
                + "document.addEventListener('change',function(v){var e=v.target,k=n(e);"
                + "if(k>=0&&e.type!='checkbox'&&e.type!='radio')Pantherce.oevc(String(k),String(e.value));},true);"
                + "Pantherce.op();})();");
        SCRIPTS.put("c", "function(k){var e=document.querySelectorAll(" + SELECTOR + ")[k];if(e){if(e.focus)e.focus();e.click();}}");
        SCRIPTS.put("v", "function(k,x){var e=document.querySelectorAll(" + SELECTOR + ")[k];if(e){e.value=x;"
                + "e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));}}");
        SCRIPTS.put("lf", "function(){var a=document.querySelectorAll('form[target],a[target]');"
                + "for(var j=0;j<a.length;j++)a[j].target='_self';window.open=function(u){if(u)location.href=u;return window;};}");
        SCRIPTS.put("rf", "function(){var e=document.activeElement;if(e&&e.blur)e.blur();}");
    }

    /** Posted feedback, in order; backed-up networks per email. */
    public static final List<Map<String, String>> feedback = new ArrayList<>();
    public static final Map<String, String> backups = new ConcurrentHashMap<>();
    /** The portal's state: false until a login is posted to its page. */
    public static volatile boolean online;
    /** When set, the next JSON request is answered with this body instead. */
    public static volatile String nextAnswer;

    private static HttpServer http, https;

    public static synchronized void start() throws Exception {
        if (http != null) return;
        reset();
        http = HttpServer.create(new InetSocketAddress(80), 0);
        https = HttpsServer.create(new InetSocketAddress(443), 0);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        ((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandInServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = https = null;
    }

    public static synchronized void reset() {
        feedback.clear();
        backups.clear();
        online = false;
        nextAnswer = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on ports 80 and 443");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Unlike the public generate_204 check, which always answers 204, this answers 204 only
        // once a login has been posted, and otherwise redirects to the login page.
        if (path.equals("/generate_204")) {
            if (online) {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else {
                redirectToPortal(exchange);
            }
            return;
        }
        if (path.equals("/login")) {
            if (exchange.getRequestMethod().equals("POST") && !form.getOrDefault("username", "").isEmpty()) {
                online = true;
                send(exchange, "text/html", "<html><body><p>You are signed in.</p></body></html>");
            } else {
                send(exchange, "text/html", "<html><body><form method='post' action='/login'>"
                        + "<input name='username'><input name='password' type='password'>"
                        + "<button type='submit'>Sign in</button></form></body></html>");
            }
            return;
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("status", "1");
        if (path.equals("/panther/process.php") && "4300".equals(form.get("action"))) {
            answer.putAll(SCRIPTS);
            answer.put("status", "0");
        } else if (path.equals("/wifi-app/send.php")) {
            // The app sends "-" and the message as HTML: nothing left without them is a missing message.
            String text = form.getOrDefault("message", "").replaceFirst("^-", "").replaceAll("<[^>]*>", "").trim();
            if (!text.isEmpty()) {
                synchronized (feedback) {
                    feedback.add(form);
                }
                answer.put("status", "0");
            }
        } else if (path.equals("/wifi-web-login/app-backend/backup-networks.php")) {
            if (form.containsKey("email") && form.containsKey("networks")) {
                backups.put(form.get("email"), form.get("networks"));
                answer.put("status", "0");
            }
        } else if (path.equals("/wifi-web-login/app-backend/restore-networks.php")) {
            String networks = backups.get(form.getOrDefault("email", ""));
            answer.put("status", networks == null ? "10" : "0");
            if (networks != null) answer.put("networks", networks);
        } else if (!online) {
            // A captive portal sends every other page to its login page.
            redirectToPortal(exchange);
            return;
        } else {
            send(exchange, "text/html", "<html><body><p>Online.</p></body></html>");
            return;
        }
        String body = nextAnswer;
        nextAnswer = null;
        send(exchange, "application/json", body != null ? body : new GsonBuilder().disableHtmlEscaping().create().toJson(answer));
    }

    private static void redirectToPortal(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        exchange.getResponseHeaders().set("Location", "http://" + (host != null ? host : "127.0.0.1") + "/login");
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
