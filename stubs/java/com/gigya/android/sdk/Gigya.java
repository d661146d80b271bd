// Stand-in for the sign-in SDK (not served). It keeps local accounts and the signed-in session in
// the app's SharedPreferences (file "gigya_account"), so the app's account code runs: sign-in and
// registration through a screen-set (a plain e-mail and password dialog on the current activity),
// the account and its info, an id token made per sign-in, logout and session state. It reaches no
// service and holds no key. Account info carries no subscription block, so every account reads as
// having no active subscription.
package com.gigya.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

public class Gigya {

    private static final String PREFS = "gigya_account";
    private static final String KEY_ACCOUNT = "account.";
    private static final String KEY_SESSION_EMAIL = "session.email";
    private static final String KEY_SESSION_TOKEN = "session.id_token";

    private static Application sApplication;
    private static WeakReference<Activity> sCurrentActivity = new WeakReference<>(null);
    private static Gigya sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Gigya() {
    }

    /**
     * Also follows the resumed activity, which is where a screen-set is shown.
     */
    public static void setApplication(Application application) {
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { sCurrentActivity = new WeakReference<>(activity); }
            @Override public void onActivityPaused(Activity activity) { if (sCurrentActivity.get() == activity) sCurrentActivity = new WeakReference<>(null); }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static synchronized Gigya getInstance() {
        if (sApplication == null) {
            throw new IllegalStateException("Gigya.setApplication must be called first");
        }
        if (sInstance == null) {
            sInstance = new Gigya();
        }
        return sInstance;
    }

    /**
     * The stand-in has no service to reach, so key and domain are not kept.
     */
    public void init(String apiKey, String apiDomain) {
    }

    public boolean isLoggedIn() {
        return prefs().getString(KEY_SESSION_EMAIL, null) != null;
    }

    public void logout() {
        prefs().edit().remove(KEY_SESSION_EMAIL).remove(KEY_SESSION_TOKEN).apply();
    }

    public void getAccount(boolean invalidateCache, GigyaCallback<GigyaAccount> callback) {
        JsonObject info = accountInfo();
        if (info == null) {
            post(() -> callback.onError(notLoggedIn()));
        } else {
            GigyaAccount account = new Gson().fromJson(info, GigyaAccount.class);
            post(() -> callback.onSuccess(account));
        }
    }

    /**
     * Answers accounts.getAccountInfo (UID, profile and an empty data block) and accounts.getJWT
     * (id_token, the token made at sign-in) for the signed-in account; other APIs and a signed-out
     * session get the error callback. The parameters are not used by either.
     */
    public void send(String api, Map<String, Object> params, GigyaCallback<GigyaApiResponse> callback) {
        JsonObject info = accountInfo();
        if (info == null) {
            post(() -> callback.onError(notLoggedIn()));
        } else if ("accounts.getAccountInfo".equals(api)) {
            post(() -> callback.onSuccess(new GigyaApiResponse(info.toString())));
        } else if ("accounts.getJWT".equals(api)) {
            JsonObject jwt = new JsonObject();
            jwt.addProperty("id_token", prefs().getString(KEY_SESSION_TOKEN, null));
            post(() -> callback.onSuccess(new GigyaApiResponse(jwt.toString())));
        } else {
            post(() -> callback.onError(new GigyaError(GigyaError.NOT_SUPPORTED, "API not supported: " + api)));
        }
    }

    /**
     * Shows the screen-set as a dialog on the resumed activity: with a signed-in session, the
     * account's e-mail; otherwise an e-mail and password form whose "Entrar" signs in an existing
     * account and "Crear cuenta" registers a new one and signs it in. The screen-set name and
     * parameters do not change the form.
     */
    public void showScreenSet(String screensSet, boolean fullScreen, Map<String, Object> params, GigyaPluginCallback<GigyaAccount> callback) {
        post(() -> {
            Activity activity = sCurrentActivity.get();
            if (activity == null || activity.isFinishing()) {
                finish(callback, new GigyaError(GigyaError.VALIDATION, "No activity to show the screen-set on"));
                return;
            }
            JsonObject info = accountInfo();
            if (info != null) {
                new AlertDialog.Builder(activity)
                        .setTitle("Mi cuenta")
                        .setMessage(info.getAsJsonObject("profile").get("email").getAsString())
                        .setPositiveButton("Cerrar", (dialog, which) -> callback.onHide("finished"))
                        .setCancelable(false)
                        .show();
                return;
            }
            LinearLayout form = new LinearLayout(activity);
            form.setOrientation(LinearLayout.VERTICAL);
            EditText email = new EditText(activity);
            email.setTag("email");
            email.setHint("Correo electrónico");
            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            EditText password = new EditText(activity);
            password.setTag("password");
            password.setHint("Contraseña");
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            form.addView(email);
            form.addView(password);
            new AlertDialog.Builder(activity)
                    .setTitle("Inicia sesión o regístrate")
                    .setView(form)
                    .setPositiveButton("Entrar", (dialog, which) -> submit(email, password, false, callback))
                    .setNeutralButton("Crear cuenta", (dialog, which) -> submit(email, password, true, callback))
                    .setNegativeButton("Cancelar", (dialog, which) -> {
                        callback.onCanceled();
                        callback.onHide("canceled");
                    })
                    .setCancelable(false)
                    .show();
        });
    }

    private void submit(EditText emailView, EditText passwordView, boolean register, GigyaPluginCallback<GigyaAccount> callback) {
        String email = emailView.getText().toString().trim().toLowerCase();
        String password = passwordView.getText().toString();
        if (email.isEmpty() || !email.contains("@") || password.isEmpty()) {
            finish(callback, new GigyaError(GigyaError.VALIDATION, "E-mail and password are required"));
            return;
        }
        SharedPreferences prefs = prefs();
        String stored = prefs.getString(KEY_ACCOUNT + email, null);
        JsonObject account;
        if (register) {
            if (stored != null) {
                finish(callback, new GigyaError(GigyaError.LOGIN_ID_EXISTS, "An account with this e-mail exists"));
                return;
            }
            account = new JsonObject();
            account.addProperty("UID", UUID.randomUUID().toString().replace("-", ""));
            account.addProperty("passwordHash", hash(account.get("UID").getAsString(), password));
            prefs.edit().putString(KEY_ACCOUNT + email, account.toString()).apply();
        } else {
            account = stored != null ? JsonParser.parseString(stored).getAsJsonObject() : null;
            if (account == null || !account.get("passwordHash").getAsString().equals(hash(account.get("UID").getAsString(), password))) {
                finish(callback, new GigyaError(GigyaError.INVALID_LOGIN, "Invalid e-mail or password"));
                return;
            }
        }
        prefs.edit()
                .putString(KEY_SESSION_EMAIL, email)
                .putString(KEY_SESSION_TOKEN, UUID.randomUUID().toString())
                .apply();
        callback.onLogin(new Gson().fromJson(accountInfo(), GigyaAccount.class));
        callback.onHide("finished");
    }

    private static void finish(GigyaPluginCallback<GigyaAccount> callback, GigyaError error) {
        callback.onError(error);
        callback.onHide("error");
    }

    /**
     * The signed-in account as accounts.getAccountInfo gives it, or null when signed out.
     */
    private JsonObject accountInfo() {
        String email = prefs().getString(KEY_SESSION_EMAIL, null);
        String stored = email != null ? prefs().getString(KEY_ACCOUNT + email, null) : null;
        if (stored == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("UID", JsonParser.parseString(stored).getAsJsonObject().get("UID").getAsString());
        JsonObject profile = new JsonObject();
        profile.addProperty("email", email);
        info.add("profile", profile);
        info.add("data", new JsonObject());
        return info;
    }

    private static GigyaError notLoggedIn() {
        return new GigyaError(GigyaError.UNAUTHORIZED, "No user is signed in");
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private SharedPreferences prefs() {
        return sApplication.getSharedPreferences(PREFS, Application.MODE_PRIVATE);
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
