package es.sytenex.playradio.localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The catalogue the local server answers from: programmes, audios, videos, images, photo galleries,
 * news, radio stations and video live channels with their week schedules, regional stations,
 * collections and tags, read from catalogo.json. Items are kept as the API emits them; what
 * depends on the clock (emission dates, live events, now/next, guide) or on other items (last
 * episode, programme info, season counts) is computed when an item is rendered. Keys that start
 * with "_" are the data's own and never leave the server.
 */
final class Catalogo {

    static final ZoneId MADRID = ZoneId.of("Europe/Madrid");
    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm");
    static final String API = "http://api.radio.example/api/";
    static final String NOW_NEXT = "http://www.sytenex.es/servicios/programasRadio/%s.json?emision=ahora-sig";
    static final String STARTOVER = "https://live.stream.example/startover/";

    final JsonObject datos;
    final String estructura;
    final int tamPagina;
    final Map<String, JsonObject> porId = new LinkedHashMap<>();
    final List<JsonObject> programas;
    final List<JsonObject> audios;
    final List<JsonObject> videos;
    /** Radio stations and video live channels: each has an idAsset and a week schedule. */
    final List<JsonObject> emisoras;
    final List<JsonObject> canales;

    private Catalogo(JsonObject datos, String estructura) {
        this.datos = datos;
        this.estructura = estructura;
        this.tamPagina = datos.get("tamPagina").getAsInt();
        this.programas = lista(datos, "programas");
        this.audios = lista(datos, "audios");
        this.videos = lista(datos, "videos");
        this.emisoras = lista(datos, "emisoras");
        this.canales = lista(datos, "canales");
        for (String tipo : new String[]{"programas", "audios", "videos", "imagenes", "fotogalerias", "noticias"}) {
            for (JsonElement e : datos.getAsJsonArray(tipo)) {
                porId.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
        }
    }

    private static List<JsonObject> lista(JsonObject datos, String clave) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement e : datos.getAsJsonArray(clave)) {
            lista.add(e.getAsJsonObject());
        }
        return lista;
    }

    static Catalogo cargar(Path dir) throws IOException {
        JsonObject datos = JsonParser.parseString(Files.readString(dir.resolve("catalogo.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        String estructura = Files.readString(dir.resolve("estructura.json"), StandardCharsets.UTF_8);
        return new Catalogo(datos, estructura);
    }

    // region Items

    /** The raw item with this id (programme, audio, video, image, gallery or news), or null. */
    JsonObject crudo(String id) {
        return id != null ? porId.get(id) : null;
    }

    String tipo(JsonObject crudo) {
        return crudo.has("contentType") ? crudo.get("contentType").getAsString() : "";
    }

    boolean esMultimedia(String id) {
        JsonObject c = crudo(id);
        return c != null && ("audio".equals(tipo(c)) || "video".equals(tipo(c)));
    }

    JsonObject programaDe(JsonObject crudo) {
        return crudo(texto(crudo, "programIdByProgramRef"));
    }

    /** The rendered item with this id, or null when the catalogue has none. */
    JsonObject item(String id) {
        JsonObject c = crudo(id);
        return c != null ? render(c, true) : null;
    }

    /**
     * Copies the raw item for the answer: drops the data's own keys, dates it from its days before
     * today, and fills what comes from other items. With deep false (items nested in another item)
     * no further item is nested.
     */
    JsonObject render(JsonObject crudo, boolean deep) {
        JsonObject it = new JsonObject();
        for (Map.Entry<String, JsonElement> e : crudo.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                it.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        if (crudo.has("_dias")) {
            ZonedDateTime fecha = emision(crudo);
            it.addProperty("dateOfEmission", fecha.format(FECHA));
            it.addProperty("publicationDateTimestamp", fecha.toInstant().toEpochMilli());
        }
        String tipo = tipo(crudo);
        if ("audio".equals(tipo) && !it.has("consumption")) {
            // on-demand audios are podcasts unless the data says otherwise (the app offers download by it)
            it.addProperty("consumption", "podcast");
        }
        if ("programa".equals(tipo)) {
            if (!it.has("name")) {
                it.addProperty("name", crudo.get("title").getAsString());
            }
            List<JsonObject> episodios = episodios(crudo.get("id").getAsString(), null);
            it.addProperty("numEpisodes", episodios.size());
            if (deep && !episodios.isEmpty()) {
                it.add("lastMultimedia", render(episodios.get(0), false));
            }
            if (crudo.has("seasons")) {
                JsonArray temporadas = new JsonArray();
                for (JsonElement t : crudo.getAsJsonArray("seasons")) {
                    temporadas.add(temporada(crudo, t.getAsJsonObject()));
                }
                it.add("seasons", temporadas);
            }
        } else if ("audio".equals(tipo) || "video".equals(tipo)) {
            JsonObject programa = programaDe(crudo);
            if (programa != null) {
                if (!it.has("programInfo")) {
                    it.add("programInfo", programa.get("programInfo").deepCopy());
                }
                if (!it.has("generos") && programa.has("generos")) {
                    it.add("generos", programa.get("generos").deepCopy());
                }
            }
        }
        return it;
    }

    JsonObject temporada(JsonObject programa, JsonObject t) {
        JsonObject s = t.deepCopy();
        String id = t.get("id").getAsString();
        s.addProperty("contentType", "temporada");
        s.addProperty("numEpisodes", filtrar(videos, v -> id.equals(texto(v, "temporadaId"))).size());
        s.addProperty("programIdByProgramRef", programa.get("id").getAsString());
        return s;
    }

    /** When the item was (or is) emitted: so many days before today at the given hour, Madrid time. */
    ZonedDateTime emision(JsonObject crudo) {
        if (!crudo.has("_dias")) {
            return ZonedDateTime.of(LocalDate.of(2000, 1, 1), LocalTime.MIDNIGHT, MADRID);
        }
        LocalDate dia = LocalDate.now(MADRID).minusDays(crudo.get("_dias").getAsInt());
        LocalTime hora = crudo.has("_hora") ? LocalTime.parse(crudo.get("_hora").getAsString(), HORA) : LocalTime.MIDNIGHT;
        return ZonedDateTime.of(dia, hora, MADRID);
    }

    long emisionMillis(JsonObject crudo) {
        return emision(crudo).toInstant().toEpochMilli();
    }

    /** A programme's audios and videos, newest first; with a type id only those of that type. */
    List<JsonObject> episodios(String idPrograma, Integer tipo) {
        List<JsonObject> todos = new ArrayList<>();
        Predicate<JsonObject> delPrograma = m -> idPrograma.equals(texto(m, "programIdByProgramRef"))
                && (tipo == null || tipoId(m) == tipo);
        todos.addAll(filtrar(audios, delPrograma));
        todos.addAll(filtrar(videos, delPrograma));
        todos.sort(Comparator.comparingLong(this::emisionMillis).reversed());
        return todos;
    }

    static int tipoId(JsonObject m) {
        return m.has("type") ? m.getAsJsonObject("type").get("id").getAsInt() : 0;
    }

    static String texto(JsonObject o, String clave) {
        return o.has(clave) && o.get(clave).isJsonPrimitive() ? o.get(clave).getAsString() : null;
    }

    static <T> List<T> filtrar(List<T> lista, Predicate<T> p) {
        return lista.stream().filter(p).collect(Collectors.toList());
    }

    /**
     * Sorts by the API's "field,direction" order (emission date, episode or title); anything else
     * is newest first.
     */
    List<JsonObject> ordenar(List<JsonObject> items, String orden) {
        String campo = orden != null ? orden.split(",")[0].toLowerCase(Locale.ROOT) : "";
        boolean asc = orden != null && orden.toLowerCase(Locale.ROOT).endsWith(",asc");
        Comparator<JsonObject> cmp;
        if (campo.startsWith("episode") || campo.equals("orden")) {
            cmp = Comparator.comparingInt(m -> m.has("episode") ? m.get("episode").getAsInt() : 0);
        } else if (campo.startsWith("title")) {
            Collator collator = Collator.getInstance(new Locale("es", "ES"));
            cmp = Comparator.comparing(m -> texto(m, "title"), collator);
        } else {
            cmp = Comparator.comparingLong(this::emisionMillis);
        }
        List<JsonObject> copia = new ArrayList<>(items);
        copia.sort(asc ? cmp : cmp.reversed());
        return copia;
    }

    /** Lower case without accents, for matching search text. */
    static String normalizar(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Every word of the query is in the item's titles, description or programme title. */
    boolean coincide(JsonObject crudo, String consulta) {
        String q = normalizar(consulta).trim();
        if (q.isEmpty()) {
            return true;
        }
        JsonObject programa = programaDe(crudo);
        String texto = normalizar(String.join(" ", texto(crudo, "title") + "", texto(crudo, "longTitle") + "",
                texto(crudo, "description") + "", programa != null ? texto(programa, "title") : ""));
        for (String palabra : q.split("\\s+")) {
            if (!texto.contains(palabra)) {
                return false;
            }
        }
        return true;
    }

    List<JsonObject> renderizar(List<JsonObject> crudos) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject c : crudos) {
            r.add(render(c, true));
        }
        return r;
    }

    /**
     * One page of items as the API pages them: page counts from 1; a page past the end has no
     * items. The query, when given, is what the app appends to the search base for more pages.
     */
    static JsonObject pagina(List<JsonObject> items, int pagina, int tam, String query) {
        int total = items.size();
        int paginas = (total + tam - 1) / tam;
        int desde = Math.min(total, Math.max(0, (pagina - 1) * tam));
        int hasta = Math.min(total, desde + tam);
        JsonArray lista = new JsonArray();
        for (JsonObject it : items.subList(desde, hasta)) {
            lista.add(it);
        }
        JsonObject page = new JsonObject();
        page.add("items", lista);
        page.addProperty("number", pagina);
        page.addProperty("size", tam);
        page.addProperty("offset", desde);
        page.addProperty("total", total);
        page.addProperty("totalPages", paginas);
        page.addProperty("numElements", lista.size());
        JsonObject api = new JsonObject();
        api.add("page", page);
        if (query != null) {
            api.addProperty("query", query);
        }
        return api;
    }

    // endregion

    // region Schedules and live

    /** Any station or live channel by id or by asset id. */
    JsonObject directo(String idOAsset) {
        for (List<JsonObject> l : List.of(emisoras, canales)) {
            for (JsonObject d : l) {
                if (d.get("id").getAsString().equals(idOAsset) || d.get("idAsset").getAsString().equals(idOAsset)) {
                    return d;
                }
            }
        }
        return null;
    }

    /** One slot of a schedule placed on a day. */
    static final class Franja {
        final JsonObject datos;
        final ZonedDateTime inicio;
        final ZonedDateTime fin;

        Franja(JsonObject datos, ZonedDateTime inicio, ZonedDateTime fin) {
            this.datos = datos;
            this.inicio = inicio;
            this.fin = fin;
        }

        /** The emission id of this slot: its start as yyyyMMddHHmm. */
        String sgce() {
            return inicio.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
        }

        String programa() {
            return texto(datos, "programa");
        }
    }

    /** The station's slots of a day: weekdays use "laborables", weekends "finde". */
    List<Franja> franjas(JsonObject directo, LocalDate dia) {
        boolean finde = dia.getDayOfWeek() == DayOfWeek.SATURDAY || dia.getDayOfWeek() == DayOfWeek.SUNDAY;
        List<Franja> r = new ArrayList<>();
        for (JsonElement e : directo.getAsJsonArray(finde ? "finde" : "laborables")) {
            JsonObject s = e.getAsJsonObject();
            ZonedDateTime inicio = ZonedDateTime.of(dia, LocalTime.parse(s.get("hora").getAsString(), HORA), MADRID);
            ZonedDateTime fin = ZonedDateTime.of(dia, LocalTime.parse(s.get("horaFin").getAsString(), HORA), MADRID);
            if (!fin.isAfter(inicio)) {
                fin = fin.plusDays(1);
            }
            r.add(new Franja(s, inicio, fin));
        }
        return r;
    }

    /** From the slot on air now, the slots that follow (over midnight too), at most n. */
    List<Franja> desdeAhora(JsonObject directo, ZonedDateTime ahora, int n) {
        List<Franja> r = new ArrayList<>();
        for (int d = -1; d <= 1 && r.size() < n; d++) {
            for (Franja f : franjas(directo, ahora.toLocalDate().plusDays(d))) {
                if (f.fin.isAfter(ahora) && r.size() < n) {
                    r.add(f);
                }
            }
        }
        return r;
    }

    /** A slot of the last two days with this emission id that has begun, or null. */
    Franja franja(JsonObject directo, String sgce, ZonedDateTime ahora) {
        for (int d = -1; d <= 0; d++) {
            for (Franja f : franjas(directo, ahora.toLocalDate().plusDays(d))) {
                if (f.sgce().equals(sgce) && !f.inicio.isAfter(ahora)) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A schedule slot as the guide and now/next give it. */
    JsonObject programaDeFranja(JsonObject directo, Franja f, ZonedDateTime ahora) {
        JsonObject it = new JsonObject();
        JsonObject programa = crudo(f.programa());
        String nombre = programa != null ? programa.get("title").getAsString() : f.datos.get("nombre").getAsString();
        if (programa != null) {
            it.addProperty("id", f.programa());
            it.addProperty("descripcion", texto(programa, "description"));
            it.addProperty("presentador", texto(programa, "presentador"));
            it.addProperty("imagen", texto(programa, "imagen"));
        } else {
            it.addProperty("descripcion", nombre + " en " + directo.get("titulo").getAsString() + ".");
            it.addProperty("presentador", "");
            it.addProperty("imagen", texto(directo, "imagen"));
        }
        it.addProperty("nombre", nombre);
        it.addProperty("titulo", nombre);
        it.addProperty("title", nombre);
        it.addProperty("hora", f.inicio.format(HORA));
        it.addProperty("horaFin", f.fin.format(HORA));
        it.addProperty("inicio", f.inicio.format(FECHA));
        it.addProperty("sgce", f.sgce());
        it.addProperty("idAsset", directo.get("idAsset").getAsString());
        it.addProperty("now", !f.inicio.isAfter(ahora) && f.fin.isAfter(ahora));
        return it;
    }

    /** The start-over name prefix of a live: "<asset>_RADIO_" for stations, idGolumi for channels. */
    static String prefijoStartover(JsonObject directo) {
        return directo.has("idGolumi") ? directo.get("idGolumi").getAsString() : directo.get("idAsset").getAsString() + "_RADIO_";
    }

    /** The DVR stream name of a live: "_RADIO_" becomes "_dvr", or idGolumi + "dvr". */
    static String nombreDvr(JsonObject directo) {
        return directo.has("idGolumi") ? directo.get("idGolumi").getAsString() + "dvr" : directo.get("idAsset").getAsString() + "_dvr";
    }

    /** A radio station as the live lists give it. */
    JsonObject emisoraItem(JsonObject e) {
        String id = e.get("id").getAsString();
        String asset = e.get("idAsset").getAsString();
        JsonObject it = new JsonObject();
        it.addProperty("id", asset);
        it.addProperty("idAsset", asset);
        it.addProperty("contentType", "audio");
        it.addProperty("titulo", e.get("titulo").getAsString());
        it.addProperty("title", e.get("titulo").getAsString());
        it.addProperty("name", e.get("titulo").getAsString());
        it.addProperty("e", e.get("e").getAsString());
        it.addProperty("live", true);
        it.addProperty("logo", e.get("logo").getAsString());
        it.addProperty("imagen", e.get("imagen").getAsString());
        it.addProperty("urlRadio", String.format(NOW_NEXT, id));
        it.addProperty("startover", STARTOVER + prefijoStartover(e));
        it.addProperty("urlPortada", "http://www.sytenex.es/play/radio/" + id + "/index_apps.json");
        it.addProperty("htmlUrl", "https://play.sytenex.es/d/" + asset);
        it.addProperty("uri", API + "multimedias/" + asset + ".json");
        it.addProperty("transcripcionId", asset + "tr");
        return it;
    }

    /** A video live channel's event in a slot, as the Directos screen and rows read it. */
    JsonObject eventoItem(JsonObject canal, Franja f, ZonedDateTime ahora) {
        JsonObject p = programaDeFranja(canal, f, ahora);
        JsonObject it = new JsonObject();
        boolean live = p.get("now").getAsBoolean();
        it.addProperty("id", canal.get("idAsset").getAsString() + "-" + f.sgce());
        it.addProperty("idAsset", canal.get("idAsset").getAsString());
        it.addProperty("contentType", "video");
        it.addProperty("tipo", "broadcast");
        it.addProperty("titulo", p.get("nombre").getAsString());
        it.addProperty("title", p.get("nombre").getAsString());
        it.addProperty("antetitulo", canal.get("titulo").getAsString());
        it.addProperty("canal", canal.get("titulo").getAsString());
        it.addProperty("descripcion", p.get("descripcion").getAsString());
        it.addProperty("inicio", f.inicio.format(FECHA));
        it.addProperty("hora", p.get("hora").getAsString());
        it.addProperty("horaFin", p.get("horaFin").getAsString());
        it.addProperty("live", live);
        long total = f.fin.toEpochSecond() - f.inicio.toEpochSecond();
        long pasado = ahora.toEpochSecond() - f.inicio.toEpochSecond();
        it.addProperty("porcentaje", live ? (int) (100 * pasado / total) : 0);
        it.addProperty("idGolumi", canal.get("idGolumi").getAsString());
        it.addProperty("sgce", f.sgce());
        it.addProperty("logo", canal.get("logo").getAsString());
        it.addProperty("thumb", canal.get("thumb").getAsString());
        it.addProperty("imagen", p.has("imagen") && !p.get("imagen").isJsonNull() ? p.get("imagen").getAsString() : canal.get("imagen").getAsString());
        it.addProperty("thumbnailer", false);
        it.addProperty("htmlUrl", "https://play.sytenex.es/d/" + canal.get("idAsset").getAsString());
        if (p.has("id")) {
            it.addProperty("programIdByProgramRef", p.get("id").getAsString());
        }
        return it;
    }

    /** A video live channel as the channel list gives it. */
    JsonObject canalItem(JsonObject c) {
        JsonObject it = new JsonObject();
        String id = c.get("id").getAsString();
        it.addProperty("id", id);
        it.addProperty("idAsset", c.get("idAsset").getAsString());
        it.addProperty("contentType", "video");
        it.addProperty("title", c.get("titulo").getAsString());
        it.addProperty("titulo", c.get("titulo").getAsString());
        it.addProperty("logo", c.get("logo").getAsString());
        it.addProperty("imagen", c.get("imagen").getAsString());
        it.addProperty("htmlUrl", "https://play.sytenex.es/d/" + c.get("idAsset").getAsString());
        it.addProperty("uri", API + "canales/" + id + ".json");
        return it;
    }

    /** Regional and provincial live assets: the regional station list's "emi" ids and R1/R5 assets. */
    JsonObject territorial(String asset) {
        for (JsonElement t : datos.getAsJsonArray("territoriales")) {
            for (JsonElement e : t.getAsJsonObject().getAsJsonArray("emi")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(asset)) {
                    JsonObject it = new JsonObject();
                    it.addProperty("id", asset);
                    it.addProperty("idAsset", asset);
                    it.addProperty("contentType", "audio");
                    it.addProperty("titulo", e.getAsJsonObject().get("n").getAsString());
                    it.addProperty("title", e.getAsJsonObject().get("n").getAsString());
                    it.addProperty("live", true);
                    return it;
                }
            }
        }
        for (JsonElement p : datos.getAsJsonArray("provinciales")) {
            for (String r : new String[]{"R1", "R5"}) {
                JsonObject o = p.getAsJsonObject();
                if (o.get("idAsset" + r).getAsString().equals(asset)) {
                    JsonObject it = new JsonObject();
                    it.addProperty("id", asset);
                    it.addProperty("idAsset", asset);
                    it.addProperty("contentType", "audio");
                    it.addProperty("titulo", o.get("title" + r).getAsString());
                    it.addProperty("title", o.get("title" + r).getAsString());
                    it.addProperty("e", r);
                    it.addProperty("live", true);
                    return it;
                }
            }
        }
        return null;
    }

    /** The live item of any live asset (station, channel, regional, transcription), or null. */
    JsonObject directoItem(String asset) {
        for (JsonObject e : emisoras) {
            if (e.get("idAsset").getAsString().equals(asset)) {
                return emisoraItem(e);
            }
            if ((e.get("idAsset").getAsString() + "tr").equals(asset)) {
                JsonObject it = emisoraItem(e);
                it.addProperty("id", asset);
                return it;
            }
        }
        for (JsonObject c : canales) {
            if (c.get("idAsset").getAsString().equals(asset)) {
                return canalItem(c);
            }
        }
        return territorial(asset);
    }

    // endregion
}
