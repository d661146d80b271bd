/*
 * Serializable holder for a live radio choice: the selected Provinciales plus the id and name kept
 * for auto-play. Fields start null after the no-argument constructor and are filled through the
 * setters.
 */
package es.sytenex.playradio.CustomObject;

import es.sytenex.playradio.ApiObject.Api.Provinciales;

import java.io.Serializable;

public class LiveRadioSaveObj implements Serializable {
    /**
     * Fixed so that objects serialized earlier still load after compatible changes to this class;
     * changing it makes previously saved objects fail to deserialize.
     */
    private static final long serialVersionUID = -7380063853310396540L;
    private Provinciales provincial;
    private String autoPlaySintoniaId;
    private String autoPlaySintoniaName;

    public LiveRadioSaveObj() {
    }

    public Provinciales getProvincial() {
        return provincial;
    }

    public void setProvincial(Provinciales provincialesSintonia) {
        this.provincial = provincialesSintonia;
    }

    public String getAutoPlaySintoniaId() {
        return autoPlaySintoniaId;
    }

    public void setAutoPlaySintoniaId(String autoPlaySintoniaId) {
        this.autoPlaySintoniaId = autoPlaySintoniaId;
    }

    public String getAutoPlaySintoniaName() {
        return autoPlaySintoniaName;
    }

    public void setAutoPlaySintoniaName(String autoPlaySintoniaName) {
        this.autoPlaySintoniaName = autoPlaySintoniaName;
    }
}
