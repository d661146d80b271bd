package es.sytenex.playradio.Fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Runs once the Foo_ subclass has bound its views. Does nothing by default; subclasses override
     * it to set up their screen.
     */
    public void afterViews() {

    }

    /**
     * Does nothing by default. Subclasses override it to react when they come back into view.
     */
    public void onFragmentResume() {

    }

}
