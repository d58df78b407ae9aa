package org.telratro.base.businessconnect.nps;

import org.telratro.ng.recipe.environment.Environment;

/**
 * Names are lowercased with the app locale once, when the class loads. The handler lowercases
 * parsed values with the same locale, so matching ignores case.
 */
public interface NPSConstants {
    /*** Received XML constants ******************************/
    String INSERT_NPS_RATING_V3_RESULT_NODE =
            "InsertNPSRatingV3Result".toLowerCase(Environment.getLocale());
    /**
     * Text expected inside the result node to mark a successful submission.
     */
    String INSERT_NPS_RATING_V3_RESULT_NODE_TEXT =
            "sv1".toLowerCase(Environment.getLocale());

    /*********************************************************/

    /***
     * SAX parser feature controlling the processing of external general entities.
     */
    String FEATURE_EXTERNAL_GENERAL_ENTITIES =
                "http://xml.org/sax/features/external-general-entities";
    /**
     * SAX parser feature controlling the processing of external parameter entities.
     */
    String FEATURE_EXTERNAL_PARAMETER_ENTITIES =
                "http://xml.org/sax/features/external-parameter-entities";
}
