package com.renvatec.beaudiencesdk.model.listener;

/**
 * The user's answer to the opt-in dialog.
 */
public interface OptinListener {
    void optinAllowed();

    void optinDenied();
}
