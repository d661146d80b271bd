/*
 * Lets the user pick the app theme: automatic, light or dark, stored as 0, 1 and 2 under one
 * preference key. afterViews first checks the radio button for the stored value and only then
 * installs the listener, so that initial check does not open the confirmation dialog. Confirming a
 * new choice saves it and relaunches through the splash screen. Declining closes the screen.
 */
package es.sytenex.playradio.Activity;

import android.graphics.Color;
import android.widget.RadioGroup;

import com.marcoscg.dialogsheet.DialogSheet2;

import es.sytenex.playradio.R;
import es.sytenex.playradio.Storage.PreferencesManager;
import es.sytenex.playradio.Util.AppUtils;

public class AppPickerActivity extends BaseActivity {

    /**
     * Bound from the layout before afterViews runs, so it is non-null here.
     */
    public RadioGroup mAppThemeRadioGroup;

    public void afterViews() {
        refreshPreferences();
        setupAppThemeRadioGroup();
    }

    private void refreshPreferences() {
        // Defaults to 0 (automatic) when nothing is stored; a stored value outside 0 to 2 leaves
        // no button checked.
        int appThemeSelected = PreferencesManager.getInt("es.sytenex.playradio.key_app_theme_selected", 0);

        if(appThemeSelected == 0) {
            mAppThemeRadioGroup.check(R.id.app_theme_radio_auto);
        } else if(1 == appThemeSelected) {
            mAppThemeRadioGroup.check(R.id.app_theme_radio_light);
        } else if(2 == appThemeSelected) {
            mAppThemeRadioGroup.check(R.id.app_theme_radio_dark);
        }
    }

    private void setupAppThemeRadioGroup() {
        // Fires on every change of the checked button, so each tap asks for confirmation again.
        mAppThemeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            try {
                    new DialogSheet2(this).setTitle(R.string.alert).setMessage(R.string.change_app_theme_mode_question)
                            .setPositiveButton(R.string.yes,  v -> {
                                // Uses the same mapping as refreshPreferences: auto is 0, light is
                                // 1, dark is 2; the dark branch comes before light here but still
                                // writes 2.
                                if(R.id.app_theme_radio_auto == checkedId) {
                                    PreferencesManager.setInt("es.sytenex.playradio.key_app_theme_selected", 0);
                                } else if (R.id.app_theme_radio_dark == checkedId) {
                                    PreferencesManager.setInt("es.sytenex.playradio.key_app_theme_selected", 2);
                                } else if (R.id.app_theme_radio_light == checkedId) {
                                    PreferencesManager.setInt("es.sytenex.playradio.key_app_theme_selected", 1);
                                }

                                // The value is written before the app is exited and started again
                                // from the splash screen.
                                AppUtils.exitApp(this);
                                SplashActivity_.intent(this).start();
                            })
                            .setNegativeButton(R.string.no, v -> {
                                // Declining closes the picker without writing anything, so the
                                // stored theme stays as it was.
                                finish();
                            })
                            .setIconResource(R.drawable.baseline_info_outline_black_36)
                            .setBackgroundColor(Color.parseColor("#e1e1e1"))
                            .setPositiveButtonColor(Color.parseColor("#ff4200"))
                            .setNegativeButtonColor(Color.parseColor("#262626"))
                            .setColoredNavigationBar(true)
                            .setCancelable(false)
                            .show();
            } catch (Exception ex) {}
        });
    }

    public void clickBack() {
        finish();
    }
}
