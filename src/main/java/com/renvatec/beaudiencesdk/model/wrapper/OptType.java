package com.renvatec.beaudiencesdk.model.wrapper;

/**
 * The user's answer to the opt-in dialog.
 */
public enum OptType {
    POPUP_OPTIN,
    POPUP_OPTOUT
}
