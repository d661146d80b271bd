/*
 * Retrofit service for per-user account endpoints covering profile, viewing history, favourites
 * and lists. Each method sends the caller's token in the x-jwt-rtve header along with the fixed
 * User-Agent, and most also pass an App query value. Reads are GETs that parse Api or
 * GigyaUserProfile. Writes POST a body object that the Retrofit converter serializes; the
 * favourite, profile and list changes return an untyped Object, while the two history writes
 * return Api. Retrofit leaves out a null header or query value rather than sending it.
 */
package es.sytenex.playradio.Network;

import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Gigya.AddFavoriteBody;
import es.sytenex.playradio.ApiObject.Gigya.AddItemToListBody;
import es.sytenex.playradio.ApiObject.Gigya.DelFavoriteBody;
import es.sytenex.playradio.ApiObject.Gigya.DeleteFromListBody;
import es.sytenex.playradio.ApiObject.Gigya.GigyaUserProfile;
import es.sytenex.playradio.ApiObject.Gigya.ModifyProfileBody;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricArrayBody;
import es.sytenex.playradio.ApiObject.Gigya.SetHistoricBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GigyaWSClient {

    /**
     * Reads the profile for the token's user; the result is parsed as GigyaUserProfile.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("getProfile")
    Call<GigyaUserProfile> getProfile(@Header("x-jwt-rtve") String xrtve, @Query("App") String app);

    /**
     * Same endpoint as getHistoric, narrowed by programRef; page is always sent, while tipology
     * and secConsumed are dropped when null.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("getHistoric")
    Call<Api> getProgramHistoric(@Header("x-jwt-rtve") String xrtve, @Query("programRef") String programId,
                                 @Query("page") int page,
                                 @Query("tipology") String type,
                                 @Query("secConsumed") String secConsumed);

    /**
     * Fetches one page of the user's history, filtered by tipology and secConsumed when those are
     * non-null.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("getHistoric")
    Call<Api> getHistoric(@Header("x-jwt-rtve") String xrtve,
                          @Query("page") int page,
                          @Query("tipology") String type,
                          @Query("secConsumed") String secConsumed);

    /**
     * Asks about several items in one request; the ids go as a single historic_array string
     * already formatted by the caller.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("getHistoricIds")
    Call<Api> getHistoricIds(@Header("x-jwt-rtve") String xrtve,
                          @Query("historic_array") String array,
                          @Query("secConsumed") String secConsumed);


    /**
     * One page of favourites, filtered by the media string.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("myFavorites")
    Call<Api> myFavorites(@Header("x-jwt-rtve") String xrtve, @Query("App") String app, @Query("page") int page, @Query("media") String media);

    /**
     * Paged contents of one list; idLista is URL-encoded into the path.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("myLists/{idLista}/contents")
    Call<Api> myListsContent(@Header("x-jwt-rtve") String xrtve, @Path("idLista") String idLista,
                             @Query("App") String app, @Query("page") int page, @Query("tipology") String tipology);

    /**
     * Same endpoint as myListsContent, but it sends a contents_array string in place of a page
     * number.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("myLists/{idLista}/contents")
    Call<Api> myListsContents(@Header("x-jwt-rtve") String xrtve, @Path("idLista") String idLista,
                              @Query("App") String app, @Query("contents_array") String contents_array, @Query("tipology") String tipology);


    /**
     * With a Gson converter, an Object result becomes maps, lists or primitives, so callers have
     * no typed fields to read.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @POST("addFavorites")
    Call<Object> addFavorite(@Header("x-jwt-rtve") String xrtve, @Query("App") String app, @Body AddFavoriteBody b);

    @Headers("User-Agent: App-RtvePlay-Android")
    @POST("delFavorites")
    Call<Object> delFavorite(@Header("x-jwt-rtve") String xrtve, @Query("App") String app, @Body DelFavoriteBody b);

    @Headers("User-Agent: App-RtvePlay-Android")
    @POST("modifyProfile")
    Call<Object> modifyProfile(@Header("x-jwt-rtve") String xrtve, @Query("App") String app, @Body ModifyProfileBody b);

    /**
     * Single history entry; setHistoricArray below sends several entries in one body.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @POST("setHistoric")
    Call<Api> setHistoric(@Header("x-jwt-rtve") String xrtve, @Body SetHistoricBody b);

    @Headers("User-Agent: App-RtvePlay-Android")
    @POST("setHistoricArray")
    Call<Api> setHistoricArray(@Header("x-jwt-rtve") String xrtve, @Body SetHistoricArrayBody b);

    @Headers("User-Agent: App-RtvePlay-Android")
    @POST("addToList")
    Call<Object> addItemToList(@Header("x-jwt-rtve") String xrtve, @Query("App") String app, @Body AddItemToListBody b);

    @Headers("User-Agent: App-RtvePlay-Android")
    @POST("delFromList")
    Call<Object> deleteFromList(@Header("x-jwt-rtve") String xrtve, @Query("App") String app, @Body DeleteFromListBody b);

    /**
     * The asset id is placed between fixed path parts, and the trailing slash is kept in the
     * requested URL.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("resumeHistoricId/{idAsset}/")
    Call<Api> resumeHistoricId(@Header("x-jwt-rtve") String xrtve, @Path("idAsset") String idAsset);

    /**
     * Removal is requested with a GET, so the request is a plain URL with the token header and no
     * body.
     */
    @Headers("User-Agent: App-RtvePlay-Android")
    @GET("deleteHistoric/{idAsset}/")
    Call<Api> deleteHistoric(@Header("x-jwt-rtve") String xrtve, @Path("idAsset") String idAsset);
}
