/*
 * Backs a small screen where the user picks a provincial station on a wheel picker and saves the
 * choice. afterViews locks the orientation by device type and starts loading. getProvinciales
 * reads the station list from the cached app structure and the saved choice from Storo, and
 * setProvinciales fills the picker and preselects an entry. clickAccept saves the picked entry
 * into the stored LiveRadioSaveObj, and on success postSaveProvincial enables autoplay, starts
 * playback when MainActivity is current, and closes the screen. Each step hands off to the next by
 * method call, so a subclass can move steps onto other threads.
 */
package es.sytenex.playradio.Activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aigestudio.wheelpicker.WheelPicker;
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

public class MiniLiveRadioSelectActivity extends AppCompatActivity {

    public WheelPicker mLocalPicker;

    /**
     * Holds the last list given to setProvinciales, sorted in place; clickAccept indexes it with
     * the picker position, so it must match what the picker shows.
     */
    private List<Provinciales> mLastProvinciales;

    public void afterViews() {
        // Orientation errors are swallowed so loading still starts.
        try {
            if (DeviceUtils.isTablet(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception exception) {
        }
        getProvinciales();
    }

    public void getProvinciales() {
        // Every link of the chain is checked because any of them may be null; one null sends
        // setProvinciales(null, null), which shows the error and closes the screen.
        if (EstructuraManager.getEstructura() != null
                && EstructuraManager.getEstructura().getAppMode() != null
                && EstructuraManager.getEstructura().getAppMode().getSecciones() != null
                && EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales() != null
                && EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales().getEmisorasProvinciales() != null) {
            List<Provinciales> results = Calls.getProvinciales(EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales().getEmisorasProvinciales());
            // The saved object may be null; setProvinciales then falls back to the default station
            // name.
            LiveRadioSaveObj liveLivesaveObj = Storo.get("es.sytenex.playradio.live_radio_save_obj_key", LiveRadioSaveObj.class).execute();
            setProvinciales(results, liveLivesaveObj);
        } else {
            setProvinciales(null, null);
        }
    }

    public void setProvinciales(List<Provinciales> results, LiveRadioSaveObj liveLivesaveObj) {
        try {
            mLastProvinciales = results;
            if (results != null) {
                // Sorting changes the same list object kept in mLastProvinciales, so picker
                // positions and list indexes stay aligned.
                Collections.sort(results, new ProvincialesNameAscComparator());
                mLocalPicker.setData(mLastProvinciales);
                // preselect the saved station, or the default one if none is saved
                String localSelectedName = liveLivesaveObj != null && liveLivesaveObj.getProvincial() != null
                        && liveLivesaveObj.getProvincial().getName() != null
                        ? liveLivesaveObj.getProvincial().getName()
                        : getString(R.string.provincial_default_selected);
                // Name comparison ignores case and the loop does not stop at a hit, so if several
                // entries match, the last one is selected; with no match no position is set here.
                // Example: sorted names A, B, C with saved name b select position 1.
                for (int i = 0; i < mLastProvinciales.size(); i++) {
                    if (mLastProvinciales.get(i).getName() != null
                            && mLastProvinciales.get(i).getName().equalsIgnoreCase(localSelectedName)) {
                        mLocalPicker.setSelectedItemPosition(i);
                    }
                }
            } else {
                showError();
                finish();
            }
        } catch (Exception e) {
            // Any failure while filling the picker shows a no-result toast and closes the screen.
            MaterialToast.makeText(this, R.string.no_result_error, Toast.LENGTH_LONG)
                    .setBackgroundColor(Color.parseColor("#E2E2E2"))
                    .show();
            finish();
        }
    }

    public void showError() {
        try {
            MaterialToast.makeText(this, R.string.choose_local_live_radio_error, Toast.LENGTH_LONG)
                    .setBackgroundColor(Color.parseColor("#E2E2E2"))
                    .show();
        } catch (Exception e) {
        }
    }

    public void saveProvincial(Provinciales local) {
        try {
            // The choice is merged into the existing saved object; if none is stored yet, nothing
            // is written and the save counts as failed.
            LiveRadioSaveObj liveLivesaveObj = Storo.get("es.sytenex.playradio.live_radio_save_obj_key", LiveRadioSaveObj.class).execute();
            if (liveLivesaveObj != null) {
                liveLivesaveObj.setProvincial(local);
                // Storo's put result decides whether the save succeeded.
                postSaveProvincial(Storo.put("es.sytenex.playradio.live_radio_save_obj_key", liveLivesaveObj).execute());
            } else {
                postSaveProvincial(false);
            }
        } catch (Exception e) {
            postSaveProvincial(false);
        }
    }

    public void postSaveProvincial(boolean result) {
        try {
            if (result) {
                // force autoplay
                PreferencesManager.setBoolean("es.sytenex.playradio.live_radio_autoplay_key", true);
                // Playback starts only when the app's tracked current activity is MainActivity;
                // otherwise only the preference is set.
                if (getApplication() != null && getApplication() instanceof RTVEAudioApp) {
                    if (((RTVEAudioApp) getApplication()).getCurrentActivity() instanceof MainActivity) {
                        PlayerLauncherUtils.launchAutoPlayLiveAudio(((RTVEAudioApp) getApplication()).getCurrentActivity());
                    }
                }
                // The screen closes only on success; on failure or an exception it stays open and
                // shows the error.
                finish();
            } else {
                showError();
            }
        } catch (Exception e) {
            showError();
        }
    }

    public void clickAccept() {
        try {
            if (mLastProvinciales != null) {
                // A position outside the list throws, and the catch turns that into the error
                // toast.
                Provinciales local = mLastProvinciales.get(mLocalPicker.getCurrentItemPosition());
                saveProvincial(local);
            } else {
                showError();
            }
        } catch (Exception e) {
            showError();
        }
    }

    public void clickCancel() {
        finish();
    }

    public void clickClose() {
        finish();
    }

}
