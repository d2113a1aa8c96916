/*
 * Serves the report series REST API for the session user: undone reports, series in a folder,
 * series details, series comments with replies and attachments, and series view logs. Most
 * handlers take the user id from ApiController, call ReportWebService, and wrap the result with
 * buildResponse. Checked not-found exceptions from the service are turned into BadRequestException
 * or NotFoundException with a message key. Comment create, update and reply run validateComment
 * before the service call, so an invalid body never reaches it. Attachment download passes the
 * AttachFile from the service to AttachFileHelper, which writes it to the servlet response.
 */
package com.evladex.go.report.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.validator.CommentValidator;
import com.evladex.go.report.domain.model.ReportModel;
import com.evladex.go.report.domain.model.ReportSeriesModel;
import com.evladex.go.report.exception.NotFoundReportException;
import com.evladex.go.report.exception.NotFoundReportFolderException;
import com.evladex.go.report.exception.NotFoundReportSeriesException;
import com.evladex.go.report.service.ReportWebService;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ReportSeriesController extends ApiController {
	
	/**
	 * Every endpoint reads and writes its data through this service.
	 */
	@Autowired
	private ReportWebService webService;
	
	/**
	 * Used only by the attachment download endpoint to write file content to the response.
	 */
	@Autowired
	private AttachFileHelper attachFileHelper;
	
	/**
	 * Used only through validateComment.
	 */
	@Autowired
	private CommentValidator commentValidator;
	
	/**
	 * 
	 * 사용자 Home 화면에서 조회 될 내용들을 mapping 시키는 메소드.
	 * 미완료 업무
	 * 
	 */
	@RequestMapping(value="/report/undone", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ReportSeriesModel>> getReportHome() {
		// This endpoint takes no paging parameters, so the service receives only the session user
		// id.
		return super.buildResponse(
				this.webService.getReportByUndone(super.getSessionUserId())
				);
	}
	
	/**
	 * 
	 * 사용자 Home 화면에서 조회 될 내용들을 mapping 시키는 메소드.
	 * 미완료 업무 - 오늘까지인 업무
	 * 
	 */
	@RequestMapping(value="/report/undone/today", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ReportModel>> getTodayReport(
			@RequestParam(value="page", defaultValue="0") int page,
			@RequestParam(value="offset", defaultValue="5") int offset,
			@RequestParam(value="property", defaultValue="closedAt") String property,
			@RequestParam(value="direction", defaultValue="asc") String direction) {
		// PageUtil takes direction before property, which is the reverse of the request parameter
		// order. With the defaults this is page 0 of 5 items, sorted by closedAt ascending.
		Pageable pageable = PageUtil.createPage(page, offset, direction, property);
		return super.buildResponse(
				this.webService.getReportByUndoneToday(super.getSessionUserId(), pageable)
				);
	}
	
	/**
	 * 리포트 폴더 내용조회 서비스 호출
	 * 
	 * @param reportFolderId 조회할 리포트폴더 ID 
	 * @param page 조회할 리포트 시리즈 페이지
	 * @param offset 페이지당 조회할 리포트 시리즈 수
	 * @param property 리포트 조회 정렬 속성
	 * @param direction 리포트 조회정렬 방향
	 * @return 폴더에 포함된 리포트 객체 목록 조회
	 */
	@RequestMapping(value="/report/folder/{id}/series", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ReportSeriesModel> getReportSeries(
			@PathVariable("id") Long reportFolderId,
			@RequestParam(value="page", defaultValue="0") int page,
			@RequestParam(value="offset", defaultValue="20") int offset,
			@RequestParam(value="property", defaultValue="createdAt") String property,
			@RequestParam(value="direction", defaultValue="asc") String direction) {
		
		try {
			// Unlike the today endpoint, sorting reaches the service as a single "property
			// direction" string in a one-element array, for example "createdAt asc". Page and
			// offset are passed through raw.
			return super.buildResponse(
					this.webService.getReportSeries(
							super.getSessionUserId(),
							reportFolderId,
							page,
							offset,
							new String[]{property + " " + direction}
							)
					);
		} catch (NotFoundReportFolderException e) {
			// A missing folder is reported as a bad request, while the series endpoints below
			// report missing items as not found.
			throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_FOLDER, e);
		}
	}
	
	/**
	 * 리포트 상세 조회 서비스 호출
	 * 
	 * @param reportSeriesId 조회할 리포트의 시리즈 ID
	 * @return 리포트 상세보기 객체 리턴
	 */
	@RequestMapping(value="/report/series/{id}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ReportSeriesModel> getReportSeriesInfo(
			@PathVariable("id") Long reportSeriesId) {
		try {
			// The caller's id is passed with the series id, so the service can scope the lookup to
			// the session user.
			return super.buildResponse(
					this.webService.getReportSeriesInfo(
							super.getSessionUserId(),
							reportSeriesId
							)
					);
		} catch (NotFoundReportSeriesException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_SERIES, e);
		}
	}
	
	/**
	 * 리포트 상세 조회 서비스 호출
	 * 
	 * @param reportSeriesId 조회할 리포트의 시리즈 ID
	 * @return 리포트 상세보기 객체 리턴 - Tiny
	 */
	@RequestMapping(value="/report/series/{id}/tiny", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ReportSeriesModel>> getReportSeriesTiny(
			@PathVariable("id") Long reportSeriesId) {
		try {
			// Same lookup and error mapping as the detail endpoint, but the result is a list of
			// series models.
			return super.buildResponse(
					this.webService.getReportSeriesTiny(
							super.getSessionUserId(),
							reportSeriesId
							)
					);
		} catch (NotFoundReportSeriesException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_SERIES, e);
		}
	}
	
	
	@RequestMapping(value="/report/series/{seriesId}/comment", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<CommentModel> createReportSeriesComment(
			@PathVariable("seriesId") Long seriesId,
    		@RequestBody CommentModel commentModel) {
		try {
			// Runs first, so a failing body throws BadRequestException before any service work.
			// None of the catch clauses below handle that type, so it propagates unchanged.
			validateComment(commentModel);
			return super.buildResponse(
					this.webService.addSeriesComment(
							super.getSessionUserId(),
							seriesId,
							commentModel
							)
					);
		} catch(IOException e) {
			// An IOException raised while the service adds the comment becomes a generic bad
			// request.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		} catch (NotFoundReportSeriesException e) {
			// A missing series and a missing parent report get different message keys.
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_SERIES, e);
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		} 
	}
	
	@RequestMapping(value="/report/series/{seriesId}/comment", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<CommentModel>> getReportSeriesComment(
			@PathVariable("seriesId") Long seriesId,
			@RequestParam(value="page", required=false, defaultValue="0") int page,
			@RequestParam(value="offset", required=false, defaultValue="15") int offset) {
		try {
			// Defaults give page 0 with 15 comments per page.
			return super.buildResponse(
					this.webService.getSeriesComments(
	    						super.getSessionUserId(),
	    						seriesId,
	    						page,
	    						offset
	    						)
					);
		} catch (NotFoundReportSeriesException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_SERIES, e);
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		}
	}
	
	@RequestMapping(value="/report/series/{seriesId}/comment/{commentId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<CommentModel> updateReportSeriesComment(
			@PathVariable("seriesId") Long seriesId,
			@PathVariable("commentId") Long commentId,
			@RequestBody CommentModel commentModel) {
		try {
			validateComment(commentModel);
			return super.buildResponse(
					this.webService.updateSeriesComment(
							super.getSessionUserId(),
							seriesId,
							commentId,
							commentModel
							)
					);
		} catch(IOException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		} catch (NotFoundReportSeriesException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_SERIES, e);
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		}
	}
	
	@RequestMapping(value="/report/series/{seriesId}/comment/{commentId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteReportSeriesComment(
			@PathVariable("seriesId") Long seriesId,
			@PathVariable("commentId") Long commentId) {
		// The comment reaches the service only by commentId and the session user. No exception
		// mapping is done here, so anything the service throws propagates unchanged.
		this.webService.deleteSeriesComment(
				super.getSessionUserId(),
				commentId
				);
		// Success returns an OK response with no payload.
		return super.buildOkResponse();
	}
	
	@RequestMapping(value="/report/series/{seriesId}/comment/{commentId}/reply", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<CommentModel> createReportSeriesCommentReply(
			@PathVariable("seriesId") Long seriesId,
    		@PathVariable("commentId") Long commentId,
    		@RequestBody CommentModel replyModel) {
		try {
			// A validation failure is a BadRequestException, which the first catch rethrows as is.
			validateComment(replyModel);
			return super.buildResponse(
					this.webService.replySeriesComment(
    						super.getSessionUserId(),
    						commentId,
    						replyModel
    						)
					);
		} catch (BadRequestException e) {
			// This catch must stay before the catch-all, or validation errors would be reported as
			// NOT_FOUND.
			throw e;
		} catch (Exception e) {
			// Any other failure, including runtime exceptions from the service, becomes a generic
			// not-found.
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}
	
	@RequestMapping(value="/report/series/{seriesId}/comment/{commentId}/download/{attachId}", method = RequestMethod.GET)
	@ResponseBody
	public void getSeriesCommentAttachFile(
			@PathVariable("seriesId") Long seriesId,
    		@PathVariable("commentId") Long commentId,
    		@PathVariable("attachId") Long attachId,
    		HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// The attachment is resolved from the three path ids. The helper then streams it into
			// the response, which is why the method returns void.
			AttachFile attachFile = this.webService.getSeriesAttachFile(seriesId, commentId, attachId);
			this.attachFileHelper.downloadAttachFile(attachFile, request, response);
		} catch (Exception e) {
			// A failure in the lookup or while writing the file both end as NOT_FOUND.
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}
	
	/**
	 * 리포트 열람로그 조회 서비스 호출
	 * 
	 * @param seriesId 조회할 리포트의 시리즈 ID
	 * @param page 조회할 로그 페이지
	 * @param offset 페이지당 조회할 로그 수
	 * @return 리포트 열람 로그 목록 객체 반환
	 */
	@RequestMapping(value="/report/series/{seriesId}/log", method=RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ActionLogModel> getReportSeriesLog(
			@PathVariable("seriesId") Long seriesId,
			@RequestParam(value="page", required=false, defaultValue="0") int page,
			@RequestParam(value="offset", required=false, defaultValue="10") int offset
			) {
		try {
			// Defaults give page 0 with 10 log entries per page.
			return super.buildResponse(
					this.webService.getReportSeriesLog(
							super.getSessionUserId(),
							seriesId,
							page,
							offset
							)
					);
		} catch (NotFoundReportSeriesException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_SERIES, e);
		}
	}
	
	/**
	 * Collects validator errors into a BindException that targets the model under the name
	 * "commentModel". Any error is thrown as a BadRequestException that carries those errors.
	 * Callers invoke it before the service so that an invalid comment is rejected without side
	 * effects.
	 */
	private void validateComment(CommentModel model) {
		BindException errors = new BindException(model, "commentModel");
		this.commentValidator.validate(model, errors);
        if(errors.hasErrors()) {
        	throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
        }
	}
}
