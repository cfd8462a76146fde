package com.brirenex.kms.appmanager;

/**
 * Resource identifiers.
 */
public final class R {
    /**
     * Private constructor to prevent instantiation.
     */
    private R() {}

    /**
     * XML resources.
     */
    public static final class xml {
        private xml() {}

        /** Resource identifier for the network security config file. */
        public static final int network_security_config = 2132082690;
    }
}
