// Stand-in for the consent SDK's profile-sync parameters (not served). The stand-in keeps the
// choice on the device and syncs no profile, so the values given are not kept.
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTProfileSyncParams {
    private OTProfileSyncParams() {
    }

    public static class OTProfileSyncParamsBuilder {
        public static OTProfileSyncParamsBuilder newInstance() {
            return new OTProfileSyncParamsBuilder();
        }

        public OTProfileSyncParamsBuilder setSyncProfile(String syncProfile) {
            return this;
        }

        public OTProfileSyncParamsBuilder setSyncProfileAuth(String syncProfileAuth) {
            return this;
        }

        public OTProfileSyncParamsBuilder setIdentifier(String identifier) {
            return this;
        }

        public OTProfileSyncParams build() {
            return new OTProfileSyncParams();
        }
    }
}
