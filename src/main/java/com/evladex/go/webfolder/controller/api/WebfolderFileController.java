/*
 * Exposes webfolder file operations over HTTP: uploading, saving mail attachments into the
 * webfolder, fetching webfolder files for a mail being written, downloading and previewing. Each
 * handler passes the session user's id and a condition model to WebfolderFileWebService, which
 * does the work. The controller only binds parameters and wraps results. Download and preview
 * build the same WebfolderFileCondModel from request parameters after running the path through
 * validatePath from FileValidator. Download takes a list of uids, while preview takes exactly one.
 */
package com.evladex.go.webfolder.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.validator.self.FileValidator;
import com.evladex.go.mail.model.MailAttachPreviewModel;
import com.evladex.go.mail.model.MailWriteAttachModel;
import com.evladex.go.webfolder.WebfolderType;
import com.evladex.go.webfolder.model.WebfolderFileCondModel;
import com.evladex.go.webfolder.model.WebfolderFileUploadCondModel;
import com.evladex.go.webfolder.model.WebfolderMailAttachSaveModel;
import com.evladex.go.webfolder.service.WebfolderFileWebService;
import com.google.common.primitives.Longs;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class WebfolderFileController extends ApiController implements FileValidator {
	@Autowired
	private WebfolderFileWebService webfolderFileWebService;

	/**
	 * 파일 업로드
	 * @param model 업로드 정보
	 * @return Response
	 */
	@RequestMapping(value = "/webfolder/file/create", method = RequestMethod.POST)
	@ResponseBody
	public Response uploadWebfolderFile(@RequestBody WebfolderFileUploadCondModel model) {
		// The body model goes to the service unchanged, with the session user's id. Only an OK
		// response is returned, with no data.
		webfolderFileWebService.uploadFiles(getSessionUserId(), model);
		return buildOkResponse();
	}

	/**
	 * 웹폴더에 메일 첨부파일 저장
	 * @param model 저장정보
	 */
	@RequestMapping(value = "/webfolder/mail/attach/save", method = RequestMethod.POST)
	@ResponseBody
	public Response saveMailAttach(@RequestBody WebfolderMailAttachSaveModel model) {
		// The save runs entirely in the service, and the caller receives a plain OK response.
		webfolderFileWebService.saveMailAttach(getSessionUserId(), model);
		return buildOkResponse();
	}
	
	/**
	 * 메일 작성시 웹폴더 첨부파일 가져오기 
	 * @param model 첨부파일 조회 조건
	 * @return List<MailWriteAttachModel>
	 */
	@RequestMapping(value = "/webfolder/mail/attach/write", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<List<MailWriteAttachModel>> writeMailAttach(@RequestBody WebfolderFileCondModel model) {
		// The list of attachment models from the service is wrapped in a ResponseWrapper for the
		// mail compose screen.
		return buildResponse(webfolderFileWebService.writeMailAttach(getSessionUserId(), model));
	}
	
	/**
	 * 첨부파일 다운로드
	 * @param type
	 * @param path
	 * @param sharedUserSeq
	 * @param sroot
	 * @param uids
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/webfolder/file/download", method = { RequestMethod.GET, RequestMethod.POST})
	@ResponseBody
	public void downloadWebfolderFile(
			@RequestParam(value = "type", defaultValue = "user", required = false) String type,
			@RequestParam("path") String path,
			@RequestParam(value="sharedUserSeq", defaultValue="0", required = false) long sharedUserSeq,
			@RequestParam(value = "sroot", required = false) String sroot,
			@RequestParam("uids") List<Long> uids,
			HttpServletRequest request,
			HttpServletResponse response) {
		// If validatePath throws, no model is built and the service is not called.
		validatePath(new String[] { path });
		WebfolderFileCondModel model = new WebfolderFileCondModel();
		// type defaults to user when absent. getByValue turns the string into a WebfolderType.
		model.setType(WebfolderType.getByValue(type));
		model.setPath(path);
		// sharedUserSeq is 0 when the parameter is not sent.
		model.setSharedUserSeq(sharedUserSeq);
		model.setSroot(sroot);
		// Longs.toArray unboxes the bound list, so uids=3&uids=7 gives long[]{3, 7}. A null
		// element would throw NullPointerException.
		model.setUids(Longs.toArray(uids));
		// Nothing is returned here. Request and response are handed to the service, so any file
		// content has to be written by the service through that response.
		webfolderFileWebService.downloadFiles(request, response, getSessionUserId(), model);
	}

	/**
	 * 단일 파일의 미리보기 기능 지원
	 * @param uid 파일 고유번호
	 */
	@RequestMapping(value = "/webfolder/file/preview", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public ResponseWrapper<MailAttachPreviewModel> previewWebfolderFile(
			@RequestParam(value = "type", defaultValue = "user", required = false) String type,
			@RequestParam(value = "path", required = true) String path,
			@RequestParam(value = "sharedUserSeq", defaultValue = "0", required = false) long sharedUserSeq,
			@RequestParam(value = "sroot", required = false) String sroot,
			@RequestParam(value = "uid", required = true) long uid) {
		// Same path check as download, done before the model is built.
		validatePath(new String[] { path });
		WebfolderFileCondModel model = new WebfolderFileCondModel();
		model.setType(WebfolderType.getByValue(type));
		model.setPath(path);
		model.setSharedUserSeq(sharedUserSeq);
		model.setSroot(sroot);
		// The single uid is wrapped in a one-element array, so preview reuses the condition model
		// that download fills with many uids.
		model.setUids(new long[] { uid });
		// The preview model from the service is returned inside a ResponseWrapper.
		return buildResponse(webfolderFileWebService.previewFile(getSessionUserId(), model));
	}
}
