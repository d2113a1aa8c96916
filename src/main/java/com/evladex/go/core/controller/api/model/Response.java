/*
 * Base JSON body for API replies, written with the keys code, name, message and __go_checksum__. A
 * new instance reports code "200" with the reason phrase of HTTP OK, and the setResult overloads
 * overwrite code and message from a ResponseCodeMessage, a BaseException or any other exception.
 */
package com.evladex.go.core.controller.api.model;

import com.evladex.go.common.exception.BaseException;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.http.HttpStatus;

public class Response {

    public static Response createSuccessResponse() {
        return new Response();
    }

    @Deprecated
    @JsonProperty("code")
    String resultCode = String.valueOf(HttpStatus.OK.value());

    @JsonProperty("name")
    String errorCode;

    @JsonProperty("message")
    String errorMessage = HttpStatus.OK.getReasonPhrase();

    /**
     * Starts as true on every instance and is serialized under its own key, so every reply built
     * from this class carries the flag.
     */
    @JsonProperty("__go_checksum__")
    Boolean isGoResponse = true;


    @Deprecated
    public String getCode() {
        return resultCode;
    }

    @Deprecated
    public void setCode(int resultCode) {
        // Converts the number to text and delegates, e.g. 404 is stored as "404".
        this.setCode(String.valueOf(resultCode));
    }

    @Deprecated
    public void setCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return errorMessage;
    }

    public void setMessage(String result) {
        this.errorMessage = result;
    }

    public void setResult(ResponseCodeMessage result) {
        this.resultCode = String.valueOf(result.value());
        this.errorMessage = result.getReasonPhrase();
    }

    /**
     * Changes only the message; the code keeps its current value, which is "200" on a fresh
     * instance. An argument statically typed as BaseException selects this overload over the
     * Exception one.
     */
    public void setResult(BaseException e) {
        this.setMessage(e.getMessage());
    }

    /**
     * The exception itself is not read: code becomes "500" and message the matching reason phrase,
     * whatever the exception was.
     */
    public void setResult(Exception exception) {
        this.setResult(ResponseCodeMessage.INTERNAL_SERVER_ERROR);
    }

    public void setResultExceptionName(String resultExceptionName) {
        this.errorCode = resultExceptionName;
    }

}
