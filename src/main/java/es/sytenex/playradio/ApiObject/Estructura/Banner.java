/*
 * Gson model for a simple banner: a message and its expiration time, both null when absent. Here
 * expirationTime is parsed as a string, while Estructura parses a key of the same name as an int.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Banner implements Serializable {
    private final static long serialVersionUID = -84889627778445646L;

    @SerializedName("expirationTime")
    @Expose
    private String expirationTime;

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

}
