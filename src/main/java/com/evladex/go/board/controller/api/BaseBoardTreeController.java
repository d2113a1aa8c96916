/*
 * Serves board tree listings for one department and for the whole company, filtered by a
 * Board.Status given in the URL. The status text is converted with EnumerationUtil, the lookup
 * goes to BoardTreeWebService, service failures become HTTP error exceptions, and a company
 * listing requested by a site admin is recorded through AuditManagerForAdmin.
 */
package com.evladex.go.board.controller.api;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.model.DeptBoardTreeNodeModel;
import com.evladex.go.board.domain.model.base.BoardTreeNodeModel;
import com.evladex.go.board.service.BoardTreeWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 게시판 트리 BaseController
 */
@Controller
public class BaseBoardTreeController extends ApiController {
    /**
     * Private to this class; it serves both listing endpoints.
     */
    @Autowired
    private BoardTreeWebService webService;

    @Autowired
    private AuditManagerForAdmin auditManager;
    private final static int page_none = -1;

    /**부서 게시판 리스트 가져오기
     * @param deptId 부서 id
     * @param statusStr Board.Status
     * @return {@link ResponseWrapper}
     * */
    @RequestMapping(value = {"/department/{deptId}/boards/{status}"}, method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<List<DeptBoardTreeNodeModel>> getDeptBoards(@PathVariable("deptId") Long deptId, @PathVariable("status") String statusStr) {
        // The conversion runs before the try, so a failure here is not remapped the way the
        // service errors below are.
        Board.Status status = (Board.Status) EnumerationUtil.get(Board.Status.class, statusStr);
        List<DeptBoardTreeNodeModel> result;
        try {
            result = this.webService.getDepartmentBoardNodes(getSessionUserId(), deptId, status);
        } catch (UnauthorizedException e) {//게시판 조회 권한이 없는 경우 401
            // Permission failures stay UnauthorizedException, and every other exception from the
            // service, checked or not, becomes BadRequestException.
            throw new UnauthorizedException(e);
        } catch (Exception e) {//그 외 범위에 벗어나는 경우 400
            throw new BadRequestException(e);
        }
        return buildResponse(result);
    }

    /** 게시판 관리 화면에서 사용(회사 게시판 리스트 가져오기)
     * @param statusStr Board.Status
     * @return {@link ResponseWrapper}*/
    @RequestMapping(value = {"/company/boards/{status}"}, method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<List<BoardTreeNodeModel>> getCompanyBoardsByStatus(@PathVariable("status") String statusStr) {
        SessionUser actor = getSessionUser();
        List<BoardTreeNodeModel> companyBoards;
        try {
            // Here the conversion sits inside the try, but only BadRequestException is remapped
            // with the BAD_REQUEST key; other failures propagate as thrown.
            companyBoards = this.webService.getAllCompanyBoardNodes(actor.getCompanyId(), (Board.Status) EnumerationUtil.get(Board.Status.class, statusStr));
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        if (actor.isSiteAdmin()) {
            // Audited only for site admins and only after a successful lookup; the raw status
            // text, not the converted enum, is recorded along with a literal -1.
            this.auditManager.auditGetCompanyBoards(actor, -1, statusStr);
        }
        return buildResponse(companyBoards);
    }
}
