/*
 * Carries three on/off switches read from JSON, one each for conviva, adobe and userTracker.
 * Boolean fields start as false, so a switch whose key is missing from the JSON reads as off.
 */
package es.sytenex.playradio.ApiObject.Estructura;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stats implements Serializable
{

    private static final long serialVersionUID = 9063436467067728110L;
    @SerializedName("conviva")
    @Expose
    private boolean conviva;
    @SerializedName("adobe")
    @Expose
    private boolean adobe;
    @SerializedName("userTracker")
    @Expose
    private boolean userTracker;

    public boolean getAdobe()
    {
        return adobe;
    }

    public boolean getConviva()
    {
        return conviva;
    }

    public boolean getUserTracker()
    {
        return userTracker;
    }

}
