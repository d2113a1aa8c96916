package com.evladex.go.board.admin.controller.api;

import com.evladex.go.board.controller.api.BaseBoardTreeController;
import com.evladex.go.board.domain.BoardTreeNode;
import com.evladex.go.board.domain.model.BoardNodeModel;
import com.evladex.go.board.domain.model.base.BoardTreeNodeModel;
import com.evladex.go.board.domain.model.base.SimpleBoardModel;
import com.evladex.go.board.service.BoardTreeWebService;
import com.evladex.go.board.service.BoardWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.exception.DuplicatedException;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.service.AuditManagerForAdmin;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Admin 게시판 계층 구조 Controller
 */
@Controller
public class BoardTreeController extends BaseBoardTreeController {

    @Autowired
    private AuditManagerForAdmin auditManager;

    @Autowired
    private BoardTreeWebService webService;

    @Autowired
    private BoardWebService boardWebService;

    /**게시판 폴더 리스트 조회
     * @param parentId 폴더 ID
     * @return {@link ResponseWrapper}*/
    @RequestMapping(value = {"/company/board/folders"}, method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<List<BoardNodeModel>> getCompanyBoardFolders(@RequestParam(value = "parentId", required = false) Long parentId) {
        try {
            return buildResponse(webService.getCompanyBoardFolder(getSessionCompanyId(), parentId));
        } catch (DuplicatedException e) {
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_NAME);
        } catch (Exception e) {
            throw new InternalServerErrorException(e);
        }
    }

    /**폴더 or 게시판 등록하기
     * @param nodeType 게시판 or 폴더 타입
     * @param model 폴더 or 게시판 등록하는 모델
     * @return {@link ResponseWrapper}
     * */
    @RequestMapping(value = {"/company/board/{nodeType}"}, method = {RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<BoardTreeNodeModel> addCompanyBoardNode(@PathVariable("nodeType") String nodeType, @RequestBody BoardTreeNodeModel model) {
        BoardTreeNodeModel returnModel = null;
        SessionUser actor = getSessionUser();
        BoardTreeNode.NodeType type = BoardTreeNode.NodeType.valueOf(nodeType);
        try {
            returnModel = webService.addCompanyBoardNode(actor.getCompanyId(), model.getNodeValue(), type, model.getParentId());
        } catch (DuplicatedException e) {//새로 작성하는 폴더 or 게시판 이름이 중복될 경우
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_NAME);
        } catch (NotFoundCompanyException e) { //세션에서 회사 id값으로 회사 정보 찾을 수 없는 경우
            throw new NotFoundCompanyException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        }
        this.auditManager.auditAddBoard(actor, type, returnModel.getNodeValue());
        return buildResponse(returnModel);
    }

    /**폴더 이름 변경하기
     *
     * @param nodeType 게시판 or 폴더 타입
     * @param nodId 수정하려는 폴더 or 게시판 id
     * @param model 수정된 게시판 or 폴더 값
     * @return {@link ResponseWrapper}
    */
    @RequestMapping(value = {"/company/board/{nodeType}/{nodId}"}, method = {RequestMethod.PUT})
    @ResponseBody
    public ResponseWrapper<BoardTreeNodeModel> updateCompanyBoardNode(@PathVariable("nodeType") String nodeType, @PathVariable("nodId") Long nodId, @RequestBody BoardTreeNodeModel model) {
        BoardTreeNodeModel returnModel = null;
        SessionUser actor = getSessionUser();
        BoardTreeNode.NodeType type = BoardTreeNode.NodeType.valueOf(nodeType);
        try {
            returnModel = webService.updateCompanyBoardNode(getSessionCompanyId(), model.getNodeValue(), nodId, type);
        } catch (DuplicatedException e) { //수정하려는 폴더 or 게시판 이름이 중복 될경우
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_NAME);
        } catch (BadRequestException e) { //수정하려는 폴더 or 게시판 아이디가 유효하지 않은 경우
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        this.auditManager.auditModifyBoard(actor, type, returnModel.getNodeValue());
        return buildResponse(returnModel);
    }

    /**폴더 or 게시판 삭제하기
     * @param nodeType 게시판 or 폴더
     * @param nodId 삭제하려는 폴더 or 게시판 id값
     * @return {@link com.evladex.go.core.controller.api.model.Response}
     * */
    @RequestMapping(value = {"/company/board/{nodeType}/{nodId}"}, method = {RequestMethod.DELETE})
    @ResponseBody
    public Response removeCompanyBoardSeperator(@PathVariable("nodeType") String nodeType, @PathVariable("nodId") Long nodId) {
        SessionUser actor = getSessionUser();
        BoardTreeNodeModel returnModel = null;
        BoardTreeNode.NodeType type = BoardTreeNode.NodeType.valueOf(nodeType);
        try {
            returnModel = webService.removeCompanyBoardNode(actor.getCompanyId(), nodId, type);
        } catch (BadRequestException e) { //삭제하려는 게시판 or 폴더 아이디가 유효하지 않은 경우
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        auditManager.auditDeleteBoard(actor, type, returnModel.getNodeValue());
        return buildOkResponse();
    }

    /**이동하려는 폴더 or 게시판 id값 받아서 이동시키기
     * @param nodeId 이동하려는 폴더 or 게시판 id
     * @param model 이동 정보
     * @return {@link ResponseWrapper}*/
    @ResponseBody
    @RequestMapping(value = {"/company/board/{nodeId}/move"}, method = RequestMethod.PUT)
    public ResponseWrapper<BoardTreeNodeModel> move(@PathVariable("nodeId") Long nodeId,
                                                    @RequestBody BoardTreeNodeModel model) {
        SessionUser actor = getSessionUser();
        BoardTreeNodeModel result = webService.move(getSessionCompanyId(), nodeId, model);
        this.auditManager.auditUpdateBoard(actor, BoardTreeNode.NodeType.BOARD);
        return buildResponse(result);
    }

    /**
     * 회사 게시판 폴더 및 계층 구조 조회
     *
     * @return 게시판 폴더와 계층 정보
     */
    @ResponseBody
    @RequestMapping(value = {"/board/company/folder"}, method = RequestMethod.GET)
    public List<JsTreeNodeModel> getFolderNodes(@RequestParam(value = "parentId", required = false) Long parentId) {
        return webService.getCompanyBoardFolderNodes(getSessionUserId(), getSessionCompanyId(), parentId);
    }

    /**
     * 회사 게시판 폴더별 게시판 리스트 조회
     *
     * @param nodeId 폴더 ID
     * @return 게시판 리스트
     */
    @ResponseBody
    @RequestMapping(value = {"/board/company/folder/{nodeId}/nodes"}, method = RequestMethod.GET)
    public ResponseWrapper<List<SimpleBoardModel>> getNodeListOfFolder(@PathVariable("nodeId") Long nodeId) {
        return buildResponse(webService.getCompanyBoardList(getSessionUserId(), nodeId));
    }

}
