/*
 * Serves the survey REST API for single surveys and listings: creating, editing and copying a
 * survey, per-survey status changes, paged listings, comments and replies, attachment downloads,
 * an Excel result export and a reminder mail. Most handlers read the session user id from
 * ApiController, pass it with the path and query values to SurveyWebService, and wrap the result
 * with buildResponse or buildOkResponse. The two attachment handlers instead write straight into
 * the servlet response through AttachFileHelper. The Excel export joins a header workbook from
 * SurveyExcelHelper with the respondent models in an ExcelResponse, named by getExcelFileName
 * through the inherited messageSourceHelper.
 */
package com.evladex.go.survey.controller.api;

import com.evladex.go.common.annotation.PageParamDefault;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.domain.model.ExcelResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.survey.component.SurveyExcelHelper;
import com.evladex.go.survey.domain.Survey;
import com.evladex.go.survey.domain.model.SurveyModel;
import com.evladex.go.survey.domain.model.SurveyRespondentModel;
import com.evladex.go.survey.domain.model.SurveyResponseModel;
import com.evladex.go.survey.service.SurveyService;
import com.evladex.go.survey.service.SurveyWebService;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Bulk status and delete endpoints come from BaseSurveyController. Everything declared here acts
 * on one survey or one listing.
 */
@Controller
public class SurveyController extends BaseSurveyController {

	/**
	 * The base class keeps its services private, so this class injects its own references to the
	 * same bean types.
	 */
	@Autowired
	private SurveyWebService surveyWebService;

	/**
	 * Used only by the reminder mail endpoint; every other handler here goes through
	 * surveyWebService.
	 */
	@Autowired
	private SurveyService surveyService;

	/**
	 * Writes a looked-up AttachFile into the servlet response for both the survey and the comment
	 * attachment downloads.
	 */
	@Autowired
	private AttachFileHelper attachFileHelper;

	/**
	 * Builds only the header of the result workbook; the respondent rows reach the response
	 * separately through ExcelResponse.
	 */
	@Autowired
	private SurveyExcelHelper excelHelper;

	/**
	 * The session user id goes first and the posted model second. The model the service returns is
	 * sent back, not the posted one.
	 */
	@RequestMapping(value = "/survey", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<SurveyModel> createSurvey(@RequestBody SurveyModel surveyModel) {
		return buildResponse(surveyWebService.createSurvey(getSessionUserId(), surveyModel));
	}

	/**
	 * The survey is picked by the path id, which is passed separately from the body model.
	 */
	@RequestMapping(value = "/survey/{surveyId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<SurveyModel> updateSurvey(@PathVariable("surveyId") Long surveyId,
			@RequestBody SurveyModel surveyModel) {
		return buildResponse(surveyWebService.updateSurvey(getSessionUserId(), surveyId, surveyModel));
	}

	/**
	 * Copy takes the survey id before the user id, the reverse of createSurvey and updateSurvey.
	 */
	@RequestMapping(value = "/survey/{surveyId}/copy", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<SurveyModel> copySurvey(@PathVariable("surveyId") Long surveyId) {
		return buildResponse(surveyWebService.copySurvey(surveyId, getSessionUserId()));
	}

	@RequestMapping(value = "/survey/{surveyId}/stop", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<SurveyModel> changeSurveyStatusByStop(@PathVariable("surveyId") Long surveyId) {
		// The single-survey status changes write no audit entry, unlike the bulk versions in the
		// base class.
		return buildResponse(surveyWebService.modifySurveyStatus(surveyId, Survey.Status.STOP.getValue(), getSessionUserId()));
	}

	/**
	 * Same pattern as the stop endpoint with the PROGRESS value, and likewise not audited.
	 */
	@RequestMapping(value = "/survey/{surveyId}/progress", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<SurveyModel> changeSurveyStatusByProgress(@PathVariable("surveyId") Long surveyId) {
		return buildResponse(surveyWebService.modifySurveyStatus(surveyId, Survey.Status.PROGRESS.getValue(), getSessionUserId()));
	}


	/**
	 * Same pattern with the FINISHED value; the bulk FINISHED change in the base class is the
	 * audited one.
	 */
	@RequestMapping(value = "/survey/{surveyId}/finished", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<SurveyModel> changeSurveyStatusByFinished(@PathVariable("surveyId") Long surveyId) {
		return buildResponse(surveyWebService.modifySurveyStatus(surveyId, Survey.Status.FINISHED.getValue(), getSessionUserId()));
	}

	/**
	 * Only the path id is passed to the service; no session user id goes with this lookup.
	 */
	@RequestMapping(value = "/survey/{surveyId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<SurveyModel> getSurvey(@PathVariable("surveyId") Long surveyId) {
		return buildResponse(surveyWebService.getSurvey(surveyId));
	}

	/**
	 * Defaults are page 0, offset 20, sorted by id descending. searchtype and keyword stay null
	 * when absent and are forwarded as null.
	 */
	@RequestMapping(value = "/survey/list/progress", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<SurveyResponseModel>> getProgressSurveies(
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false) String searchType,
			@RequestParam(value = "keyword", required = false) String keyword,
			@RequestParam(value = "property", required = false, defaultValue = "id") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {

		return buildResponse(surveyWebService.getProgressSurvey(getSessionUserId(), page, offset, searchType, keyword, property, direction));
	}

	/**
	 * Same parameters and defaults as the in-progress list, routed to the finished query.
	 */
	@RequestMapping(value = "/survey/list/finished", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<SurveyResponseModel>> getFinishedSurveies(
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false) String searchType,
			@RequestParam(value = "keyword", required = false) String keyword,
			@RequestParam(value = "property", required = false, defaultValue = "id") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {

		return buildResponse(surveyWebService.getFinishedSurvey(getSessionUserId(), page, offset, searchType, keyword, property, direction));
	}

	@RequestMapping(value = "/survey/list/todo", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SurveyResponseModel>> getSurveiesTodo(
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "6") int offset) {

		// Only the page content is returned, so the client receives no total or paging data. The
		// default page size here is 6.
		return buildResponse(surveyWebService.getTodoSurvey(getSessionUserId(), page, offset).getContent());
	}

	/**
	 * Takes no paging parameters at all; getContent drops the page wrapper, so only the items
	 * reach the client.
	 */
	@RequestMapping(value = "/survey/list/latest", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SurveyResponseModel>> getLatestSurveies() {

		return buildResponse(surveyWebService.getLatestSurvey(getSessionUserId()).getContent());
	}

	@RequestMapping(value = "/survey/list/copyable", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<SurveyResponseModel>> getCopyableSurveys(
			@RequestParam(value = "companyId", required = false) Long companyId,
			@PageParamDefault(direction = "desc", property = "id", offset = 20, page = 0)
			PageParamModel pageParamModel,
			@RequestParam(value = "searchtype", required = false) String searchType,
			@RequestParam(value = "keyword", required = false) String keyword) {
		// companyId comes before the session user id, and the page settings travel as one model
		// rather than four separate values.
		return buildResponse(surveyWebService.getCopyableSurvey(companyId, getSessionUserId(), pageParamModel, searchType, keyword));
	}

	/**
	 * Same parameter set and defaults as the progress and finished lists, routed to the query for
	 * the session user as creator.
	 */
	@RequestMapping(value = "/survey/list/my", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<SurveyResponseModel>> getSurveiesCreatorByMe(
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
			@RequestParam(value = "searchtype", required = false) String searchType,
			@RequestParam(value = "keyword", required = false) String keyword,
			@RequestParam(value = "property", required = false, defaultValue = "id") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {

		return buildResponse(surveyWebService.getSurveyByCreator(getSessionUserId(), page, offset, searchType, keyword, property, direction));
	}

	/**
	 * Arguments go as user, survey, comment body; the service's returned comment model is what the
	 * client receives.
	 */
	@RequestMapping(value = "/survey/{surveyId}/comment", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<CommentModel> createSurveyComment(@PathVariable("surveyId") Long surveyId,
			@RequestBody CommentModel commentModel) {
		return buildResponse(surveyWebService.addComment(getSessionUserId(), surveyId, commentModel));
	}

	/**
	 * Shares its path with the POST above; the HTTP method alone decides between create and list.
	 */
	@RequestMapping(value = "/survey/{surveyId}/comment", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<CommentModel>> getComment(
			@PathVariable("surveyId") Long surveyId,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "15") int offset) {

		// Comments default to 15 per page and are returned as a plain list.
		return buildResponse(surveyWebService.getComments(getSessionUserId(), surveyId, page, offset));
	}

	/**
	 * Both the survey and the comment are named in the path; the user id again comes first.
	 */
	@RequestMapping(value = "/survey/{surveyId}/comment/{commentId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<CommentModel> updateSurveyComment(@PathVariable("surveyId") Long surveyId,
			@PathVariable("commentId") Long commentId,
			@RequestBody CommentModel commentModel) {
		return buildResponse(surveyWebService.updateComment(getSessionUserId(), surveyId, commentId, commentModel));
	}

	@RequestMapping(value = "/survey/{surveyId}/comment/{commentId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteSurveyComment(@PathVariable("surveyId") Long surveyId,
			@PathVariable("commentId") Long commentId) {
		// The argument order here is survey, user, comment, which differs from addComment and
		// updateComment where the user id comes first.
		surveyWebService.deleteComment(surveyId, getSessionUserId(), commentId);
		// Only an OK response is sent; the deleted comment is not echoed back.
		return buildOkResponse();
	}

	@RequestMapping(value = "/survey/{surveyId}/comment/{commentId}/reply", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<CommentModel> createSurveyCommentReply(@PathVariable("surveyId") Long surveyId,
			@PathVariable("commentId") Long commentId,
			@RequestBody CommentModel replyModel) {

		// The reply also takes survey, user, comment in that order.
		return buildResponse(surveyWebService.replyComment(surveyId, getSessionUserId(), commentId, replyModel));
	}

	@RequestMapping(value = "/survey/{surveyId}/download/{attachId}", method = RequestMethod.GET)
	@ResponseBody
	public void getdownloadAttachFile(@PathVariable("surveyId") Long surveyId,
			@PathVariable("attachId") Long attachId,
			HttpServletRequest request, HttpServletResponse response) {

		// Any failure, whether in the lookup or while streaming, becomes NotFoundException with
		// the cause attached. A failure after output has started is reported the same way.
		try {
			// No session user id is passed; the attachment is looked up by the survey id and
			// attach id together.
			AttachFile attachFile = surveyWebService.getAttachFile(surveyId, attachId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		} catch (Exception e) {
			// The original exception is kept as the cause, so the underlying reason stays in the
			// stack trace while the client sees only a not-found error.
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}

	/**
	 * The comment attachment variant adds the comment id to the path and otherwise mirrors the
	 * survey attachment download.
	 */
	@RequestMapping(value = "/survey/{surveyId}/comment/{commentId}/download/{attachId}", method = RequestMethod.GET)
	@ResponseBody
	public void getdownloadCommentAttachFile(@PathVariable("surveyId") Long surveyId,
			@PathVariable("attachId") Long attachId,
			@PathVariable("commentId") Long commentId,
			HttpServletRequest request, HttpServletResponse response) {

		try {
			// The service takes survey, comment, attach, while the path variables are declared
			// attachId before commentId.
			AttachFile attachFile = surveyWebService.getCommentAttachFile(surveyId, commentId, attachId);
			// Streaming uses the same helper as the survey attachment download, so both give the
			// client the same file handling.
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		} catch (Exception e) {
			// Lookup and streaming failures are again reported as not found with the cause kept.
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}

	/**
	 * Declares both the Excel and JSON media types, and returns an ExcelResponse rather than a
	 * ResponseWrapper.
	 */
	@RequestMapping(value = "/survey/{surveyId}/result/download", method = RequestMethod.GET, produces = {
			"application/vnd.ms-excel",
			"application/json" })
	@ResponseBody
	public ExcelResponse downloadSurveyResult1(@PathVariable("surveyId") Long surveyId) {
		// Fetches every respondent of the survey in one call; there is no paging on this export.
		List<SurveyRespondentModel> returnModels = surveyWebService.getSurveyResponses(surveyId);

		// The column count is taken from the first respondent only, so every respondent is treated
		// as having the same number of queries. With no responses the count is zero.
		int queryCount = returnModels.isEmpty() ? 0 : returnModels.get(0).getQueryCount();
		// The message key receives the timestamp as its single argument.
		String fileName = getExcelFileName("survey.result.download.filename");
		// The workbook already holds the header built from queryCount before the rows are handed
		// to ExcelResponse.
		XSSFWorkbook workbook = excelHelper.getSurveyResultExcelHeader(queryCount, fileName);

		// The header-only workbook, the two numeric arguments, the respondent list, the file name
		// and a UTF-8 charset are handed over together for the response to be written.
		return new ExcelResponse(workbook, 0, 1, returnModels, fileName, Charset.forName("UTF-8"));
	}

	/**
	 * Goes through SurveyService instead of SurveyWebService, passing the user id first and then
	 * the survey id, and returns an OK response with no data.
	 */
	@RequestMapping(value = "/survey/{surveyId}/sendmail", method = RequestMethod.GET)
	@ResponseBody
	public Response sendMailForNoneAndTempRespondent(@PathVariable("surveyId") Long surveyId) {
		surveyService.notiToNoneAndTempRespondent(getSessionUserId(), surveyId);
		return buildOkResponse();
	}

	/**
	 * The parameter is a message key, not a finished name. The result is the resolved message with
	 * the timestamp as its argument, then ".xlsx"; for example, 9:07 in the morning appears as
	 * "_09-07" after the date part of the timestamp.
	 */
	private String getExcelFileName(String fileName) {
		// LocaleContextHolder gives the locale bound to the current request thread, so the message
		// language follows the caller.
		Locale locale = LocaleContextHolder.getLocale();
		// The timestamp has minute precision, so two downloads in the same minute get the same
		// name. The date uses the server's default time zone, while the message text follows the
		// request locale.
		String fileDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date());
		// The extension is appended after the lookup, so the message text itself must not contain
		// it or the name would end in ".xlsx" twice.
		return messageSourceHelper.getMessage(locale, fileName, new Object[] { fileDate }) + ".xlsx";
	}
}
