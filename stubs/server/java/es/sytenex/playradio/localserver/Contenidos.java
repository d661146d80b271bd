package es.sytenex.playradio.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Collator;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import es.sytenex.playradio.localserver.Catalogo.Franja;
import es.sytenex.playradio.localserver.LocalServer.Peticion;
import es.sytenex.playradio.localserver.LocalServer.Respuesta;

/**
 * The content services: structure, locale, server time, the API (programmes, episodes, videos,
 * news, lives, regional stations, A–Z, search, collections, DRM token and licence, ads), stats,
 * recommendations, home pages, now/next and the guide, and the web pages of shared links.
 */
final class Contenidos {

    private static final String[] DIAS = {"lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo"};

    private final Catalogo cat;
    private final Cuentas cuentas;
    /** How many times each programme came out in a search: "lo más buscado". */
    private final Map<String, Integer> busquedas = new ConcurrentHashMap<>();
    private final byte[] secretoDrm = new byte[32];

    Contenidos(Catalogo cat, Cuentas cuentas) {
        this.cat = cat;
        this.cuentas = cuentas;
        new SecureRandom().nextBytes(secretoDrm);
    }

    Respuesta atender(Peticion p) throws Exception {
        String r = p.ruta;
        switch (p.host) {
            case "www.radio.example":
                if (r.equals("/m/configs/radio_audio/estructura.json")) {
                    String estructura = cat.estructura;
                    if (estructura == null) {
                        return Respuesta.error(503, "Service unavailable");
                    }
                    return Respuesta.texto(200, "application/json; charset=utf-8", estructura);
                }
                if (r.equals("/comunes/hora/diahoracompleto.inc")) {
                    return Respuesta.texto(200, "text/plain; charset=utf-8", ZonedDateTime.now(Catalogo.MADRID).format(Catalogo.FECHA));
                }
                Matcher vtt = Pattern.compile("/subtitulos/(\\w+)_(\\w+)\\.vtt").matcher(r);
                if (vtt.matches()) {
                    return subtitulos(vtt.group(1), vtt.group(2));
                }
                return null;
            case "includesweb.radio.example":
                if (r.equals("/locale.json")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("locale", cat.datos.get("locale").getAsString());
                    return Respuesta.json(o);
                }
                return null;
            case "api.radio.example":
                return r.startsWith("/api/") ? api(p, r.substring("/api/".length())) : null;
            case "api2.radio.example":
                return estadisticas(r);
            case "recomsys.radio.example":
                return recomendaciones(p);
            case "www.sytenex.es":
            case "www.radio-guide.example":
                return web(p);
            case "play.sytenex.es":
                return enlace(r);
            default:
                return null;
        }
    }

    /** HTML pages of the data (help, legal), by host and path. */
    Respuesta pagina(Peticion p) {
        JsonObject paginas = cat.datos.getAsJsonObject("paginas");
        String clave = p.host + p.ruta;
        return paginas.has(clave) ? Respuesta.texto(200, "text/html; charset=utf-8", paginas.get(clave).getAsString()) : null;
    }

    // region API

    private Respuesta api(Peticion p, String r) throws Exception {
        String[] s = r.split("/");
        int pagina = p.entero("page", 1);
        int tam = p.entero("size", cat.tamPagina);
        Matcher m;
        if ((m = Pattern.compile("(programas|videos|audios|multimedias|imagenes|noticias)/([\\w-]+)\\.json").matcher(r)).matches()) {
            JsonObject it = m.group(1).equals("multimedias") ? multimedia(m.group(2)) : delTipo(m.group(1), m.group(2));
            return it == null ? Respuesta.noEncontrado() : uno(it);
        }
        if ((m = Pattern.compile("programas/(\\w+)/(audios|videos|multimedias)\\.json").matcher(r)).matches()) {
            JsonObject programa = delTipoCrudo("programas", m.group(1));
            if (programa == null) {
                return Respuesta.noEncontrado();
            }
            Set<Integer> tipos = new HashSet<>();
            for (String t : p.parametros.getOrDefault("type", List.of())) {
                tipos.add(Integer.parseInt(t));
            }
            String clase = m.group(2).equals("audios") ? "audio" : m.group(2).equals("videos") ? "video" : null;
            List<JsonObject> eps = Catalogo.filtrar(cat.episodios(m.group(1), null),
                    e -> (clase == null || clase.equals(cat.tipo(e))) && (tipos.isEmpty() || tipos.contains(Catalogo.tipoId(e))));
            return Respuesta.json(Catalogo.pagina(cat.renderizar(cat.ordenar(eps, p.param("order"))), pagina, tam, null));
        }
        if ((m = Pattern.compile("programas/(\\w+)/temporadas\\.json").matcher(r)).matches()) {
            JsonObject programa = delTipoCrudo("programas", m.group(1));
            if (programa == null) {
                return Respuesta.noEncontrado();
            }
            List<JsonObject> ts = new ArrayList<>();
            if (programa.has("seasons")) {
                for (JsonElement t : programa.getAsJsonArray("seasons")) {
                    ts.add(cat.temporada(programa, t.getAsJsonObject()));
                }
            }
            return Respuesta.json(Catalogo.pagina(ts, pagina, tam, null));
        }
        if ((m = Pattern.compile("programas/(\\w+)/temporadas/(\\w+)/videos\\.json").matcher(r)).matches()) {
            if (delTipoCrudo("programas", m.group(1)) == null) {
                return Respuesta.noEncontrado();
            }
            String temporada = m.group(2);
            Integer tipo = p.param("type") != null ? Integer.valueOf(p.param("type")) : null;
            List<JsonObject> eps = Catalogo.filtrar(cat.episodios(m.group(1), tipo), e -> temporada.equals(Catalogo.texto(e, "temporadaId")));
            return Respuesta.json(Catalogo.pagina(cat.renderizar(cat.ordenar(eps, p.param("order"))), pagina, tam, null));
        }
        if ((m = Pattern.compile("programas/(\\w+)/relacionados\\.json").matcher(r)).matches()) {
            JsonObject programa = delTipoCrudo("programas", m.group(1));
            return programa == null ? Respuesta.noEncontrado()
                    : Respuesta.json(Catalogo.pagina(cat.renderizar(relacionados(programa)), pagina, tam, null));
        }
        if ((m = Pattern.compile("videos/(\\w+)/next\\.json").matcher(r)).matches()) {
            JsonObject video = delTipoCrudo("videos", m.group(1));
            return video == null ? Respuesta.noEncontrado()
                    : Respuesta.json(Catalogo.pagina(cat.renderizar(siguientes(video)), pagina, tam, null));
        }
        if ((m = Pattern.compile("videos/(\\w+)/subtitulos\\.json").matcher(r)).matches()) {
            if (delTipoCrudo("videos", m.group(1)) == null) {
                return Respuesta.noEncontrado();
            }
            JsonObject sub = new JsonObject();
            sub.addProperty("lang", "es");
            sub.addProperty("src", "http://www.radio.example/subtitulos/" + m.group(1) + "_es.vtt");
            return Respuesta.json(Catalogo.pagina(List.of(sub), 1, tam, null));
        }
        if ((m = Pattern.compile("audios/(\\w+)/publicidad\\.json").matcher(r)).matches()) {
            return publicidad(m.group(1));
        }
        if ((m = Pattern.compile("noticias/(\\w+)/multimedias/destacado\\.json").matcher(r)).matches()) {
            JsonObject noticia = delTipoCrudo("noticias", m.group(1));
            JsonObject destacado = noticia != null ? cat.item(Catalogo.texto(noticia, "_destacado")) : null;
            return destacado == null ? Respuesta.noEncontrado() : uno(destacado);
        }
        if ((m = Pattern.compile("fotogalerias/(\\w+)/multimedias\\.json").matcher(r)).matches()) {
            JsonObject galeria = delTipoCrudo("fotogalerias", m.group(1));
            if (galeria == null) {
                return Respuesta.noEncontrado();
            }
            List<JsonObject> fotos = new ArrayList<>();
            for (JsonElement id : galeria.getAsJsonArray("_imagenes")) {
                fotos.add(cat.item(id.getAsString()));
            }
            return Respuesta.json(Catalogo.pagina(fotos, pagina, tam, null));
        }
        if ((m = Pattern.compile("token/([\\w-]+)").matcher(r)).matches()) {
            return drm(m.group(1));
        }
        if (r.equals("drm/widevine")) {
            return licencia(p);
        }
        if (r.equals("search/contents")) {
            return Respuesta.json(Catalogo.pagina(cat.renderizar(buscarMultimedias(p)), pagina, tam, null));
        }
        if ((m = Pattern.compile("colecciones/([\\w-]+)\\.json").matcher(r)).matches()) {
            List<JsonObject> items = coleccion(m.group(1));
            if (items != null && agrupada(m.group(1))) {
                items = List.of(agrupar(m.group(1), items));
            }
            return items == null ? Respuesta.noEncontrado() : Respuesta.json(Catalogo.pagina(items, pagina, tam, null));
        }
        if (r.equals("tematicas/29/directos.json")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject e : cat.emisoras) {
                items.add(cat.emisoraItem(e));
            }
            return Respuesta.json(Catalogo.pagina(items, 1, Math.max(items.size(), 1), null));
        }
        if (r.equals("canales.json")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject c : cat.canales) {
                items.add(cat.canalItem(c));
            }
            return Respuesta.json(Catalogo.pagina(items, 1, Math.max(items.size(), 1), null));
        }
        if ((m = Pattern.compile("canales/([\\w-]+)(\\.json|/directos\\.json)").matcher(r)).matches()) {
            JsonObject canal = null;
            for (JsonObject c : cat.canales) {
                if (c.get("id").getAsString().equals(m.group(1))) {
                    canal = c;
                }
            }
            if (canal == null) {
                return Respuesta.noEncontrado();
            }
            if (m.group(2).equals(".json")) {
                return uno(cat.canalItem(canal));
            }
            ZonedDateTime ahora = ZonedDateTime.now(Catalogo.MADRID);
            List<JsonObject> eventos = new ArrayList<>();
            for (Franja f : cat.desdeAhora(canal, ahora, 4)) {
                eventos.add(cat.eventoItem(canal, f, ahora));
            }
            return Respuesta.json(Catalogo.pagina(eventos, 1, eventos.size(), null));
        }
        if (r.equals("territoriales/emisoras.json")) {
            JsonArray lista = new JsonArray();
            for (JsonElement t : cat.datos.getAsJsonArray("territoriales")) {
                JsonObject o = t.getAsJsonObject().deepCopy();
                JsonObject programa = cat.crudo(o.get("idMainProgram").getAsString());
                o.addProperty("titleMainProgram", programa != null ? programa.get("title").getAsString() : "");
                lista.add(o);
            }
            return Respuesta.json(lista);
        }
        if (r.equals("territoriales/provinciales.json")) {
            return Respuesta.json(cat.datos.getAsJsonArray("provinciales"));
        }
        if ((m = Pattern.compile("az/(canales|categorias)/([\\w-]+)\\.json").matcher(r)).matches()) {
            return az(m.group(1), m.group(2));
        }
        if (s[0].equals("buscador")) {
            return buscador(p, r.substring("buscador".length()), pagina, tam);
        }
        return null;
    }

    private static Respuesta uno(JsonObject item) {
        return Respuesta.json(Catalogo.pagina(List.of(item), 1, 1, null));
    }

    /** The raw item of this id when it is of the kind the path names (programas, audios, ...). */
    private JsonObject delTipoCrudo(String ruta, String id) {
        JsonObject c = cat.crudo(id);
        if (c == null) {
            return null;
        }
        String tipo = cat.tipo(c);
        boolean ok;
        switch (ruta) {
            case "programas": ok = tipo.equals("programa"); break;
            case "videos": ok = tipo.equals("video"); break;
            case "audios": ok = tipo.equals("audio"); break;
            case "imagenes": ok = tipo.equals("imagen"); break;
            case "noticias": ok = tipo.equals("noticia"); break;
            case "fotogalerias": ok = tipo.equals("fotogaleria"); break;
            default: ok = false;
        }
        return ok ? c : null;
    }

    private JsonObject delTipo(String ruta, String id) {
        JsonObject c = delTipoCrudo(ruta, id);
        return c != null ? cat.render(c, true) : null;
    }

    /** Any audio or video, or a live asset (its content type says audio or video). */
    private JsonObject multimedia(String id) {
        if (cat.esMultimedia(id)) {
            return cat.item(id);
        }
        return cat.directoItem(id);
    }

    /** Programmes sharing a genre with this one, then those of its channel; itself left out. */
    private List<JsonObject> relacionados(JsonObject programa) {
        Set<String> generos = new HashSet<>();
        if (programa.has("generos")) {
            for (JsonElement g : programa.getAsJsonArray("generos")) {
                generos.add(g.getAsJsonObject().get("generoId").getAsString());
            }
        }
        String canal = programa.getAsJsonObject("programInfo").get("channelPermalink").getAsString();
        List<JsonObject> porGenero = new ArrayList<>();
        List<JsonObject> porCanal = new ArrayList<>();
        for (JsonObject o : cat.programas) {
            if (o == programa) {
                continue;
            }
            boolean comparteGenero = false;
            if (o.has("generos")) {
                for (JsonElement g : o.getAsJsonArray("generos")) {
                    comparteGenero |= generos.contains(g.getAsJsonObject().get("generoId").getAsString());
                }
            }
            if (comparteGenero) {
                porGenero.add(o);
            } else if (canal.equals(o.getAsJsonObject("programInfo").get("channelPermalink").getAsString())) {
                porCanal.add(o);
            }
        }
        porGenero.addAll(porCanal);
        return porGenero;
    }

    /** The videos after this one: same programme (and season), by episode; else newer loose videos. */
    private List<JsonObject> siguientes(JsonObject video) {
        String programa = Catalogo.texto(video, "programIdByProgramRef");
        List<JsonObject> lista;
        if (programa != null) {
            String temporada = Catalogo.texto(video, "temporadaId");
            lista = Catalogo.filtrar(cat.videos, v -> programa.equals(Catalogo.texto(v, "programIdByProgramRef"))
                    && Catalogo.tipoId(v) == Catalogo.tipoId(video)
                    && (temporada == null || temporada.equals(Catalogo.texto(v, "temporadaId"))));
            lista = cat.ordenar(lista, "episode,asc");
        } else {
            lista = cat.ordenar(Catalogo.filtrar(cat.videos, v -> Catalogo.texto(v, "programIdByProgramRef") == null), "date,asc");
        }
        int i = lista.indexOf(video);
        return new ArrayList<>(lista.subList(i + 1, lista.size()));
    }

    /** Audios and videos by search text, programme and emission dates (milliseconds), newest first. */
    private List<JsonObject> buscarMultimedias(Peticion p) {
        String texto = p.param("search");
        String programa = p.param("programId");
        long desde = p.param("from") != null ? Long.parseLong(p.param("from")) : Long.MIN_VALUE;
        long hasta = p.param("to") != null ? Long.parseLong(p.param("to")) : Long.MAX_VALUE;
        List<JsonObject> todos = new ArrayList<>(cat.audios);
        todos.addAll(cat.videos);
        List<JsonObject> r = Catalogo.filtrar(todos, m -> (programa == null || programa.isEmpty() || programa.equals(Catalogo.texto(m, "programIdByProgramRef")))
                && cat.emisionMillis(m) >= desde && cat.emisionMillis(m) <= hasta
                && cat.coincide(m, texto));
        return cat.ordenar(r, null);
    }

    /** Whether a home row of a collection type ("Coleccion...") shows this collection: then it is served as one collection item. */
    private boolean agrupada(String nombre) {
        for (Map.Entry<String, JsonElement> portada : cat.datos.getAsJsonObject("portadas").entrySet()) {
            for (JsonElement fila : portada.getValue().getAsJsonObject().getAsJsonArray("rows")) {
                String tipo = Catalogo.texto(fila.getAsJsonObject(), "tipo");
                String url = Catalogo.texto(fila.getAsJsonObject(), "urlContent");
                if (tipo != null && tipo.startsWith("Coleccion") && url != null && url.endsWith("/colecciones/" + nombre + ".json")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The collection as the app's collection rows read it: one item whose collectionItems are the members. */
    private JsonObject agrupar(String nombre, List<JsonObject> items) {
        JsonObject c = new JsonObject();
        c.addProperty("id", "coleccion-" + nombre);
        c.addProperty("title", cat.datos.getAsJsonObject("colecciones").getAsJsonObject(nombre).get("title").getAsString());
        c.addProperty("contentType", "coleccion");
        JsonArray miembros = new JsonArray();
        for (JsonObject it : items) {
            miembros.add(it);
        }
        c.add("collectionItems", miembros);
        return c;
    }

    /** A named collection's items; "orden": "fecha" collections are the newest of a kind (and channel). */
    List<JsonObject> coleccion(String nombre) {
        JsonObject colecciones = cat.datos.getAsJsonObject("colecciones");
        if (!colecciones.has(nombre)) {
            return null;
        }
        JsonObject c = colecciones.getAsJsonObject(nombre);
        List<JsonObject> crudos = new ArrayList<>();
        if (c.has("orden") && c.get("orden").getAsString().equals("fecha")) {
            String canal = Catalogo.texto(c, "canal");
            List<JsonObject> fuente = "video".equals(Catalogo.texto(c, "tipo")) ? cat.videos : cat.audios;
            crudos = cat.ordenar(Catalogo.filtrar(fuente, m -> {
                JsonObject programa = cat.programaDe(m);
                return canal == null || (programa != null && canal.equals(programa.getAsJsonObject("programInfo").get("channelPermalink").getAsString()));
            }), null);
        } else {
            for (JsonElement id : c.getAsJsonArray("items")) {
                JsonObject crudo = cat.crudo(id.getAsString());
                if (crudo != null) {
                    crudos.add(crudo);
                }
            }
        }
        return cat.renderizar(crudos);
    }

    private Respuesta publicidad(String idAudio) {
        JsonObject audio = delTipoCrudo("audios", idAudio);
        if (audio == null) {
            return Respuesta.noEncontrado();
        }
        JsonObject anuncios = cat.datos.getAsJsonObject("publicidad");
        String programa = Catalogo.texto(audio, "programIdByProgramRef");
        List<JsonObject> items = new ArrayList<>();
        if (programa != null && anuncios.has(programa)) {
            JsonObject preroll = new JsonObject();
            preroll.addProperty("id", "preroll-" + programa);
            JsonObject tipo = new JsonObject();
            tipo.addProperty("id", 1);
            tipo.addProperty("name", "Preroll");
            preroll.add("type", tipo);
            preroll.addProperty("url", anuncios.get(programa).getAsString());
            items.add(preroll);
        }
        return Respuesta.json(Catalogo.pagina(items, 1, Math.max(items.size(), 1), null));
    }

    /**
     * A play token for a video or live asset, signed by this server and valid for an hour, and the
     * licence URL that carries it.
     */
    private Respuesta drm(String id) throws Exception {
        if (!cat.esMultimedia(id) && cat.directoItem(id) == null) {
            return Respuesta.noEncontrado();
        }
        long caduca = System.currentTimeMillis() / 1000 + 3600;
        String datos = id + ":" + caduca;
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(datos.getBytes(StandardCharsets.UTF_8)) + "." + firma(datos);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("widevineURL", "https://api.radio.example/api/drm/widevine?token=" + token);
        return Respuesta.json(o);
    }

    private String firma(String datos) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secretoDrm, "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(datos.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The licence URL: a POSTed key request (the content's Widevine PSSH box) with a valid play
     * token for that content gets a licence in the DRM stand-in's form, "key=value" lines as its
     * key status reports them, the time left (seconds) from the data ("_licencia").
     */
    private Respuesta licencia(Peticion p) throws Exception {
        String token = p.param("token");
        int punto = token == null ? -1 : token.indexOf('.');
        if (!"POST".equals(p.metodo) || punto < 0) {
            return Respuesta.error(403, "Invalid token");
        }
        String datos = new String(Base64.getUrlDecoder().decode(token.substring(0, punto)), StandardCharsets.UTF_8);
        String[] idCaduca = datos.split(":");
        if (!firma(datos).equals(token.substring(punto + 1)) || Long.parseLong(idCaduca[1]) < System.currentTimeMillis() / 1000) {
            return Respuesta.error(403, "Invalid token");
        }
        JsonObject video = cat.crudo(idCaduca[0]);
        if (!idCaduca[0].equals(Medios.contenidoWidevine(p.datos)) || video == null || !video.has("hasDRM") || !video.get("hasDRM").getAsBoolean()) {
            return Respuesta.error(403, "No licence for this content");
        }
        long segundos = video.has("_licencia") ? video.get("_licencia").getAsLong() : 0;
        return Respuesta.texto(200, "application/octet-stream", "PlayAllowed=True\nPersistAllowed=True\nRenewAllowed=True\n"
                + "LicenseDurationRemaining=" + segundos + "\nPlaybackDurationRemaining=" + segundos + "\n");
    }

    private Respuesta az(String clase, String clave) {
        List<JsonObject> programas;
        if (clase.equals("canales")) {
            programas = Catalogo.filtrar(cat.programas, o -> clave.equals(o.getAsJsonObject("programInfo").get("channelPermalink").getAsString()));
            if (programas.isEmpty() && cat.directo(clave) == null) {
                return Respuesta.noEncontrado();
            }
        } else {
            programas = Catalogo.filtrar(cat.programas, o -> o.has("generos")
                    && o.getAsJsonArray("generos").toString().contains("\"generoId\":\"" + clave + "\""));
        }
        Collator collator = Collator.getInstance(new Locale("es", "ES"));
        programas.sort(Comparator.comparing(o -> o.get("title").getAsString(), collator));
        JsonArray lista = new JsonArray();
        for (JsonObject o : programas) {
            JsonObject it = cat.render(o, false);
            it.addProperty("text", o.get("title").getAsString());
            it.addProperty("titleText", o.get("title").getAsString());
            lista.add(it);
        }
        return Respuesta.json(lista);
    }

    /**
     * The search service under buscador.urlContent: "/results" gives programmes and multimedias
     * with the query the app appends for more pages ("/programs", "/audios", "/videos"); plus the
     * tags and the most searched programmes.
     */
    private Respuesta buscador(Peticion p, String r, int pagina, int tam) {
        String texto = p.param("search") != null ? p.param("search") : "";
        String contexto = p.param("context") != null ? p.param("context") : "";
        String q = "?search=" + URLEncoder.encode(texto, StandardCharsets.UTF_8) + "&context=" + URLEncoder.encode(contexto, StandardCharsets.UTF_8);
        switch (r) {
            case "/results": {
                JsonObject search = new JsonObject();
                search.add("programs", Catalogo.pagina(programasBuscados(texto, true), 1, tam, "/programs" + q));
                search.add("audios", Catalogo.pagina(cat.renderizar(multimediasBuscadas(cat.audios, texto)), 1, tam, "/audios" + q));
                if (!"audio".equals(p.param("tipology"))) {
                    search.add("videos", Catalogo.pagina(cat.renderizar(multimediasBuscadas(cat.videos, texto)), 1, tam, "/videos" + q));
                }
                return Respuesta.json(search);
            }
            case "/programs":
                return Respuesta.json(Catalogo.pagina(programasBuscados(texto, false), pagina, tam, "/programs" + q));
            case "/audios":
                return Respuesta.json(Catalogo.pagina(cat.renderizar(multimediasBuscadas(cat.audios, texto)), pagina, tam, "/audios" + q));
            case "/videos":
                return Respuesta.json(Catalogo.pagina(cat.renderizar(multimediasBuscadas(cat.videos, texto)), pagina, tam, "/videos" + q));
            case "/etiquetas.json": {
                JsonObject page = new JsonObject();
                JsonArray etiquetas = cat.datos.getAsJsonArray("etiquetas");
                page.add("items", etiquetas);
                page.addProperty("total", etiquetas.size());
                page.addProperty("totalPages", 1);
                return Respuesta.json(page);
            }
            case "/lomasbuscado.json": {
                List<JsonObject> programas = new ArrayList<>(cat.programas);
                // Stable sort: equally searched programmes keep the catalogue's order.
                programas.sort(Comparator.comparingInt((JsonObject o) -> busquedas.getOrDefault(o.get("id").getAsString(), 0)).reversed());
                return Respuesta.json(Catalogo.pagina(cat.renderizar(programas), pagina, tam, null));
            }
            default:
                return null;
        }
    }

    private List<JsonObject> programasBuscados(String texto, boolean contar) {
        List<JsonObject> r = Catalogo.filtrar(cat.programas, o -> !texto.isBlank() && cat.coincide(o, texto));
        if (contar) {
            for (JsonObject o : r) {
                busquedas.merge(o.get("id").getAsString(), 1, Integer::sum);
            }
        }
        return cat.renderizar(r);
    }

    private List<JsonObject> multimediasBuscadas(List<JsonObject> fuente, String texto) {
        return cat.ordenar(Catalogo.filtrar(fuente, m -> !texto.isBlank() && cat.coincide(m, texto)), null);
    }

    // endregion

    // region Stats, recommendations, home pages, guide, links

    /** Per-item analytics data for the trackers: /api/{audios,programas,videos}/{id}/stats.json. */
    private Respuesta estadisticas(String r) {
        Matcher m = Pattern.compile("/api/(audios|programas|videos)/([\\w-]+)/stats\\.json").matcher(r);
        if (!m.matches()) {
            return null;
        }
        String id = m.group(2);
        JsonObject it = m.group(1).equals("programas") ? delTipo("programas", id) : multimedia(id);
        if (it == null) {
            return Respuesta.noEncontrado();
        }
        boolean directo = it.has("live") && it.get("live").getAsBoolean();
        JsonObject programa = cat.crudo(Catalogo.texto(it, "programIdByProgramRef"));
        String canal = programa != null ? programa.getAsJsonObject("programInfo").get("channelPermalink").getAsString()
                : it.has("programInfo") ? it.getAsJsonObject("programInfo").get("channelPermalink").getAsString() : "directo";
        String titulo = it.has("title") ? it.get("title").getAsString() : it.get("titulo").getAsString();
        JsonObject hb = new JsonObject();
        hb.addProperty("id", id);
        hb.addProperty("title", titulo);
        hb.addProperty("channel", canal);
        hb.addProperty("duration", String.valueOf(it.has("duration") ? it.get("duration").getAsLong() / 1000 : -1));
        hb.addProperty("liveOrVod", directo ? "live" : "vod");
        hb.addProperty("videoOrAudio", "video".equals(Catalogo.texto(it, "contentType")) ? "video" : "audio");
        JsonObject meta = new JsonObject();
        meta.addProperty("a.media.name", id);
        meta.addProperty("a.media.friendlyName", titulo);
        meta.addProperty("a.media.show", programa != null ? programa.get("title").getAsString() : titulo);
        meta.addProperty("a.media.network", canal);
        hb.add("metadata", meta);
        JsonObject tracker = new JsonObject();
        tracker.addProperty("contentId", id);
        tracker.addProperty("contentTitle", titulo);
        tracker.addProperty("channel", canal);
        JsonObject item = new JsonObject();
        item.add("heartbeat", hb);
        item.add("usertracker", tracker);
        JsonObject page = new JsonObject();
        JsonArray items = new JsonArray();
        items.add(item);
        page.add("items", items);
        page.addProperty("number", "1");
        page.addProperty("size", "1");
        page.addProperty("offset", "0");
        page.addProperty("total", "1");
        page.addProperty("totalPages", "1");
        page.addProperty("numElements", "1");
        JsonObject stats = new JsonObject();
        stats.add("page", page);
        return Respuesta.json(stats);
    }

    /**
     * /recommendation/{program,documental,film}?item=/pr/{id} or /v/{id}: items related to the
     * given one; /recommendation/home: programmes ranked by how many users follow or heard them.
     */
    private Respuesta recomendaciones(Peticion p) {
        Matcher m = Pattern.compile("/recommendation/(\\w+)").matcher(p.ruta);
        if (!m.matches()) {
            return null;
        }
        String tipo = m.group(1);
        String item = p.param("item");
        List<JsonObject> crudos;
        String criterio;
        if (tipo.equals("home")) {
            crudos = new ArrayList<>(cat.programas);
            crudos.sort(Comparator.comparingInt((JsonObject o) -> cuentas.popularidad(o.get("id").getAsString())).reversed());
            crudos.removeIf(o -> o.has("outOfEmission") && o.get("outOfEmission").getAsBoolean());
            criterio = "popularity";
        } else if (tipo.equals("program") && item != null && item.startsWith("/pr/")) {
            JsonObject programa = delTipoCrudo("programas", item.substring(4));
            if (programa == null) {
                return Respuesta.noEncontrado();
            }
            crudos = relacionados(programa);
            criterio = "genre";
        } else if ((tipo.equals("documental") || tipo.equals("film")) && item != null && item.startsWith("/v/")) {
            JsonObject video = delTipoCrudo("videos", item.substring(3));
            if (video == null) {
                return Respuesta.noEncontrado();
            }
            // Videos of the same type, newest first; those sharing the genres go first.
            String generos = String.valueOf(cat.render(video, false).get("generos"));
            crudos = cat.ordenar(Catalogo.filtrar(cat.videos, v -> v != video && Catalogo.tipoId(v) == Catalogo.tipoId(video)), null);
            crudos.sort(Comparator.comparing(v -> !generos.equals(String.valueOf(cat.render(v, false).get("generos")))));
            criterio = "genre";
        } else {
            return Respuesta.noEncontrado();
        }
        JsonObject api = Catalogo.pagina(cat.renderizar(crudos), p.entero("page", 1), p.entero("size", cat.tamPagina), null);
        JsonObject reco = new JsonObject();
        reco.addProperty("_id", UUID.randomUUID().toString());
        reco.addProperty("dataset", tipo);
        reco.addProperty("queryItem", item != null ? item : "");
        reco.addProperty("queryCriteria", criterio);
        reco.addProperty("querySize", String.valueOf(crudos.size()));
        api.add("recoData", reco);
        return Respuesta.json(api);
    }

    /** Home pages (/play/radio/[channel/]index_apps.json) and the stations' now/next and week guide. */
    private Respuesta web(Peticion p) {
        Matcher m;
        if ((m = Pattern.compile("/play/radio/((?:[\\w-]+/)?)index_apps\\.json").matcher(p.ruta)).matches()) {
            JsonObject portadas = cat.datos.getAsJsonObject("portadas");
            if (!portadas.has(m.group(1))) {
                return Respuesta.noEncontrado();
            }
            JsonObject portada = portadas.getAsJsonObject(m.group(1)).deepCopy();
            List<JsonObject> filas = new ArrayList<>();
            for (JsonElement f : portada.getAsJsonArray("rows")) {
                filas.add(f.getAsJsonObject());
            }
            filas.sort(Comparator.comparingInt(f -> f.get("orden").getAsInt()));
            JsonArray rows = new JsonArray();
            filas.forEach(rows::add);
            portada.add("rows", rows);
            return Respuesta.json(portada);
        }
        if ((m = Pattern.compile("/servicios/programasRadio/([\\w-]+)\\.json").matcher(p.ruta)).matches()) {
            JsonObject emisora = cat.directo(m.group(1));
            if (emisora == null) {
                return Respuesta.noEncontrado();
            }
            String emision = p.param("emision") != null ? p.param("emision") : "ahora-sig";
            ZonedDateTime ahora = ZonedDateTime.now(Catalogo.MADRID);
            if (emision.equals("semana")) {
                return Respuesta.json(guia(emisora, ahora));
            }
            List<Franja> franjas = emision.equals("hoy") ? cat.franjas(emisora, ahora.toLocalDate()) : cat.desdeAhora(emisora, ahora, 4);
            JsonArray items = new JsonArray();
            for (Franja f : franjas) {
                items.add(cat.programaDeFranja(emisora, f, ahora));
            }
            JsonObject emisionObj = new JsonObject();
            emisionObj.addProperty("nombre", emisora.get("titulo").getAsString());
            emisionObj.addProperty("assetDirecto", emisora.get("idAsset").getAsString());
            JsonObject programas = new JsonObject();
            programas.add("items", items);
            emisionObj.add("programas", programas);
            JsonArray emisiones = new JsonArray();
            emisiones.add(emisionObj);
            JsonObject nowNext = new JsonObject();
            nowNext.add("emisiones", emisiones);
            return Respuesta.json(nowNext);
        }
        return null;
    }

    /** The station's guide for the week of today, Monday to Sunday. */
    private JsonObject guia(JsonObject emisora, ZonedDateTime ahora) {
        JsonObject e = new JsonObject();
        String id = emisora.get("id").getAsString();
        e.addProperty("id", id);
        e.addProperty("idCanal", id);
        e.addProperty("nombre", emisora.get("titulo").getAsString());
        e.addProperty("css", id);
        e.addProperty("urlDirecto", "https://play.sytenex.es/d/" + emisora.get("idAsset").getAsString());
        e.addProperty("assetDirecto", emisora.get("idAsset").getAsString());
        LocalDate lunes = ahora.toLocalDate().with(DayOfWeek.MONDAY);
        for (int d = 0; d < 7; d++) {
            JsonArray items = new JsonArray();
            for (Franja f : cat.franjas(emisora, lunes.plusDays(d))) {
                items.add(cat.programaDeFranja(emisora, f, ahora));
            }
            JsonObject programas = new JsonObject();
            programas.add("items", items);
            JsonObject dia = new JsonObject();
            dia.addProperty("nombre", DIAS[d]);
            dia.add("programas", programas);
            e.add(DIAS[d], dia);
        }
        JsonArray emisiones = new JsonArray();
        emisiones.add(e);
        JsonObject guia = new JsonObject();
        guia.add("emisiones", emisiones);
        return guia;
    }

    /** The web page of a shared link: /pr/{programme}, /v/{video}, /a/{audio}, /d/{live asset}, /noticias/{id}. */
    private Respuesta enlace(String ruta) {
        Matcher m = Pattern.compile("/(pr|v|a|d|noticias)/([\\w-]+)/?").matcher(ruta);
        if (!m.matches()) {
            return null;
        }
        JsonObject it;
        switch (m.group(1)) {
            case "pr": it = delTipo("programas", m.group(2)); break;
            case "v": it = delTipo("videos", m.group(2)); break;
            case "a": it = delTipo("audios", m.group(2)); break;
            case "d": it = cat.directoItem(m.group(2)); break;
            default: it = delTipo("noticias", m.group(2));
        }
        if (it == null) {
            return Respuesta.noEncontrado();
        }
        String titulo = escapar(it.has("title") ? it.get("title").getAsString() : it.get("titulo").getAsString());
        String desc = escapar(it.has("description") ? it.get("description").getAsString() : "");
        return Respuesta.texto(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo
                + "</title><meta property=\"og:title\" content=\"" + titulo + "\"><meta property=\"og:description\" content=\"" + desc
                + "\"></head><body><h1>" + titulo + "</h1><p>" + desc + "</p></body></html>");
    }

    private Respuesta subtitulos(String id, String lang) {
        JsonObject video = delTipoCrudo("videos", id);
        if (video == null || !lang.equals("es")) {
            return Respuesta.noEncontrado();
        }
        return Respuesta.texto(200, "text/vtt; charset=utf-8", "WEBVTT\n\n00:00:00.000 --> 00:00:05.000\n"
                + video.get("title").getAsString() + "\n");
    }

    private static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion
}
