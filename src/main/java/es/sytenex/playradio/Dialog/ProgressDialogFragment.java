/*
 * Shows a full-screen, non-cancelable progress dialog inflated from a layout. It uses the context
 * passed to newInstance, or the fragment's own context when none was set. That context lives only
 * in a plain field, so a fragment the system recreates has it null and falls back to getContext().
 * When the stored context is a VodPlayer or LivePlayer, releasing the back key closes the dialog
 * and calls that player's finalizePlayer.
 */
package es.sytenex.playradio.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.sytenex.playradio.Player.LivePlayer;
import es.sytenex.playradio.Player.VodPlayer;
import es.sytenex.playradio.R;

public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = "ProgressDialogFragment";

    private Context mContext;

    private AlertDialog mAlertDialog;

    /**
     * Builds the fragment with its no-argument constructor and hands over the context through
     * setContext, not through arguments.
     */
    public static ProgressDialogFragment newInstance(Context mContext) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.setContext(mContext);
        return progressDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext ==null ? getContext() : mContext);
        View view = LayoutInflater.from(mContext ==null ? getContext() : mContext)
                .inflate(R.layout.progress_dialog_fragment, null);

        // Making the fragment non-cancelable stops back presses and outside touches from
        // dismissing it; the dialog gets the same flag just below.
        setCancelable(false);

        builder.setView(view);
        mAlertDialog = builder.create();
        mAlertDialog.setCancelable(false);
        // The dialog is shown here, and only afterwards is its window made transparent and
        // stretched to fill the screen.
        mAlertDialog.show();

        if (mAlertDialog.getWindow() != null) {
            mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

        // For any other context no key listener is set, so because the dialog is non-cancelable
        // the back key does nothing.
        if(mContext instanceof VodPlayer || mContext instanceof LivePlayer) {
            mAlertDialog.setOnKeyListener((dialog, keyCode, event) -> {
                // Acting only on a non-canceled ACTION_UP runs the finalize step once per back
                // press; returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    dialog.cancel();
                    if(mContext instanceof VodPlayer) {
                        ((VodPlayer) mContext).finalizePlayer();
                    } else if(mContext instanceof LivePlayer) {
                        ((LivePlayer) mContext).finalizePlayer();
                    }
                    return true;
                }
                return false;
            });
        }

        return mAlertDialog;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
