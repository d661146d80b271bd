package es.sytenex.playradio.Fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Does nothing by default. Subclasses override it to react when they come back into view.
     */
    public void onFragmentResume() {

    }

}
