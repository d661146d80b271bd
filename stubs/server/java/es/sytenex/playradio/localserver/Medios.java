package es.sytenex.playradio.localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import es.sytenex.playradio.localserver.Catalogo.Franja;
import es.sytenex.playradio.localserver.LocalServer.Peticion;
import es.sytenex.playradio.localserver.LocalServer.Respuesta;

/**
 * Streams and files of the catalogue's audios, videos and live assets, made when asked: silent
 * MPEG audio (32 kbit/s, 32 kHz, mono) as .mp3 files and as the 6-second segments of HLS
 * playlists (on demand: up to five segments; live: a window that moves with the clock; start-over
 * and DVR: from the programme's start; an on-demand video's URL gives a master playlist of the
 * data's renditions first), and DASH manifests over fragmented MP4 with silent AAC (the manifest of a
 * video the data marks "hasDRM" carries Widevine init data: a PSSH box naming the content).
 * A request carrying the URL library's "consumer" parameter is redirected (302) to the plain
 * stream URL. Images are plain PNGs of the size the resizer parameters ask for.
 */
final class Medios {

    private static final int SEGUNDOS = 6;
    /** Silent MPEG-1 Layer III frame: 32 kbit/s, 32 kHz, mono, 1152 samples in 144 bytes. */
    private static final byte[] TRAMA_MP3 = new byte[144];
    private static final int TRAMAS_MP3 = SEGUNDOS * 32000 / 1152 + 1;
    /** Silent raw AAC-LC frame (one mono channel element with no bands), 1024 samples. */
    private static final byte[] TRAMA_AAC = {0x00, (byte) 0xC8, 0x00, 0x07};
    private static final int TRAMAS_AAC = 188;
    private static final int SEGMENTOS_VOD = 5;

    static {
        TRAMA_MP3[0] = (byte) 0xFF;
        TRAMA_MP3[1] = (byte) 0xFB;
        TRAMA_MP3[2] = 0x18;
        TRAMA_MP3[3] = (byte) 0xC0;
    }

    private final Catalogo cat;

    Medios(Catalogo cat) {
        this.cat = cat;
    }

    // region Streams

    Respuesta medio(Peticion p) {
        if (p.param("consumer") != null) {
            return Respuesta.redireccion(302, (p.https ? "https://" : "http://") + p.host + p.ruta);
        }
        Matcher m = Pattern.compile("/(ztnr|startover)/([\\w-]+)(?:\\.(m3u8|mp3|mpd)|/(init\\.mp4|seg-(\\d+)\\.(mp3|m4s)))").matcher(p.ruta);
        if (!m.matches()) {
            return null;
        }
        boolean startover = m.group(1).equals("startover");
        String nombre = m.group(2);
        ZonedDateTime ahora = ZonedDateTime.now(Catalogo.MADRID);
        Lista lista = startover ? startover(nombre, ahora) : lista(nombre, ahora);
        if (lista == null) {
            return Respuesta.noEncontrado();
        }
        String ext = m.group(3);
        if ("m3u8".equals(ext)) {
            if (!startover && p.param("calidad") == null && cat.esMultimedia(nombre) && "video".equals(cat.tipo(cat.crudo(nombre)))) {
                return Respuesta.texto(200, "application/vnd.apple.mpegurl", maestra(nombre));
            }
            return Respuesta.texto(200, "application/vnd.apple.mpegurl", lista.m3u8(nombre));
        }
        if ("mp3".equals(ext)) {
            return new Respuesta(200, "audio/mpeg", segmentoMp3(-1));
        }
        if ("mpd".equals(ext)) {
            JsonObject crudo = cat.crudo(nombre);
            boolean drm = crudo != null && crudo.has("hasDRM") && crudo.get("hasDRM").getAsBoolean();
            return Respuesta.texto(200, "application/dash+xml", mpd(nombre, drm));
        }
        if ("init.mp4".equals(m.group(4))) {
            return new Respuesta(200, "audio/mp4", initMp4());
        }
        long n = Long.parseLong(m.group(5));
        if (m.group(6).equals("m4s")) {
            return n >= 1 && n <= SEGMENTOS_VOD ? new Respuesta(200, "audio/mp4", segmentoMp4((int) n)) : Respuesta.noEncontrado();
        }
        // as HLS asks of a live server, a segment that has just left the playlist stays available for the playlist's length
        return n >= lista.primero - lista.segmentos && n < lista.primero + lista.segmentos ? new Respuesta(200, "audio/mpeg", segmentoMp3(n)) : Respuesta.noEncontrado();
    }

    /** The segments a playlist lists: from a sequence number, how many, and whether it has ended. */
    private static final class Lista {
        final long primero;
        final int segmentos;
        final boolean fin;
        final boolean evento;

        Lista(long primero, int segmentos, boolean fin, boolean evento) {
            this.primero = primero;
            this.segmentos = segmentos;
            this.fin = fin;
            this.evento = evento;
        }

        String m3u8(String nombre) {
            StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGUNDOS + "\n");
            if (evento) {
                s.append("#EXT-X-PLAYLIST-TYPE:EVENT\n");
            } else if (fin) {
                s.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
            }
            s.append("#EXT-X-MEDIA-SEQUENCE:").append(primero).append('\n');
            for (long n = primero; n < primero + segmentos; n++) {
                s.append("#EXTINF:").append(SEGUNDOS).append(".0,\n").append(nombre).append("/seg-").append(n).append(".mp3\n");
            }
            if (fin) {
                s.append("#EXT-X-ENDLIST\n");
            }
            return s.toString();
        }
    }

    /**
     * The master playlist of an on-demand video: one variant per rendition of the data
     * ("calidadesVideo"), each the same media playlist; the segments carry the silent audio only.
     */
    private String maestra(String nombre) {
        StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        for (JsonElement e : cat.datos.getAsJsonArray("calidadesVideo")) {
            JsonObject c = e.getAsJsonObject();
            s.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(c.get("kbps").getAsInt() * 1000).append(",RESOLUTION=")
                    .append(c.get("ancho").getAsInt()).append('x').append(c.get("alto").getAsInt())
                    .append(",CODECS=\"avc1.42c01e,mp4a.6B\"\n").append(nombre).append(".m3u8?calidad=").append(c.get("alto").getAsInt()).append('\n');
        }
        return s.toString();
    }

    /** On demand (audio or video of the catalogue) or live (any live asset); null when unknown. */
    private Lista lista(String id, ZonedDateTime ahora) {
        JsonObject crudo = cat.crudo(id);
        if (cat.esMultimedia(id)) {
            long duracion = crudo.has("duration") ? crudo.get("duration").getAsLong() / 1000 : SEGUNDOS;
            return new Lista(0, (int) Math.max(1, Math.min(SEGMENTOS_VOD, (duracion + SEGUNDOS - 1) / SEGUNDOS)), true, false);
        }
        if (cat.directoItem(id) != null) {
            return new Lista(ahora.toEpochSecond() / SEGUNDOS - 3, 3, false, false);
        }
        return null;
    }

    /**
     * Start-over of a live: "<prefix><sgce>" plays the programme of that emission from its start
     * (growing while on air, closed once ended); the DVR name plays the last ten minutes.
     */
    private Lista startover(String nombre, ZonedDateTime ahora) {
        for (java.util.List<JsonObject> l : java.util.List.of(cat.emisoras, cat.canales)) {
            for (JsonObject d : l) {
                long actual = ahora.toEpochSecond() / SEGUNDOS;
                if (nombre.equals(Catalogo.nombreDvr(d))) {
                    return new Lista(actual - 100, 100, false, false);
                }
                String prefijo = Catalogo.prefijoStartover(d);
                if (nombre.startsWith(prefijo)) {
                    Franja f = cat.franja(d, nombre.substring(prefijo.length()), ahora);
                    if (f == null) {
                        return null;
                    }
                    long primero = f.inicio.toEpochSecond() / SEGUNDOS;
                    boolean fin = !f.fin.isAfter(ahora);
                    long ultimo = fin ? f.fin.toEpochSecond() / SEGUNDOS : actual;
                    return new Lista(primero, (int) Math.max(1, ultimo - primero), fin, !fin);
                }
            }
        }
        return null;
    }

    /**
     * One segment: an ID3 tag with its MPEG-TS timestamp (90 kHz) for HLS, then the silent frames.
     * A negative number gives a whole .mp3 file without the tag.
     */
    static byte[] segmentoMp3(long n) {
        ByteBuffer b = ByteBuffer.allocate(73 + TRAMAS_MP3 * TRAMA_MP3.length);
        if (n >= 0) {
            byte[] dueno = "com.apple.streaming.transportStreamTimestamp".getBytes(StandardCharsets.ISO_8859_1);
            int marco = dueno.length + 1 + 8;
            b.put("ID3".getBytes(StandardCharsets.ISO_8859_1)).put((byte) 4).put((byte) 0).put((byte) 0).put(syncsafe(10 + marco));
            b.put("PRIV".getBytes(StandardCharsets.ISO_8859_1)).put(syncsafe(marco)).putShort((short) 0);
            b.put(dueno).put((byte) 0).putLong((n * SEGUNDOS * 90000L) & 0x1FFFFFFFFL);
        }
        for (int i = 0; i < TRAMAS_MP3; i++) {
            b.put(TRAMA_MP3);
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    private static byte[] syncsafe(int v) {
        return new byte[]{(byte) ((v >> 21) & 0x7F), (byte) ((v >> 14) & 0x7F), (byte) ((v >> 7) & 0x7F), (byte) (v & 0x7F)};
    }

    private static String mpd(String nombre, boolean drm) {
        double segundos = SEGMENTOS_VOD * TRAMAS_AAC * 1024 / 32000.0;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
                + " minBufferTime=\"PT2S\" mediaPresentationDuration=\"PT" + String.format(Locale.ROOT, "%.3f", segundos) + "S\">\n"
                + " <Period id=\"0\" start=\"PT0S\">\n"
                + "  <AdaptationSet id=\"0\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"es\" segmentAlignment=\"true\">\n"
                + (drm ? "   <ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\"/>\n"
                        + "   <ContentProtection schemeIdUri=\"urn:uuid:" + WIDEVINE + "\"><cenc:pssh>"
                        + java.util.Base64.getEncoder().encodeToString(psshWidevine(nombre)) + "</cenc:pssh></ContentProtection>\n" : "")
                + "   <Representation id=\"aac\" codecs=\"mp4a.40.2\" bandwidth=\"32000\" audioSamplingRate=\"32000\">\n"
                + "    <AudioChannelConfiguration schemeIdUri=\"urn:mpeg:dash:23003:3:audio_channel_configuration:2011\" value=\"1\"/>\n"
                + "    <SegmentTemplate timescale=\"32000\" duration=\"" + TRAMAS_AAC * 1024 + "\" startNumber=\"1\" initialization=\""
                + nombre + "/init.mp4\" media=\"" + nombre + "/seg-$Number$.m4s\"/>\n"
                + "   </Representation>\n  </AdaptationSet>\n </Period>\n</MPD>\n";
    }

    /** Widevine's DRM system id. */
    static final java.util.UUID WIDEVINE = java.util.UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    /** A version 0 PSSH box for Widevine whose data (WidevinePsshData) names the content: field 4, content_id. */
    static byte[] psshWidevine(String id) {
        byte[] contenido = id.getBytes(StandardCharsets.US_ASCII);
        byte[] datos = concat(new byte[]{0x22, (byte) contenido.length}, contenido);
        return caja("pssh", ByteBuffer.allocate(24 + datos.length).putInt(0).putLong(WIDEVINE.getMostSignificantBits())
                .putLong(WIDEVINE.getLeastSignificantBits()).putInt(datos.length).put(datos).array());
    }

    /** The content id of a Widevine PSSH box made by {@link #psshWidevine}; null for anything else. */
    static String contenidoWidevine(byte[] pssh) {
        ByteBuffer b = ByteBuffer.wrap(pssh);
        if (pssh.length < 34 || b.getInt(4) != 0x70737368 || b.getLong(12) != WIDEVINE.getMostSignificantBits()
                || b.getLong(20) != WIDEVINE.getLeastSignificantBits() || pssh[32] != 0x22 || 34 + pssh[33] > pssh.length) {
            return null;
        }
        return new String(pssh, 34, pssh[33], StandardCharsets.US_ASCII);
    }

    /** Fragmented MP4 initialization: one AAC-LC track, 32 kHz mono, fragments announced by mvex. */
    static byte[] initMp4() {
        byte[] matriz = ByteBuffer.allocate(36).putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x00010000).putInt(0)
                .putInt(0).putInt(0).putInt(0x40000000).array();
        byte[] mvhd = caja("mvhd", ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0).putInt(0x00010000)
                .putShort((short) 0x0100).put(new byte[10]).put(matriz).put(new byte[24]).putInt(2).array());
        byte[] tkhd = caja("tkhd", ByteBuffer.allocate(84).putInt(0x00000003).putInt(0).putInt(0).putInt(1).putInt(0).putInt(0)
                .put(new byte[8]).putShort((short) 0).putShort((short) 0).putShort((short) 0x0100).putShort((short) 0).put(matriz)
                .putInt(0).putInt(0).array());
        byte[] mdhd = caja("mdhd", ByteBuffer.allocate(24).putInt(0).putInt(0).putInt(0).putInt(32000).putInt(0)
                .putShort((short) 0x55C4).putShort((short) 0).array());
        byte[] hdlr = caja("hdlr", concat(ByteBuffer.allocate(24).putInt(0).putInt(0).put("soun".getBytes(StandardCharsets.ISO_8859_1))
                .put(new byte[12]).array(), "SoundHandler\0".getBytes(StandardCharsets.ISO_8859_1)));
        byte[] esds = caja("esds", new byte[]{0, 0, 0, 0,
                0x03, 25, 0, 1, 0,
                0x04, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0x7D, 0, 0, 0, 0x7D, 0,
                0x05, 2, 0x12, (byte) 0x88,
                0x06, 1, 2});
        byte[] mp4a = caja("mp4a", concat(ByteBuffer.allocate(28).put(new byte[6]).putShort((short) 1).put(new byte[8])
                .putShort((short) 1).putShort((short) 16).putShort((short) 0).putShort((short) 0).putInt(32000 << 16).array(), esds));
        byte[] stbl = caja("stbl", concat(
                caja("stsd", concat(new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, mp4a)),
                caja("stts", new byte[8]), caja("stsc", new byte[8]), caja("stsz", new byte[12]), caja("stco", new byte[8])));
        byte[] dinf = caja("dinf", caja("dref", concat(new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, caja("url ", new byte[]{0, 0, 0, 1}))));
        byte[] minf = caja("minf", concat(caja("smhd", new byte[8]), dinf, stbl));
        byte[] trak = caja("trak", concat(tkhd, caja("mdia", concat(mdhd, hdlr, minf))));
        byte[] mvex = caja("mvex", caja("trex", ByteBuffer.allocate(24).putInt(0).putInt(1).putInt(1).putInt(0).putInt(0).putInt(0).array()));
        byte[] ftyp = caja("ftyp", "isom\0\0\2\0isomiso6mp41".getBytes(StandardCharsets.ISO_8859_1));
        return concat(ftyp, caja("moov", concat(mvhd, trak, mvex)));
    }

    /** Fragment n (from 1): moof with the sample table, then mdat with the silent frames. */
    static byte[] segmentoMp4(int n) {
        byte[] mfhd = caja("mfhd", ByteBuffer.allocate(8).putInt(0).putInt(n).array());
        byte[] tfhd = caja("tfhd", ByteBuffer.allocate(8).putInt(0x00020000).putInt(1).array());
        byte[] tfdt = caja("tfdt", ByteBuffer.allocate(12).putInt(0x01000000).putLong((long) (n - 1) * TRAMAS_AAC * 1024).array());
        int tamTrun = 8 + 12 + TRAMAS_AAC * 8;
        int tamMoof = 8 + mfhd.length + 8 + tfhd.length + tfdt.length + tamTrun;
        ByteBuffer trun = ByteBuffer.allocate(12 + TRAMAS_AAC * 8).putInt(0x00000301).putInt(TRAMAS_AAC).putInt(tamMoof + 8);
        for (int i = 0; i < TRAMAS_AAC; i++) {
            trun.putInt(1024).putInt(TRAMA_AAC.length);
        }
        byte[] moof = caja("moof", concat(mfhd, caja("traf", concat(tfhd, tfdt, caja("trun", trun.array())))));
        byte[] datos = new byte[TRAMAS_AAC * TRAMA_AAC.length];
        for (int i = 0; i < TRAMAS_AAC; i++) {
            System.arraycopy(TRAMA_AAC, 0, datos, i * TRAMA_AAC.length, TRAMA_AAC.length);
        }
        return concat(moof, caja("mdat", datos));
    }

    private static byte[] caja(String tipo, byte[] contenido) {
        return concat(ByteBuffer.allocate(8).putInt(8 + contenido.length).put(tipo.getBytes(StandardCharsets.ISO_8859_1)).array(), contenido);
    }

    private static byte[] concat(byte[]... partes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : partes) {
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    // endregion

    // region Images and ranges

    /**
     * Every image URL: a plain PNG, w x h pixels as the resizer asks ("w", "h"); with one side
     * only, 16:9; without either, 640 x 360. The colour depends on the path.
     */
    Respuesta imagen(Peticion p) throws IOException {
        int w = Math.min(2048, Math.max(1, p.entero("w", -1)));
        int h = Math.min(2048, Math.max(1, p.entero("h", -1)));
        if (p.param("w") == null && p.param("h") == null) {
            w = 640;
            h = 360;
        } else if (p.param("h") == null) {
            h = Math.max(1, w * 9 / 16);
        } else if (p.param("w") == null) {
            w = Math.max(1, h * 16 / 9);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int color = Color.HSBtoRGB((p.ruta.hashCode() & 0xFFFF) / 65535f, 0.35f, 0.75f);
        int[] fila = new int[w];
        Arrays.fill(fila, color);
        for (int y = 0; y < h; y++) {
            img.setRGB(0, y, w, 1, fila, 0, w);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Respuesta(200, "image/png", out.toByteArray());
    }

    /** Answers "Range: bytes=a-b" (or a-) on a whole 200 body with 206 and that part. */
    Respuesta rango(Peticion p, Respuesta r) {
        String rango = p.cabecera("Range");
        if (r.codigo != 200 || r.cuerpo.length == 0 || rango == null) {
            return r;
        }
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(rango.trim());
        if (!m.matches()) {
            return r;
        }
        long desde = Long.parseLong(m.group(1));
        long hasta = m.group(2).isEmpty() ? r.cuerpo.length - 1 : Math.min(Long.parseLong(m.group(2)), r.cuerpo.length - 1);
        if (desde >= r.cuerpo.length || hasta < desde) {
            Respuesta fuera = new Respuesta(416, r.tipo, new byte[0]);
            fuera.cabeceras.put("Content-Range", "bytes */" + r.cuerpo.length);
            return fuera;
        }
        Respuesta parte = new Respuesta(206, r.tipo, Arrays.copyOfRange(r.cuerpo, (int) desde, (int) hasta + 1));
        parte.cabeceras.putAll(r.cabeceras);
        parte.cabeceras.put("Content-Range", "bytes " + desde + "-" + hasta + "/" + r.cuerpo.length);
        return parte;
    }

    // endregion
}
