// Stand-in for the analytics tracker's HTTP method (not served).
package com.conviva.apptracker.network;

public enum HttpMethod {
    GET
}
