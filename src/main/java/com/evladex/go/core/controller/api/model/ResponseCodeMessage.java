/*
 * Mirrors Spring's HttpStatus as its own enum, each constant copying the numeric code and reason
 * phrase of the HttpStatus constant of the same name when the enum class is initialized. Callers
 * read a constant's number through value() or the public value field and its text through
 * getReasonPhrase(), as Response.setResult does. The two byValue methods go the other way, turning
 * an int or a numeric string into a constant by scanning all constants in declaration order and
 * throwing InvalidEnumArgumentException when none matches. toString is overridden to print the
 * code, so the printed form of a constant is a number rather than its name.
 */
package com.evladex.go.core.controller.api.model;

import com.evladex.go.core.exception.InvalidEnumArgumentException;

/**
 * Because every constant reads a named member of org.springframework.http.HttpStatus, renaming or
 * removing any of those members in the library breaks compilation here.
 */
public enum ResponseCodeMessage {

    /**
     * Each constant copies the code and phrase at enum initialization; they do not change
     * afterwards.
     */
    CONTINUE(org.springframework.http.HttpStatus.CONTINUE.value(),
        org.springframework.http.HttpStatus.CONTINUE.getReasonPhrase()),
    SWITCHING_PROTOCOLS(org.springframework.http.HttpStatus.SWITCHING_PROTOCOLS.value(),
        org.springframework.http.HttpStatus.SWITCHING_PROTOCOLS.getReasonPhrase()),
    PROCESSING(org.springframework.http.HttpStatus.PROCESSING.value(),
        org.springframework.http.HttpStatus.PROCESSING.getReasonPhrase()),
    CHECKPOINT(org.springframework.http.HttpStatus.CHECKPOINT.value(),
        org.springframework.http.HttpStatus.CHECKPOINT.getReasonPhrase()),
    OK(org.springframework.http.HttpStatus.OK.value(),
        org.springframework.http.HttpStatus.OK.getReasonPhrase()),
    CREATED(org.springframework.http.HttpStatus.CREATED.value(),
        org.springframework.http.HttpStatus.CREATED.getReasonPhrase()),
    ACCEPTED(org.springframework.http.HttpStatus.ACCEPTED.value(),
        org.springframework.http.HttpStatus.ACCEPTED.getReasonPhrase()),
    NON_AUTHORITATIVE_INFORMATION(
        org.springframework.http.HttpStatus.NON_AUTHORITATIVE_INFORMATION.value(),
        org.springframework.http.HttpStatus.NON_AUTHORITATIVE_INFORMATION.getReasonPhrase()),
    NO_CONTENT(org.springframework.http.HttpStatus.NO_CONTENT.value(),
        org.springframework.http.HttpStatus.NO_CONTENT.getReasonPhrase()),
    RESET_CONTENT(org.springframework.http.HttpStatus.RESET_CONTENT.value(),
        org.springframework.http.HttpStatus.RESET_CONTENT.getReasonPhrase()),
    PARTIAL_CONTENT(org.springframework.http.HttpStatus.PARTIAL_CONTENT.value(),
        org.springframework.http.HttpStatus.PARTIAL_CONTENT.getReasonPhrase()),
    MULTI_STATUS(org.springframework.http.HttpStatus.MULTI_STATUS.value(),
        org.springframework.http.HttpStatus.MULTI_STATUS.getReasonPhrase()),
    ALREADY_REPORTED(org.springframework.http.HttpStatus.ALREADY_REPORTED.value(),
        org.springframework.http.HttpStatus.ALREADY_REPORTED.getReasonPhrase()),
    IM_USED(org.springframework.http.HttpStatus.IM_USED.value(),
        org.springframework.http.HttpStatus.IM_USED.getReasonPhrase()),
    MULTIPLE_CHOICES(org.springframework.http.HttpStatus.MULTIPLE_CHOICES.value(),
        org.springframework.http.HttpStatus.MULTIPLE_CHOICES.getReasonPhrase()),
    MOVED_PERMANENTLY(org.springframework.http.HttpStatus.MOVED_PERMANENTLY.value(),
        org.springframework.http.HttpStatus.MOVED_PERMANENTLY.getReasonPhrase()),
    /**
     * In Spring's HttpStatus, FOUND and MOVED_TEMPORARILY both carry 302; since FOUND is declared
     * first, byValue(302) always returns FOUND and never MOVED_TEMPORARILY.
     */
    FOUND(org.springframework.http.HttpStatus.FOUND.value(),
        org.springframework.http.HttpStatus.FOUND.getReasonPhrase()),
    /**
     * Reachable only by direct reference, because the earlier FOUND constant with the same code
     * wins every byValue lookup.
     */
    MOVED_TEMPORARILY(org.springframework.http.HttpStatus.MOVED_TEMPORARILY.value(),
        org.springframework.http.HttpStatus.MOVED_TEMPORARILY.getReasonPhrase()),
    SEE_OTHER(org.springframework.http.HttpStatus.SEE_OTHER.value(),
        org.springframework.http.HttpStatus.SEE_OTHER.getReasonPhrase()),
    NOT_MODIFIED(org.springframework.http.HttpStatus.NOT_MODIFIED.value(),
        org.springframework.http.HttpStatus.NOT_MODIFIED.getReasonPhrase()),
    USE_PROXY(org.springframework.http.HttpStatus.USE_PROXY.value(),
        org.springframework.http.HttpStatus.USE_PROXY.getReasonPhrase()),
    TEMPORARY_REDIRECT(org.springframework.http.HttpStatus.TEMPORARY_REDIRECT.value(),
        org.springframework.http.HttpStatus.TEMPORARY_REDIRECT.getReasonPhrase()),
    BAD_REQUEST(org.springframework.http.HttpStatus.BAD_REQUEST.value(),
        org.springframework.http.HttpStatus.BAD_REQUEST.getReasonPhrase()),
    UNAUTHORIZED(org.springframework.http.HttpStatus.UNAUTHORIZED.value(),
        org.springframework.http.HttpStatus.UNAUTHORIZED.getReasonPhrase()),
    PAYMENT_REQUIRED(org.springframework.http.HttpStatus.PAYMENT_REQUIRED.value(),
        org.springframework.http.HttpStatus.PAYMENT_REQUIRED.getReasonPhrase()),
    FORBIDDEN(org.springframework.http.HttpStatus.FORBIDDEN.value(),
        org.springframework.http.HttpStatus.FORBIDDEN.getReasonPhrase()),
    NOT_FOUND(org.springframework.http.HttpStatus.NOT_FOUND.value(),
        org.springframework.http.HttpStatus.NOT_FOUND.getReasonPhrase()),
    METHOD_NOT_ALLOWED(org.springframework.http.HttpStatus.METHOD_NOT_ALLOWED.value(),
        org.springframework.http.HttpStatus.METHOD_NOT_ALLOWED.getReasonPhrase()),
    NOT_ACCEPTABLE(org.springframework.http.HttpStatus.NOT_ACCEPTABLE.value(),
        org.springframework.http.HttpStatus.NOT_ACCEPTABLE.getReasonPhrase()),
    PROXY_AUTHENTICATION_REQUIRED(
        org.springframework.http.HttpStatus.PROXY_AUTHENTICATION_REQUIRED.value(),
        org.springframework.http.HttpStatus.PROXY_AUTHENTICATION_REQUIRED.getReasonPhrase()),
    REQUEST_TIMEOUT(org.springframework.http.HttpStatus.REQUEST_TIMEOUT.value(),
        org.springframework.http.HttpStatus.REQUEST_TIMEOUT.getReasonPhrase()),
    CONFLICT(org.springframework.http.HttpStatus.CONFLICT.value(),
        org.springframework.http.HttpStatus.CONFLICT.getReasonPhrase()),
    GONE(org.springframework.http.HttpStatus.GONE.value(),
        org.springframework.http.HttpStatus.GONE.getReasonPhrase()),
    LENGTH_REQUIRED(org.springframework.http.HttpStatus.LENGTH_REQUIRED.value(),
        org.springframework.http.HttpStatus.LENGTH_REQUIRED.getReasonPhrase()),
    PRECONDITION_FAILED(org.springframework.http.HttpStatus.PRECONDITION_FAILED.value(),
        org.springframework.http.HttpStatus.PRECONDITION_FAILED.getReasonPhrase()),
    REQUEST_ENTITY_TOO_LARGE(org.springframework.http.HttpStatus.REQUEST_ENTITY_TOO_LARGE.value(),
        org.springframework.http.HttpStatus.REQUEST_ENTITY_TOO_LARGE.getReasonPhrase()),
    REQUEST_URI_TOO_LONG(org.springframework.http.HttpStatus.REQUEST_URI_TOO_LONG.value(),
        org.springframework.http.HttpStatus.REQUEST_URI_TOO_LONG.getReasonPhrase()),
    UNSUPPORTED_MEDIA_TYPE(org.springframework.http.HttpStatus.UNSUPPORTED_MEDIA_TYPE.value(),
        org.springframework.http.HttpStatus.UNSUPPORTED_MEDIA_TYPE.getReasonPhrase()),
    REQUESTED_RANGE_NOT_SATISFIABLE(
        org.springframework.http.HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE.value(),
        org.springframework.http.HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE.getReasonPhrase()),
    EXPECTATION_FAILED(org.springframework.http.HttpStatus.EXPECTATION_FAILED.value(),
        org.springframework.http.HttpStatus.EXPECTATION_FAILED.getReasonPhrase()),
    I_AM_A_TEAPOT(org.springframework.http.HttpStatus.I_AM_A_TEAPOT.value(),
        org.springframework.http.HttpStatus.I_AM_A_TEAPOT.getReasonPhrase()),
    INSUFFICIENT_SPACE_ON_RESOURCE(
        org.springframework.http.HttpStatus.INSUFFICIENT_SPACE_ON_RESOURCE.value(),
        org.springframework.http.HttpStatus.INSUFFICIENT_SPACE_ON_RESOURCE.getReasonPhrase()),
    METHOD_FAILURE(org.springframework.http.HttpStatus.METHOD_FAILURE.value(),
        org.springframework.http.HttpStatus.METHOD_FAILURE.getReasonPhrase()),
    DESTINATION_LOCKED(org.springframework.http.HttpStatus.DESTINATION_LOCKED.value(),
        org.springframework.http.HttpStatus.DESTINATION_LOCKED.getReasonPhrase()),
    UNPROCESSABLE_ENTITY(org.springframework.http.HttpStatus.UNPROCESSABLE_ENTITY.value(),
        org.springframework.http.HttpStatus.UNPROCESSABLE_ENTITY.getReasonPhrase()),
    LOCKED(org.springframework.http.HttpStatus.LOCKED.value(),
        org.springframework.http.HttpStatus.LOCKED.getReasonPhrase()),
    FAILED_DEPENDENCY(org.springframework.http.HttpStatus.FAILED_DEPENDENCY.value(),
        org.springframework.http.HttpStatus.FAILED_DEPENDENCY.getReasonPhrase()),
    UPGRADE_REQUIRED(org.springframework.http.HttpStatus.UPGRADE_REQUIRED.value(),
        org.springframework.http.HttpStatus.UPGRADE_REQUIRED.getReasonPhrase()),
    PRECONDITION_REQUIRED(org.springframework.http.HttpStatus.PRECONDITION_REQUIRED.value(),
        org.springframework.http.HttpStatus.PRECONDITION_REQUIRED.getReasonPhrase()),
    TOO_MANY_REQUESTS(org.springframework.http.HttpStatus.TOO_MANY_REQUESTS.value(),
        org.springframework.http.HttpStatus.TOO_MANY_REQUESTS.getReasonPhrase()),
    REQUEST_HEADER_FIELDS_TOO_LARGE(
        org.springframework.http.HttpStatus.REQUEST_HEADER_FIELDS_TOO_LARGE.value(),
        org.springframework.http.HttpStatus.REQUEST_HEADER_FIELDS_TOO_LARGE.getReasonPhrase()),
    /**
     * Response.setResult(Exception) uses this constant, so every exception handled there is
     * reported as this code and phrase.
     */
    INTERNAL_SERVER_ERROR(org.springframework.http.HttpStatus.INTERNAL_SERVER_ERROR.value(),
        org.springframework.http.HttpStatus.INTERNAL_SERVER_ERROR.getReasonPhrase()),
    NOT_IMPLEMENTED(org.springframework.http.HttpStatus.NOT_IMPLEMENTED.value(),
        org.springframework.http.HttpStatus.NOT_IMPLEMENTED.getReasonPhrase()),
    BAD_GATEWAY(org.springframework.http.HttpStatus.BAD_GATEWAY.value(),
        org.springframework.http.HttpStatus.BAD_GATEWAY.getReasonPhrase()),
    SERVICE_UNAVAILABLE(org.springframework.http.HttpStatus.SERVICE_UNAVAILABLE.value(),
        org.springframework.http.HttpStatus.SERVICE_UNAVAILABLE.getReasonPhrase()),
    GATEWAY_TIMEOUT(org.springframework.http.HttpStatus.GATEWAY_TIMEOUT.value(),
        org.springframework.http.HttpStatus.GATEWAY_TIMEOUT.getReasonPhrase()),
    HTTP_VERSION_NOT_SUPPORTED(
        org.springframework.http.HttpStatus.HTTP_VERSION_NOT_SUPPORTED.value(),
        org.springframework.http.HttpStatus.HTTP_VERSION_NOT_SUPPORTED.getReasonPhrase()),
    VARIANT_ALSO_NEGOTIATES(org.springframework.http.HttpStatus.VARIANT_ALSO_NEGOTIATES.value(),
        org.springframework.http.HttpStatus.VARIANT_ALSO_NEGOTIATES.getReasonPhrase()),
    INSUFFICIENT_STORAGE(org.springframework.http.HttpStatus.INSUFFICIENT_STORAGE.value(),
        org.springframework.http.HttpStatus.INSUFFICIENT_STORAGE.getReasonPhrase()),
    LOOP_DETECTED(org.springframework.http.HttpStatus.LOOP_DETECTED.value(),
        org.springframework.http.HttpStatus.LOOP_DETECTED.getReasonPhrase()),
    BANDWIDTH_LIMIT_EXCEEDED(org.springframework.http.HttpStatus.BANDWIDTH_LIMIT_EXCEEDED.value(),
        org.springframework.http.HttpStatus.BANDWIDTH_LIMIT_EXCEEDED.getReasonPhrase()),
    NOT_EXTENDED(org.springframework.http.HttpStatus.NOT_EXTENDED.value(),
        org.springframework.http.HttpStatus.NOT_EXTENDED.getReasonPhrase()),
    NETWORK_AUTHENTICATION_REQUIRED(
        org.springframework.http.HttpStatus.NETWORK_AUTHENTICATION_REQUIRED.value(),
        org.springframework.http.HttpStatus.NETWORK_AUTHENTICATION_REQUIRED.getReasonPhrase());

    /**
     * Public as well as exposed through value(), so callers may read it either way; both give the
     * same int.
     */
    public final int value;
    private final String reasonPhrase;

    /**
     * Enum constructors are implicitly private; the keyword only makes that explicit.
     */
    private ResponseCodeMessage(int value, String reasonPhrase) {
        this.value = value;
        this.reasonPhrase = reasonPhrase;
    }


    public int value() {
        return this.value;
    }


    public String getReasonPhrase() {
        return this.reasonPhrase;
    }


    /**
     * Looks up by code with a linear scan; e.g. byValue(404) walks the constants until NOT_FOUND
     * matches, while byValue(600) finds nothing and throws.
     */
    public static ResponseCodeMessage byValue(int statusCode) {
        // values() returns a new copy of the constant array on each call, so the scan cannot alter
        // the enum.
        ResponseCodeMessage[] httpStates = values();
        // Refers to the same array as httpStates; no second copy is made.
        ResponseCodeMessage[] httpStatesLength = httpStates;
        int httpStatesCount = httpStates.length;

        for (int i = 0; i < httpStatesCount; ++i) {
            ResponseCodeMessage status = httpStatesLength[i];
            // Returns at the first match, which makes declaration order decide between constants
            // that share a code.
            if (status.value == statusCode) {
                return status;
            }
        }
        // Reached for any code with no constant, including 0 and negative numbers.
        throw new InvalidEnumArgumentException();
    }

    /**
     * Accepts the code as text, e.g. "404" gives NOT_FOUND and "+404" also parses to 404, whereas
     * " 404", "abc" or null fail to parse.
     */
    public static ResponseCodeMessage byValue(String statusCode) {
        // 0 stands for input that failed to parse; no constant carries it, so such input ends in
        // the exception from byValue(int).
        int val = 0;

        try {
            val = Integer.parseInt(statusCode);
        } catch (NumberFormatException e) {
            // Empty on purpose: a parse failure leaves val at 0 rather than escaping as
            // NumberFormatException.
            ;
        }

        // Parse failures and unknown codes both end here in InvalidEnumArgumentException, so
        // callers cannot tell them apart from the exception type.
        return byValue(val);
    }

    /**
     * Prints the code, e.g. INTERNAL_SERVER_ERROR shows as "500" in logs or string concatenation;
     * valueOf(String) still expects the constant name, so this text converts back only through
     * byValue(String).
     */
    @Override
    public String toString() {
        return Integer.toString(this.value);
    }

}
