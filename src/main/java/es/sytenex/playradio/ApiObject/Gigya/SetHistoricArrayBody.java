/*
 * Wraps a list of SetHistoricArrayBodyItem entries under the "historic_array" key. The list is
 * stored and returned by reference, and it stays null until setHistoricArray is called.
 */
package es.sytenex.playradio.ApiObject.Gigya;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SetHistoricArrayBody
{

    @SerializedName("historic_array")
    @Expose
    private List<SetHistoricArrayBodyItem> historicArray = null;

    public List<SetHistoricArrayBodyItem> getHistoricArray()
    {
        return historicArray;
    }

    public void setHistoricArray(List<SetHistoricArrayBodyItem> pHistoricArray)
    {
        this.historicArray = pHistoricArray;
    }
}
