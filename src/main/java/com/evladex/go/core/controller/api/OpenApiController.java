/*
 * Turns exceptions thrown by API handlers into Response bodies that carry a result code and a
 * localized message, and offers helpers that build plain success or bad-request responses. Spring
 * picks the handler whose declared type is closest to the thrown exception, so the BaseException
 * subtypes reach their own handlers and only other exceptions fall to the catch-all. Most
 * BaseException handlers first give the exception a default message key when it carries neither a
 * key nor text. exceptionHandleManager then sets the HTTP status from the ResultCode and combines
 * the code's base message with the exception's detail.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessage;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthenticatedException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.exception.InvalidArgumentException;
import com.evladex.go.openapi.ResultCode;
import com.evladex.go.openapi.model.Response;

import javax.servlet.http.HttpServletResponse;

import org.jsoup.helper.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

public class OpenApiController {
	private final static Logger logger = LoggerFactory.getLogger(OpenApiController.class);

	/**
	 * Resolves message keys, with their arguments, into localized text for every error message
	 * built here.
	 */
	@Autowired
	protected MessageSourceHelper messageSourceHelper;

	@ExceptionHandler(BaseException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public Response handleBaseException(final BaseException ex, HttpServletResponse response) {
		// Only this handler, the bad-request handler and the catch-all log at error level; the
		// other handlers leave just the info line written in exceptionHandleManager.
		logger.error(ex.getMessage(), ex);
		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.INTERNAL_SERVER_ERROR);
		return exceptionHandleManager(ResultCode.SERVER_ERROR, ex, response);
	}
	
	@ExceptionHandler(BadRequestException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public Response handleBadRequestException(final BadRequestException ex, HttpServletResponse response) {
		logger.error(ex.getMessage(), ex);
		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.BAD_REQUEST);
		return exceptionHandleManager(ResultCode.BAD_REQUEST, ex, response);
	}

	@ExceptionHandler(UnauthenticatedException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.UNAUTHORIZED)
	public Response handleUnauthorizedExceptionFromBaseException(final UnauthenticatedException ex,
		HttpServletResponse response) {
		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.UNAUTHORIZED);
		return exceptionHandleManager(ResultCode.PERMISSION_DENIED, ex, response);
	}

	@ExceptionHandler(UnauthorizedException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.FORBIDDEN)
	public Response handleForbiddenException(final UnauthorizedException ex, HttpServletResponse response) {
		// No default key is filled in here, so the detail is the exception's own text, and a null
		// text shows as "null" inside the brackets.
		return exceptionHandleManager(ResultCode.PERMISSION_DENIED, ex, response);
	}

	
	@ExceptionHandler(InvalidArgumentException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public Response handleInvalidParameterException(final InvalidArgumentException ex, HttpServletResponse response) {
		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.BAD_REQUEST);
		return exceptionHandleManager(ResultCode.INVALID_ARGUMENT, ex, response);
	}

	@ExceptionHandler(Exception.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public Response handleRuntimeException(final java.lang.Exception ex) {
		logger.error(ex.getMessage(), ex);
		Response result = new Response();
		result.setResultCode(ResultCode.SERVER_ERROR.getResultCode());
		result.setMessage(messageSourceHelper.getMessage(ExceptionMessageKey.INTERNAL_SERVER_ERROR.getMessageKey()));
		return result;
	}

	protected Response exceptionHandleManager(ResultCode resultCode, BaseException ex, HttpServletResponse response) {
		logger.info("handle" + ex.getClass().getSimpleName() + " - Catching: [" + ex.getMessage() + "]");
		// This status comes from the ResultCode, so the status sent follows the ResultCode mapping
		// as well as the annotation.
		response.setStatus(resultCode.getHttpStatus().value());
		Response result = new Response();
		result.setResultCode(resultCode.getResultCode());
		result.setMessage(getExceptionMessage(resultCode.getMessage(), ex));
		return result;
	}

	/**
	 * A message key set on the exception takes priority over its raw text; the result is the base
	 * message followed by the detail in brackets, so a base of "Bad request" and a detail of "id
	 * missing" gives "Bad request [id missing]".
	 */
	private String getExceptionMessage(String baseMessage, BaseException ex) {
		String additionalMessage = "";
		if (ex == null) {
			return baseMessage;
		}
		ExceptionMessage exceptionMessage = ex.getExceptionMessage();
		additionalMessage = ex.getMessage();
		if (exceptionMessage != null) {
			additionalMessage = messageSourceHelper.getMessage(exceptionMessage.getMessageKey(), exceptionMessage.getArgs());
		}

		// baseMessage becomes part of the format pattern itself, and only the detail is passed as
		// an argument.
		return String.format(baseMessage + " [%s]", additionalMessage);
	}

	protected Response buildNOkResponse() {
		// Returns a response built from the BAD_REQUEST result code, with no data.
		return new Response(ResultCode.BAD_REQUEST);
	}

	protected Response buildOkResponse() {
		return new Response();
	}

	/**
	 * Puts the model into the data field of a new Response and leaves the other fields at the
	 * Response defaults.
	 */
	protected <T> Response<T> buildResponse(T model) {
		return wrapResponse(model);
	}

	private <T> Response<T> wrapResponse(T model) {
		Response<T> result = new Response<T>();
		result.setData(model);
		return result;
	}
	
	/**
	 * Changes the exception in place, and only when it has no message key and its text is null,
	 * empty or whitespace; an exception that carries any text keeps that text as its detail.
	 */
	private void populateBaseExceptionMessageAsDefault(BaseException ex, ExceptionMessageKey message) {
		if (ex.getExceptionMessage() == null && StringUtil.isBlank(ex.getMessage())) {
			ex.setExceptionMessage(new ExceptionMessage(message));
		}
	}
}
