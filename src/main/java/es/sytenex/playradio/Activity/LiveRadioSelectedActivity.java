/*
 * Screen where the user picks which live radio station should autoplay. Each fixed station button
 * carries an asset id in its tag, which getRadio looks up in the live radio API listing before
 * showing a confirmation alert. The territorial button instead loads regional stations into a
 * list, and picking one there shows the same alert with a territorial title. Accepting the alert
 * stores a LiveAutoPlayItem with Storo and closes the screen, and the back key dismisses the
 * alert, then the list, before closing.
 */
package es.sytenex.playradio.Activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.marcoscg.materialtoast.MaterialToast;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;

import es.sytenex.playradio.Adapter.TerritorialesLiveRadioSelectedAdapter;
import es.sytenex.playradio.ApiObject.Api.Api;
import es.sytenex.playradio.ApiObject.Api.Emi;
import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Api.Territoriales;
import es.sytenex.playradio.CustomObject.LiveAutoPlayItem;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import st.lowlevel.storo.Storo;

/**
 * The AndroidAnnotations library fills the Extra and ViewById fields and wires the Click methods.
 */
@EActivity
public class LiveRadioSelectedActivity extends BaseActivity {

    //Data
    @Extra
    public String shortcut;

    /**
     * When true, closing only finishes this screen; when false, which is the default, closing
     * first starts MainActivity_ with shortcut.
     */
    @Extra
    public boolean setFromConfiguration;

    //alert
    @ViewById(R.id.alertInclude)
    public View mAlertInclude;

    @ViewById(R.id.alertAccept)
    public View mAlertAccept;

    @ViewById(R.id.alertCancel)
    public View mAlertCancel;

    @ViewById(R.id.alertTitle)
    public TextView mAlertTitle;

    //Territoriales
    @ViewById(R.id.territorialesInclude)
    public View territorialesInclude;

    @ViewById(R.id.territoriales_recycler)
    public RecyclerView territorialesRecycler;

    /**
     * The flag is written each time the views are bound, marking that the user has been through
     * this screen.
     */
    @AfterViews
    public void afterViews() {
        //Establecemos que ya ha pasado por la pantalla de setteo radio
        PreferencesManager.setBoolean("es.sytenex.playradio.key_first_activate_autoplay", true);
    }

    //Footer Cancel
    @Click(R.id.closeClickArea)
    public void clickClose(){

        if (!this.setFromConfiguration) {

            // The shortcut extra is passed on unchanged, so a launch through this screen still
            // reaches its shortcut target.
            MainActivity_.intent(this).shortcut(shortcut).start();

        }

        this.finish();

    }

    @Override
    public void onBackPressed() {

        try {

            // Back closes the topmost layer first: alert, then the territorial list, and only then
            // the screen. Exceptions are ignored, so back handling never ends the app here.
            if (mAlertInclude != null && mAlertInclude.getVisibility()== View.VISIBLE){

                //Cancelamos alerta
                this.clickAlertCancel();

            }else if (territorialesInclude != null && territorialesInclude.getVisibility()==View.VISIBLE){

                //Ocultamos las territoriales
                this.clickTerritorialesBack();

            }else {

                //Cerramos esta activity
                this.clickClose();

            }

        }catch (Exception e){}

    }

    @Click({
            R.id.territorial,
            R.id.radio3,
            R.id.radio5,
            R.id.rne,
            R.id.radio_exterior,
            R.id.radio_clasica,
            R.id.radio4
    })
    public void radioClickListener(View v){

        switch (v.getId()){
            case R.id.territorial:
                this.getTerritoriales();
                break;
            case R.id.radio3:
            case R.id.radio5:
            case R.id.rne:
            case R.id.radio_exterior:
            case R.id.radio_clasica:
            case R.id.radio4:

                // The station's asset id comes from the view's tag, so each of these buttons needs
                // a tag in the layout.
                String idAsset = v.getTag().toString();
                this.getRadio(idAsset);

                break;
        }

    }

    /********** Territoriales ***********/

    @UiThread
    public void getTerritoriales() {

        // If any link of this chain is null, the method does nothing and no progress dialog
        // appears.
        if (EstructuraManager.getEstructura()!= null
                && EstructuraManager.getEstructura().getAppMode()!=null
                && EstructuraManager.getEstructura().getAppMode().getSecciones()!=null
                && EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales()!=null
                && EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales().getEmisoras()!=null){

            showIndeterminateProgressDialog(true);

            // The loaded list goes to setTerritoriales, which hides the progress dialog.
            List<Territoriales> territoriales = Calls.getTerritoriales(EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales().getEmisoras());

            this.setTerritoriales(territoriales);

        }

    }

    @UiThread
    public void setTerritoriales(List<Territoriales> territoriales) {

        try {

            showIndeterminateProgressDialog(false);

            territorialesInclude.setVisibility(View.VISIBLE);

            if (territoriales != null) {

                WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, WrapContentLinearLayoutManager.VERTICAL, false);
                final LayoutMarginDecoration decoration = new LayoutMarginDecoration(
                        1,
                        getResources().getDimensionPixelSize(R.dimen.territoriales_fragment_recycler_margin));
                // The decoration is added only once, so opening the list again does not stack
                // extra margins.
                if (territorialesRecycler.getItemDecorationCount() == 0) {
                    territorialesRecycler.addItemDecoration(decoration);
                }
                territorialesRecycler.setLayoutManager(layoutManager);

                TerritorialesLiveRadioSelectedAdapter adapter = new TerritorialesLiveRadioSelectedAdapter(this, territoriales);
                // Stable ids require the adapter to give every item a constant id.
                adapter.setHasStableIds(true);
                territorialesRecycler.setAdapter(adapter);

            }else {

                // A null list produces a toast and hides the territorial panel again.
                MaterialToast.makeText(this, R.string.no_result_error, Toast.LENGTH_LONG)
                        .setBackgroundColor(Color.parseColor("#E2E2E2"))
                        .show();

                this.clickTerritorialesBack();

            }

        }catch (Exception e){}

    }

    @UiThread
    public void setAlertAndSaveRadio(Item item, String idAsset) {

        try {

            // The accept listener is replaced on every call, so only the most recently chosen
            // station is saved.
            mAlertInclude.setVisibility(View.VISIBLE);
            // A null title is shown as an empty name inside the formatted message.
            mAlertTitle.setText(getString(R.string.station_set_title, item.getTitulo()!=null?item.getTitulo():""));
            //Guardamos la emisora
            mAlertAccept.setOnClickListener(v -> {

                try {

                    LiveAutoPlayItem liveAutoPlayItem = new LiveAutoPlayItem();
                    liveAutoPlayItem.setTitulo(item.getTitulo());
                    liveAutoPlayItem.setImagen(item.getLogo());
                    liveAutoPlayItem.setIdAsset(idAsset);
                    //Storing autoPlay item
                    Storo.put("es.sytenex.playradio.live_autoplay_item", liveAutoPlayItem).execute();


                    // Closing follows the same rule as clickClose, starting MainActivity_ only
                    // when not opened from configuration.
                    this.clickClose();

                }catch (Exception e){}

            });

        }catch (Exception e){}

    }

    @UiThread
    public void setAlertAndSaveRadioTerritorial(Emi emi, Territoriales territorial) {

        try {

            mAlertInclude.setVisibility(View.VISIBLE);
            // The title joins the station name and the territory with " | ", dropping whichever
            // part is null. For example, a name "A" with territory null gives just "A".
            StringBuilder territorial_tittle = new StringBuilder();
            if (emi.getN()!= null) {

                territorial_tittle.append(emi.getN());

            }
            if(territorial.getC()!= null){

                territorial_tittle.append(" | ").append(territorial.getC());

            }

            //Set Territorial Text
            mAlertTitle.setText(getString(R.string.station_set_title, territorial_tittle.toString()));

            //Guardamos la emisora
            mAlertAccept.setOnClickListener(v -> {

                try {

                    LiveAutoPlayItem liveAutoPlayItem = new LiveAutoPlayItem();
                    liveAutoPlayItem.setTitulo(emi.getN());
                    liveAutoPlayItem.setNombre(territorial.getC());
                    liveAutoPlayItem.setIdAsset(emi.getId());
                    // The image address is formed by inserting the territory's main program id
                    // into a fixed image path.
                    liveAutoPlayItem.setImagen(String.format("https://img2.sytenex.es/p/%s/imgbackground", territorial.getIdMainProgram()));
                    // The territorial flag marks this saved station as regional; no territorial
                    // name is set on the national path.
                    liveAutoPlayItem.setTerritorial(true);

                    //Storing autoPlay item
                    Storo.put("es.sytenex.playradio.live_autoplay_item", liveAutoPlayItem).execute();

                    this.clickClose();

                } catch (Exception ignored) {

                }

            });

        }catch (Exception e){}

    }

    /********** Radio ************/

    @UiThread
    public void getRadio(String idAsset) {

        try {

            showIndeterminateProgressDialog(true);

            // Missing configuration yields an empty URL. Any failure from that call is caught, and
            // the progress dialog is hidden.
            String apiRadio = EstructuraManager.getEstructura() != null
                    && EstructuraManager.getEstructura().getAppMode() != null
                    && EstructuraManager.getEstructura().getAppMode().getSecciones() != null
                    && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio() != null
                    && EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent() != null
                                            ?
                    EstructuraManager.getEstructura().getAppMode().getSecciones().getDirectosRadio().getUrlContent()
                                                :
                    "";
            Api api = Calls.getApi(apiRadio);
            Item item = null;

            if (api != null){

                // The loop does not stop at the first match, so with duplicate asset ids the last
                // matching item wins.
                for (Item tempItem:api.getPage().getItems()){

                    if (tempItem.getIdAsset()!= null && tempItem.getIdAsset().equals(idAsset)){

                        item = tempItem;

                    }

                }

            }

            showIndeterminateProgressDialog(false);

            // When no item matches, the progress dialog is hidden and nothing else is shown.
            if (item != null){

                this.setAlertAndSaveRadio(item, idAsset);

            }

        }catch (Exception e){
            showIndeterminateProgressDialog(false);
        }

    }

    @Click(R.id.alertCancel)
    public void clickAlertCancel() {

        try {

            // Only hides the alert. The accept listener set earlier stays attached until the next
            // station replaces it.
            mAlertInclude.setVisibility(View.GONE);

        }catch (Exception e){}

    }

    @Click(R.id.territorialesBack)
    public void clickTerritorialesBack() {

        try {

            // Hiding the panel keeps its adapter, and the next load replaces it.
            territorialesInclude.setVisibility(View.GONE);

        }catch (Exception e){}

    }

}
