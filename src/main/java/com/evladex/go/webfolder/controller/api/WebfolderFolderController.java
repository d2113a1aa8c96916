package com.evladex.go.webfolder.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.webfolder.model.WebfolderCopyAndMoveModel;
import com.evladex.go.webfolder.model.WebfolderCreateModel;
import com.evladex.go.webfolder.model.WebfolderDeleteModel;
import com.evladex.go.webfolder.model.WebfolderFolderModel;
import com.evladex.go.webfolder.model.WebfolderRenameModel;
import com.evladex.go.webfolder.service.WebfolderFolderWebService;

import java.io.UnsupportedEncodingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Folder list, create, delete, rename and copy/move endpoints. Every service call gets the session
 * user id alongside the request data.
 */
@Controller
public class WebfolderFolderController extends ApiController {

	@Autowired
	private WebfolderFolderWebService webfolderFolderWebService;

	/**
	 * 웹폴더 폴더 리스트 조회
	 * @param userSeq 개인계정, 단체계정(그룹부서)
	 * @param fullPath nodeNum|name, 최상위 경로인 경우
	 * @param path nodeNum(상위경로값), sub folder(경로값>menu=path)
	 * @param type 개인(user), 그룹(공유) 웹폴더(group), 공유 받은 폴더(share)
	 * @param nodeNum nodeNum(그룹, 404), nodeNum|,nodeNum(개인)
	 * @param sortby the field to sort
	 * @param sortDir 오름차순, 내림차순
	 * @param searchType 검색필드(이름, 올린사람, 파일내용)
	 * @param currentPage 현재 페이지 
	 * @param offset 한페이지 목록 갯수
	 *  @param sroot share 권한 관련 (w-read권한 보유 r, e-edit권한 보유 e, w-홈)
	 *  @param keyWord 검색 키워드
	 * @return 파일 리스트
	 */
	@RequestMapping(value = "/webfolder/folder/list", method = {RequestMethod.GET})
	@ResponseBody
	public ResponseWrapper<WebfolderFolderModel> getFolderList(@RequestParam(value = "userSeq", required = false) Long userSeq,
			@RequestParam(value = "fullPath", required = true) String fullPath,
			@RequestParam(value = "path", required = false,  defaultValue = "/") String path,   
			@RequestParam(value = "type", required = false, defaultValue = "user") String type,
			@RequestParam(value = "nodeNum", required=false, defaultValue="0|") String nodeNum,
			@RequestParam(value = "sortby", required = false, defaultValue = "name") String sortby,  
			@RequestParam(value = "sortDir", required = false, defaultValue = "asc") String sortDir,  
			@RequestParam(value = "searchType", required = false, defaultValue = "name") String searchType,  
			@RequestParam(value = "currentPage", required = false, defaultValue = "1") int currentPage, 
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset, 
			@RequestParam(value = "sroot", required = false) String sroot,
			@RequestParam(value = "keyWord", required = false) String keyWord) throws UnsupportedEncodingException {
		// searchType and fullPath are not set on the model; they are passed to the service as
		// separate arguments.
		WebfolderFolderModel webfolderFolderModel = new WebfolderFolderModel();    
		webfolderFolderModel.setUserSeq(userSeq);
		// Defaults: path "/" and nodeNum "0|" when the caller omits them, so a bare request lists
		// from the top.
		webfolderFolderModel.setPath(path);
		webfolderFolderModel.setType(type);
		webfolderFolderModel.setNodeNum(nodeNum);
		webfolderFolderModel.setSortby(sortby);
		webfolderFolderModel.setSortDir(sortDir);
		webfolderFolderModel.setCurrentPage(currentPage);
		// The "offset" parameter is the page size (20 by default), not a row offset. currentPage=3
		// with offset=20 asks for the third page of 20 entries.
		webfolderFolderModel.setPageBase(offset);
		// Folder authority is always "W" here, whatever the caller sends; share permissions travel
		// separately in sroot.
		webfolderFolderModel.setFolderAuth("W");
		webfolderFolderModel.setKeyWord(keyWord);
		webfolderFolderModel.setSroot(sroot);
		// The session user is passed first, so the list reflects that user even when another
		// userSeq is given.
		return buildResponse(webfolderFolderWebService.getFolderList(getSessionUserId(), webfolderFolderModel, fullPath, searchType));
	}

	/**
	 * 폴더 생성
	 * @param model 웹폴더 생성 모델
	 * @return 응답처리
	 */
	@RequestMapping(value = "/webfolder/folder/create", method = { RequestMethod.POST })
	@ResponseBody
	public Response addWebfolder(@RequestBody WebfolderCreateModel model) {
		webfolderFolderWebService.addWebfolder(getSessionUserId(), model);
		return buildOkResponse();
	}
	
	
	/**
	 * 폴더 및 파일 삭제
	 * @param model 폴더/파일 삭제 
	 * @return 응답처리
	 */
	@RequestMapping(value = "/webfolder/folder/delete", method = { RequestMethod.POST })
	@ResponseBody
	public Response deleteWebfolder(@RequestBody WebfolderDeleteModel model) {
		// One call removes both folders and files named in the model.
		webfolderFolderWebService.deleteWebfoldersAndFiles(getSessionUserId(), model);
		return buildOkResponse();
	}
	
	/**
	 * 폴더 명 수정
	 * @param model 폴더 명 수정 정보
	 * @return 응답처리
	 */
	@RequestMapping(value = "/webfolder/folder/rename", method = { RequestMethod.POST })
	@ResponseBody
	public Response renameWebfolder(@RequestBody WebfolderRenameModel model) {
		webfolderFolderWebService.renameWebfolder(getSessionUserId(), model);
		return buildOkResponse();
	}
	
	/**
	 * 웹폴더 이동, 복사
	 * @param model 복사경로 정보
	 * @return 응답처리
	 */
	@RequestMapping(value = "/webfolder/folder/copymove", method = { RequestMethod.POST })
	@ResponseBody
	public Response copyMoveWebfoldersAndFiles(@RequestBody WebfolderCopyAndMoveModel model) {
		webfolderFolderWebService.copyMoveWebfoldersAndFiles(getSessionUserId(), model);
		return buildOkResponse();
	}
}
