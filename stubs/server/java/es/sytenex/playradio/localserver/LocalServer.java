// Stand-in for the app's remote services (its API, structure, account web service, notification
// openings, recommendations, stats, streams and images): one local HTTP (80) and HTTPS (443)
// server that answers every host the app names, working from the data files in
// stubs/server/data. The JVM reaches it through -Djdk.net.hosts.file=stubs/server/hosts and
// trusts its certificate (made by stubs/server/make-cert.sh) through -Djavax.net.ssl.trustStore.
package es.sytenex.playradio.localserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start it alone with {@link #main}, or from a test or launcher in the same JVM with
 * {@link #ensureStarted()}. System properties: localserver.data (data folder, default
 * stubs/server/data), localserver.keystore (PKCS12 key store with the server's key, default
 * target/localserver/server.p12, made with make-cert.sh when missing) and localserver.storepass
 * (default changeit).
 */
public final class LocalServer {

    private static LocalServer sInstancia;

    final Catalogo catalogo;
    final Cuentas cuentas;
    final Contenidos contenidos;
    final Medios medios;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor;

    private LocalServer(Path datos, Path keystore, char[] clave) throws Exception {
        catalogo = Catalogo.cargar(datos);
        cuentas = new Cuentas(catalogo);
        contenidos = new Contenidos(catalogo, cuentas);
        medios = new Medios(catalogo);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(System.getProperty("localserver.address", "127.0.0.1"), 80), 64);
        http.createContext("/", this::atender);
        http.setExecutor(executor);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(System.getProperty("localserver.address", "127.0.0.1"), 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::atender);
        https.setExecutor(executor);

        http.start();
        https.start();
    }

    /**
     * Starts the server once per class loader; later calls return the running one. Robolectric loads
     * this class again in each sandbox, so a server started from another sandbox is stopped first
     * (through a stopper kept in the system properties) to free the ports.
     */
    public static synchronized LocalServer ensureStarted() {
        if (sInstancia == null) {
            Object anterior = System.getProperties().get("localserver.stop");
            if (anterior instanceof Runnable) {
                ((Runnable) anterior).run();
            }
            LocalServer server = arrancar(null);
            sInstancia = server;
            System.getProperties().put("localserver.stop", (Runnable) server::stop);
        }
        return sInstancia;
    }

    /** Starts a new server (the ports must be free); keystore null means the system property. */
    private static LocalServer arrancar(String keystore) {
        try {
            Path datos = Paths.get(System.getProperty("localserver.data", "stubs/server/data")).toAbsolutePath();
            Path ks = Paths.get(keystore != null ? keystore
                    : System.getProperty("localserver.keystore", "target/localserver/server.p12")).toAbsolutePath();
            if (!Files.exists(ks)) {
                // The certificate is made on the machine at run time, never committed.
                Process p = new ProcessBuilder("bash", datos.getParent().resolve("make-cert.sh").toString(), ks.getParent().toString())
                        .inheritIO().start();
                if (p.waitFor() != 0 || !Files.exists(ks)) {
                    throw new IllegalStateException("make-cert.sh did not make " + ks);
                }
            }
            return new LocalServer(datos, ks, System.getProperty("localserver.storepass", "changeit").toCharArray());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Local server did not start: " + e, e);
        }
    }

    public static void main(String[] args) {
        LocalServer server = arrancar(args.length > 0 ? args[0] : null);
        synchronized (LocalServer.class) {
            sInstancia = server;
        }
        System.out.println("Local server listening on 127.0.0.1:80 and :443");
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        synchronized (LocalServer.class) {
            if (sInstancia == this) {
                sInstancia = null;
            }
        }
    }

    /** For tests: the structure JSON served from now on; null makes its URL answer 503 (host down). */
    public void setEstructura(String json) {
        catalogo.estructura = json;
    }

    /** The structure JSON of the data files. */
    public String getEstructuraDatos() {
        return catalogo.estructuraDatos;
    }

    /** Notification openings received so far (NotificationId, BackendSendDate, Source), oldest first. */
    public List<JsonObject> getAperturas() {
        return cuentas.aperturas();
    }

    /** Every request received, oldest first: "METHOD scheme://host/path?query". */
    private final List<String> peticiones = java.util.Collections.synchronizedList(new ArrayList<>());

    /** The requests received so far (a copy), as "METHOD scheme://host/path?query". */
    public List<String> getPeticiones() {
        synchronized (peticiones) {
            return new ArrayList<>(peticiones);
        }
    }

    /** For tests: paths starting with this prefix wait to be answered until {@link #soltar()}. */
    private volatile String retenida;
    private volatile java.util.concurrent.CountDownLatch retencion = new java.util.concurrent.CountDownLatch(0);

    /** For tests: holds the answers to requests whose path starts with {@code prefijoRuta}. */
    public void retener(String prefijoRuta) {
        retencion = new java.util.concurrent.CountDownLatch(1);
        retenida = prefijoRuta;
    }

    /** For tests: answers the held requests and holds no more. */
    public void soltar() {
        retenida = null;
        retencion.countDown();
    }

    // region Requests

    /** One request: host without port, decoded path, query parameters (repeatable), body (bytes and text). */
    static final class Peticion {
        final String metodo;
        final String host;
        final String ruta;
        final String consulta;
        final Map<String, List<String>> parametros = new LinkedHashMap<>();
        final HttpExchange exchange;
        final byte[] datos;
        final String cuerpo;
        final boolean https;

        Peticion(HttpExchange ex, boolean https) throws IOException {
            this.exchange = ex;
            this.https = https;
            this.metodo = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String h = ex.getRequestHeaders().getFirst("Host");
            h = h == null ? "" : h.toLowerCase(Locale.ROOT);
            this.host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
            this.ruta = ex.getRequestURI().getPath();
            this.consulta = ex.getRequestURI().getRawQuery();
            if (consulta != null) {
                for (String par : consulta.split("&")) {
                    if (par.isEmpty()) {
                        continue;
                    }
                    int i = par.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
                    String v = i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8);
                    parametros.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                this.datos = out.toByteArray();
                this.cuerpo = out.toString(StandardCharsets.UTF_8);
            }
        }

        String param(String nombre) {
            List<String> v = parametros.get(nombre);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int entero(String nombre, int defecto) {
            try {
                return Integer.parseInt(param(nombre));
            } catch (Exception e) {
                return defecto;
            }
        }

        String cabecera(String nombre) {
            return exchange.getRequestHeaders().getFirst(nombre);
        }
    }

    /** One answer: status, content type, body and extra headers. */
    static final class Respuesta {
        final int codigo;
        final String tipo;
        final byte[] cuerpo;
        final Map<String, String> cabeceras = new LinkedHashMap<>();

        Respuesta(int codigo, String tipo, byte[] cuerpo) {
            this.codigo = codigo;
            this.tipo = tipo;
            this.cuerpo = cuerpo;
        }

        static Respuesta json(JsonElement json) {
            return json(200, json);
        }

        static Respuesta json(int codigo, JsonElement json) {
            return new Respuesta(codigo, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Respuesta texto(int codigo, String tipo, String texto) {
            return new Respuesta(codigo, tipo, texto.getBytes(StandardCharsets.UTF_8));
        }

        static Respuesta error(int codigo, String mensaje) {
            JsonObject o = new JsonObject();
            o.addProperty("error", mensaje);
            return json(codigo, o);
        }

        static Respuesta noEncontrado() {
            return error(404, "Not found");
        }

        static Respuesta redireccion(int codigo, String destino) {
            Respuesta r = new Respuesta(codigo, "text/plain", new byte[0]);
            r.cabeceras.put("Location", destino);
            return r;
        }
    }

    private void atender(HttpExchange ex) throws IOException {
        Respuesta r;
        try {
            Peticion p = new Peticion(ex, ex instanceof com.sun.net.httpserver.HttpsExchange);
            peticiones.add(p.metodo + " " + (p.https ? "https://" : "http://") + p.host + ex.getRequestURI());
            r = enrutar(p);
            if (r == null) {
                r = Respuesta.noEncontrado();
            }
            r = medios.rango(p, r);
            String prefijo = retenida;
            if (prefijo != null && p.ruta.startsWith(prefijo)) {
                retencion.await(30, java.util.concurrent.TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            r = Respuesta.error(500, String.valueOf(e));
        }
        try {
            for (Map.Entry<String, String> c : r.cabeceras.entrySet()) {
                ex.getResponseHeaders().set(c.getKey(), c.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", r.tipo);
            boolean sinCuerpo = "HEAD".equalsIgnoreCase(ex.getRequestMethod()) || r.cuerpo.length == 0;
            if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(r.cuerpo.length));
            }
            ex.sendResponseHeaders(r.codigo, sinCuerpo ? -1 : r.cuerpo.length);
            if (!sinCuerpo) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.cuerpo);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** Chooses the service by the host the app asked for. */
    private Respuesta enrutar(Peticion p) throws Exception {
        String h = p.host;
        Respuesta pagina = contenidos.pagina(p);
        if (pagina != null) {
            return pagina;
        }
        if (h.startsWith("img")) {
            return medios.imagen(p);
        }
        if (h.startsWith("ztnr.") || h.equals("streaming.example") || h.equals("stream.example") || h.equals("live.stream.example")) {
            return medios.medio(p);
        }
        if (h.endsWith(".execute-api.eu-west-1.amazonaws.com")) {
            return cuentas.notificaciones(p);
        }
        switch (h) {
            case "www.radio.example":
            case "includesweb.radio.example":
            case "api.radio.example":
            case "api2.radio.example":
            case "recomsys.radio.example":
            case "www.sytenex.es":
            case "www.radio-guide.example":
            case "play.sytenex.es":
                return contenidos.atender(p);
            case "secure2.radio.example":
                return cuentas.atender(p);
            default:
                return null;
        }
    }

    // endregion
}
