package com.mellero.bse.mobile.rumitrade.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer to a save; the screens only need to know that it succeeded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RumitradeSuccessResponse {
}
