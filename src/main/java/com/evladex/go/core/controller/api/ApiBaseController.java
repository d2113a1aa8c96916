/*
 * Supplies response builders and exception-to-HTTP mappings for API controllers. Results passed to
 * buildResponse are placed in a ResponseWrapper, and paged results also carry page info, an extra
 * parameter and an optional date. Each @ExceptionHandler method turns an escaping exception into
 * an HTTP status plus a Response holding an error code, a message and the numeric status. Default
 * messages are resolved through MessageSourceHelper. JSON read and write failures instead answer
 * with a fixed plain string.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthenticatedException;
import com.evladex.go.common.exception.v2.UnexpectedException;
import com.evladex.go.common.util.HttpStatusChangeLogger;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseCodeMessage;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;

import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

public class ApiBaseController extends BaseController {

	private static final Logger log = LoggerFactory.getLogger(ApiBaseController.class);

    @Autowired
    private MessageSourceHelper messageSourceHelper;

	/**
	 * Resolves a message key with no arguments. It supplies the default texts used by the handlers
	 * below.
	 */
	private String msg(String code) {
		return messageSourceHelper.getMessage(code, new Object[0]);
	}

	/**
	 * The numeric HTTP status is repeated in the body as code, next to the application code stored
	 * as the result exception name.
	 */
	private Response createExceptionResponse(String result, String message, int code) {
		Response response = new Response();
		response.setResultExceptionName(result);
		response.setMessage(message);
		response.setCode(code);
		return response;
	}

	/**
	 * T is not checked against the page content: whatever getContent returns becomes the data, so
	 * callers must choose T to match it.
	 */
	private <T> ResponseWrapper<T> wrapResponse(PageModel<?> model, Date date) {
		ResponseWrapper<T> result = new ResponseWrapper<>();
		result.setData(model.getContent());
		result.setPage(model.getPageInfo());
		result.setExtParameter(model.getExtParameter());
		result.setDate(date);

		return result;
	}

	private <T> ResponseWrapper<T> wrapResponse(T model) {
		ResponseWrapper<T> result = new ResponseWrapper<>();
		result.setData(model);
		return result;
	}

	/**
	 * Prefixes the context path; for example, a context path of /app and a baseUrl of /agreement
	 * give /app/agreement.
	 */
	protected String concateBaseUrl(String baseUrl) {
		return getContextPath() + baseUrl;
	}

    @Deprecated
    protected Response buildNOkResponse() {
        Response result = new Response();
        result.setResult(ResponseCodeMessage.BAD_REQUEST);
        return result;
    }

    protected Response buildOkResponse() {
        Response result = new Response();
        result.setResult(ResponseCodeMessage.OK);
        return result;
    }

	protected <T> ResponseWrapper<T> buildResponse(T model) {
		return wrapResponse(model);
	}

	/**
	 * Java chooses this overload over buildResponse(T) when the argument's static type is
	 * PageModel, so paged results keep their page info. The date is left null.
	 */
	protected <T> ResponseWrapper<T> buildResponse(PageModel<?> model) {
		return wrapResponse(model, null);
	}

	protected <T> ResponseWrapper<T> buildResponse(PageModel<?> model, Date date) {
		return wrapResponse(model, date);
	}

    @ExceptionHandler(UnauthorizedException.class)
	@ResponseBody
    @ResponseStatus(HttpStatus.FORBIDDEN)
	public Response handleUnauthorizedException(UnauthorizedException ex) {
		HttpStatusChangeLogger.log(ex);
        // Shiro's exception carries no application code, so a new v2 UnauthorizedException is
        // created only to read its default code. Both unauthorized types end up as 403.
        return createExceptionResponse(new com.evladex.go.common.exception.v2.UnauthorizedException().getCode(),
                msg("common.unauthorized"), HttpStatus.FORBIDDEN.value());
	}

    @ExceptionHandler(com.evladex.go.common.exception.v2.UnauthorizedException.class)
	@ResponseBody
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public Response handleForbiddenException(com.evladex.go.common.exception.v2.UnauthorizedException ex) {
		HttpStatusChangeLogger.log(ex);
        // The array is built before nvl runs, so the localized default is looked up even when the
        // exception has its own message.
        return createExceptionResponse(ex.getCode(),
                StringUtil.nvl(new String[]{ex.getMessage(), msg("common.unauthorized")}), HttpStatus.FORBIDDEN.value());
	}

    @ExceptionHandler(UnauthenticatedException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.UNAUTHORIZED)
    public Response handleUnauthenticatedException(UnauthenticatedException ex) {
		// Unlike the neighbouring handlers, this one does not pass the exception to
		// HttpStatusChangeLogger.
		return createExceptionResponse(ex.getCode(),
                StringUtil.nvl(new String[]{ex.getMessage(), msg("common.unauthenticated")}), HttpStatus.UNAUTHORIZED.value());
	}

	@ExceptionHandler(UnexpectedException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public Response handleInternalServerErrorException(UnexpectedException ex) {
		// Logged at warn with its stack trace, whereas the generic RuntimeException handler below
		// logs at error.
		log.warn("Respond Internal Server Error", ex);

        return createExceptionResponse(ex.getCode(),
                StringUtil.nvl(new String[]{ex.getMessage(), msg("common.internal.error")}), HttpStatus.INTERNAL_SERVER_ERROR.value());
	}

	/**
	 * Spring picks the handler whose declared type is closest to the thrown exception. This one
	 * therefore sees only runtime exceptions that no more specific handler matches.
	 */
	@ExceptionHandler({RuntimeException.class})
	@ResponseBody
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public Response handleInternalServerErrorException(RuntimeException ex) {
		log.error("Respond Internal Server Error", ex);

        // The exception's own message is dropped; only the generic localized text and
        // UnexpectedException's default code are sent.
        return createExceptionResponse(new UnexpectedException().getCode(),
            msg("common.internal.error"), HttpStatus.INTERNAL_SERVER_ERROR.value());
	}

	@ExceptionHandler(NotFoundException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.NOT_FOUND)
	public Response handleNotFoundException(NotFoundException ex) {
		HttpStatusChangeLogger.log(ex);

        return createExceptionResponse(ex.getCode(),
                StringUtil.nvl(new String[]{ex.getMessage(), msg("common.not.found")}), HttpStatus.NOT_FOUND.value());
	}

	@ExceptionHandler(InvalidArgumentException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public Response handleBadRequestException(InvalidArgumentException ex) {
		HttpStatusChangeLogger.log(ex);

        return createExceptionResponse(ex.getCode(),
                StringUtil.nvl(new String[]{ex.getMessage(), msg("common.bad.request")}), HttpStatus.BAD_REQUEST.value());
	}

    @ExceptionHandler(HttpMessageNotReadableException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
    public String handleHttpMessageNotReadableException(HttpMessageNotReadableException ex, HttpServletResponse response) {
		HttpStatusChangeLogger.log(ex);
        // Returns a plain string rather than a Response, so clients get a different body shape for
        // unreadable JSON.
        return "Wrong Request. Could not read JSON";
    }

	@ExceptionHandler(HttpMessageNotWritableException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public String handleHttpMessageNotWritableException(HttpMessageNotWritableException ex, HttpServletResponse response) {
		log.error("Could not write response", ex);
        // Also answers with a plain string instead of a Response, after logging the failure at
        // error.
        return "Could not write response.";
    }
}
