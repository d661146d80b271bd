/*
 * Retrofit service for the content API. Each method describes one GET and returns an unexecuted
 * Call whose body is converted into the declared type by the converter configured on the Retrofit
 * instance. Methods with a relative path resolve against that instance's base URL, while @Url
 * methods send the caller's string as given, absolute or relative to the base. Every request
 * carries the same fixed User-Agent header, and Retrofit omits any @Query parameter whose value is
 * null.
 */
package es.sytenex.playradio.Network;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.GuiaRadio;
import es.sytenex.playradio.ApiObject.Api.GuiaTV;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.NowNext;
import es.sytenex.playradio.ApiObject.Api.Page;
import es.sytenex.playradio.ApiObject.Api.Provinciales;
import es.sytenex.playradio.ApiObject.Api.Search;
import es.sytenex.playradio.ApiObject.Api.Territoriales;
import es.sytenex.playradio.ApiObject.Drm.DrmResponse;
import es.sytenex.playradio.ApiObject.Estructura.CustomPortada;
import es.sytenex.playradio.ApiObject.Estructura.Estructura;
import es.sytenex.playradio.ApiObject.Estructura.Locale;
import es.sytenex.playradio.ApiObject.Stats.Stats;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Clients {

    /**
     * Full guide URL comes from the caller; the response is parsed as GuiaTV.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<GuiaTV> getGuiaTV(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<GuiaRadio> getGuiaRadio(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("search/contents?type=completo")
    Call<Api> getSearch(@Query("search") String name,
                        @Query("programId") String programId,
                        @Query("page") int page);

    /**
     * Overload of the search above that adds a from/to range; Java picks it by argument count.
     * Null from or to values are simply left out of the URL.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("search/contents?type=completo")
    Call<Api> getSearch(@Query("search") String name,
                        @Query("programId") String programId,
                        @Query("from") String desde,
                        @Query("to") String hasta,
                        @Query("page") int page);

    /**
     * Same endpoint as getSearch, but search is fixed in the path rather than passed by the
     * caller, so only the program and date range narrow the results.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("search/contents?search=&type=completo")
    Call<Api> getFromToVideos(@Query("programId") String programId,
                        @Query("from") String desde,
                        @Query("to") String hasta,
                        @Query("page") int page);


    /**
     * The programId is URL-encoded into the path segment; type is always sent because it is an
     * int, and order is sent only when non-null.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("programas/{programId}/videos.json")
    Call<Api> getProgramVideos(@Path("programId") String programId,
                               @Query("type") int type,
                               @Query("order") String ordenacion,
                               @Query("page") int page);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("programas/{programId}.json")
    Call<Api> getProgram(@Path("programId") String programId);

    /**
     * The page value is appended to whatever query string the given URL already has.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<Api> getApi(@Url String endpoint, @Query("page") int page);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<Api> getApi(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("videos/{videoId}.json")
    Call<Api> getVideo(@Path("videoId") String videoId);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("videos/{videoId}/next.json")
    Call<Api> getNextVideos(@Path("videoId") String videoId);

    /**
     * These list-typed calls expect the response to be a top-level JSON array.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<List<Territoriales>> getTerritoriales(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<List<Provinciales>> getProvinciales(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<List<Item>> getItems(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<Locale> getLocale(@Url String endpoint);

    /**
     * Shares its signature with getDRMResponse; the two differ only by name, and the caller's URL
     * decides what is fetched.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<DrmResponse> getDRMPlayToken(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<DrmResponse> getDRMResponse(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<CustomPortada> getPortada(@Url String endpoint);

    /**
     * Overload of getSearch that takes a whole URL and parses a Search rather than an Api.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<Search> getSearch(@Url String endpoint);

    /**
     * Type is fixed in the path; order and page come from the caller.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("programas/{programId}/multimedias.json?type=39816")
    Call<Api> getProgramMultimedias(@Path("programId") String programId, @Query("order") String ordenacion, @Query("page") int page);

    /**
     * The int array becomes repeated parameters, e.g. {1, 2} adds type=1&type=2, after the fixed
     * order and size=60 already in the path.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("programas/{programId}/audios.json?order=multimedia_date_emission,desc&size=60")
    Call<Api> getProgramAudios(@Path("programId") String programId, @Query("type") int[] type, @Query("page") int page);

    /**
     * Both ids go into path segments; type is fixed while order and page come from the caller.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("programas/{programId}/temporadas/{seasonId}/videos.json?type=39816")
    Call<Api> getSeasonVideos(@Path("programId") String programId, @Path("seasonId") String seasonId, @Query("order") String ordenacion, @Query("page") int page);

    /**
     * Returns the raw OkHttp body without conversion; the caller must read or close it so the
     * connection is released.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<ResponseBody> getDateTime(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<Estructura> getEstructura(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("noticias/{noticiaId}.json")
    Call<Api> getNoticia(@Path("noticiaId") String noticiaId);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("noticias/{noticiaId}/multimedias/destacado.json")
    Call<Api> getNoticiaMultimediaDestacado(@Path("noticiaId") String noticiaId);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("audios/{audioId}.json")
    Call<Api> getAudio(@Path("audioId") String audioId);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("multimedias/{id}.json")
    Call<Api> getMultimedias(@Path("id") String id);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("imagenes/{imagenId}.json")
    Call<Api> getImagen(@Path("imagenId") String imagenId);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("fotogalerias/{fotogaleriaId}/multimedias.json")
    Call<Api> getFotogaleria(@Path("fotogaleriaId") String fotogaleriaId);

    /**
     * Full URL from the caller; the body is parsed as NowNext.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<NowNext> getNowNext(@Url String endpoint);

    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<Api> getPublicidad(@Url String endpoint);

    /**
     * Raw body, like getDateTime, so it must likewise be consumed or closed.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<ResponseBody> getVideoResponse(@Url String endpoint);

    /**
     * A whole search URL whose response is parsed as a Page, unlike the other search methods.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<Page> getSearchTags(@Url String endpoint);

    /**
     * The response is parsed as Stats.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET
    Call<Stats> getVideoStats(@Url String endpoint);
}
