/*
 * Base for OpenAPI controllers that turns thrown exceptions into ErrorResponse bodies and builds
 * success envelopes. The @ExceptionHandler methods declared here apply to the handlers of
 * subclasses. For each exception, Spring picks the handler whose declared type is nearest in the
 * class hierarchy, so the Exception handler only receives what nothing more specific matches. Two
 * parallel exception families are handled: common.exception types go through
 * populateBaseExceptionMessageAsDefault and then exceptionHandleManager, while v2 types go through
 * v2ExceptionHandleManager with a fallback message key. Both paths set the HTTP status from the
 * ErrorCode and build the message as the ErrorCode text followed by a bracketed detail.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessage;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthenticatedException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.exception.InvalidArgumentException;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.openapi2.ErrorCode;
import com.evladex.go.openapi2.ErrorResponse;
import com.evladex.go.openapi2.exception.OpenApiException;

import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.jsoup.helper.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

public class OpenApi2Controller {
    
    private static final Logger logger = LoggerFactory.getLogger(OpenApi2Controller.class);
    
    /**
     * Resolves message keys and arguments to text. It supplies every localized detail and the
     * generic server-error message.
     */
    @Autowired
    protected MessageSourceHelper messageSourceHelper;
    
    /**
     * Logged at error level with the stack trace here, and then logged again at info level by
     * exceptionHandleManager.
     */
    @ExceptionHandler(com.evladex.go.common.exception.BaseException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    public ErrorResponse handleBaseException(com.evladex.go.common.exception.BaseException ex,
            HttpServletResponse response) {
        logger.error(ex.getMessage(), ex);
        // Must run before exceptionHandleManager: it attaches a default key only when the
        // exception has neither a key nor a message, and getExceptionMessage then resolves that
        // key.
        populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.INTERNAL_SERVER_ERROR);
        return exceptionHandleManager(ErrorCode.SERVER_ERROR, ex, response);
    }
    
    @ExceptionHandler(com.evladex.go.common.exception.v2.BaseException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    public ErrorResponse handleBaseExceptionV2(com.evladex.go.common.exception.v2.BaseException ex,
            HttpServletResponse response) {
        return v2ExceptionHandleManager(ErrorCode.SERVER_ERROR, ex, ExceptionMessageKey.INTERNAL_SERVER_ERROR, response);
    }
    
    @ExceptionHandler(BadRequestException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public ErrorResponse handleBadRequestException(BadRequestException ex, HttpServletResponse response) {
        logger.error(ex.getMessage(), ex);
        populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.BAD_REQUEST);
        return exceptionHandleManager(ErrorCode.BAD_REQUEST, ex, response);
    }
    
    /**
     * The unauthenticated and unauthorized handlers both report ErrorCode.PERMISSION_DENIED with
     * the UNAUTHORIZED default key; they differ in the annotated status.
     */
    @ExceptionHandler(UnauthenticatedException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.UNAUTHORIZED)
    public ErrorResponse handleUnauthorizedExceptionFromBaseException(UnauthenticatedException ex,
            HttpServletResponse response) {
        populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.UNAUTHORIZED);
        return exceptionHandleManager(ErrorCode.PERMISSION_DENIED, ex, response);
    }
    
    @ExceptionHandler(com.evladex.go.common.exception.v2.UnauthenticatedException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.UNAUTHORIZED)
    public ErrorResponse handleV2UnauthorizedExceptionFromBaseException(
            com.evladex.go.common.exception.v2.UnauthenticatedException ex, HttpServletResponse response) {
        return v2ExceptionHandleManager(ErrorCode.PERMISSION_DENIED, ex, ExceptionMessageKey.UNAUTHORIZED, response);
    }
    
    @ExceptionHandler(UnauthorizedException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.FORBIDDEN)
    public ErrorResponse handleForbiddenException(UnauthorizedException ex, HttpServletResponse response) {
        populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.UNAUTHORIZED);
        return exceptionHandleManager(ErrorCode.PERMISSION_DENIED, ex, response);
    }
    
    @ExceptionHandler(com.evladex.go.common.exception.v2.UnauthorizedException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.FORBIDDEN)
    public ErrorResponse handleV2ForbiddenException(com.evladex.go.common.exception.v2.UnauthorizedException ex,
            HttpServletResponse response) {
        return v2ExceptionHandleManager(ErrorCode.PERMISSION_DENIED, ex, ExceptionMessageKey.UNAUTHORIZED, response);
    }
    
    @ExceptionHandler(InvalidArgumentException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public ErrorResponse handleInvalidParameterException(InvalidArgumentException ex, HttpServletResponse response) {
        populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.BAD_REQUEST);
        return exceptionHandleManager(ErrorCode.BAD_REQUEST, ex, response);
    }
    
    @ExceptionHandler(IllegalArgumentException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public ErrorResponse handleInvalidParameterException(IllegalArgumentException ex, HttpServletResponse response) {
        // Unlike the other handlers, this one only logs the exception's own message. The body
        // carries just the BAD_REQUEST error-code text with no bracketed detail.
        logger.info("handle" + ex.getClass().getSimpleName() + " - Catching: [" + ex.getMessage() + "]");
        response.setStatus(HttpStatus.BAD_REQUEST.value());
        
        ErrorResponse errorResponse = new ErrorResponse(ErrorCode.BAD_REQUEST);
        errorResponse.setMessage(ErrorCode.BAD_REQUEST.getMessage());
        return errorResponse;
    }
    
    @ExceptionHandler(com.evladex.go.common.exception.v2.InvalidArgumentException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public ErrorResponse handleV2InvalidParameterException(com.evladex.go.common.exception.v2.InvalidArgumentException ex,
            HttpServletResponse response) {
        return v2ExceptionHandleManager(ErrorCode.BAD_REQUEST, ex, ExceptionMessageKey.BAD_REQUEST, response);
    }
    
    /**
     * One method serves both listed types, so the parameter is declared as the shared
     * BaseException. Both map to ErrorCode.BAD_REQUEST, with the NOT_FOUND key as the default
     * detail.
     */
    @ExceptionHandler({ NotFoundException.class, NotFoundUserException.class })
    @ResponseBody
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public ErrorResponse handleNotFoundException(com.evladex.go.common.exception.BaseException ex,
            HttpServletResponse response) {
        populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.NOT_FOUND);
        return exceptionHandleManager(ErrorCode.BAD_REQUEST, ex, response);
    }
    
    @ExceptionHandler(com.evladex.go.common.exception.v2.NotFoundException.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public ErrorResponse handleNotFoundException(com.evladex.go.common.exception.v2.NotFoundException ex,
            HttpServletResponse response) {
        return v2ExceptionHandleManager(ErrorCode.BAD_REQUEST, ex, ExceptionMessageKey.NOT_FOUND, response);
    }
    
    /**
     * Has no response parameter, so the status comes only from the annotation. The message is the
     * INTERNAL_SERVER_ERROR text, resolved with no arguments and without any detail from the
     * exception.
     */
    @ExceptionHandler(Exception.class)
    @ResponseBody
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    public ErrorResponse handleRuntimeException(Exception ex) {
        logger.error(ex.getMessage(), ex);
        ErrorResponse errorResponse = new ErrorResponse(ErrorCode.SERVER_ERROR);
        errorResponse.setMessage(messageSourceHelper.getMessage(ExceptionMessageKey.INTERNAL_SERVER_ERROR.getMessageKey(), 
                new Object[] {}));
        return errorResponse;
    }
    
    @ExceptionHandler(OpenApiException.class)
    @ResponseBody
    public ErrorResponse handleRuntimeException(OpenApiException ex, HttpServletResponse response) {
        logger.info("handle" + ex.getClass().getSimpleName() + " - Catching: [" + ex.getMessage() + "]");
        ErrorCode errorCode = ex.getErrorCode();
        
        if (Objects.isNull(errorCode)) {
            errorCode = ErrorCode.BAD_REQUEST;
        }
        
        response.setStatus(errorCode.getHttpStatus().value());
        
        ErrorResponse errorResponse = new ErrorResponse(errorCode);
        errorResponse.setMessage(errorCode.getMessage());
        return errorResponse;
    }
    
    /**
     * Shared path for the common exception family. Callers apply
     * populateBaseExceptionMessageAsDefault first wherever a default key is wanted, since this
     * method does not.
     */
    protected ErrorResponse exceptionHandleManager(ErrorCode errorCode, com.evladex.go.common.exception.BaseException ex,
            HttpServletResponse response) {
        logger.info("handle" + ex.getClass().getSimpleName() + " - Catching: [" + ex.getMessage() + "]");
        response.setStatus(errorCode.getHttpStatus().value());
        
        ErrorResponse errorResponse = new ErrorResponse(errorCode);
        errorResponse.setMessage(getExceptionMessage(errorCode.getMessage(), ex));
        return errorResponse;
    }
    
    protected ErrorResponse v2ExceptionHandleManager(ErrorCode errorCode,
            com.evladex.go.common.exception.v2.BaseException ex, ExceptionMessageKey exceptionMessageKey,
            HttpServletResponse response) {
        logger.info("v2 package handle" + ex.getClass().getSimpleName() + " - Catching: [" + ex.getMessage() + "]");
        response.setStatus(errorCode.getHttpStatus().value());
        
        ErrorResponse errorResponse = new ErrorResponse(errorCode);
        errorResponse.setMessage(getExceptionMessageV2(errorCode.getMessage(), ex, exceptionMessageKey));
        return errorResponse;
    }
    
    /**
     * Chooses the detail: a null exception gives the base text alone, an attached ExceptionMessage
     * is resolved with its key and args, and otherwise the raw exception message is used. For
     * example, base text "Bad request" and a resolved detail "missing id" give "Bad request
     * [missing id]".
     */
    private String getExceptionMessage(String baseMessage, com.evladex.go.common.exception.BaseException ex) {
        if (Objects.isNull(ex)) {
            return baseMessage;
        }
        
        ExceptionMessage exceptionMessage = ex.getExceptionMessage();
        String additionalMessage = ex.getMessage();
        
        if (exceptionMessage != null) {
            additionalMessage = messageSourceHelper
                    .getMessage(exceptionMessage.getMessageKey(), exceptionMessage.getArgs());
        }
        
        return String.format(baseMessage + " [%s]", additionalMessage);
    }
    
    /**
     * V2 exceptions are not modified. A blank message (null, empty or whitespace) is replaced by
     * the text of the key the handler passed, resolved with no arguments; a non-blank message is
     * used verbatim.
     */
    private String getExceptionMessageV2(String baseMessage, com.evladex.go.common.exception.v2.BaseException ex,
            ExceptionMessageKey exceptionMessageKey) {
        if (Objects.isNull(ex)) {
            return baseMessage;
        }
        
        String additionalMessage = ex.getMessage();
        
        if (StringUtil.isBlank(additionalMessage)) {
            additionalMessage = messageSourceHelper.getMessage(exceptionMessageKey.getMessageKey(), new Object[] {});
        }
        
        return String.format(baseMessage + " [%s]", additionalMessage);
    }
    
    /**
     * Success bodies use the openapi Response type, not the api.model one, and this one carries no
     * data.
     */
    protected com.evladex.go.openapi.model.Response buildOkResponse() {
        return new com.evladex.go.openapi.model.Response();
    }
    
    /**
     * Sets the model as the data field of a new Response; a null model simply gives null data.
     */
    protected <T> com.evladex.go.openapi.model.Response<T> buildResponse(T model) {
        return wrapResponse(model);
    }
    
    private <T> com.evladex.go.openapi.model.Response<T> wrapResponse(T model) {
        com.evladex.go.openapi.model.Response<T> result = new com.evladex.go.openapi.model.Response<T>();
        result.setData(model);
        return result;
    }
    
    /**
     * Mutates the exception in place. The default applies only when both the key and the message
     * are missing, so an exception thrown with plain text keeps that text as its detail.
     */
    private void populateBaseExceptionMessageAsDefault(com.evladex.go.common.exception.BaseException ex,
            ExceptionMessageKey message) {
        if (ex.getExceptionMessage() == null && StringUtil.isBlank(ex.getMessage())) {
            ex.setExceptionMessage(new ExceptionMessage(message));
        }
    }
}
