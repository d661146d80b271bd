// Stand-in for the analytics tracker's web view bridge (not served): offers the page no methods.
package com.conviva.apptracker.internal.tracker;

public class TrackerWebViewInterface {
}
