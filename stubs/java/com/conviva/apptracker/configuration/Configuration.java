// Stand-in for the analytics tracker's configuration type (not served): what a tracker is set up
// with.
package com.conviva.apptracker.configuration;

public interface Configuration {
}
