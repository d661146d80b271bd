/*
 * Holder for a radio logo row in the front-page list; it keeps only the inflated view.
 */
package es.sytenex.playradio.Adapter.Portada.Holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LogoRadioViewHolder extends RecyclerView.ViewHolder {

    public LogoRadioViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
