/*
 * Registration prompt screen. Close finishes it. Register and have-account both open the same
 * screen set through GigyaUtils: the first starts at the register screen and the second passes no
 * start screen. Each passes a callback that finishes this activity.
 */
package es.sytenex.playradio.Activity;

import es.sytenex.playradio.Util.GigyaUtils;

public class RegisterAdvActivity
    extends BaseActivity {

    public void clickClose() {
        finish();
    }

    public void clickRegister() {
        GigyaUtils.showScreenSet(this,
                "RTVE-RegistrationLogin-mobilePlay",
                "gigya-register-screen",
                () -> finish());
    }

    public void clickHaveAccount() {
        GigyaUtils.showScreenSet(this,
                "RTVE-RegistrationLogin-mobilePlay",
                null,
                () -> finish());
    }

    public void afterViews() {
    }
}
