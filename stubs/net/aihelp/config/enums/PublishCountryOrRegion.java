/*
 * Stand-in for the AIHelp customer-support SDK: the regions it can serve in addition.
 */
package net.aihelp.config.enums;

public enum PublishCountryOrRegion {
    CN
}
