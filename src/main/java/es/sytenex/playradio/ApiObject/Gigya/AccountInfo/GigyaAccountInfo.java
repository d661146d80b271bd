package es.sytenex.playradio.ApiObject.Gigya.AccountInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the account info answer of the sign-in service. The signature timestamp arrives as
 * a string, so callers parse it; every field is null when its key is missing.
 */
public class GigyaAccountInfo {

    @SerializedName("UID")
    @Expose
    private String uid;
    @SerializedName("UIDSignature")
    @Expose
    private String UIDSignature;
    @SerializedName("signatureTimestamp")
    @Expose
    private String signatureTimestamp;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getUid() {
        return uid;
    }

    public String getUIDSignature() {
        return UIDSignature;
    }

    public String getSignatureTimestamp() {
        return signatureTimestamp;
    }

    public Data getData() {
        return data;
    }

}
