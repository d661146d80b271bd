/*
 * Retrofit service with one POST to openings that sends an OpeningNotificationBody and parses an
 * OpeningNotificationResponse.
 */
package es.sytenex.playradio.Network;

import es.sytenex.playradio.ApiObject.Api.OpeningNotificationBody;
import es.sytenex.playradio.ApiObject.Api.OpeningNotificationResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface NotificationsClient {
    @Headers("User-Agent: App-RtvePlay-Android")
    @POST("openings")
    Call<OpeningNotificationResponse> openings(@HeaderMap Map<String,String> header,
                                      @Body OpeningNotificationBody body);
}
