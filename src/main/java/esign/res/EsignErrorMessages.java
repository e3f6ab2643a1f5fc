/*
 * Exposes the string resource ids used around the ESP request as constants. One names the form
 * parameter that carries the request XML; the others are messages for failures in building,
 * sending or parsing, and a general failure.
 */
package esign.res;

import com.torvenor.sdk.R;

/** Strings of the ESP round trip: the POST parameter name and the error messages. */
public final class EsignErrorMessages {
    public static final int requestParam = R.string.esign_request_param;
    public static final int requestBuildError = R.string.esign_request_build_error;
    public static final int requestFailedError = R.string.esign_request_failed_error;
    public static final int responseParseError = R.string.esign_response_parse_error;
    public static final int genericError = R.string.esign_generic_error;
}
