package com.emc.brs.auth.common.common;

public final class Constants {

    private Constants() {
    }

    public static final class Authc {
        /** Id of a user that has not been stored yet. */
        public static final Long AUTHC_USER_INVALID_ID = -1L;
        /** Id of an account option that has not been stored yet. */
        public static final Long AUTHC_USER_ACCOUNT_OPTION_INVALID_ID = -1L;

        private Authc() {
        }
    }
}
