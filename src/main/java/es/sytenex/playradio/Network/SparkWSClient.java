/*
 * Retrofit service with two POSTs to the same get_previews path, each sending a
 * SparkGetPreviewsBody. They differ only in the outer map class the JSON object is read into,
 * while the values are LinkedTreeMap in both. Unlike the other clients here, no fixed headers are
 * set.
 */
package es.sytenex.playradio.Network;

import com.google.gson.internal.LinkedTreeMap;

import es.sytenex.playradio.ApiObject.Api.SparkGetPreviewsBody;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SparkWSClient {
    @POST ("get_previews")
    Call<LinkedTreeMap<String, LinkedTreeMap<String, Object>>> getPreviews(@Body SparkGetPreviewsBody body);

    @POST ("get_previews")
    Call<LinkedHashMap<String, LinkedTreeMap<String, Object>>> getPreview(@Body SparkGetPreviewsBody body);
}
