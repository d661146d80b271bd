/*
 * Generated subclass that carries out the annotations of ProgramaRadioSearchFragment. Its builder
 * creates the fragment with the mProgramId argument, and onCreate registers the fragment for view
 * notifications and injects that argument. Once the view exists, onViewChanged looks up the views,
 * wires the three click handlers and calls afterViews. getSearch and postSearch are overridden to
 * move onto a background thread and onto the UI thread before running the parent bodies.
 * onDestroyView nulls every view reference.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProgramaRadioSearchFragment_
        extends ProgramaRadioSearchFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle key for the program id. It has the same text that FragmentBuilder_ writes and
     * injectFragmentArguments_ reads.
     */
    public static final String M_PROGRAM_ID_ARG = "mProgramId";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that the registration in init_ lands on it. The
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the fragment's layout itself when the parent's onCreateView returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.programa_radio_search_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first so the parent can still reach mRecycler to detach the adapter. The view
        // fields are nulled after it.
        super.onDestroyView();
        contentView_ = null;
        mNoResultsView = null;
        mNoResultsText = null;
        mRecycler = null;
        mText = null;
        mDateText = null;
        mDateContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which binds the views and then runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds every annotated view field and the two click-only views, attaches the click listeners,
     * and calls afterViews last, since it uses mText and mDateContainer.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mNoResultsView = hasViews.internalFindViewById(R.id.not_results_view);
        mNoResultsText = hasViews.internalFindViewById(R.id.not_results_text);
        mRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.recycler);
        mText = (EditText) hasViews.internalFindViewById(R.id.text);
        mDateText = (TextView) hasViews.internalFindViewById(R.id.date_text);
        mDateContainer = hasViews.internalFindViewById(R.id.date_container);
        View deleteTextIcon = hasViews.internalFindViewById(R.id.delete_text_icon);
        View back = hasViews.internalFindViewById(R.id.back);
        if (mDateContainer != null) {
            mDateContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the click to the view instrumentation before running the parent's
                    // handler. The same pattern repeats for each button.
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioSearchFragment_.this.clickDateContainer();
                }
            });
        }
        if (deleteTextIcon != null) {
            deleteTextIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewInstrumentation.onClick(view);
                    ProgramaRadioSearchFragment_.this.clickDeleteTextIcon();
                }
            });
        }
        {
            View view = back;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewInstrumentation.onClick(view);
                        ProgramaRadioSearchFragment_.this.clickBack();
                    }
                });
            }
        }
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // If there are no arguments or no key, mProgramId stays null.
        if (args != null) {
            if (args.containsKey(M_PROGRAM_ID_ARG)) {
                mProgramId = args.getString(M_PROGRAM_ID_ARG);
            }
        }
    }

    @Override
    public void postSearch(final String text) {
        // Runs the parent body through the UI-thread executor with no delay and an empty id.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgramaRadioSearchFragment_.super.postSearch(text);
            }
        }, 0L);
    }

    @Override
    public void getSearch(final String text) {
        // Runs the parent body as a background task. Any throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgramaRadioSearchFragment_.super.getSearch(text);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in a bundle and applies them to a new ProgramaRadioSearchFragment_ in
     * build().
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ProgramaRadioSearchFragment> {

        @Override
        public ProgramaRadioSearchFragment build() {
            ProgramaRadioSearchFragment_ fragment_ = new ProgramaRadioSearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mProgramId(String mProgramId) {
            args.putString("mProgramId", mProgramId);
            return this;
        }
    }
}
