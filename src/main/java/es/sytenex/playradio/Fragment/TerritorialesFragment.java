/*
 * Lists the regional stations named in the stored app structure, under a title taken from the
 * fragment arguments. afterViews sets up casting, sets the title and calls getTerritoriales. That
 * method reads the station source from EstructuraManager, fetches the list through Calls and
 * passes it to setTerritoriales. A non-null list fills the RecyclerView; a null list shows a toast
 * and goes back.
 */
package es.sytenex.playradio.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marcoscg.materialtoast.MaterialToast;

import es.sytenex.playradio.Activity.BaseActivity;
import es.sytenex.playradio.Activity.MainActivity;
import es.sytenex.playradio.Adapter.TerritorialesFragmentAdapter;
import es.sytenex.playradio.ApiObject.Api.Territoriales;
import es.sytenex.playradio.Network.Calls;
import es.sytenex.playradio.R;
import es.sytenex.playradio.RecyclerLayoutManager.WrapContentLinearLayoutManager;
import es.sytenex.playradio.RecyclerView.LayoutMarginDecoration;
import es.sytenex.playradio.Storage.EstructuraManager;
import es.sytenex.playradio.View.CastView;

import java.util.List;

public class TerritorialesFragment extends BaseFragment {

    public CastView mCastView;

    /**
     * Set in afterViews. The casts in this class require the host to be both a MainActivity and a
     * BaseActivity.
     */
    private Context mContext = null;

    /**
     * Filled from the fragment arguments and shown as the title in afterViews.
     */
    public String argTitle;

    public TextView mTitle;
    public RecyclerView mRecycler;

    public void afterViews() {
        mContext = getContext();

        setupCast();

        mTitle.setText(argTitle);

        getTerritoriales();
    }

    /**
     * Hands the cast view to the hosting MainActivity; skipped when either the context or the cast
     * view is null.
     */
    private void setupCast(){
        if (mContext != null){
            if (mCastView != null){
                ((MainActivity)mContext).setupCast(mCastView);
            }
        }
    }

    /**
     * When any link of the structure chain is null, nothing happens: neither the list nor the
     * toast appears.
     */
    public void getTerritoriales() {
        if (EstructuraManager.getEstructura() != null && EstructuraManager.getEstructura().getAppMode() != null &&
                EstructuraManager.getEstructura().getAppMode().getSecciones() != null && EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales() != null && 
                EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales().getEmisoras() != null){

            setTerritoriales(Calls.getTerritoriales(EstructuraManager.getEstructura().getAppMode().getSecciones().getTerritoriales().getEmisoras()));
        }
    }

    /**
     * Any exception, e.g. from views or context cleared after onDestroyView, is ignored.
     */
    public void setTerritoriales(List<Territoriales> list){
        try {
            if (list != null) {

                final WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                final LayoutMarginDecoration marginDecoration = new LayoutMarginDecoration(1, getResources().getDimensionPixelSize(R.dimen.territoriales_fragment_recycler_margin));

                mRecycler.addItemDecoration(marginDecoration);
                mRecycler.setLayoutManager(mLayoutManager);

                final TerritorialesFragmentAdapter mAdapter = new TerritorialesFragmentAdapter(mContext, list);
                mAdapter.setHasStableIds(true);
                mRecycler.setAdapter(mAdapter);
            } else {
                // On a null list it shows a long no-result toast on a light grey background, then
                // leaves the screen through clickBack.
                MaterialToast.makeText((BaseActivity)mContext, R.string.no_result_error, Toast.LENGTH_LONG).setBackgroundColor(Color.parseColor("#E2E2E2")).show();

                clickBack();
            }
        }catch (Exception ignored){}
    }


    /**
     * Delegates to the host activity's back handling; TerritorialesFragment_ binds it to the back
     * view's click.
     */
    public void clickBack() {
        ((MainActivity) mContext).onBackPressed();
    }

    /**
     * On resume only the cast view is re-attached; the list is not reloaded.
     */
    @Override
    public void onFragmentResume() {
        setupCast();
    }
}
