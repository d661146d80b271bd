/*
 * Binds a profile object holding two birth date strings and a registration source, all left
 * unparsed.
 */
package es.sytenex.playradio.ApiObject.Gigya.AccountInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Profile {

    /**
     * birthDateS and birthDate come from separate keys and are never reconciled here; either may
     * be null on its own.
     */
    @SerializedName("birthDateS")
    @Expose
    private String birthDateS;
    @SerializedName("birthDate")
    @Expose
    private String birthDate;
    /**
     * Plain text as sent; null when the key is missing.
     */
    @SerializedName("registerSource")
    @Expose
    private String registerSource;

    public String getRegisterSource() {
        return registerSource;
    }

    public void setRegisterSource(String registerSource) {
        this.registerSource = registerSource;
    }

    public String getBirthDateS() {
        return birthDateS;
    }

    public void setBirthDateS(String birthDateS) {
        this.birthDateS = birthDateS;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

}
