/*
 * Maps the document REST API onto DocsWebService, passing the session user id with path variables
 * and request bodies and wrapping returned models with buildResponse. Document and comment bodies
 * first pass through DocsModelValidator or CommentValidator via a BindException. A failed check
 * ends the request with BadRequestException before the service runs. Checked IOExceptions from
 * saving files become bad-request errors, except on document update, where they become internal
 * server errors. The three download handlers fetch an AttachFile and let AttachFileHelper stream
 * it into the servlet response, mapping any failure to NotFoundException.
 */
package com.evladex.go.docs.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.validator.CommentValidator;
import com.evladex.go.docs.domain.model.DocsInfoModel;
import com.evladex.go.docs.domain.model.DocsInfoReaderModel;
import com.evladex.go.docs.domain.model.DocsModel;
import com.evladex.go.docs.service.DocsWebService;
import com.evladex.go.docs.validator.DocsModelValidator;
import com.evladex.go.report.exception.NotFoundReportException;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Document API: create, update, read, versions, readers, removal, moves, comments and attachment
 * downloads. Every service call receives the session user id.
 */
@Controller
public class DocsController extends ApiController {

	@Autowired
    private DocsModelValidator validator;
	
	@Autowired
	private CommentValidator commentValidator;
	
	@Autowired
    private DocsWebService webService;
	
	@Autowired
	private AttachFileHelper attachFileHelper;
	
	@RequestMapping(value = "/docs", method = RequestMethod.POST)
	public @ResponseBody ResponseWrapper<DocsModel> createDocs(@RequestBody DocsModel model) {
		// Validation runs before the try block, so its BadRequestException reaches the client
		// unchanged and the service is never called with an invalid model.
		validateDocsModel(model);
		try {
			return buildResponse(webService.createDocs(getSessionUserId(), model));
		} catch (IOException e) {
			// A failed file save during creation is reported as a bad request.
			throw new BadRequestException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
		}
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/{docsId}", method = RequestMethod.PUT)
	public ResponseWrapper<DocsModel> updateDocs(@PathVariable("docsId") Long docsId, @RequestBody DocsModel model){
		// Binding errors are collected under the object name docsModel, the same name
		// validateDocsModel uses.
		BindException errors = new BindException(model, "docsModel");
		validator.validate(model, errors);
		// Only title field errors reject an update. Other errors the validator records are let
		// through, unlike createDocs, which rejects on any error.
		if (errors.hasFieldErrors("title")) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
		}
		try {
			return buildResponse(webService.updateDocs(getSessionUserId(), docsId, model));
		} catch (IOException e) {
			// Here a file save failure becomes an internal server error, whereas create and the
			// comment handlers map the same IOException to a bad request.
			throw new InternalServerErrorException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
		}
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/{docsId}", method = RequestMethod.GET)
	public ResponseWrapper<DocsInfoModel> getDocs(@PathVariable("docsId") Long docsId, @RequestParam(value="folderType", defaultValue="") String folderType){
		// folderType defaults to an empty string, so the service always receives a non-null value.
		return buildResponse(webService.getDocs(getSessionUserId(), docsId, folderType));
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/{docsId}/versions", method = RequestMethod.GET)
	public ResponseWrapper<List<DocsModel>> getDocsVersions(@PathVariable("docsId") Long docsId){
		return buildResponse(webService.getDocsVersions(getSessionUserId(), docsId));
	}
	
	@RequestMapping(value = "/docs/docsInfo/{docsInfoId}/reader", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<List<DocsInfoReaderModel>> getNoticeReader(
			@RequestParam(value="page", defaultValue="0") int page, 
			@RequestParam(value="offset", defaultValue="10") int offset,
			@RequestParam(value="property", defaultValue="updatedAt") String property,
			@RequestParam(value="direction", defaultValue="desc") String direction,
			@PathVariable("docsInfoId") Long docsInfoId) {
		// Readers are paged and sorted. By default this is page 0, 10 per page, ordered by
		// updatedAt descending. Only a user who reads the document sees its readers.
		PageModel<DocsInfoReaderModel> readers = 
				webService.getReaders(getSessionUserId(), docsInfoId, page, offset, property, direction);
		return buildResponse(readers);
	}
	
	@RequestMapping(value = "/docs/{docsId}", method = RequestMethod.DELETE)
	public @ResponseBody Response removeDocs(@PathVariable("docsId") Long docsId) {
		webService.removeDocs(getSessionUserId(), docsId);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/docs/{docsId}/version/delete", method = RequestMethod.DELETE)
	public @ResponseBody Response removeVersionDocs(@PathVariable("docsId") Long docsId) {
		webService.removeVersionDocs(getSessionUserId(), docsId);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/docs", method = RequestMethod.DELETE)
	public @ResponseBody Response bulkRemoveDocs(@RequestBody IdListRequest requestIds) {
		// The ids come from the IdListRequest body, which @RequestBody reads on a DELETE as on any
		// other method.
		webService.bulkRemoveDocs(getSessionUserId(), requestIds.getIds());
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/docs/requestwaiting", method = RequestMethod.DELETE)
	public @ResponseBody Response bulkRemoveRequestWaitingDocs(@RequestBody IdListRequest requestIds) {
		// Takes ids from the body like bulkRemoveDocs but calls the service's request-waiting
		// removal instead.
		webService.removeRequestWaitingDocs(getSessionUserId(), requestIds.getIds());
		return buildOkResponse();
	}

	@RequestMapping(value = "/docs/{docsId}/tempsave", method = RequestMethod.PUT)
	public @ResponseBody Response changeDocsStatusTempsave(@PathVariable("docsId") Long docsId) {
		// Changes the status through the service and returns only OK, not the updated document.
		webService.changeDocsStatusTempsave(getSessionUserId(), docsId);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/docs/foler/{folderId}/docs/move/{targetFolderId}", method = RequestMethod.PUT)
	public @ResponseBody Response moveDocs(@PathVariable("folderId") Long folderId, @PathVariable("targetFolderId") Long targetFolderId, @RequestBody IdListRequest requestIds) {
		// Both folder ids come from the path, and the documents to move come from the body's id
		// list.
		webService.moveDocs(getSessionUserId(), folderId, targetFolderId, requestIds.getIds());
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/docs/docsInfo/{docsInfoId}/comment", method = RequestMethod.POST)
	public @ResponseBody ResponseWrapper<CommentModel> addComment(@PathVariable("docsInfoId") Long docsInfoId, @RequestBody CommentModel commentModel) {
		// Comment validation precedes the service call, as in createDocs.
		validateComment(commentModel);
		try {
			return buildResponse(webService.addComment(getSessionUserId(), docsInfoId, commentModel));
		} catch (IOException e) {
			throw new BadRequestException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
		}
	}
	
	@RequestMapping(value = "/docs/docsInfo/{docsInfoId}/comment/{commentId}", method = RequestMethod.PUT)
	public @ResponseBody ResponseWrapper<CommentModel> updateComment(@PathVariable("docsInfoId") Long docsInfoId, @PathVariable("commentId") Long commentId, @RequestBody CommentModel commentModel) {
		validateComment(commentModel);
		try {
			return buildResponse(webService.updateComment(getSessionUserId(), docsInfoId, commentId, commentModel));
		} catch (IOException e) {
			throw new BadRequestException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
		}
	}
	
	@RequestMapping(value = "/docs/docsInfo/{docsInfoId}/comment/{commentId}", method = RequestMethod.DELETE)
	public @ResponseBody Response deleteComment(@PathVariable("docsInfoId") Long docsInfoId,@PathVariable("commentId") Long commentId) {
		webService.removeComment(getSessionUserId(), commentId);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/docs/docsInfo/{docsInfoId}/comment/{commentId}/reply", method = RequestMethod.POST)
	public @ResponseBody ResponseWrapper<CommentModel> createCommentReply(@PathVariable("docsInfoId") Long docsInfoId, @PathVariable("commentId") Long commentId,  @RequestBody CommentModel replyModel) {
		try {
			// Validation sits inside the try block, but its BadRequestException is not an
			// IOException, so it still propagates unchanged.
			validateComment(replyModel);
			return buildResponse(webService.replyComment(getSessionUserId(), commentId, replyModel));
		} catch (IOException e) {
			throw new BadRequestException(ExceptionMessageKey.FAILURE_FILE_SAVE, e);
		}
	}
	
	@RequestMapping(value = "/docs/docsInfo/{docsInfoId}/comment", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<List<CommentModel>> getComments(
			@PathVariable("docsInfoId") Long docsInfoId,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "15") int offset) {
		try {
			// Page defaults to 0 and offset to 15 for comments. A NotFoundReportException from the
			// service is translated into NotFoundException with NOT_FOUND_REPORT.
			return buildResponse(webService.getComments(getSessionUserId(), docsInfoId, page, offset));
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		}
	}
	
	@ResponseBody
    @RequestMapping(value = "/docs/{docsId}/download/{attachId}", method = RequestMethod.GET)
    public void downloadAttach(@PathVariable("docsId") Long docsId, @PathVariable("attachId") Long attachId, HttpServletRequest request, HttpServletResponse response){
        // The handler returns nothing; the helper writes the file straight into the servlet
        // response.
        try {
            AttachFile attachFile = webService.getAttachFile(getSessionUserId(), docsId, attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch (Exception e) {
            // Any exception from the lookup or from streaming is reported as NotFoundException
            // with NOT_FOUND, with the original kept as the cause.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }
	
	@ResponseBody
	@RequestMapping(value = "/docs/{docsId}/comment/{commentId}/download/{attachId}", method = RequestMethod.GET)
	public void downloadCommentAttach(@PathVariable("docsId") Long docsId, @PathVariable("attachId") Long attachId, @PathVariable("commentId") Long commentId, HttpServletRequest request, HttpServletResponse response) {
		try {
			// Looks the attachment up by document, comment and attachment ids together; failures
			// map to NOT_FOUND as in downloadAttach.
			AttachFile attachFile = webService.getCommentAttachFile(getSessionUserId(), docsId, commentId, attachId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		} catch (Exception e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}

	@ResponseBody
	@RequestMapping(value = "/docs/docsInfo/{docsInfoId}/comment/{commentId}/download/{attachId}", method = RequestMethod.GET)
	public void downloadDocsInfoCommentAttach(@PathVariable("docsInfoId") Long docsInfoId, @PathVariable("attachId") Long attachId, @PathVariable("commentId") Long commentId, HttpServletRequest request, HttpServletResponse response) {
		try {
			// Same as downloadCommentAttach, but addressed by docsInfoId rather than docsId.
			AttachFile attachFile = webService.getDocsInfoCommentAttachFile(getSessionUserId(), docsInfoId, commentId, attachId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		} catch (Exception e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/{docsId}/attach", method = RequestMethod.GET)
	public ResponseWrapper<List<AttachModel>> getAttaches(@PathVariable("docsId") Long docsId){
		// Returns attachment metadata as an AttachModel list, not file contents.
		return buildResponse(webService.getAttaches(getSessionUserId(), docsId));
	}
	
	/**
	 * Used by createDocs: any error the validator records, on any field, aborts with BAD_REQUEST
	 * carrying the BindException.
	 */
	private void validateDocsModel(DocsModel model) {
		BindException errors = new BindException(model, "docsModel");
		validator.validate(model, errors);
		if (errors.hasErrors()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
		}
	}
	
	/**
	 * Used by comment add, update and reply; errors are bound under commentModel, and any one of
	 * them aborts with BAD_REQUEST.
	 */
	private void validateComment(CommentModel model) {
		BindException errors = new BindException(model, "commentModel");
		commentValidator.validate(model, errors);
		if (errors.hasErrors()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
		}
	}
	
}
