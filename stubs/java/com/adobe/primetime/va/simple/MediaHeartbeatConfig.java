// Stand-in for the media analytics heartbeat settings (not served): filled in by the app, read by
// nothing since the stand-in heartbeat sends nothing.
package com.adobe.primetime.va.simple;

public class MediaHeartbeatConfig {
    public String trackingServer;
    public String channel;
    public String appVersion;
    public String ovp;
    public String playerName;
    public Boolean ssl;
    public Boolean debugLogging;
}
