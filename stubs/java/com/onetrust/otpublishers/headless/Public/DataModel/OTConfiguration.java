// Stand-in for the consent SDK's UI configuration (not served): the app builds it empty.
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTConfiguration {
    private OTConfiguration() {
    }

    public static class OTConfigurationBuilder {
        public static OTConfigurationBuilder newInstance() {
            return new OTConfigurationBuilder();
        }

        public OTConfiguration build() {
            return new OTConfiguration();
        }
    }
}
