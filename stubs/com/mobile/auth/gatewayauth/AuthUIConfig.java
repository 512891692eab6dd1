// Stand-in for the number-auth SDK (a sign-in service, not rebuilt; see PhoneNumberAuthHelper).
package com.mobile.auth.gatewayauth;

/** What the login page shows: the two agreements, and whether their box starts ticked. */
public final class AuthUIConfig {
    final String privacyOneName;
    final String privacyTwoName;
    final boolean privacyState;

    private AuthUIConfig(Builder builder) {
        privacyOneName = builder.privacyOneName;
        privacyTwoName = builder.privacyTwoName;
        privacyState = builder.privacyState;
    }

    public static final class Builder {
        private String privacyOneName = "";
        private String privacyTwoName = "";
        private boolean privacyState;

        /** The page names the agreement; the stand-in opens no link, so the url is not kept. */
        public Builder setAppPrivacyOne(String name, String url) {
            privacyOneName = name;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            privacyTwoName = name;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            privacyState = checked;
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}
