package com.renvatec.beaudiencesdk.model.wrapper;

import com.renvatec.beaudiencesdk.model.config.BeAudienceConfiguration;

/**
 * The coverage check's answer: whether the country is covered, its configuration and dialog texts.
 */
public class Coverage {

    /**
     * False when the JSON leaves it out.
     */
    private boolean covered;
    /**
     * Null when the answer has none; saveCoverage then keeps the stored configuration.
     */
    private BeAudienceConfiguration configuration;
    private TextLanguages texts;

    public boolean isCovered() {
        return covered;
    }

    public BeAudienceConfiguration getConfiguration() {
        return configuration;
    }

    public TextLanguages getTexts() {
        return texts;
    }
}
