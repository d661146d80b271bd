/*
 * Serves per-user account routes under /usuarios/services/ from memory, keyed by the x-jwt-rtve
 * header token, and records notification openings posted to /Prod/api/openings. atender strips the
 * route prefix and creates a user on a token's first call. It parses a non-blank POST body as a
 * JSON object. Then, holding that user's lock, it dispatches on the method plus the rest of the
 * path, and falls back to regex routes for list contents and for resuming or deleting history.
 * Favourites, lists and history are removed and re-put on each write so the newest entry goes
 * last, and the readers reverse them to list newest first. popularidad reads every user under the
 * same per-user lock. The openings list is a separate shared store guarded by its own lock.
 */
package es.sytenex.playradio.localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import es.sytenex.playradio.localserver.LocalServer.Peticion;
import es.sytenex.playradio.localserver.LocalServer.Respuesta;

/**
 * The account web service (favourite programmes, lists, listening/watching history, profile),
 * kept in memory per user for as long as the server runs, and the notification openings service.
 * The user is the id token the app sends in x-jwt-rtve: the sign-in stand-in makes one per
 * sign-in. A call without it is refused (401).
 */
final class Cuentas {

    private static final String CABECERA_TOKEN = "x-jwt-rtve";

    /** One user's data. Maps keep the order of the last change, newest last. */
    private static final class Usuario {
        final Map<String, Long> favoritos = new LinkedHashMap<>();
        final Map<String, Map<String, String>> listas = new LinkedHashMap<>();
        final Map<String, JsonObject> historico = new LinkedHashMap<>();
        JsonObject perfil;
    }

    private final Catalogo cat;
    private final Map<String, Usuario> usuarios = new ConcurrentHashMap<>();
    private final List<JsonObject> aperturas = new ArrayList<>();

    Cuentas(Catalogo cat) {
        this.cat = cat;
    }

    Respuesta atender(Peticion p) {
        if (!p.ruta.startsWith("/usuarios/services/")) {
            return null;
        }
        String r = p.ruta.substring("/usuarios/services/".length());
        String token = p.cabecera(CABECERA_TOKEN);
        if (token == null || token.isBlank()) {
            return Respuesta.error(401, "Missing " + CABECERA_TOKEN);
        }
        Usuario u = usuarios.computeIfAbsent(token, t -> new Usuario());
        JsonObject cuerpo;
        try {
            cuerpo = p.metodo.equals("POST") && !p.cuerpo.isBlank() ? JsonParser.parseString(p.cuerpo).getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return Respuesta.error(400, "Bad body");
        }
        int pagina = p.entero("page", 1);
        synchronized (u) {
            Matcher m;
            switch (p.metodo + " " + r) {
                case "GET getProfile":
                    if (u.perfil == null) {
                        u.perfil = cat.datos.getAsJsonObject("perfilInicial").deepCopy();
                    }
                    return Respuesta.json(u.perfil);
                case "POST modifyProfile":
                    if (u.perfil == null) {
                        u.perfil = cat.datos.getAsJsonObject("perfilInicial").deepCopy();
                    }
                    for (Map.Entry<String, JsonElement> e : cuerpo.entrySet()) {
                        if (!e.getValue().isJsonNull()) {
                            u.perfil.add(e.getKey(), e.getValue());
                        }
                    }
                    return ok();
                case "GET myFavorites": {
                    List<JsonObject> items = new ArrayList<>();
                    for (String id : invertir(u.favoritos.keySet())) {
                        items.add(cat.item(id));
                    }
                    return Respuesta.json(Catalogo.pagina(items, pagina, cat.tamPagina, null));
                }
                case "POST addFavorites": {
                    String id = texto(cuerpo, "program");
                    if (id == null || !"programa".equals(tipo(id))) {
                        return Respuesta.noEncontrado();
                    }
                    u.favoritos.remove(id);
                    u.favoritos.put(id, System.currentTimeMillis());
                    return ok();
                }
                case "POST delFavorites":
                    return u.favoritos.remove(texto(cuerpo, "program")) != null ? ok() : Respuesta.noEncontrado();
                case "POST addToList": {
                    JsonObject item = cuerpo.has("item") ? cuerpo.getAsJsonObject("item") : new JsonObject();
                    String id = texto(item, "id");
                    String lista = texto(cuerpo, "idList");
                    if (lista == null || id == null || !cat.esMultimedia(id)) {
                        return Respuesta.noEncontrado();
                    }
                    Map<String, String> l = u.listas.computeIfAbsent(lista, x -> new LinkedHashMap<>());
                    l.remove(id);
                    l.put(id, texto(item, "tipology"));
                    return ok();
                }
                case "POST delFromList": {
                    Map<String, String> l = u.listas.get(texto(cuerpo, "idList"));
                    return l != null && l.remove(texto(cuerpo, "cmsId")) != null ? ok() : Respuesta.noEncontrado();
                }
                case "GET getHistoric": {
                    String tipologia = p.param("tipology");
                    String programa = p.param("programRef");
                    List<JsonObject> items = new ArrayList<>();
                    for (String id : invertir(u.historico.keySet())) {
                        JsonObject crudo = cat.crudo(id);
                        if (crudo != null && (tipologia == null || tipologia.equalsIgnoreCase(cat.tipo(crudo)))
                                && (programa == null || programa.equals(Catalogo.texto(crudo, "programIdByProgramRef")))) {
                            items.add(conProgreso(u, id));
                        }
                    }
                    return Respuesta.json(Catalogo.pagina(items, pagina, cat.tamPagina, null));
                }
                case "GET getHistoricIds": {
                    List<JsonObject> items = new ArrayList<>();
                    String ids = p.param("historic_array");
                    for (String id : ids != null ? ids.split(",") : new String[0]) {
                        if (u.historico.containsKey(id.trim())) {
                            items.add(conProgreso(u, id.trim()));
                        }
                    }
                    return Respuesta.json(Catalogo.pagina(items, 1, Math.max(items.size(), 1), null));
                }
                case "POST setHistoric": {
                    String id = texto(cuerpo, "cmsId");
                    if (id == null || !cat.esMultimedia(id)) {
                        return Respuesta.noEncontrado();
                    }
                    guardarHistorico(u, id, cuerpo);
                    return Respuesta.json(Catalogo.pagina(List.of(conProgreso(u, id)), 1, 1, null));
                }
                case "POST setHistoricArray": {
                    List<JsonObject> items = new ArrayList<>();
                    if (cuerpo.has("historic_array")) {
                        for (JsonElement e : cuerpo.getAsJsonArray("historic_array")) {
                            String id = texto(e.getAsJsonObject(), "cmsId");
                            if (id != null && cat.esMultimedia(id)) {
                                guardarHistorico(u, id, e.getAsJsonObject());
                                items.add(conProgreso(u, id));
                            }
                        }
                    }
                    return Respuesta.json(Catalogo.pagina(items, 1, Math.max(items.size(), 1), null));
                }
                default:
                    break;
            }
            if (p.metodo.equals("GET") && (m = Pattern.compile("myLists/([^/]+)/contents").matcher(r)).matches()) {
                Map<String, String> l = u.listas.getOrDefault(m.group(1), Map.of());
                String tipologia = p.param("tipology");
                Set<String> filtro = p.param("contents_array") != null ? new HashSet<>(Arrays.asList(p.param("contents_array").split(","))) : null;
                List<JsonObject> items = new ArrayList<>();
                for (String id : invertir(l.keySet())) {
                    JsonObject crudo = cat.crudo(id);
                    if (crudo != null && (tipologia == null || tipologia.equalsIgnoreCase(cat.tipo(crudo))) && (filtro == null || filtro.contains(id))) {
                        items.add(u.historico.containsKey(id) ? conProgreso(u, id) : cat.item(id));
                    }
                }
                return Respuesta.json(filtro != null ? Catalogo.pagina(items, 1, Math.max(items.size(), 1), null)
                        : Catalogo.pagina(items, pagina, cat.tamPagina, null));
            }
            if (p.metodo.equals("GET") && (m = Pattern.compile("(resumeHistoricId|deleteHistoric)/([^/]+)/?").matcher(r)).matches()) {
                String id = m.group(2);
                if (!u.historico.containsKey(id)) {
                    return Respuesta.json(Catalogo.pagina(List.of(), 1, 1, null));
                }
                JsonObject item = conProgreso(u, id);
                if (m.group(1).equals("deleteHistoric")) {
                    u.historico.remove(id);
                }
                return Respuesta.json(Catalogo.pagina(List.of(item), 1, 1, null));
            }
        }
        return null;
    }

    /** Stores the progress (seconds) of an audio or video; the latest write wins and goes last. */
    private static void guardarHistorico(Usuario u, String id, JsonObject cuerpo) {
        JsonObject h = new JsonObject();
        h.addProperty("progress", cuerpo.has("progress") ? cuerpo.get("progress").getAsLong() : 0);
        if (cuerpo.has("duration")) {
            h.addProperty("duration", cuerpo.get("duration").getAsLong());
        }
        h.addProperty("updated", System.currentTimeMillis());
        u.historico.remove(id);
        u.historico.put(id, h);
    }

    private JsonObject conProgreso(Usuario u, String id) {
        JsonObject it = cat.item(id);
        JsonObject estado = new JsonObject();
        estado.addProperty("progress", u.historico.get(id).get("progress").getAsLong());
        it.add("mediaStatus", estado);
        return it;
    }

    /** How many users follow the programme or heard or watched one of its episodes. */
    int popularidad(String idPrograma) {
        int n = 0;
        for (Usuario u : usuarios.values()) {
            synchronized (u) {
                boolean sigue = u.favoritos.containsKey(idPrograma);
                for (String id : u.historico.keySet()) {
                    JsonObject c = cat.crudo(id);
                    sigue |= c != null && idPrograma.equals(Catalogo.texto(c, "programIdByProgramRef"));
                }
                n += sigue ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * POST /Prod/api/openings with an x-api-key header and {NotificationId, BackendSendDate,
     * Source}: records the opening.
     */
    Respuesta notificaciones(Peticion p) {
        if (!p.ruta.equals("/Prod/api/openings")) {
            return null;
        }
        if (!p.metodo.equals("POST")) {
            return Respuesta.error(405, "Method not allowed");
        }
        String clave = p.cabecera("x-api-key");
        if (clave == null || clave.isBlank()) {
            return Respuesta.error(403, "Forbidden");
        }
        JsonObject cuerpo;
        try {
            cuerpo = JsonParser.parseString(p.cuerpo).getAsJsonObject();
        } catch (Exception e) {
            return Respuesta.error(400, "Bad body");
        }
        JsonObject r = new JsonObject();
        if (texto(cuerpo, "NotificationId") == null || texto(cuerpo, "BackendSendDate") == null) {
            r.addProperty("result", "KO");
            r.addProperty("Message", "Missing NotificationId or BackendSendDate");
            return Respuesta.json(400, r);
        }
        int n;
        synchronized (aperturas) {
            aperturas.add(cuerpo);
            n = aperturas.size();
        }
        r.addProperty("result", "OK");
        r.addProperty("Message", "Ok");
        r.addProperty("Info", "Opening " + n + " recorded for notification " + texto(cuerpo, "NotificationId"));
        return Respuesta.json(r);
    }

    List<JsonObject> aperturas() {
        synchronized (aperturas) {
            return new ArrayList<>(aperturas);
        }
    }

    private String tipo(String id) {
        JsonObject c = cat.crudo(id);
        return c != null ? cat.tipo(c) : null;
    }

    private static String texto(JsonObject o, String clave) {
        return Catalogo.texto(o, clave);
    }

    private static Respuesta ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "OK");
        return Respuesta.json(o);
    }

    private static List<String> invertir(Set<String> claves) {
        List<String> l = new ArrayList<>(claves);
        java.util.Collections.reverse(l);
        return l;
    }
}
