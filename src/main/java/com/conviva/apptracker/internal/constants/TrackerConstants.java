/*
 * Collects the string keys, event type codes, schema paths, storage keys and numeric defaults the
 * tracker uses, plus two enums that turn a configuration preference or payload encoding into the
 * int or string that gets written out. Every field is public static final and the enums hold only
 * final values, so the class keeps no mutable state and needs no instance or call order.
 */
package com.conviva.apptracker.internal.constants;

public class TrackerConstants {

    public static final String CONFIG_PREFERENCE = "pref";
    public static final String ENABLED = "enabled";
    public static final String EVENT_STRUCTURED = "se";
    public static final String EVENT_PAGE_VIEW = "pv";
    public static final String EVENT_ECOMM = "tr";
    public static final String EVENT_ECOMM_ITEM = "ti";
    public static final String EVENT_UNSTRUCTURED = "ue";
    public static final String CONTENT_TYPE = "contentType";
    public static final String METHOD = "method";
    public static final String COOKIE_PERSISTANCE = "cookie_persistance";
    public static final String SESSION_STATE = "session_state";
    public static final String INSTALLATION_USER_ID = "SPInstallationUserId";
    public static final String INSTALLED_BEFORE = "installed_before";
    public static final String FORCE_APPLY = "forceApply";
    public static final String DURATION = "duration";
    /**
     * Holds the same text as TARGET_URL, so a value put under either name lands on one map key and
     * the two names can never carry separate values.
     */
    public static final String TARGETURLS = "targetUrl";
    public static final String TARGET_URL = "targetUrl";
    public static final String REQUEST_SIZE = "requestSize";
    public static final String RESPONSE_SIZE = "responseSize";
    public static final String REQUEST_TIME_STAMP = "requestTimestamp";
    public static final String RESPONSE_TIME_STAMP = "responseTimestamp";
    public static final String RESPONSE_STATUS_CODE = "responseStatusCode";
    public static final String RESPONSE_STATUS_TEXT = "responseStatusText";
    /**
     * Full header value for JSON request bodies, unlike CONTENT_TYPE above, which is only the name
     * of a key.
     */
    public static final String POST_CONTENT_TYPE = "application/json; charset=utf-8";
    // Protocol Fields
    public static final String PROTOCOL_VENDOR = "com.snowplowanalytics.snowplow";
    public static final String PROTOCOL_VERSION = "tp2";
    // Schemas
    public static final String SCHEMA_PAYLOAD_DATA = "sp/pd/1-0-4";
    public static final String SCHEMA_CONTEXTS = "sp/ctx/1-0-1";
    public static final String SCHEMA_UNSTRUCT_EVENT = "sp/ue/1-0-0";
    public static final String SCHEMA_APP_LOADTIME = "cvm/aalt/1-0-1";
    public static final String SCHEMA_SCREEN_LOADTIME = "cvm/aslt/1-0-0";
    public static final String SCHEMA_BUTTON_CLICK = "cv/bc/1-0-0";
    public static final String SCHEMA_VIDEO_EVENTS = "cv/ve/1-0-4";
    public static final String SCHEMA_NETWORK_EVENT = "cv/nr/1-0-4";
    public static final String SCHEMA_SCREEN_BUNDLE_INFO_JSON = "cvm/bi/1-0-0";
    public static final String SCHEMA_SCREEN_VIEW = "spm/sv/1-0-0";
    public static final String SCHEMA_ACTIVITY_TRACKING_PERIODIC_HB = "cv/phb/1-0-0";
    public static final String SCHEMA_ANR_START = "cv/ans/1-0-0";
    public static final String SCHEMA_ANR_END = "cv/ane/1-0-0";
    public static final String SCHEMA_CUSTOM_TAGS = "cv/ct/1-0-0";
    public static final String SCHEMA_CONVIVA_ID = "cv/clid/1-0-2";
    public static final String SCHEMA_RAW_EVENT = "cv/re/1-0-1";
    public static final String SCHEMA_CONVIVA_DEBUG_CONTEXT = "cv/dc/1-0-0";
    public static final String SCHEMA_USER_TIMINGS = "sp/tm/1-0-0";
    public static final String SCHEMA_CONSENT_WITHDRAWN = "sp/cw/1-0-0";
    public static final String SCHEMA_CONSENT_DOCUMENT = "sp/cd/1-0-0";
    public static final String SCHEMA_GDPR = "sp/gdpr/1-0-0";
    public static final String SCHEMA_APPLICATION = "spm/app/1-0-0";
    public static final String SCHEMA_APPLICATION_INSTALL = "spm/ai/1-0-0";
    public static final String SCHEMA_SCREEN = "spm/sc/1-0-0";
    public static final String SESSION_SCHEMA = "sp/cs/1-0-2";
    public static final String MOBILE_SCHEMA = "sp/mcx/1-0-2";
    public static final String GEOLOCATION_SCHEMA = "sp/gcx/1-1-0";
    public static final String SCHEMA_CONSENT_GRANTED = "sp/cg/1-0-0";
    public static final String SCHEMA_DIAGNOSTIC_ERROR = "sp/de/1-0-0";
    public static final String APPLICATION_ERROR_SCHEMA = "sp/ae/1-0-2";
    /**
     * Event and view names are fixed strings, so anything that matches on them must use these
     * constants exactly, including their case.
     */
    public static final String CONVIVA_CUSTOM_EVENT = "ConvivaCustomEvent";
    public static final String CONVIVA_DEBUG_EVENT = "Conviva.DE";
    public static final String CONVIVA_FRAGMENT_VIEW = "conviva_fragment_view";
    public static final String CONVIVA_COMPOSE_VIEW = "conviva_compose_view";
    public static final int TRAFFIC_STATS_TAG = 0x1000;
    public static final String CONVIVA_PROTOCOL_VERSION = "ctp";
    /**
     * Short tags that tell apart a configuration fetched just now from one loaded from the local
     * cache.
     */
    public static final String CONFIG_SOURCE_REMOTE = "rem";
    public static final String CONFIG_SOURCE_CACHED = "cac";
    /**
     * Periodic heartbeat defaults, both in seconds as the names state: an interval of 40 and an
     * initial delay of 2.
     */
    public static final int CONVIVA_PERIODIC_HB_DEFAULT_INTERVAL_IN_SEC = 40;
    public static final int CONVIVA_PERIODIC_HB_DEFAULT_DELAY_IN_SEC = 2;
    /**
     * Storage area name and the keys written inside it; renaming a key here makes values saved
     * under the old key unreachable, because reads would look under the new name.
     */
    public static final String CONVIVA_STORAGE_SPACE = "Conviva";
    public static final String CONVIVA_STORAGE_SDK_KEY = "sdkConfig";
    public static final String CONVIVA_STORAGE_CLIENT_ID_KEY = "clId"; // clientId used by Convvia
    public static final String CONVIVA_STORAGE_INSTANCE_ID_KEY = "iId"; // instanceId used by Convvia
    public static final String CONVIVA_STORAGE_EVENT_INDEX_KEY = "eventIndex";
    public static final String CONVIVA_STORAGE_LAST_CACHED_REMOTE_CONFIG_TIMESTAMP_KEY = "lastCachedRemoteConfigTimestamp";
    public static final String CONVIVA_STORAGE_CACHE_INTERVAL_IN_SEC_KEY = "cacheIntervalInSec";
    public static final int CONVIVA_DEFAULT_CACHE_INTERVAL_IN_SEC = 1800; //Default 30 min cache
    /**
     * Default production endpoint, kept as a compile-time constant.
     */
    public static final String CONVIVA_PRODUCTION_ENDPOINT = "https://appgw.conviva.com";
    public static final String CONVIVA_DEFAULT_NAMESPACE = "CAT";

    /**
     * Concatenates two compile-time constants, so it is itself a constant: the legacy prefix with
     * CAT appended; changing CONVIVA_DEFAULT_NAMESPACE changes this key too.
     */
    public static final String LEGACY_SESSION_VARS = "snowplow_session_vars_"+CONVIVA_DEFAULT_NAMESPACE;

    /**
     * getValue returns the explicit int given to each constant, not its ordinal, so reordering the
     * constants still keeps APP at 0, REMOTE at 1 and MERGE at 2.
     */
    public enum ConfigPreference {
        APP(0), REMOTE(1), MERGE(2);

        private final int preference;

        ConfigPreference(int preference) {
            this.preference = preference;
        }

        public int getValue() {
            return preference;
        }
    }

    /**
     * getValue returns the lowercase token rather than the Java constant name, e.g. Gzip gives
     * gzip and None gives none.
     */
    public enum EncodingTechniques {
        None("none"), Gzip("gzip");

        private final String value;

        EncodingTechniques(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
