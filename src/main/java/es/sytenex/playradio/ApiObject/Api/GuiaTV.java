/*
 * Gson-mapped TV guide with a day string, an integer itemahora and a list of Item entries; it has
 * a public no-argument constructor and a setter for each field, so code can also build one by
 * hand.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GuiaTV {
  @SerializedName("diahoy")
  @Expose
  private String diahoy;

  /**
   * itemahora is a primitive int, so it reads 0 when the JSON omits it.
   */
  @SerializedName("itemahora")
  @Expose
  private int itemahora;

  @SerializedName("items")
  @Expose
  private List<Item> items = null;

  public GuiaTV() {
  }

  public String getDiahoy() {
    return diahoy;
  }

  public void setDiahoy(String diahoy) {
    this.diahoy = diahoy;
  }

  public int getItemahora() {
    return itemahora;
  }

  public void setItemahora(int itemahora) {
    this.itemahora = itemahora;
  }

  public List<Item> getItems() {
    return items;
  }

  public void setItems(List<Item> items) {
    this.items = items;
  }
}
