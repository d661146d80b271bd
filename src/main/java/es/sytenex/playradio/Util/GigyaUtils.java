package es.sytenex.playradio.Util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.GigyaPluginCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.SplashActivity_;
import es.sytenex.playradio.ApiObject.Gigya.AccountInfo.GigyaAccountInfo;
import es.sytenex.playradio.ApiObject.Gigya.GigyaUser;
import es.sytenex.playradio.ApiObject.Gigya.GigyaUserProfile;
import es.sytenex.playradio.ApiObject.Gigya.ModifyProfileBody;
import es.sytenex.playradio.Listener.GigyaFuncCallback;
import es.sytenex.playradio.Listener.GigyaSaveIdTokenCallback;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.Storage.PreferencesManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's account logic over the sign-in SDK: login state, the sign-in/registration/profile
 * screen-sets, the id token the account web service needs (saved in preferences, where Calls reads
 * it), the user data other screens read from preferences (uid, name, picture, subscription flags)
 * and the user settings kept in the account (automatic play, original-version downloads, trailer
 * autoplay, audio and subtitle languages). SDK answers arrive on the main thread; web service calls
 * run on a background thread.
 */
public class GigyaUtils {

    private static final String KEY_ID_TOKEN = "rtve.tablet.android.key_gigya_id_token";
    private static final String KEY_USER_UID = "es.sytenex.playradio.key_user_uid";
    private static final String KEY_USER_NAME = "es.sytenex.playradio.key_user_name";
    private static final String KEY_USER_PROFILE_IMAGE = "es.sytenex.playradio.key_user_profile_image";
    private static final String KEY_USER_IS_OTT = "es.sytenex.playradio.key_user_is_ott";
    private static final String KEY_USER_IS_ACTIVE_SUBSCRIPTION = "es.sytenex.playradio.key_user_is_active_subscription";

    // User settings kept in the account profile
    private static final String KEY_AUTOMATIC_PLAY = "es.sytenex.playradio.config_automatic_play";
    private static final String KEY_DOWNLOAD_VO_VIDEOS = "es.sytenex.playradio.config_download_vo_videos";
    private static final String KEY_AUTOPLAY_TRAILERS = "es.sytenex.playradio.autoplay_trailers";
    private static final String KEY_AUDIO_LANGUAGE = "es.sytenex.playradio.vod_player_audio_active";
    private static final String KEY_SUBTITLE_LANGUAGE = "es.sytenex.playradio.vod_player_subtitle_active";

    /**
     * A saved token is reused while it stays valid this long (milliseconds); closer to its expiry
     * a new one is asked for.
     */
    private static final long ID_TOKEN_MIN_VALIDITY = 60 * 1000L;

    /** Background thread shared by the account web service calls. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static boolean isLogin() {
        try {
            return Gigya.getInstance().isLoggedIn();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Makes sure a valid id token is saved, then runs onSuccess. A saved JWT that does not expire
     * within a minute is used as it is; otherwise a new one is fetched (accounts.getJWT) and saved.
     * Signed out, or when no token can be had, onError runs instead.
     */
    public static void checkSaveIdTokenAndExecute(GigyaSaveIdTokenCallback callback) {
        if (!isLogin()) {
            callback.onError();
            return;
        }
        if (isIdTokenValid(PreferencesManager.getString(KEY_ID_TOKEN, null))) {
            callback.onSuccess();
            return;
        }
        try {
            Gigya.getInstance().send("accounts.getJWT", null, new GigyaCallback<GigyaApiResponse>() {
                @Override
                public void onSuccess(GigyaApiResponse response) {
                    String idToken = response != null ? response.getField("id_token", String.class) : null;
                    if (idToken != null) {
                        PreferencesManager.setString(KEY_ID_TOKEN, idToken);
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                }

                @Override
                public void onError(GigyaError error) {
                    callback.onError();
                }
            });
        } catch (Exception e) {
            callback.onError();
        }
    }

    /**
     * For a signed-in user with connection: saves the account's user data and then copies the
     * settings kept in the account into the preferences the players and settings screen read.
     */
    public static void getAndSaveUserSettings(Context context) {
        if (isLogin() && InternetUtils.checkInternet(context)) {
            saveUserData(GigyaUtils::saveUserSettings);
        }
    }

    /**
     * Sends the current values of the account's settings (see getAndSaveUserSettings) to the
     * account, for a signed-in user with connection. The defaults are the ones the settings screen
     * shows for values never set.
     */
    public static void syncUserSettings(BaseActivity activity) {
        if (isLogin() && InternetUtils.checkInternet(activity)) {
            checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
                @Override
                public void onSuccess() {
                    ModifyProfileBody body = new ModifyProfileBody();
                    body.setContReproduction(PreferencesManager.getBoolean(KEY_AUTOMATIC_PLAY, true));
                    body.setDownloadsLang(PreferencesManager.getBoolean(KEY_DOWNLOAD_VO_VIDEOS, true));
                    body.setTrailerReproduction(PreferencesManager.getBoolean(KEY_AUTOPLAY_TRAILERS, true));
                    body.setDefaultLang(PreferencesManager.getString(KEY_AUDIO_LANGUAGE, "disabled"));
                    body.setSubtitles(PreferencesManager.getString(KEY_SUBTITLE_LANGUAGE, "disabled"));
                    EXECUTOR.execute(() -> Calls.modifyProfile(body));
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Shows a screen-set (sign-in/registration, profile...), starting on startScreen when given.
     * When it closes with a signed-in user, the user data (and, after a new sign-in, the settings)
     * is saved first; onFinish runs after that, so the caller can redraw with it.
     * Without connection the screen is not shown and onFinish runs at once.
     */
    public static void showScreenSet(Context context, String screenSet, String startScreen, GigyaFuncCallback onFinish) {
        // The screens talk to the sign-in service: offline the user is told so instead.
        if (!InternetUtils.checkInternetWithErrorToast(context)) {
            onFinish.onFinalizeOperations();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (startScreen != null) {
            params.put("startScreen", startScreen);
        }
        try {
            Gigya.getInstance().showScreenSet(screenSet, true, params, new GigyaPluginCallback<GigyaAccount>() {
                private boolean loggedIn = false;

                @Override
                public void onLogin(GigyaAccount accountObj) {
                    loggedIn = true;
                    // The saved token belonged to the previous session.
                    PreferencesManager.remove(KEY_ID_TOKEN);
                }

                @Override
                public void onHide(String reason) {
                    // Signed in, the user data is read again (it may have changed in the profile
                    // screen), and after a new sign-in the account's settings too.
                    if (isLogin()) {
                        saveUserData(() -> {
                            if (loggedIn) saveUserSettings();
                            onFinish.onFinalizeOperations();
                        });
                    } else {
                        onFinish.onFinalizeOperations();
                    }
                }
            });
        } catch (Exception e) {
            onFinish.onFinalizeOperations();
        }
    }

    /**
     * Signs out and drops every user value the app kept, then restarts the app from the splash
     * screen, so no screen keeps showing the user's lists, favourites or history.
     */
    public static void logout(Context context) {
        try {
            Gigya.getInstance().logout();
        } catch (Exception ignored) {
        }
        PreferencesManager.remove(KEY_ID_TOKEN);
        PreferencesManager.remove(KEY_USER_UID);
        PreferencesManager.remove(KEY_USER_NAME);
        PreferencesManager.remove(KEY_USER_PROFILE_IMAGE);
        PreferencesManager.setBoolean(KEY_USER_IS_OTT, false);
        PreferencesManager.setBoolean(KEY_USER_IS_ACTIVE_SUBSCRIPTION, false);

        if (context instanceof Activity) {
            AppUtils.exitApp((Activity) context);
        }
        SplashActivity_.intent(context).start();
    }

    /**
     * Reads the account (accounts.getAccountInfo) and saves the uid (Base64, as the list calls
     * decode it), the name (first name, else nickname, else e-mail), the picture and the
     * subscription flags, then runs next. next also runs when the account cannot be read.
     */
    private static void saveUserData(Runnable next) {
        try {
            Gigya.getInstance().send("accounts.getAccountInfo", null, new GigyaCallback<GigyaApiResponse>() {
                @Override
                public void onSuccess(GigyaApiResponse response) {
                    try {
                        GigyaAccountInfo accountInfo = new Gson().fromJson(response.asJson(), GigyaAccountInfo.class);
                        if (accountInfo != null && accountInfo.getUid() != null) {
                            GigyaUser gigyaUser = new GigyaUser();
                            gigyaUser.setUID(accountInfo.getUid());
                            PreferencesManager.setString(KEY_USER_UID, gigyaUser.getUID());
                        }
                        JsonObject account = JsonParser.parseString(response.asJson()).getAsJsonObject();
                        JsonObject profile = account.has("profile") ? account.getAsJsonObject("profile") : null;
                        if (profile != null) {
                            String name = firstString(profile, "firstName", "nickname", "email");
                            if (name != null) PreferencesManager.setString(KEY_USER_NAME, name);
                            else PreferencesManager.remove(KEY_USER_NAME);
                            String picture = firstString(profile, "photoURL", "thumbnailURL");
                            if (picture != null) PreferencesManager.setString(KEY_USER_PROFILE_IMAGE, picture);
                            else PreferencesManager.remove(KEY_USER_PROFILE_IMAGE);
                        }
                        // Same rule as the splash: OTT when the ott block exists, subscribed only
                        // when it says so.
                        boolean isOtt = accountInfo != null && accountInfo.getData() != null && accountInfo.getData().getOtt() != null;
                        PreferencesManager.setBoolean(KEY_USER_IS_OTT, isOtt);
                        PreferencesManager.setBoolean(KEY_USER_IS_ACTIVE_SUBSCRIPTION, isOtt && accountInfo.getData().getOtt().isActiveSubscription());
                    } catch (Exception ignored) {
                    }
                    next.run();
                }

                @Override
                public void onError(GigyaError error) {
                    next.run();
                }
            });
        } catch (Exception e) {
            next.run();
        }
    }

    /**
     * Copies the settings kept in the account profile into preferences. A profile without a
     * language leaves the device's choice as it is.
     */
    private static void saveUserSettings() {
        checkSaveIdTokenAndExecute(new GigyaSaveIdTokenCallback() {
            @Override
            public void onSuccess() {
                EXECUTOR.execute(() -> {
                    GigyaUserProfile profile = Calls.getProfile();
                    if (profile != null) {
                        PreferencesManager.setBoolean(KEY_AUTOMATIC_PLAY, profile.getContReproduction());
                        PreferencesManager.setBoolean(KEY_DOWNLOAD_VO_VIDEOS, profile.getDownloadsLang());
                        PreferencesManager.setBoolean(KEY_AUTOPLAY_TRAILERS, profile.getTrailerReproduction());
                        if (profile.getDefaultLang() != null)
                            PreferencesManager.setString(KEY_AUDIO_LANGUAGE, profile.getDefaultLang());
                        if (profile.getSubtitles() != null)
                            PreferencesManager.setString(KEY_SUBTITLE_LANGUAGE, profile.getSubtitles());
                    }
                });
            }

            @Override
            public void onError() {
            }
        });
    }

    private static String firstString(JsonObject object, String... keys) {
        for (String key : keys) {
            if (object.has(key) && object.get(key).isJsonPrimitive() && !object.get(key).getAsString().isEmpty()) {
                return object.get(key).getAsString();
            }
        }
        return null;
    }

    /**
     * True for a JWT whose "exp" (seconds) is at least ID_TOKEN_MIN_VALIDITY away. Anything that is
     * not a readable JWT counts as expired.
     */
    private static boolean isIdTokenValid(String idToken) {
        try {
            String[] parts = idToken.split("\\.");
            if (parts.length < 2) {
                return false;
            }
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            long exp = JsonParser.parseString(payload).getAsJsonObject().get("exp").getAsLong();
            return exp * 1000L - System.currentTimeMillis() > ID_TOKEN_MIN_VALIDITY;
        } catch (Exception e) {
            return false;
        }
    }
}
