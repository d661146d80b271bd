/*
 * Watches a Jetpack Navigation controller and reports each composable destination change to one
 * registered callbacks object as a route string, and passes fragment visibility hints on to the
 * same object. Two atomic flags switch these paths on separately. Both start false, so nothing is
 * reported until the matching setter enables it. A route comes from the destination's route, read
 * by reflection, with string arguments put in place of brace placeholders; if that route is
 * missing or empty, the display name is used, then the label. Events that arrive before
 * setNavigationCallbacks is called are dropped.
 */
package com.conviva.instrumentation.tracker

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import java.util.concurrent.atomic.AtomicBoolean

class NavigationInstrumentation {
    interface NavigationCallbacks {
        fun onDestinationChanged(route: String)
        fun onUserVisibleHint(fragment: Any?, isVisible: Boolean)
    }

    companion object {
        /**
         * Only the most recently registered callbacks object receives events; while it is null,
         * every event is dropped through the safe calls.
         */
        private var navigationCallbacks: NavigationCallbacks? = null
        private val composeNavigationEnabled = AtomicBoolean(false)
        private val fragmentNavigationEnabled = AtomicBoolean(false)

        @JvmStatic
        fun setComposeNavigationEnabled(enabled: Boolean) {
            composeNavigationEnabled.set(enabled)
        }

        @JvmStatic
        fun setFragmentNavigationEnabled(enabled: Boolean) {
            fragmentNavigationEnabled.set(enabled)
        }

        @JvmStatic
        fun isFragmentNavigationEnabled(): Boolean {
            return fragmentNavigationEnabled.get()
        }

        @JvmStatic
        fun instrument(navController: Any?) {
            try {
                // A null or non-NavController argument is ignored. Each call adds another
                // listener, so instrumenting the same controller twice reports every change twice.
                if (navController is NavController) {
                    // The compose flag is read on every destination change rather than when the
                    // listener is registered, so turning the flag on or off also affects listeners
                    // that are already attached.
                    navController.addOnDestinationChangedListener { controller, destination, arguments ->
                        if (composeNavigationEnabled.get() && "composable" == destination.navigatorName) {
                            val route = getRoute(destination, arguments)
                            // Null or empty routes are never reported.
                            if (route != null && route.isNotEmpty()) {
                                navigationCallbacks?.onDestinationChanged(route)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The fallbacks run in order: route with arguments, then displayName, then label. For
         * example, route "player/{id}" with string argument id="42" gives "player/42". If
         * reflection returns null, getAbsoluteRoute also returns null, and displayName is used.
         */
        private fun getRoute(destination: NavDestination, arguments: Bundle?): String? {
            var route: String? = null
            try {
                route = getAbsoluteRoute(getRouteFromMethod(destination), arguments)
                if (route == null || route.isEmpty()) {
                    try {
                        route = destination.displayName
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        route = destination.label.toString()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return route
        }

        // Replaces "{name}" segments of the route with the matching string arguments
        private fun getAbsoluteRoute(route: String?, arguments: Bundle?): String? {
            var result = route
            try {
                if (result != null) {
                    // A placeholder is replaced only when it fills a whole "/" segment. With
                    // "home/{tab}/{id}", tab="news" and no string id, the result is
                    // "home/news/{id}". With "detail?id={id}", nothing is replaced.
                    val parts = result.split("/")
                    for (part in parts) {
                        if (part.startsWith("{") and part.endsWith("}")) {
                            val arg = part.replace("{", "").replace("}", "")
                            val `val` = arguments?.getString(arg)
                            if (`val` != null) {
                                // The replacement covers the whole route, so every occurrence of
                                // the same placeholder gets the value.
                                result = result?.replace("{$arg}", `val`)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        @JvmStatic
        fun setNavigationCallbacks(callback: NavigationCallbacks) {
            navigationCallbacks = callback
        }

        @JvmStatic
        fun setUserVisibleHint(fragment: Any?, isVisible: Boolean) {
            // Visibility hints are forwarded only while fragment navigation is enabled.
            if (fragmentNavigationEnabled.get()) {
                navigationCallbacks?.onUserVisibleHint(fragment, isVisible)
            }
        }

        // Reads the route through reflection, as getRoute() is not available in every navigation version
        @JvmStatic
        private fun getRouteFromMethod(instance: Any?): String? {
            if (instance == null) {
                return null
            }
            try {
                // getMethod finds only public methods. If getRoute is absent, the exception is
                // caught and null is returned, which sends getRoute down its displayName fallback.
                val result = instance.javaClass.getMethod("getRoute").invoke(instance)
                return result?.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
