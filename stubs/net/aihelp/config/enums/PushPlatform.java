/*
 * Stand-in for the AIHelp customer-support SDK: the push services a token can come from.
 */
package net.aihelp.config.enums;

public enum PushPlatform {
    FIREBASE, JPUSH, APNS, HUAWEI, GETUI
}
