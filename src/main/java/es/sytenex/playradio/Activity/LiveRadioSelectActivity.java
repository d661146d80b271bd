/*
 * Lets the user pick an entry from a wheel of Provinciales and one of six station views, then
 * stores the pair for automatic live playback. afterViews loads the list from EstructuraManager
 * and the saved choice from Storo. setProvinciales sorts the list, fills the picker and restores
 * the saved selection, and clickContinue writes the new choice back. navigateFromConfig decides
 * whether the close area shows, what back does, and whether a save opens MainActivity or starts
 * playback in the running one.
 */
package es.sytenex.playradio.Activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aigestudio.wheelpicker.WheelPicker;
import com.conviva.instrumentation.tracker.ViewInstrumentation;
import com.marcoscg.materialtoast.MaterialToast;

import es.sytenex.playradio.ApiObject.Api.Provinciales;
import es.sytenex.playradio.Comparator.ProvincialesNameAscComparator;
import es.sytenex.playradio.CustomObject.LiveRadioSaveObj;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RTVEAudioApp;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.DeviceUtils;
import es.sytenex.playradio.Util.PlayerLauncherUtils;

import java.util.Collections;
import java.util.List;

import st.lowlevel.storo.Storo;

public class LiveRadioSelectActivity extends AppCompatActivity {

    /**
     * Passed unchanged to MainActivity when a save opens it.
     */
    public String shortcut;

    public boolean navigateFromConfig = false;

    public WheelPicker mLocalPicker;

    public View mRne, mRadio5, mRadio3, mRadioClasica, mRadio4, mRadioExterior, mClickCloseArea;

    /**
     * The sorted list shown in the picker, whose positions index into it. Null means nothing was
     * loaded.
     */
    private List<Provinciales> mLastProvinciales;

    public void afterViews() {

        try {
            if (DeviceUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {

        }

        // Not inside a try, so mClickCloseArea must already be bound when this runs.
        mClickCloseArea.setVisibility(!navigateFromConfig ? View.GONE : View.VISIBLE);

        getProvinciales();
    }

    public void getProvinciales() {

        // Every level of the chain is checked, since a missing level means there is no list. That
        // case reaches setProvinciales with nulls, which shows the error and closes.
        if (EstructuraManager.getEstructura() != null &&
                EstructuraManager.getEstructura().getAppMode() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales().getEmisorasProvinciales() != null) {
            // The saved choice is read synchronously under the key that saveProvincial writes, and
            // it is null until something has been saved.
            setProvinciales(Calls.getProvinciales(EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales().getEmisorasProvinciales()), (LiveRadioSaveObj) Storo.get("es.sytenex.playradio.live_radio_save_obj_key", LiveRadioSaveObj.class).execute());
        } else {
            setProvinciales(null, null);
        }

    }

    public void setProvinciales(List<Provinciales> provinciales, LiveRadioSaveObj saveObj) {

        try {
            mLastProvinciales = provinciales;

            if (mLastProvinciales != null) {
                // Sorts in place, so the caller's list is reordered too. Sorting before setData
                // keeps picker positions and list indexes aligned.
                Collections.sort(mLastProvinciales, new ProvincialesNameAscComparator());
                mLocalPicker.setData(mLastProvinciales);

                setRadioViewClickListener();

                // mRne is the default, kept when no saved tag matches.
                selectRadioView(mRne);

                // Falls back to a string-resource name when nothing is saved or the saved entry
                // has no name.
                String selectedLocalName = saveObj != null && saveObj.getProvincial() != null && saveObj.getProvincial().getName() != null ? saveObj.getProvincial().getName() : getString(R.string.provincial_default_selected);
                String sintoniaTag = saveObj != null ? saveObj.getAutoPlaySintoniaId() : null;

                // The loop does not stop at a match, so if several names equal the target ignoring
                // case, the last one is selected. With no match, the picker keeps its current
                // position.
                for (int i = 0; i < mLastProvinciales.size();i++) {
                    if (mLastProvinciales.get(i).getName() != null && mLastProvinciales.get(i).getName().equalsIgnoreCase(selectedLocalName)) {
                        mLocalPicker.setSelectedItemPosition(i);
                    }
                }

                // Tags are compared in a fixed order, and the first view whose tag equals the
                // saved id wins. For example, a saved id equal to mRadio3's tag activates mRadio3
                // in place of the mRne default.
                if (sintoniaTag != null) {
                    if (mRne.getTag() != null && mRne.getTag().toString().equals(sintoniaTag)) {
                        selectRadioView(mRne);
                    } else if (mRadio5.getTag() != null && mRadio5.getTag().toString().equals(sintoniaTag)) {
                        selectRadioView(mRadio5);
                    } else if (mRadio3.getTag() != null && mRadio3.getTag().toString().equals(sintoniaTag)) {
                        selectRadioView(mRadio3);
                    } else if (mRadioClasica.getTag() != null && mRadioClasica.getTag().toString().equals(sintoniaTag)) {
                        selectRadioView(mRadioClasica);
                    } else if (mRadio4.getTag() != null && mRadio4.getTag().toString().equals(sintoniaTag)) {
                        selectRadioView(mRadio4);
                    } else if (mRadioExterior.getTag() != null && mRadioExterior.getTag().toString().equals(sintoniaTag)) {
                        selectRadioView(mRadioExterior);
                    }
                }

            } else {
                showError();
                finish();
            }
        } catch (Exception e) {
            // Any failure while filling the screen is handled like a missing list: error toast,
            // then close.
            showError();
            finish();
        }

    }

    private void setRadioViewClickListener() {
        // A single shared listener, so a tap on any of the six views goes through selectRadioView.
        View.OnClickListener radioClickListener = v -> { selectRadioView(v); };

        mRne.setOnClickListener(radioClickListener);
        mRadio5.setOnClickListener(radioClickListener);
        mRadio3.setOnClickListener(radioClickListener);
        mRadioClasica.setOnClickListener(radioClickListener);
        mRadio4.setOnClickListener(radioClickListener);
        mRadioExterior.setOnClickListener(radioClickListener);
    }

    private void selectRadioView(View view) {
        ViewInstrumentation.onClick(view);
        try {
            // Clearing all six first leaves at most one view activated, which is the state
            // saveProvincial reads.
            unselectAllRadioViews();

            view.setActivated(true);
        } catch (Exception e) {

        }
    }

    private void unselectAllRadioViews() {

        try {
            mRne.setActivated(false);
            mRadio5.setActivated(false);
            mRadio3.setActivated(false);
            mRadioClasica.setActivated(false);
            mRadio4.setActivated(false);
            mRadioExterior.setActivated(false);
        } catch (Exception e) {

        }
    }

    public void showError() {
        try {
            MaterialToast.makeText(this, R.string.choose_local_live_radio_error, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();
        } catch (Exception e) {
        }
    }

    public void saveProvincial(Provinciales provinciales) {
        try {

            LiveRadioSaveObj saveObj = new LiveRadioSaveObj();

            String autoPlaySintoniaId = null;
            String autoPlaySintoniaName = null;

            // The activated view gives the id from its tag and a display name from a fixed string
            // resource. A tag that is not a String counts as no selection.
            if (mRne.isActivated() && mRne.getTag() != null && mRne.getTag() instanceof String) {
                autoPlaySintoniaId = (String) mRne.getTag();
                autoPlaySintoniaName = getString(R.string.rne_txt);
            } else if (mRadio5.isActivated() && mRadio5.getTag() != null && mRadio5.getTag() instanceof String) {
                autoPlaySintoniaId = (String) mRadio5.getTag();
                autoPlaySintoniaName = getString(R.string.radio5_txt);
            } else if (mRadio3.isActivated() && mRadio3.getTag() != null && mRadio3.getTag() instanceof String) {
                autoPlaySintoniaId = (String) mRadio3.getTag();
                autoPlaySintoniaName = getString(R.string.radio3_txt);
            } else if (mRadioClasica.isActivated() && mRadioClasica.getTag() != null && mRadioClasica.getTag() instanceof String) {
                autoPlaySintoniaId = (String) mRadioClasica.getTag();
                autoPlaySintoniaName = getString(R.string.radio_clasica_txt);
            } else if (mRadio4.isActivated() && mRadio4.getTag() != null && mRadio4.getTag() instanceof String) {
                autoPlaySintoniaId = (String) mRadio4.getTag();
                autoPlaySintoniaName = getString(R.string.radio_4_txt);
            } else if (mRadioExterior.isActivated() && mRadioExterior.getTag() != null && mRadioExterior.getTag() instanceof String) {
                autoPlaySintoniaId = (String) mRadioExterior.getTag();
                autoPlaySintoniaName = getString(R.string.radio_exterior_txt);
            }

            // Both values are required. Otherwise nothing is stored, and postSaveProvincial(false)
            // shows the error.
            if (autoPlaySintoniaId != null && autoPlaySintoniaName != null) {

                saveObj.setProvincial(provinciales);
                saveObj.setAutoPlaySintoniaId(autoPlaySintoniaId);
                saveObj.setAutoPlaySintoniaName(autoPlaySintoniaName);

                // The boolean from the store write decides whether the flow continues.
                postSaveProvincial(Storo.put("es.sytenex.playradio.live_radio_save_obj_key", saveObj).execute());
            } else {
                postSaveProvincial(false);
            }

        } catch (Exception e) {
            postSaveProvincial(false);
        }
    }

    public void postSaveProvincial(boolean saved) {

        try {

            if (saved) {
                PreferencesManager.setBoolean("es.sytenex.playradio.live_radio_autoplay_key", true);
                // Outside config, MainActivity opens with the shortcut carried through. From
                // config, playback starts in the existing MainActivity, and only when it is the
                // current activity.
                if (!navigateFromConfig) {
                    MainActivity_.intent(this).shortcut(shortcut).start();
                } else {
                    if (getApplication() != null &&
                            getApplication() instanceof RTVEAudioApp &&
                            ((RTVEAudioApp) getApplication()).getCurrentActivity() instanceof MainActivity) {
                        PlayerLauncherUtils.launchAutoPlayLiveAudio(((RTVEAudioApp) getApplication()).getCurrentActivity());
                    }
                }
                // The screen closes after any successful save, whether or not playback was
                // started.
                finish();
            } else {
                // A failed save keeps the screen open, so the user can try again.
                showError();
            }

        } catch (Exception e) {
            showError();
        }

    }

    public void clickContinue() {

        try {
            if (mLastProvinciales != null) {
                // The picker position indexes mLastProvinciales directly, since the picker was
                // given this same list. An out-of-range position throws and ends in the error
                // toast.
                saveProvincial(mLastProvinciales.get(mLocalPicker.getCurrentItemPosition()));
            } else {
                showError();
            }
        } catch (Exception e) {
            showError();
        }

    }

    @Override
    public void onBackPressed() {
        if (!navigateFromConfig) {
            // Outside config, the whole task goes to the background instead of finishing, so this
            // screen is still there when the app returns.
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    public void clickClose() {
        finish();
    }
}
