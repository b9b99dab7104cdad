package com.renvatec.beaudiencesdk.model.wrapper;

/**
 * The opt-in dialog's texts sent by the server, per language.
 */
public class TextLanguages {

    /**
     * Only English is read; Gson ignores other languages in the JSON.
     */
    private Language en;

    public Language getEn() {
        return en;
    }

    public static class Language {

        /**
         * Any level may be null when the server leaves it out, so callers must check each one.
         */
        private Popup popup;

        public Popup getPopup() {
            return popup;
        }
    }

    public static class Popup {

        private String message;
        private String confirmButton;
        private String cancelButton;

        public String getMessage() {
            return message;
        }

        public String getConfirmButton() {
            return confirmButton;
        }

        public String getCancelButton() {
            return cancelButton;
        }
    }
}
