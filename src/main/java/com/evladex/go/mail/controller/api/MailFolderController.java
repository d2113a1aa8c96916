/*
 * Exposes the mail folder, tag and saved-search operations as HTTP endpoints, each delegating to
 * MailFolderWebService. Every call passes the IMAP access model and/or the session user id from
 * the base controller. Results are wrapped with buildResponse, and actions that return nothing
 * reply with buildOkResponse. Only the gadget endpoint has its own branch, for dormant accounts.
 */
package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.mail.domain.model.MailSharedFolderReaderCreateModel;
import com.evladex.go.mail.domain.model.MailSharedFolderReaderModel;
import com.evladex.go.mail.model.MailFolderGadgetModel;
import com.evladex.go.mail.model.MailFolderListModel;
import com.evladex.go.mail.model.MailFolderModel;
import com.evladex.go.mail.model.MailSearchQueryModel;
import com.evladex.go.mail.model.MailTagModel;
import com.evladex.go.mail.service.MailFolderWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MailFolderController extends BaseMailController {

	/**
	 * Every endpoint here delegates to this service and holds no state of its own.
	 */
	@Autowired
	private MailFolderWebService webService;

	/**
	 * 사용자의 편지함 구조조회
	 * 
	 * @return ResponseWrapper<MailFolderListModel>
	 */
	@RequestMapping(value = "/mail/folder/all", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<MailFolderListModel> getAllMailFolder() {
		// The session user id and the IMAP access model are both passed, and the result goes back
		// wrapped as is.
		return buildResponse(webService.getAllMailFolder(getSessionUserId(), getImapAccessModel()));
	}

	/**
	 * 사용자의 편지함 목록만 조회
	 * 
	 * @return ResponseWrapper<MailFolderListModel>
	 */
	@RequestMapping(value = "/mail/folder/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<MailFolderListModel> getAllMailFolderOnly() {
		return buildResponse(webService.getAllMailFolderOnly(getSessionUserId(), getImapAccessModel()));
	}

	/**
	 * 편지함 정보 조회
	 * 
	 * @return ResponseWrapper<List<MailFolderModel>>
	 */
	@RequestMapping(value = "/mail/folder/info", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<MailFolderModel>> getMailFolderInfo() {
		return buildResponse(webService.getMailFolderInfo(getSessionUserId(), getImapAccessModel()));
	}

	/**
	 * IMAP에 해당 폴더를 생성한다.
	 * 
	 * @param folderName
	 * @return Response
	 */
	@RequestMapping(value = "/mail/folder/create", method = RequestMethod.POST)
	@ResponseBody
	public Response createFolder(@RequestParam(value = "folderName", required = true) String folderName) {
		// Only the IMAP access model is passed, unlike rename and delete, which also pass the
		// session user id.
		webService.createFolder(getImapAccessModel(), folderName);
		return buildOkResponse();
	}

	/**
	 * 지정한 폴더의 명을 변경한다.
	 * 
	 * @param previousName
	 * @param newName
	 * @return Response
	 */
	@RequestMapping(value = "/mail/folder/modify", method = RequestMethod.POST)
	@ResponseBody
	public Response modifyFolder(@RequestParam(value = "previousName", required = true) String previousName, 
			@RequestParam(value = "newName", required = true) String newName) {
		// Both names are required; the user id goes along with the IMAP model for the rename.
		webService.modifyFolder(getSessionUserId(), getImapAccessModel(), previousName, newName);
		return buildOkResponse();
	}

	/**
	 * 지정한 폴더를 삭제한다.
	 * 
	 * @param folderName
	 * @return Response
	 */
	@RequestMapping(value = "/mail/folder/delete", method = RequestMethod.POST)
	@ResponseBody
	public Response deleteFolder(@RequestParam(value = "folderName", required = true) String folderName) {
		webService.deleteFolder(getSessionUserId(), getImapAccessModel(), folderName);
		return buildOkResponse();
	}

	/**
	 * 지정한 폴더내의 메일목록을 비운다.
	 * 
	 * @param folderName
	 * @return Response
	 */
	@RequestMapping(value = "/mail/folder/empty", method = RequestMethod.POST)
	@ResponseBody
	public Response emptyFolder(@RequestParam(value = "folderName", required = true) String folderName) {
		// Like folder creation, this gets the IMAP access model without a user id.
		webService.emptyFolder(getImapAccessModel(), folderName);
		return buildOkResponse();
	}

	/**
	 * 편지함 공유목록 조회
	 * 
	 * @param folderUid
	 * @return ResponseWrapper<List<MailSharedFolderReaderModel>>
	 */
	@RequestMapping(value = "/mail/folder/share/reader", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<MailSharedFolderReaderModel>> sharedFolderReaderList(
			@RequestParam(value = "folderUid", required = true) Long folderUid) {
		// This call passes no IMAP access model, only the session user id and the folderUid.
		return buildResponse(webService.getSharedFolderReaderList(getSessionUserId(), folderUid));
	}

	/**
	 * 편지함 공유 열람자 설정
	 * 
	 * @param model
	 * @return Response
	 */
	@RequestMapping(value = "/mail/folder/share/reader", method = RequestMethod.PUT)
	@ResponseBody
	public Response setSharedFolderReader(@RequestBody MailSharedFolderReaderCreateModel model) {
		// The same path as the reader list, but PUT with a JSON body replaces the reader settings.
		webService.setSharedFolderReaderList(getSessionUserId(), model);
		return buildOkResponse();
	}

	/**
	 * 용도별 gadget - folder 설정값 조회
	 * 
	 * @param folderNames
	 * @param quickFolderNames
	 * @return ResponseWrapper<MailFolderGadgetModel>
	 */
	@RequestMapping(value = "/mail/folder/gadget", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<MailFolderGadgetModel> getMailFolderGadget(
			@RequestParam(value = "gFolders[]", required = false) String[] folderNames,
			@RequestParam(value = "gqFolders[]", required = false) String[] quickFolderNames) {

		// Dormant accounts get a model with only the dormant flag set, and IMAP is never contacted
		// for them.
		if (getSessionUser().isAccountStatusDormant()) {
			MailFolderGadgetModel model = new MailFolderGadgetModel();
			model.setDormant(true);
			return buildResponse(model);
		}

		// Both arrays are optional and may be null when the client sends no gFolders[] or
		// gqFolders[] values.
		return buildResponse(webService.getGadgetFolderList(getImapAccessModel(), folderNames, quickFolderNames));
	}

	/**
	 * 태그 조회
	 * 
	 * @return ResponseWrapper<List<MailTagModel>>
	 */
	@RequestMapping(value = "/mail/tag/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<MailTagModel>> getMailTagList() {
		return buildResponse(webService.getMailTagList(getImapAccessModel()));
	}
	
	/**
	 * 태그를 생성한다.
	 * 
	 * @param tagName
	 * @param tagColor
	 * @return Response
	 */
	@RequestMapping(value = "/mail/tag/create", method = RequestMethod.POST)
	@ResponseBody
	public Response createMailTag(@RequestParam(value = "tagName", required = true) String tagName,
			@RequestParam(value = "tagColor", required = true) String tagColor) {
		webService.createMailTag(getImapAccessModel(), tagName, tagColor);
		return buildOkResponse();
	}

	/**
	 * 태그를 수정한다.
	 * 
	 * @param tagId
	 * @param tagName
	 * @param tagColor
	 * @return Response
	 */
	@RequestMapping(value = "/mail/tag/modify", method = RequestMethod.POST)
	@ResponseBody
	public Response modifyMailTag(@RequestParam(value = "oldId", required = true) Integer tagId,
			@RequestParam(value = "tagName", required = true) String tagName,
			@RequestParam(value = "tagColor", required = true) String tagColor) {
		// The tag id is read from the "oldId" request parameter, not from a parameter named tagId.
		webService.modifyMailTag(getImapAccessModel(), tagId, tagName, tagColor);
		return buildOkResponse();
	}

	/**
	 * IMAP에 해당 태그를 삭제한다.
	 * 
	 * @param tagIds
	 * @return Response
	 */
	@RequestMapping(value = "/mail/tag/delete", method = RequestMethod.POST)
	@ResponseBody
	public Response deleteMailTag(@RequestParam(value = "tagIds", required = true) Integer[] tagIds) {
		// Tag deletion passes the session user id, while tag creation and change pass only the
		// IMAP access model.
		webService.deleteMailTags(getSessionUserId(), getImapAccessModel(), tagIds);
		return buildOkResponse();
	}

	/**
	 * 검색 쿼리 조회
	 * 
	 * @return ResponseWrapper<List<MailSearchQueryModel>>
	 */
	@RequestMapping(value = "/mail/searchquery/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<MailSearchQueryModel>> getMailSearchQueryList() {
		return buildResponse(webService.getMailSearchQueryList(getImapAccessModel()));
	}

	/**
	 * IMAP에 검색 쿼리를 생성한다.
	 * 
	 * @param searchName
	 * @param searchQuery
	 * @return Response
	 */
	@RequestMapping(value = "/mail/searchquery/create", method = RequestMethod.POST)
	@ResponseBody
	public Response createMailSearchQuery(@RequestParam(value = "searchName", required = true) String searchName,
			@RequestParam(value = "searchQuery", required = true) String searchQuery) {
		webService.createMailSearchQuery(getImapAccessModel(), searchName, searchQuery);
		return buildOkResponse();
	}

	/**
	 * IMAP에 해당 검색 쿼리를 삭제한다.
	 * 
	 * @param queryIds
	 * @return Response
	 */
	@RequestMapping(value = "/mail/searchquery/delete", method = RequestMethod.POST)
	@ResponseBody
	public Response deleteMailSearchQuery(@RequestParam(value = "searchQueryIds", required = true) Integer[] queryIds) {
		// The ids are read from the "searchQueryIds" parameter and sent in one call.
		webService.deleteMailSearchQuerys(getImapAccessModel(), queryIds);
		return buildOkResponse();
	}
}
