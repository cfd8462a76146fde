/*
 * Stand-in for the AIHelp customer-support SDK: told once the SDK is initialised.
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
