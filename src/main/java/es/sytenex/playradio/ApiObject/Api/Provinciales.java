/*
 * Gson-mapped regional entry with a name, ids, a main program id and paired R1 and R5 asset ids
 * and titles; it is Serializable so instances can pass through Java serialization, and toString
 * supplies a display label.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Provinciales implements Serializable {

  /**
   * A fixed serialVersionUID stops the runtime from deriving one from the class shape, so
   * compatible changes do not break reading earlier serialized instances.
   */
  private static final long serialVersionUID = 2150843719985486750L;

  @SerializedName("i")
  @Expose
  private String i;

  @SerializedName("idAssetR5")
  @Expose
  private String idAssetR5;

  @SerializedName("idAssetR1")
  @Expose
  private String idAssetR1;

  @SerializedName("name")
  @Expose
  private String name;

  @SerializedName("titleR1")
  @Expose
  private String titleR1;

  @SerializedName("titleR5")
  @Expose
  private String titleR5;

  @SerializedName("idMainProgram")
  @Expose
  private String idMainProgram;

  @SerializedName("id")
  @Expose
  private String id;

  public Provinciales() {
  }

  public String getI() {
    return i;
  }

  public String getIdAssetR5() {
    return idAssetR5;
  }

  public String getIdAssetR1() {
    return idAssetR1;
  }

  public String getName() {
    return name;
  }

  public String getTitleR1() {
    return titleR1;
  }

  public String getTitleR5() {
    return titleR5;
  }

  public String getIdMainProgram() {
    return idMainProgram;
  }

  public String getId() {
    return id;
  }

  /**
   * Returns name, or "-" when name is null, so a list showing these objects never prints null.
   */
  @Override public String toString() {
    if (name == null) {
      return "-";
    } else {
      return name;
    }
  }
}
