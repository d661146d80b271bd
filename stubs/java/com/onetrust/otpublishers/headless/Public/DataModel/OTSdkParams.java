// Stand-in for the consent SDK's start parameters (not served). The local start creates no
// remote profile, so the values given are not kept.
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTSdkParams {
    private OTSdkParams() {
    }

    public static class SdkParamsBuilder {
        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder shouldCreateProfile(String createProfile) {
            return this;
        }

        public SdkParamsBuilder setProfileSyncParams(OTProfileSyncParams profileSyncParams) {
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams();
        }
    }
}
