/*
 * Gson-mapped wrapper around the items list of Item; it stays null when the JSON has no items key.
 */
package es.sytenex.playradio.ApiObject.Api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Programas {

  @SerializedName("items")
  @Expose
  private List<Item> items = null;

  public List<Item> getItems() {
    return this.items;
  }

}
