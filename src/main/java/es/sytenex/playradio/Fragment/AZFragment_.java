/*
 * Wraps AZFragment to bind its views, its click handlers and its title argument, and to move
 * chosen superclass methods onto the main thread or a background thread. During onCreate it reads
 * argTitle from the arguments and registers itself with its own view notifier. After onCreateView
 * keeps the root view, onViewCreated fires that notifier, so onViewChanged looks up each view by
 * id, wires the clicks and finally calls afterViews. onDestroyView drops every view reference, and
 * the next onViewCreated binds them again. Instances come from builder(), which stores the title
 * in the argument bundle.
 */
package es.sytenex.playradio.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.conviva.instrumentation.tracker.ViewInstrumentation;

import es.sytenex.playradio.ApiObject.Api.Item;
import es.sytenex.playradio.ApiObject.Estructura.Canales;
import es.sytenex.playradio.ApiObject.Estructura.Categorias;
import es.sytenex.playradio.R;
import es.sytenex.playradio.View.CastView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fragment subclass that holds view bindings and a map of beans keyed by class. It is the type
 * that build() creates, so code that needs the injected arguments and bound views must obtain the
 * fragment through builder() rather than constructing AZFragment directly.
 */
public final class AZFragment_
        extends AZFragment
        implements BeanHolder, HasViews, OnViewChangedListener {



    /**
     * Per-instance notifier. init_ registers this fragment with it, and onViewCreated fires it
     * once the root view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView. Every id lookup in internalFindViewById searches below
     * it, and it is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this notifier is
        // swapped in first and the caller's notifier is put back afterwards; without the swap the
        // listener would register on the wrong notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so argTitle is already set from the arguments when the
        // superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no root view every lookup yields null; onViewChanged then leaves its fields null
        // and skips attaching listeners, rather than failing.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // A non-null view from the superclass takes precedence; the az_fragment layout is only a
        // fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself; attaching it here as well would add it twice.
            contentView_ = inflater.inflate(R.layout.az_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass runs first, while the fields still point at the old views.
        super.onDestroyView();
        // Clearing the root and each bound view stops the fragment from holding a dead view tree
        // while it has no view, for example on the back stack. Code that runs after this point
        // must treat every view field as possibly null until onViewChanged binds them again.
        contentView_ = null;
        mCastView = null;
        mTitle = null;
        mLetterContainer = null;
        mChannelCategoryContainer = null;
        mChannelsContainer = null;
        mCategoriesContainer = null;
        mRecycler = null;
        mNoResult = null;
        mChannelsText = null;
        mCategoriesText = null;
    }

    private void init_(android.os.Bundle savedInstanceState) {
        // The listener is registered once per onCreate, on this fragment's own notifier, so each
        // later onViewCreated reaches onViewChanged through that registration.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after super.onViewCreated, so the root view set in onCreateView is in place
        // and the lookups in onViewChanged can find it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AZFragment_.FragmentBuilder_ builder() {
        // Each call returns a new builder with its own argument bundle, so titles set on one
        // builder never leak into another fragment.
        return new AZFragment_.FragmentBuilder_();
    }

    /**
     * Beans keyed by their class. Each class holds at most one bean, so a second putBean for the
     * same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    public <T> T getBean(Class<T> clazz) {
        // Returns null when no bean was stored for the class; the cast is unchecked and trusts
        // that putBean stored a matching type.
        return((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        // Replaces any bean already stored under clazz.
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field gets whatever the lookup returns, which is null when the current layout has
        // no view with that id; callers of these fields must tolerate null.
        mCastView = ((CastView) hasViews.internalFindViewById(R.id.castview));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        mLetterContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.letter_container));
        mChannelCategoryContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.channel_category_container));
        mChannelsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.channels_container));
        mCategoriesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.categories_container));
        mRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        mNoResult = ((TextView) hasViews.internalFindViewById(R.id.no_result));
        mChannelsText = ((TextView) hasViews.internalFindViewById(R.id.channels_text));
        mCategoriesText = ((TextView) hasViews.internalFindViewById(R.id.categories_text));
        {
            // Looked up as locals, not fields, because they are only needed to attach click
            // listeners here.
            View view_all = hasViews.internalFindViewById(R.id.all);
            View view_a = hasViews.internalFindViewById(R.id.a);
            View view_b = hasViews.internalFindViewById(R.id.b);
            View view_c = hasViews.internalFindViewById(R.id.c);
            View view_d = hasViews.internalFindViewById(R.id.d);
            View view_e = hasViews.internalFindViewById(R.id.e);
            View view_f = hasViews.internalFindViewById(R.id.f);
            View view_g = hasViews.internalFindViewById(R.id.g);
            View view_h = hasViews.internalFindViewById(R.id.h);
            View view_i = hasViews.internalFindViewById(R.id.i);
            View view_j = hasViews.internalFindViewById(R.id.j);
            View view_k = hasViews.internalFindViewById(R.id.k);
            View view_l = hasViews.internalFindViewById(R.id.l);
            View view_m = hasViews.internalFindViewById(R.id.m);
            View view_n = hasViews.internalFindViewById(R.id.n);
            // The id nn is bound to the local view_ntilde and handled like every other letter
            // button.
            View view_ntilde = hasViews.internalFindViewById(R.id.nn);
            View view_o = hasViews.internalFindViewById(R.id.o);
            View view_p = hasViews.internalFindViewById(R.id.p);
            View view_q = hasViews.internalFindViewById(R.id.q);
            View view_r = hasViews.internalFindViewById(R.id.r);
            View view_s = hasViews.internalFindViewById(R.id.s);
            View view_t = hasViews.internalFindViewById(R.id.t);
            View view_u = hasViews.internalFindViewById(R.id.u);
            View view_v = hasViews.internalFindViewById(R.id.v);
            View view_w = hasViews.internalFindViewById(R.id.w);
            View view_x = hasViews.internalFindViewById(R.id.x);
            View view_y = hasViews.internalFindViewById(R.id.y);
            View view_z = hasViews.internalFindViewById(R.id.z);
            // The pad view goes through the same letter-selection handler as the letters, so
            // setLetterSelected receives it as the clicked view.
            View pad = hasViews.internalFindViewById(R.id.pad);
            View back = hasViews.internalFindViewById(R.id.back);
            {
                // Each listener is attached only when its view was found, so a layout that omits a
                // view silently loses that click instead of throwing.
                if (mChannelsContainer!= null) {
                    mChannelsContainer.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            // Every listener reports the click to ViewInstrumentation before
                            // calling the fragment's own handler.
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.clickChannelsContainer();
                        }

                    });
                }
                if (mCategoriesContainer!= null) {
                    mCategoriesContainer.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.clickCategoriesContainer();
                        }

                    });
                }
                if (mChannelsText!= null) {
                    mChannelsText.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.clickChannelsText();
                        }

                    });
                }
                if (mCategoriesText!= null) {
                    mCategoriesText.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.clickCategoriesText();
                        }

                    });
                }
                // The all view, each letter from a to z, nn and pad share one handler that
                // receives the clicked View. setLetterSelected must therefore tell the buttons
                // apart from the view it is given, for example by its id.
                if (view_all!= null) {
                    view_all.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_a!= null) {
                    view_a.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_b!= null) {
                    view_b.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_c!= null) {
                    view_c.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_d!= null) {
                    view_d.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_e!= null) {
                    view_e.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_f!= null) {
                    view_f.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_g!= null) {
                    view_g.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_h!= null) {
                    view_h.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_i!= null) {
                    view_i.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_j!= null) {
                    view_j.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_k!= null) {
                    view_k.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_l!= null) {
                    view_l.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_m!= null) {
                    view_m.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_n!= null) {
                    view_n.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_ntilde!= null) {
                    view_ntilde.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_o!= null) {
                    view_o.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_p!= null) {
                    view_p.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_q!= null) {
                    view_q.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_r!= null) {
                    view_r.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_s!= null) {
                    view_s.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_t!= null) {
                    view_t.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_u!= null) {
                    view_u.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_v!= null) {
                    view_v.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_w!= null) {
                    view_w.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_x!= null) {
                    view_x.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_y!= null) {
                    view_y.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (view_z!= null) {
                    view_z.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (pad!= null) {
                    pad.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.setLetterSelected(view);
                        }

                    });
                }
                if (back!= null) {
                    // Only the back view, apart from the four container and text views above, goes
                    // to its own handler, clickBack.
                    back.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            ViewInstrumentation.onClick(view);
                            AZFragment_.this.clickBack();
                        }

                    });
                }
            }
        }
        // Runs last, after every field is assigned and every listener attached. afterViews can
        // rely on the bindings, but any view missing from the layout is still null here.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // Called from init_ during onCreate, so getArguments returns the bundle set by
        // FragmentBuilder_.build.
        Bundle args_ = getArguments();
        // With no bundle, or a bundle without the key, argTitle keeps its existing value; a key
        // present with a null value still overwrites it with null.
        if (args_!= null) {
            if (args_.containsKey("argTitle")) {
                argTitle = args_.getString("argTitle");
            }
        }
    }

    @Override
    public void selectChannel(final Canales canal) {
        // runTask posts the superclass body to the main thread with zero delay, so it runs later
        // even when called from the main thread. The caller returns before the channel is selected
        // and must not depend on its effects right away.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AZFragment_.super.selectChannel(canal);
            }

        }, 0);
    }

    @Override
    public void selectCategory(final Categorias category) {
        // Posted to the main thread like selectChannel, so the category selection takes effect
        // after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AZFragment_.super.selectCategory(category);
            }

        }, 0);
    }

    @Override
    public void configureItems(final List<Item> itemList) {
        // The list reference is captured and read later on the main thread, so changes the caller
        // makes to it before the post runs are seen by the superclass.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AZFragment_.super.configureItems(itemList);
            }

        }, 0);
    }

    @Override
    public void configChannels() {
        // Deferred to the main thread with zero delay; configChannels in the superclass never runs
        // on the caller's thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AZFragment_.super.configChannels();
            }

        }, 0);
    }

    @Override
    public void configCategories() {
        // Deferred to the main thread like configChannels.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AZFragment_.super.configCategories();
            }

        }, 0);
    }

    @Override
    public void setResultErrorVisibility(final boolean visible) {
        // The flag is copied into the posted task, so the visibility applied is the one passed at
        // call time.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AZFragment_.super.setResultErrorVisibility(visible);
            }

        }, 0);
    }

    @Override
    public void getChannel(final Canales canal) {
        // Runs the superclass getChannel on a background thread and returns at once. The body must
        // not touch views directly; the main-thread wrappers above serve that purpose.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // The try covers only the superclass call, so every Throwable it raises is
                    // caught here.
                    AZFragment_.super.getChannel(canal);
                } catch (Throwable e) {
                    // Failures are handed to the default uncaught-exception handler together with
                    // the current background thread, so they are reported in the same way as an
                    // uncaught crash rather than lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getCategory(final Categorias category) {
        // Background execution and error reporting work as in getChannel.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AZFragment_.super.getCategory(category);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Same key that injectFragmentArguments_ reads and that the builder writes; all three must
     * stay equal, or the title is silently dropped.
     */
    public static final String ARG_TITLE_ARG = "argTitle";

    /**
     * Collects arguments in the args bundle inherited from FragmentBuilder and creates the
     * fragment from them.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AZFragment> {



        @Override
        public AZFragment build() {
            // Creates AZFragment_ rather than AZFragment, so the returned fragment gets the
            // argument injection, view binding and thread handling above.
            AZFragment_ fragment_ = new AZFragment_();
            // The builder's own bundle becomes the fragment's arguments, and
            // injectFragmentArguments_ reads it during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AZFragment_.FragmentBuilder_ argTitle(String argTitle) {
            // Returns this so calls chain, as in builder().argTitle(title).build(); calling it
            // again replaces the earlier title.
            args.putString("argTitle", argTitle);
            return this;
        }

    }

}
