/*
 * Exposes the REST endpoints that create, change, remove and read boards, transfer boards to a
 * department, and change the status of or delete several boards at once. Each handler takes the
 * acting SessionUser from the session, hands the work to BoardWebService, and turns the service's
 * failures into BadRequestException, UnauthorizedException or NotFoundBoardException with a
 * message key. Create and update first pass the body through validateBoardModel, so a malformed
 * model is rejected before the service is called. Audit records go through AuditManagerForAdmin
 * only when the actor is a site admin, and only after the service call has returned.
 */
package com.evladex.go.board.controller.api;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.BoardTreeNode;
import com.evladex.go.board.domain.model.ClassicBoardModel;
import com.evladex.go.board.domain.model.OwnerModel;
import com.evladex.go.board.domain.model.StreamBoardModel;
import com.evladex.go.board.domain.model.SuperMasterBoardModel;
import com.evladex.go.board.domain.model.base.BoardModel;
import com.evladex.go.board.exception.DuplicatedBoardNameException;
import com.evladex.go.board.exception.InvalidMasterException;
import com.evladex.go.board.exception.NotFoundBoardException;
import com.evladex.go.board.service.BoardWebService;
import com.evladex.go.board.validator.BoardModelValidator;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 게시판 Controller
 */
public class BaseBoardController extends ApiController {
    /**
     * Shared with subclasses; every endpoint in this class hands its board logic to this service.
     */
    @Autowired
    protected BoardWebService boardWebService;

    /**
     * Private to this class, and used only by the four handlers that audit site-admin actions:
     * create, update, single delete and detail read.
     */
    @Autowired
    private AuditManagerForAdmin auditManager;

    /**
     * 게시판 생성(폼 등록을 위한)
     *
     * @param boardModel (폼 등록시 사용되는 모델)
     * @return BoardModel(게시판 정보가 담겨있는)
     */
    @RequestMapping(value = {"/department/{deptId}/board", "/community/{communityId}/board", "/company/board"}, method = {RequestMethod.POST})
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ResponseWrapper<BoardModel> createBoard(@RequestBody BoardModel boardModel) {
        // One handler serves the department, community and company URLs, and it binds no path
        // variable, so the company and creator ids sent to the service come only from the session
        // user.
        SessionUser actor = getSessionUser();
        BoardModel model;
        // Validation runs outside the try, so its BadRequestException reaches the client as thrown
        // rather than being remapped below.
        validateBoardModel(boardModel);
        try {
            model = this.boardWebService.createBoard(actor.getCompanyId(), actor.getId(), boardModel);
            // Sits after the service call inside the try, so nothing is audited when creation
            // throws, and a non-admin actor is never audited.
            if (actor.isSiteAdmin()) {
                this.auditManager.auditAddBoard(actor, BoardTreeNode.NodeType.BOARD, model.getName());
            }
        } catch (InvalidMasterException e) {//폼 등록에 존재하는 마스터 정보가 잘못 되었을 경우
            // Both service failures become BadRequestException, differing only in message key, and
            // keep the service exception as cause.
            throw new BadRequestException(ExceptionMessageKey.BOARD_MASTER_ERROR, e);
        } catch (DuplicatedBoardNameException e) {//게시판 이름이 중복된 경우
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_BOARD_NAME, e);
        }
        return buildResponse(model);
    }

    /**
     * 게시판 변경(폼 수정을 위한)
     *
     * @param boardId
     * @param boardModel (폼 등록시 사용되는 모델)
     * @return BoardModel(게시판 정보가 담겨있는)
     */
    @RequestMapping(value = {"/board/{boardId}"}, method = {RequestMethod.PUT})
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public ResponseWrapper<BoardModel> putBoard(@PathVariable("boardId") Long boardId, @RequestBody BoardModel boardModel) {
        BoardModel model;
        validateBoardModel(boardModel);
        SessionUser actor = getSessionUser();
        try {
            // The whole SessionUser goes to the service, which can raise UnauthorizedException;
            // that is rethrown with the UNAUTHORIZED key and the service exception as cause.
            model = this.boardWebService.updateBoard(actor, boardId, boardModel);
        } catch (DuplicatedBoardNameException e) {//게시판 이름이 중복된 경우
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_BOARD_NAME, e);
        } catch (UnauthorizedException e) {//게시판 수정 권한이 없는 경우
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
        // The audit uses the name from the model the service returned, so a renamed board is
        // logged under its new name.
        if (actor.isSiteAdmin()) {
            this.auditManager.auditModifyBoard(actor, BoardTreeNode.NodeType.BOARD, model.getName());
        }
        return buildResponse(model);
    }

    /**
     * 게시판 삭제(폼 삭제를 위한)
     *
     * @param boardId
     * @return Ok
     */
    @RequestMapping(value = {"/board/{boardId}"}, method = {RequestMethod.DELETE})
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public Response removeBoard(@PathVariable("boardId") Long boardId) {
        SessionUser actor = getSessionUser();
        SuperMasterBoardModel model;
        try {
            // The board is read before it is removed so its name is still available for the audit
            // entry afterwards; if either call throws, nothing is audited.
            model = boardWebService.getBoardInfo(actor, boardId);
            this.boardWebService.removeBoard(actor, boardId);
        } catch (UnauthorizedException e) {
            // Only UnauthorizedException is remapped here; any other failure from the read or the
            // removal propagates as thrown.
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
        if (actor.isSiteAdmin()) {
            this.auditManager.auditDeleteBoard(actor, BoardTreeNode.NodeType.BOARD, model.getName());
        }
        return buildOkResponse();
    }

    /**
     * 게시판 상세정보 조회(폼 등록 등을 위한)
     *
     * @param boardId
     * @return BoardModel(게시판 정보가 담겨있는)
     */
    @RequestMapping(value = {"/board/{boardId}"}, method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<SuperMasterBoardModel> getBoardInfo(@PathVariable("boardId") Long boardId) {
        SessionUser actor = getSessionUser();
        SuperMasterBoardModel returnModel;
        try {
            // A NotFoundBoardException is rethrown as a new one with the NOT_FOUND_BOARD key,
            // keeping the service exception as cause.
            returnModel = this.boardWebService.getBoardInfo(actor, boardId);
        } catch (NotFoundBoardException e) {
            throw new NotFoundBoardException(ExceptionMessageKey.NOT_FOUND_BOARD, e);
        }
        // Even this read is audited, though only for site admins and only once the lookup has
        // succeeded.
        if (actor.isSiteAdmin()) {
            this.auditManager.auditGetBoard(actor, returnModel.getName());
        }
        return buildResponse(returnModel);
    }

    /**
     * 게시판 상세 정보 조회(스트림 목록 형태용)
     *
     * @param boardId
     * @return StreamBoardModel(게시판 정보가 담겨있는)
     */
    @RequestMapping(value = {"/board/{boardId}/stream"}, method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<StreamBoardModel> getBoardInfoAsStream(@PathVariable("boardId") Long boardId) {
        // The stream and classic views differ only in the service method and the model type;
        // neither remaps exceptions nor audits.
        return buildResponse(this.boardWebService.getBoardInfoAsStream(getSessionUser(), boardId));
    }

    /**
     * 게시판 상세 정보 조회(목록 형태용)
     *
     * @param boardId
     * @return ClassicBoardModel(게시판 정보가 담겨있는)
     */
    @RequestMapping(value = {"/board/{boardId}/classic"}, method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<ClassicBoardModel> getBoardInfoAsClassic(@PathVariable("boardId") Long boardId) {
        return buildResponse(this.boardWebService.getBoardInfoAsClassic(getSessionUser(), boardId));
    }

    /**
     * 게시판 마스터 관리자의 정보 조회
     *
     * @param boardId
     * @return 마스터 관리자 정보가 담긴 OwnerModel 모델
     */
    @RequestMapping(value = {"/board/{boardId}/master"}, method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<OwnerModel> getBoardMasterOwner(@PathVariable Long boardId) {
        // No session user is passed, so this lookup depends only on boardId.
        OwnerModel model = this.boardWebService.getBoardMasterOwnerInfo(boardId);
        return buildResponse(model);
    }

    /**
     * 게시판 부서 이관
     *
     * @param deptId
     * @param idsModel
     * @return Ok
     */
    @RequestMapping(value = {"/board/transfer/dept/{deptId}"}, method = {RequestMethod.PUT})
    @ResponseBody
    public Response transferBoards(@PathVariable Long deptId, @RequestBody IdsModel idsModel) {
        SessionUser actor = getSessionUser();
        // The actor, the target deptId and every id in the body go to the service in one call;
        // this handler does no exception mapping or auditing.
        this.boardWebService.boardTransfer(actor, deptId, idsModel.getIds());
        return buildOkResponse();
    }

    /**
     * 게시판 상태 일괄 수정
     *
     * @param ids
     * @param status 변경할 게시판 상태 (Board.Status)
     * @return Ok
     */
    @RequestMapping(value = {"/board/status/{status}"}, method = {RequestMethod.PUT})
    @ResponseBody
    public Response setBoards(@RequestBody IdsModel ids, @PathVariable("status") String status) {
        SessionUser actor = getSessionUser();
        // The status path segment becomes a Board.Status through EnumerationUtil and a cast, and
        // is applied to all ids in the body. PUT here and DELETE on /board/status/deleted share a
        // path but not an HTTP method, so they reach different handlers.
        this.boardWebService.updateBoards(actor, ids.getIds(), (Board.Status) EnumerationUtil.get(Board.Status.class, status));
        return buildOkResponse();
    }

    /**
     * 게시판 삭제(DB)
     *
     * @param ids
     * @return Ok
     */
    @RequestMapping(value = {"/board/status/deleted"}, method = {RequestMethod.DELETE})
    @ResponseBody
    public Response removeBoards(@RequestBody IdsModel ids) {
        SessionUser actor = getSessionUser();
        // Removes all listed boards in one service call, unlike removeBoard, which takes a single
        // id, reads the board first and audits.
        this.boardWebService.removeBoards(actor, ids.getIds());
        return buildOkResponse();
    }

    /**
     * Builds a new validator on each call and collects its errors in a BindException named
     * boardModel. Any single error aborts the request with BAD_REQUEST and attaches the
     * BindException, which carries the field errors.
     */
    private void validateBoardModel(BoardModel model) {
        BoardModelValidator validator = new BoardModelValidator();
        BindException errors = new BindException(model, "boardModel");
        validator.validate(model, errors);
        if (errors.hasErrors()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
        }
    }
}
