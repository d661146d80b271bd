/*
 * Holds one parsed API entity as a flat set of nullable fields that Gson fills key by key, with
 * nested Item values (channel, lastMultimedia, itemDestacado, seasons, collectionItems) so a
 * single response can carry a whole tree of items. Callers read through getters, and some fields
 * also have setters so code that builds items by hand or merges local state can fill them.
 * Identity in sets and maps comes from id alone, through equals and hashCode. The unannotated
 * fields near the end carry app-side state next to the parsed data.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of any API entity: program, season, video, audio, live channel, guide entry, news,
 * tag, link or collection. Each kind fills only some of the keys; the others stay null, false or 0.
 * The app also builds items by hand (guide entries, notifications, downloads).
 */
public class Item {

    /**
     * id is the only field that equals and hashCode look at, so two parsed items with the same id
     * collapse into one entry of a HashSet or one HashMap key; a null id falls back to reference
     * identity.
     */
    @SerializedName("id")
    @Expose
    private String id;

    /**
     * idAsset is read from its own key and nothing in this class copies it to or from id, so an
     * item may carry either, both or neither.
     */
    @SerializedName("idAsset")
    @Expose
    private String idAsset;

    @SerializedName("idPrograma")
    @Expose
    private String idPrograma;

    @SerializedName("programIdByProgramRef")
    @Expose
    private String programIdByProgramRef;

    @SerializedName("idGolumi")
    @Expose
    private String idGolumi;

    @SerializedName("sgce")
    @Expose
    private String sgce;

    /**
     * contentType, tipo and type each come from a different key and nothing here reconciles them;
     * a caller that checks only one of them sees null or 0 when the JSON used another.
     */
    @SerializedName("contentType")
    @Expose
    private String contentType;

    @SerializedName("tipo")
    @Expose
    private String tipo;

    /**
     * type is an object, not a string, so the JSON value under "type" must be an object with a
     * numeric id; when the key is missing the field stays null, and getType().getId() needs a null
     * check first.
     */
    @SerializedName("type")
    @Expose
    private Type type;

    @SerializedName("subType")
    @Expose
    private SubType subType;

    /**
     * title and titulo are independent fields, as are name and nombre, description and
     * descripcion, and antetitle and antetitulo; nothing falls back from one to the other, so
     * reading only title gives null for an item whose JSON used titulo.
     */
    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("titulo")
    @Expose
    private String titulo;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("nombre")
    @Expose
    private String nombre;

    @SerializedName("longTitle")
    @Expose
    private String longTitle;

    @SerializedName("shortTitle")
    @Expose
    private String shortTitle;

    @SerializedName("titleText")
    @Expose
    private String titleText;

    @SerializedName("antetitle")
    @Expose
    private String antetitle;

    @SerializedName("antetitulo")
    @Expose
    private String antetitulo;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("descripcion")
    @Expose
    private String descripcion;

    @SerializedName("longDescription")
    @Expose
    private String longDescription;

    @SerializedName("shortDescription")
    @Expose
    private String shortDescription;

    @SerializedName("summary")
    @Expose
    private String summary;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("promoTitle")
    @Expose
    private String promoTitle;

    @SerializedName("promoText")
    @Expose
    private String promoText;

    @SerializedName("promoDesc")
    @Expose
    private String promoDesc;

    @SerializedName("canal")
    @Expose
    private String canal;

    /**
     * channel is parsed recursively with this same class and mapping, so it has the same null and
     * default rules as its parent.
     */
    @SerializedName("channel")
    @Expose
    private Item channel;

    @SerializedName("consumption")
    @Expose
    private String consumption;

    @SerializedName("dateOfEmission")
    @Expose
    private String dateOfEmission;

    @SerializedName("expirationDate")
    @Expose
    private String expirationDate;

    /**
     * A missing key leaves this long at 0, so an absent publication date cannot be told apart from
     * a real value of 0.
     */
    @SerializedName("publicationDateTimestamp")
    @Expose
    private long publicationDateTimestamp;

    @SerializedName("emission")
    @Expose
    private String emission;

    /**
     * duration also reads as 0 when absent; setDuration lets hand-built items, such as guide
     * entries, fill it.
     */
    @SerializedName("duration")
    @Expose
    private long duration;

    /**
     * begintime, inicio, hora and horaFin are kept as raw strings; no parsing happens here, so
     * their format is whatever the server or the hand-built code puts in.
     */
    @SerializedName("begintime")
    @Expose
    private String begintime;

    @SerializedName("inicio")
    @Expose
    private String inicio;

    @SerializedName("hora")
    @Expose
    private String hora;

    @SerializedName("horaFin")
    @Expose
    private String horaFin;

    /**
     * orden and porcentaje are primitive ints, so a missing key gives 0 rather than null.
     */
    @SerializedName("orden")
    @Expose
    private int orden;

    @SerializedName("porcentaje")
    @Expose
    private int porcentaje;

    /**
     * now and live default to false when absent, so an item whose JSON lacks "live" reads as not
     * live.
     */
    @SerializedName("now")
    @Expose
    private boolean now;

    @SerializedName("live")
    @Expose
    private boolean live;

    @SerializedName("e")
    @Expose
    private String e;

    @SerializedName("originalEventName")
    @Expose
    private String originalEventName;

    @SerializedName("originalEpisodeName")
    @Expose
    private String originalEpisodeName;

    @SerializedName("presentador")
    @Expose
    private String presentador;

    @SerializedName("showMan")
    @Expose
    private String showMan;

    @SerializedName("casting")
    @Expose
    private String casting;

    @SerializedName("director")
    @Expose
    private String director;

    @SerializedName("producedBy")
    @Expose
    private String producedBy;

    @SerializedName("mainTopic")
    @Expose
    private String mainTopic;

    /**
     * generos stays null, not empty, when the key is missing.
     */
    @SerializedName("generos")
    @Expose
    private List<Genero> generos;

    @SerializedName("ageRange")
    @Expose
    private String ageRange;

    @SerializedName("ageRangeUid")
    @Expose
    private String ageRangeUid;

    @SerializedName("programType")
    @Expose
    private String programType;

    @SerializedName("programTypeID")
    @Expose
    private String programTypeID;

    @SerializedName("programInfo")
    @Expose
    private ProgramInfo programInfo;

    @SerializedName("outOfEmission")
    @Expose
    private boolean outOfEmission;

    @SerializedName("complete")
    @Expose
    private boolean complete;

    @SerializedName("showFragments")
    @Expose
    private boolean showFragments;

    @SerializedName("episode")
    @Expose
    private int episode;

    @SerializedName("numEpisodes")
    @Expose
    private int numEpisodes;

    /**
     * Each season in this list is a full Item parsed with the same rules, and it can hold its own
     * nested lists.
     */
    @SerializedName("seasons")
    @Expose
    private List<Item> seasons;

    @SerializedName("seasonTitle")
    @Expose
    private String seasonTitle;

    @SerializedName("temporadaId")
    @Expose
    private String temporadaId;

    @SerializedName("temporadaShortTitle")
    @Expose
    private String temporadaShortTitle;

    @SerializedName("temporadasRef")
    @Expose
    private String temporadasRef;

    @SerializedName("relacionadosRef")
    @Expose
    private String relacionadosRef;

    @SerializedName("subtitleRef")
    @Expose
    private String subtitleRef;

    @SerializedName("lastMultimedia")
    @Expose
    private Item lastMultimedia;

    @SerializedName("itemDestacado")
    @Expose
    private Item itemDestacado;

    @SerializedName("collectionItems")
    @Expose
    private List<Item> collectionItems;

    /**
     * mediaStatus stays null unless the response or local code sets it, so callers must check it
     * before reading progress.
     */
    @SerializedName("mediaStatus")
    @Expose
    private MediaStatus mediaStatus;

    @SerializedName("paidContent")
    @Expose
    private boolean paidContent;

    /**
     * allowedInCountry is a primitive that defaults to false, so an item from a response without
     * this key reads as not allowed unless setAllowedInCountry(true) is called.
     */
    @SerializedName("allowedInCountry")
    @Expose
    private boolean allowedInCountry;

    /**
     * notDownloadable defaults to false, so an item whose JSON lacks the key counts as
     * downloadable.
     */
    @SerializedName("notDownloadable")
    @Expose
    private boolean notDownloadable;

    @SerializedName("hasDRM")
    @Expose
    private boolean hasDRM;

    /**
     * image, imageSEO, imagen, imgPoster, logo and thumb are separate keys with no fallback
     * between them; only imagen and logo have setters.
     */
    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("imageSEO")
    @Expose
    private String imageSEO;

    @SerializedName("imagen")
    @Expose
    private String imagen;

    @SerializedName("imgPoster")
    @Expose
    private String imgPoster;

    @SerializedName("logo")
    @Expose
    private String logo;

    @SerializedName("thumb")
    @Expose
    private String thumb;

    @SerializedName("thumbnailer")
    @Expose
    private boolean thumbnailer;

    /**
     * previews is a nested object mapped by the Previews class, and it is null when the key is
     * missing.
     */
    @SerializedName("previews")
    @Expose
    private Previews previews;

    @SerializedName("foot")
    @Expose
    private String foot;

    @SerializedName("multimediaDestacadoFoot")
    @Expose
    private String multimediaDestacadoFoot;

    @SerializedName("sign")
    @Expose
    private Sign sign;

    @SerializedName("htmlUrl")
    @Expose
    private String htmlUrl;

    @SerializedName("uri")
    @Expose
    private String uri;

    /**
     * htmlUrl, uri, url, urlPortada and urlRadio are independent strings; only urlRadio can be set
     * after parsing.
     */
    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("urlPortada")
    @Expose
    private String urlPortada;

    @SerializedName("urlRadio")
    @Expose
    private String urlRadio;

    @SerializedName("navPagName")
    @Expose
    private String navPagName;

    @SerializedName("navPagUrl")
    @Expose
    private String navPagUrl;

    @SerializedName("rrssApps")
    @Expose
    private List<RrssApp> rrssApps;

    @SerializedName("startover")
    @Expose
    private String startover;

    @SerializedName("webcam")
    @Expose
    private boolean webcam;

    @SerializedName("webcamId")
    @Expose
    private String webcamId;

    @SerializedName("transcripcionId")
    @Expose
    private String transcripcionId;

    @SerializedName("lang")
    @Expose
    private String lang;

    @SerializedName("src")
    @Expose
    private String src;

    /**
     * The fields below are not read from the JSON: the app sets them (live start-over choice,
     * transcription choice, local download date, recommendation data of the response).
     */
    private boolean fromInitSelected;
    private String fromInitUrlFounded;
    private boolean transcriptionSelected;
    /**
     * downloadDateTimestamp stays 0 until setDownloadDateTimestamp is called, so 0 means no
     * download date has been recorded.
     */
    private long downloadDateTimestamp;
    private RecoData recoData;

    public String getId() {
        return id;
    }

    /**
     * Changing id changes both equals and hashCode; an item stored in a HashSet or used as a map
     * key must be removed before setId and added back afterwards, or lookups will miss it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getIdAsset() {
        return idAsset;
    }

    public void setIdAsset(String idAsset) {
        this.idAsset = idAsset;
    }

    public String getIdPrograma() {
        return idPrograma;
    }

    public void setIdPrograma(String idPrograma) {
        this.idPrograma = idPrograma;
    }

    public String getProgramIdByProgramRef() {
        return programIdByProgramRef;
    }

    public String getIdGolumi() {
        return idGolumi;
    }

    public String getSgce() {
        return sgce;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Returns null when the JSON had no type object, and a hand-built item has none until setType
     * is called.
     */
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public SubType getSubType() {
        return subType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getAntetitle() {
        return antetitle;
    }

    public String getAntetitulo() {
        return antetitulo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getSummary() {
        return summary;
    }

    public String getText() {
        return text;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public String getPromoText() {
        return promoText;
    }

    public String getPromoDesc() {
        return promoDesc;
    }

    public String getCanal() {
        return canal;
    }

    public Item getChannel() {
        return channel;
    }

    public String getConsumption() {
        return consumption;
    }

    public String getDateOfEmission() {
        return dateOfEmission;
    }

    public void setDateOfEmission(String dateOfEmission) {
        this.dateOfEmission = dateOfEmission;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public long getPublicationDateTimestamp() {
        return publicationDateTimestamp;
    }

    public String getEmission() {
        return emission;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getInicio() {
        return inicio;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getHoraFin() {
        return horaFin;
    }

    public void setHoraFin(String horaFin) {
        this.horaFin = horaFin;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getPorcentaje() {
        return porcentaje;
    }

    public boolean isNow() {
        return now;
    }

    public boolean isLive() {
        return live;
    }

    public String getE() {
        return e;
    }

    public String getOriginalEventName() {
        return originalEventName;
    }

    public void setOriginalEventName(String originalEventName) {
        this.originalEventName = originalEventName;
    }

    public String getOriginalEpisodeName() {
        return originalEpisodeName;
    }

    public void setOriginalEpisodeName(String originalEpisodeName) {
        this.originalEpisodeName = originalEpisodeName;
    }

    public String getPresentador() {
        return presentador;
    }

    public String getShowMan() {
        return showMan;
    }

    public String getCasting() {
        return casting;
    }

    public String getDirector() {
        return director;
    }

    public String getProducedBy() {
        return producedBy;
    }

    public String getMainTopic() {
        return mainTopic;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the list changes it for every
     * holder of this item; the value is null when the key was absent.
     */
    public List<Genero> getGeneros() {
        return generos;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public String getAgeRangeUid() {
        return ageRangeUid;
    }

    public String getProgramType() {
        return programType;
    }

    public String getProgramTypeID() {
        return programTypeID;
    }

    public ProgramInfo getProgramInfo() {
        return programInfo;
    }

    public void setProgramInfo(ProgramInfo programInfo) {
        this.programInfo = programInfo;
    }

    public boolean isOutOfEmission() {
        return outOfEmission;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isShowFragments() {
        return showFragments;
    }

    public int getEpisode() {
        return episode;
    }

    public int getNumEpisodes() {
        return numEpisodes;
    }

    /**
     * Null, not empty, when the response has no seasons key.
     */
    public List<Item> getSeasons() {
        return seasons;
    }

    public String getSeasonTitle() {
        return seasonTitle;
    }

    public String getTemporadaId() {
        return temporadaId;
    }

    public String getTemporadaShortTitle() {
        return temporadaShortTitle;
    }

    public String getTemporadasRef() {
        return temporadasRef;
    }

    public String getRelacionadosRef() {
        return relacionadosRef;
    }

    public String getSubtitleRef() {
        return subtitleRef;
    }

    public Item getLastMultimedia() {
        return lastMultimedia;
    }

    public Item getItemDestacado() {
        return itemDestacado;
    }

    public List<Item> getCollectionItems() {
        return collectionItems;
    }

    /**
     * Null until the response or setMediaStatus provides a status.
     */
    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public void setMediaStatus(MediaStatus mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    public boolean isPaidContent() {
        return paidContent;
    }

    public void setPaidContent(boolean paidContent) {
        this.paidContent = paidContent;
    }

    public boolean isAllowedInCountry() {
        return allowedInCountry;
    }

    public void setAllowedInCountry(boolean allowedInCountry) {
        this.allowedInCountry = allowedInCountry;
    }

    public boolean isNotDownloadable() {
        return notDownloadable;
    }

    public boolean isHasDRM() {
        return hasDRM;
    }

    public String getImage() {
        return image;
    }

    public String getImageSEO() {
        return imageSEO;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getImgPoster() {
        return imgPoster;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isThumbnailer() {
        return thumbnailer;
    }

    public Previews getPreviews() {
        return previews;
    }

    public String getFoot() {
        return foot;
    }

    public String getMultimediaDestacadoFoot() {
        return multimediaDestacadoFoot;
    }

    public Sign getSign() {
        return sign;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlPortada() {
        return urlPortada;
    }

    public String getUrlRadio() {
        return urlRadio;
    }

    public void setUrlRadio(String urlRadio) {
        this.urlRadio = urlRadio;
    }

    public String getNavPagName() {
        return navPagName;
    }

    public String getNavPagUrl() {
        return navPagUrl;
    }

    public List<RrssApp> getRrssApps() {
        return rrssApps;
    }

    public String getStartover() {
        return startover;
    }

    public boolean isWebcam() {
        return webcam;
    }

    public String getWebcamId() {
        return webcamId;
    }

    public String getTranscripcionId() {
        return transcripcionId;
    }

    public String getLang() {
        return lang;
    }

    public String getSrc() {
        return src;
    }

    /**
     * False for every parsed item until setFromInitSelected(true) is called.
     */
    public boolean isFromInitSelected() {
        return fromInitSelected;
    }

    public void setFromInitSelected(boolean fromInitSelected) {
        this.fromInitSelected = fromInitSelected;
    }

    public String getFromInitUrlFounded() {
        return fromInitUrlFounded;
    }

    public void setFromInitUrlFounded(String fromInitUrlFounded) {
        this.fromInitUrlFounded = fromInitUrlFounded;
    }

    public boolean isTranscriptionSelected() {
        return transcriptionSelected;
    }

    public void setTranscriptionSelected(boolean transcriptionSelected) {
        this.transcriptionSelected = transcriptionSelected;
    }

    public long getDownloadDateTimestamp() {
        return downloadDateTimestamp;
    }

    public void setDownloadDateTimestamp(long downloadDateTimestamp) {
        this.downloadDateTimestamp = downloadDateTimestamp;
    }

    public RecoData getRecoData() {
        return recoData;
    }

    public void setRecoData(RecoData recoData) {
        this.recoData = recoData;
    }

    /**
     * Two items are the same content when they have the same id, whichever response they came
     * from; an item without id only equals itself.
     */
    @Override
    public boolean equals(Object o) {
        // For items without an id, this same-reference check is the only way equals can return
        // true.
        if (this == o)
            return true;
        // instanceof also rejects null. A null id on this side returns false even when o is the
        // same kind of item, so two hand-built items without ids are never equal.
        if (!(o instanceof Item) || id == null)
            return false;
        // Only ids are compared, so item "5" from a search and item "5" from a list with different
        // titles are equal. If o's id is null, String.equals(null) returns false.
        return id.equals(((Item) o).id);
    }

    @Override
    public int hashCode() {
        // Keeps hashCode consistent with equals: equal ids give equal String hashes, and a null id
        // uses the identity hash, which matches the reference-only equality above.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    /**
     * Author of a news item.
     */
    public static class Sign {

        /**
         * name and firma come from two separate keys and neither falls back to the other; both are
         * null when absent.
         */
        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("firma")
        @Expose
        private String firma;

        /**
         * photo is a raw string from the JSON and is null when the sign has none.
         */
        @SerializedName("photo")
        @Expose
        private String photo;

        public String getName() {
            return name;
        }

        public String getFirma() {
            return firma;
        }

        public String getPhoto() {
            return photo;
        }
    }

}
