/*
 * Read-only Gson model of a reply carrying result, Message and Info strings; the last two keys are
 * capitalised and must match the JSON exactly.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.SerializedName;

public class OpeningNotificationResponse {

    @SerializedName("result")
    private String result;

    @SerializedName("Message")
    private String message;

    @SerializedName("Info")
    private String info;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getInfo() {
        return info;
    }

}
