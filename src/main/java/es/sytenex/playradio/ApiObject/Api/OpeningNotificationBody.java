/*
 * Request body built in code from a notification id and a backend send date; Gson writes them
 * under NotificationId and BackendSendDate, with Source fixed at ANDROID.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.SerializedName;

public class OpeningNotificationBody {

    @SerializedName("NotificationId")
    private String notificationId;

    @SerializedName("BackendSendDate")
    private String backendSendDate;

    @SerializedName("Source")
    private String source = "ANDROID";

    public OpeningNotificationBody(String notificationId, String backendSendDate) {
        this.notificationId = notificationId;
        this.backendSendDate = backendSendDate;
    }


}
