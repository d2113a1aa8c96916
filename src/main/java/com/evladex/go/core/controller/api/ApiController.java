package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.ExceptionMessage;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.GoException;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.HttpStatusChangeLogger;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseCodeMessage;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.AttachSizeException;
import com.evladex.go.core.exception.DeviceBlockedException;
import com.evladex.go.core.exception.LoginLockedException;
import com.evladex.go.core.exception.TimeoutException;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.UnauthorizedException;
import org.jsoup.helper.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Base for the API controllers. It turns exceptions into Response bodies with a matching HTTP
 * status, and it offers helpers for wrapping data and building CSV downloads.
 */
public class ApiController extends BaseController {

	private static final Logger logger = LoggerFactory.getLogger(ApiController.class);
	
	@Autowired
	protected MessageSourceHelper messageSourceHelper;

	/**
	 * Unauthorized Exception(Shiro 등)에 일반적인 컨트롤러 응답을 리턴
	 * 컨트롤러에서 처리 되지 못하는 Interceptor 단에서의 Shiro 권한 처리로 인한 exception을 치환하여 응답
	 * 
	 * @param ex @{@link UnauthorizedException}
	 * @return {@link Response}
	 */	
	@ExceptionHandler(UnauthorizedException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.FORBIDDEN)
	public Response handleUnauthorizedException(UnauthorizedException ex, HttpServletResponse response) {
		// Shiro's exception is replaced by the common UnauthorizedException, so the body goes
		// through exceptionHandleManager like handleForbiddenException does.
		HttpStatusChangeLogger.log(ex);
		logger.info("handleUnauthorizedException"+" - Catching: "+ex.getClass().getSimpleName());
		com.evladex.go.common.exception.UnauthorizedException authEx = new com.evladex.go.common.exception.UnauthorizedException("unauthorized");
		return exceptionHandleManager(HttpStatus.FORBIDDEN, authEx, response);
	}

	/**
	 * Json Parsing Exception에 대한 일반적인 응답을 리턴.
	 * BAD_REQUEST exception으로 처리
	 * 
	 * @param ex {@link HttpMessageNotReadableException}
	 * @return error message
	 */
	@ExceptionHandler(HttpMessageNotReadableException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public String handleHttpMessageNotReadableException(HttpMessageNotReadableException ex, HttpServletResponse response) {
		HttpStatusChangeLogger.log(ex);
		logger.warn("handleHttpMessageNotReadableException"+" - Catching: "+ex.getClass().getSimpleName());
		// The body here is a plain string, not a Response. The 400 status comes from the
		// annotation.
		return "Wrong Request. Could not read JSON";
	}

	/**
	 * Return Object Parsing Exception에 대한 일반적인 응답을 리턴.
	 * 
	 * @param ex {@link HttpMessageNotWritableException}
	 * @return error message
	 */
	@ExceptionHandler(HttpMessageNotWritableException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public String handleHttpMessageNotWritableException(HttpMessageNotWritableException ex, HttpServletResponse response) {
		// The 500 status comes from the annotation, so this method does not set it itself. The body
		// is a plain string.
		HttpStatusChangeLogger.log(ex);
		logger.error("handleHttpMessageNotWritableException"+" - Catching: "+ex.getClass().getSimpleName());
		return "Could not write response.";
	}

	/**
	 * BaseException 에 대한 일반적인 응답을 리턴
	 * GoException 이 아닌 커스텀 Exception 처리
	 * 
	 * @param ex Custom Base {@link BaseException}
	 * @return {@link Response}
	 */	
	@ExceptionHandler(BaseException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public Response handleBaseException(BaseException ex, HttpServletResponse response) {		
		// Spring picks the handler whose exception type is closest to the thrown one. This handler
		// and handleRuntimeException only receive types that no narrower handler covers.
		logger.error(ex.getMessage(), ex);
		// The default key is applied only when the exception has neither an ExceptionMessage nor a
		// non-blank message. This changes the exception object itself.
		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.INTERNAL_SERVER_ERROR);
		return exceptionHandleManager(HttpStatus.INTERNAL_SERVER_ERROR, ex, response);
	}


	/**
	 * 일반적인 Bad Request 컨트롤러 응답을 리턴
	 * 
	 * @param ex Custom {@link BadRequestException}
	 * @return BAD_REQUEST {@link Response}
	 */	
	@ExceptionHandler(BadRequestException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public Response handleBadRequestException(BadRequestException ex, HttpServletResponse response) {
		HttpStatusChangeLogger.log(ex);
		// Client errors are logged at debug level only, with the stack trace.
		logger.debug(ex.getMessage(), ex);

		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.BAD_REQUEST);
		return exceptionHandleManager(HttpStatus.BAD_REQUEST, ex, response);
	}

	/**
	 * 일반적인 Bad Request 컨트롤러 응답을 리턴
	 * 
	 * @param ex Custom {@link AttachSizeException}
	 * @return BAD_REQUEST {@link Response}
	 */	
	@ExceptionHandler(AttachSizeException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public Response handleAttachSizeException(AttachSizeException ex, HttpServletResponse response) {
		HttpStatusChangeLogger.log(ex);
		logger.debug(ex.getMessage(), ex);

		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.BAD_REQUEST);
		return exceptionHandleManager(HttpStatus.BAD_REQUEST, ex, response);
	}
	
	/**
	 * 인증되지 않은 경우 Unauthenticated 처리
	 * 
	 * @param ex Custom {@link com.evladex.go.common.exception.UnauthenticatedException}
	 * @return UNAUTHORIZED {@link Response}
	 */
	@ExceptionHandler(com.evladex.go.common.exception.UnauthenticatedException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.UNAUTHORIZED)
	public Response handleUnauthenticatedExceptionFromBaseException(com.evladex.go.common.exception.UnauthenticatedException ex, HttpServletResponse response) {
			// This handler logs nothing beyond HttpStatusChangeLogger and the info line in
			// exceptionHandleManager.
			HttpStatusChangeLogger.log(ex);
			populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.UNAUTHORIZED);
			return exceptionHandleManager(HttpStatus.UNAUTHORIZED, ex, response);
	}

	/**
	 * 권한 없는 경우 Forbidden 처리
	 * 
	 * @param ex Custom {@link com.evladex.go.common.exception.UnauthorizedException}
	 * @return FORBIDDEN {@link Response}
	 */
	@ExceptionHandler(com.evladex.go.common.exception.UnauthorizedException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.FORBIDDEN)
	public Response handleForbiddenException(com.evladex.go.common.exception.UnauthorizedException ex, HttpServletResponse response) {
		// Unlike the other handlers, this one fills in no default key. Without an
		// ExceptionMessage, the name falls back to the class's simple name and the message to
		// getMessage().
		HttpStatusChangeLogger.log(ex);
		return exceptionHandleManager(HttpStatus.FORBIDDEN, ex, response);
	}

	/**
	 * Resource Not Found. Response to NOT_FOUND
	 * 
	 * @param ex custom {@link NotFoundException}
	 * @return NOT_FOUND {@link Response}
	 */
	@ExceptionHandler(NotFoundException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.NOT_FOUND)
	public Response handleNotFoundException(NotFoundException ex, HttpServletResponse response) {
		HttpStatusChangeLogger.log(ex);
		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.NOT_FOUND);
		return exceptionHandleManager(HttpStatus.NOT_FOUND, ex, response);
	}

	/** The v2 NotFoundException (as the admin's gadget spec update throws it), answered alike. */
	@ExceptionHandler(com.evladex.go.common.exception.v2.NotFoundException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.NOT_FOUND)
	public Response handleNotFoundExceptionV2(com.evladex.go.common.exception.v2.NotFoundException ex, HttpServletResponse response) {
		return handleNotFoundException(new NotFoundException(ex.getMessage()), response);
	}

	/**
	 * 잘못된 Parameter로 요청이 올 경우
	 * 
	 * @param ex Custom {@link InvalidParameterException}
	 * @return BAD_REQUEST {@link Response}
	 */
	@ExceptionHandler(InvalidParameterException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public Response handleInvalidParameterException(InvalidParameterException ex, HttpServletResponse response) {

		HttpStatusChangeLogger.log(ex);
		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.BAD_REQUEST);
		return exceptionHandleManager(HttpStatus.BAD_REQUEST, ex, response);
	}

	/**
	 * 로그인 제한 처리 응답
	 * 
	 * @param ex Custom {@link LoginLockedException}
	 * @return LOCKED {@link Response}
	 */
	@ExceptionHandler(LoginLockedException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.LOCKED)
	public Response handleLockedException(LoginLockedException ex, HttpServletResponse response) {
		HttpStatusChangeLogger.log(ex);
		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.LOCKED);
		return exceptionHandleManager(HttpStatus.LOCKED, ex, response);
	}

	/**
	 * 로그인 기기 차단 처리 응답
	 * 
	 * @param ex Custom {@link DeviceBlockedException}
	 * @return LOCKED {@link Response}
	 */
	@ExceptionHandler(DeviceBlockedException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.LOCKED)
	public Response handleBlockedException(DeviceBlockedException ex, HttpServletResponse response) {
		HttpStatusChangeLogger.log(ex);
		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.LOGIN_DEVICE_BLOCKED);
		// Shares 423 LOCKED with handleLockedException but uses its own default key, so clients
		// can tell the two apart.
		return exceptionHandleManager(HttpStatus.LOCKED, ex, response);
	}
	

	
	/**
	 * 요청 시간 초과 응답
	 * 
	 * @param ex Custom {@link TimeoutException}
	 * @return REQUEST_TIMEOUT {@link Response}
	 */
	@ExceptionHandler(TimeoutException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.REQUEST_TIMEOUT)
	public Response handleTimeoutException(TimeoutException ex, HttpServletResponse response) {
		HttpStatusChangeLogger.log(ex);
		populateBaseExceptionMessageAsDefault(ex, ExceptionMessageKey.REQUEST_TIMEOUT);
		return exceptionHandleManager(HttpStatus.REQUEST_TIMEOUT, ex, response);
	}
	
	/**
	 * 그 외 Run Time Exception 에 대한 응답으로, Logging 처리
	 * 
	 * @param ex Runtime {@link Exception}
	 * @return INTERNAL_SERVER_ERROR {@link Response}
	 */
	@ExceptionHandler(Exception.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public Response handleRuntimeException(Exception ex, HttpServletResponse response) {
		
		// The exception's message reaches only the log. The body always carries the fixed
		// INTERNAL_SERVER_ERROR name and localized message. The status comes from the annotation,
		// and the response parameter is not used.
		logger.error(ex.getMessage(), ex);
		Response result = new Response();
		result.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
		result.setResultExceptionName(ExceptionMessageKey.INTERNAL_SERVER_ERROR.getName());
		result.setMessage(messageSourceHelper.getMessage(ExceptionMessageKey.INTERNAL_SERVER_ERROR.getMessageKey()));
		return result;
	}

	/**
	 * GoException 에 대한 응답
	 * 
	 * @param ex {@link GoException}
	 * @param response {@link HttpServletResponse}
	 * @return @{@link Response}
	 */
	@ExceptionHandler(GoException.class)
	@ResponseBody
	public Response handleWebException(GoException ex, HttpServletResponse response) {    	
		// There is no @ResponseStatus, so the status is read from the exception type and written
		// to the servlet response.
		HttpStatusChangeLogger.log(ex);
		response.setStatus(ex.getExceptionType().getHttpStatus().value());

		Response result = new Response();
		// The code uses the same status as the one set above, so the body and the HTTP status
		// agree.
		result.setCode(ex.getExceptionType().getHttpStatus().value());
		// The name and the message carry the same value.
		result.setResultExceptionName(ex.getExceptionMessage());
		result.setMessage(ex.getExceptionMessage());
		return result;
	}

	/**
	 * 예외 응답 공통 처리
	 * 
	 * @param httpStatus	{@link HttpStatus}
	 * @param ex {@link BaseException}
	 * @param response {@link HttpServletResponse}
	 * @return @{@link Response}
	 */
	protected Response exceptionHandleManager(HttpStatus httpStatus, BaseException ex, HttpServletResponse response) {
		// Every BaseException that passes through here is logged at info level with its message.
		logger.info("handle"+ex.getClass().getSimpleName()+" - Catching: ["+ex.getMessage()+"]");

		Response result = new Response();
		String errorMessage = httpStatus.getReasonPhrase();
		// Sets the servlet status together with its standard reason phrase, keeping it equal to
		// Response.code.
		response.setStatus(httpStatus.value(), errorMessage);
		result.setCode(httpStatus.value());
		result.setResultExceptionName(getExceptionName(ex));
		result.setMessage(getExceptionMessage(ex));
		return result;
	}

	/**
	 * Exception Name get
	 * 
	 * @param ex	{@link BaseException}
	 * @return exception name
	 */
	private String getExceptionName(BaseException ex) {

		// Returns null for a null exception. Otherwise it uses the ExceptionMessage name, or the
		// class's simple name when no ExceptionMessage is set.
		if (ex == null) {
			return null;
		}

		if (ex.getExceptionMessage() == null) {
			return ex.getClass().getSimpleName();
		}

		return ex.getExceptionMessage().getName();
	}

	/**
	 * Exception Message get
	 * 
	 * @param ex	{@link BaseException}
	 * @return exception message
	 */
	private String getExceptionMessage(BaseException ex) {

		if (ex == null)
			return null;
		
		// With an ExceptionMessage, the key and its args are resolved through messageSourceHelper.
		// Without one, the raw getMessage() is returned, which may be null.
		ExceptionMessage exceptionMessage = ex.getExceptionMessage();
		if (exceptionMessage == null)
			return ex.getMessage();
		
		return messageSourceHelper.getMessage(exceptionMessage.getMessageKey(), exceptionMessage.getArgs());
	}

	/**
	 * context path 를 붙인 url get
	 * 
	 * @param url context path 이후의 경로
	 * @return context path 가 붙은 url
	 */
	protected String concateBaseUrl(String url) {
		// Plain concatenation with no separator added, so url should start with "/". For example,
		// "/go" + "/api/x" gives "/go/api/x".
		return getContextPath() + url;
	}	

	/**
	 * Response BAD_REQUEST
	 * 
	 * @return Response
	 */
	protected Response buildNOkResponse() {
		// Only the result code in the body says BAD_REQUEST. The HTTP status is left unchanged.
		Response result = new Response();
		result.setResult(ResponseCodeMessage.BAD_REQUEST);
		return result;
	}

	/**
	 * Response OK
	 * 
	 * @return Response
	 */
	protected Response buildOkResponse() {
		Response result = new Response();
		result.setResult(ResponseCodeMessage.OK);
		return result;
	}
	
	/**
	 * 복잡한 데이터 구조를 가지는 returnModel 을 클라이언트에 응답으로 보낼 때, ResponseWrapper 객체로 한번 벌싸서 응답한다.
	 * 
	 * @param model 
	 * @return response data
	 */
	protected <T> ResponseWrapper<T> buildResponse(T model) {
		return wrapResponse(model);
	}
	
	/**
	 * merge data into extParameter
	 * 
	 * @param model 
	 * @param object
	 * @return ResponseWrapper
	 */
	protected <T> ResponseWrapper<T> buildResponse(T model, Object object) {
		return wrapResponse(model, object);
	}

	/**
	 * PageModel의 Method를 타고 들어가서 실제 데이터만 처리
	 * 
	 * @param model {@link PageModel}
	 * @return ResponseWrapper
	 */
	protected <T> ResponseWrapper<T> buildResponse(PageModel<?> model) {
		// Java picks this overload over buildResponse(T) for any PageModel argument, so paged
		// results always unwrap into data, page and extParameter, with a null date.
		return wrapResponse(model, null);
	}
	
	/**
	 * Likewise preferred over buildResponse(T, Object) when the first argument is a PageModel. The
	 * PageModel's own extParameter is used, and the second argument becomes the date.
	 */
	protected <T> ResponseWrapper<T> buildResponse(PageModel<?> model, Date date) {
		return wrapResponse(model, date);
	}
	
	/**
	 * CSV 다운로드에 사용할 응답을 구성할 때 사용한다. csv 의 헤더와 파일명은 MessageResource 파일에서 key 로 찾아서 치환한다.
	 * 수신한 데이터를 field 를 이용해서 csv 로 변환하게 된다.
	 * 
	 * @param model 실체 데이터 객체
	 * @param fileNameKey 응답으로 전달할 파일명이 담긴 MessageResource 의 key
	 * @param fields messageResource 객체에서 찾아서 헤더명으로 사용할 메시지 key의 리스트
	 * @return CSV 응답 객체
	 */
	protected CsvResponse buildCsvData(List<? extends CsvDatable> model, String fileNameKey, String... fields) {
		// The timestamp has minute precision and contains no colons. It is passed as argument {0}
		// of the file name message.
		String fileDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date());
		String fileName = messageSourceHelper.getMessage(fileNameKey, new Object[]{fileDate});
		// CSV built this way is always UTF-8.
		return buildCsvData(model, fileName, Charset.forName("UTF-8"), fields);
	}

	/**
	 * CSV 다운로드에 사용할 응답을 구성할 때 사용한다. csv 의 헤더는 MessageResource 파일에서 key 로 찾아서 치환한다.
	 * 수신한 데이터를 field 를 이용해서 csv 로 변환하게 된다.
	 * 
	 * @param model 실제 데이터 객체
	 * @param fileName 응답으로 전달할 파일명
	 * @param charset csv 파일을 생성할 때 사용할 charset
	 * @param fields messageResource 객체에서 찾아서 헤더명으로 사용할 메시지 key의 리스트
	 * @return CSV 응답 객체
	 */
	protected CsvResponse buildCsvData(List<? extends CsvDatable> model, String fileName, Charset charset, String... fields) {
		// Sets the file name on the current response through WebUtil. A failure there is ignored
		// and the CSV is still built.
		setEncodedFilename(fileName);
		List<String> headers = new ArrayList<>();
		// Header order follows the order of fields. Each key is resolved without arguments.
		for(String field : fields) {
			headers.add(messageSourceHelper.getMessage(field));
		}
		
		return new CsvResponse(headers, (List) model, fileName, charset);
	}
	
	/**
	 * CSV 다운로드에 사용할 응답을 구성할 때 사용한다. 헤더 m 명에서 부터  n 명씩 리스트로 처리하는 경우
	 * index는 변수 1로 치환하여 정적 리스트 형식이 동적으로 처리될 수 있도록 한다.
	 * ex) index=1, count=4, 소속그룹 | 소속그룹2 | 소속그룹3 | 소속그룹4 | ...
	 * ex) index=3, count=3, 지시사항 | 지시사항2 | 지시사항3 | 결재/합의 | 결재/합의2 ...
	 * csv 의 헤더는 MessageResource 파일에서 key 로 찾아서 치환한다.
	 * 수신한 데이터를 field 를 이용해서 csv 로 변환하게 된다.
	 * 
	 * @param model 실제 데이터 객체
	 * @param startIndex Header 구성 시 시작 index
	 * @param count Header 구성 시 처리할 건수
	 * @param fileNameKey 응답으로 전달할 파일명이 담긴 MessageResource 의 key
	 * @param fields messageResource 객체에서 찾아서 헤더명으로 사용할 메시지 key의 리스트
	 * @return DynamicCSV 응답 객체
	 */
	protected CsvResponse buildDynamicCsvData(List<? extends CsvDatable> model, int startIndex, int count, String fileNameKey, String... fields) {
		// Same timestamped file name as buildCsvData, with UTF-8.
		String fileDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date());
		String fileName = messageSourceHelper.getMessage(fileNameKey, new Object[]{fileDate});
		return buildDynamicCsvData(model, startIndex, count, fileName, Charset.forName("UTF-8"), fields);
	}

	/**
	 * CSV 다운로드에 사용할 응답을 구성할 때 사용한다. 헤더 m 명에서 부터  n 명씩 리스트로 처리하는 경우
	 * index는 변수 1로 치환하여 정적 리스트 형식이 동적으로 처리될 수 있도록 한다.
	 * ex) index=1, count=4, 소속그룹 | 소속그룹2 | 소속그룹3 | 소속그룹4 | ...
	 * ex) index=3, count=3, 지시사항 | 지시사항2 | 지시사항3 | 결재/합의 | 결재/합의2 ...
	 * csv 의 헤더는 MessageResource 파일에서 key 로 찾아서 치환한다.
	 * 수신한 데이터를 field 를 이용해서 csv 로 변환하게 된다.
	 * 
	 * @param model 실제 데이터 객체
	 * @param startIndex Header 구성 시 시작 index
	 * @param count Header 구성 시 처리할 건수
	 * @param fileName 응답으로 전달할 파일명
	 * @param charset csv 파일을 생성할 때 사용할 charset
	 * @param fields messageResource 객체에서 찾아서 헤더명으로 사용할 메시지 key의 리스트
	 * @return DynamicCSV 응답 객체
	 */
	protected CsvResponse buildDynamicCsvData(List<? extends CsvDatable> model, int startIndex, int count, String fileName, Charset charset, String... fields) {
		setEncodedFilename(fileName);
		List<String> headers = new ArrayList<>();		
		// startIndex is a 0-based index into fields, and cnt counts only the numbered headers. For
		// example, with 6 fields, startIndex 1 and count 3, fields 1, 2 and 3 get arguments 1, 2
		// and 3, while fields 0, 4 and 5 get none. If startIndex is at least fields.length, or
		// count is below 1, no header is numbered.
		int cnt = 1;
		for(int i=0; i<fields.length; i++) {
			if (i>=startIndex && cnt<=count) {
				headers.add(messageSourceHelper.getMessage(fields[i], new Object[]{cnt}));
				cnt++;
			} else {
				headers.add(messageSourceHelper.getMessage(fields[i]));
			}
		}
		
		return new CsvResponse(headers, (List) model, fileName, charset);
	}

	/**
	 * wrapper와 parameter 사용
	 * 
	 * @param model {@link PageModel}
	 * @param date
	 * @return ResponseWrapper
	 */
	private <T> ResponseWrapper<T> wrapResponse(PageModel<?> model, Date date) {
		// model must not be null, because getContent is called on it. Content, page info and
		// extParameter are copied from it.
		ResponseWrapper<T> result = new ResponseWrapper<T>();
		result.setData(model.getContent());
		result.setPage(model.getPageInfo());
		result.setExtParameter(model.getExtParameter());
		result.setDate(date);
		return result;
	}
	
	/**
	 * ResponseWrapper 를 이용한 데이터 응답
	 * 
	 * @param model 
	 * @return ResponseWrapper response data
	 */
	private <T> ResponseWrapper<T> wrapResponse(T model) {
		ResponseWrapper<T> result = new ResponseWrapper<T>();
		result.setData(model);
		return result;
	}

	/**
	 * ResponseWrapper에 extParameter 타입 사용
	 * 
	 * @param model 
	 * @param obj
	 * @return ResponseWrapper
	 */
	private <T> ResponseWrapper<T> wrapResponse(T model, Object obj) {
		ResponseWrapper<T> result = new ResponseWrapper<T>();
		result.setData(model);
		result.setExtParameter(obj);
		return result;
	}
	
	private void populateBaseExceptionMessageAsDefault(BaseException ex, ExceptionMessageKey message) {
		// An existing key or a non-blank message is kept. Only a fully empty exception gets the
		// handler's default.
		if (ex.getExceptionMessage() == null && StringUtil.isBlank(ex.getMessage())) {
			ex.setExceptionMessage(new ExceptionMessage(message));
		}
	}

	
	private void setEncodedFilename(String fileName) {
		try {
			// This relies on a request bound to the current thread. Outside one, the lookup
			// throws, the exception is swallowed, and no file name is set.
			HttpServletRequest request = ((ServletRequestAttributes) 
					RequestContextHolder.getRequestAttributes()).getRequest();
			HttpServletResponse response = (HttpServletResponse) ((ServletRequestAttributes) 
					RequestContextHolder.getRequestAttributes()).getResponse();
			WebUtil.setEncodedFilename(fileName, request, response);
		} 
		catch (Exception e) {
		
		}
	}
}
