/*
 * Serves JSON endpoints for reading and editing company and department board trees, with every
 * handler delegating to BoardTreeWebService and wrapping the result with the inherited
 * buildResponse. Read handlers take user and company ids from the session, while edit handlers
 * take the department and node ids from the URL path. Each handler except move converts failures
 * into BadRequestException or InternalServerErrorException, so the client sees a client or server
 * error depending on the endpoint rather than the raw service exception.
 */
package com.evladex.go.board.controller.api;

import com.evladex.go.board.domain.BoardTreeNode;
import com.evladex.go.board.domain.model.BoardNodeModel;
import com.evladex.go.board.domain.model.CompanyBoardTreeModel;
import com.evladex.go.board.domain.model.DeptBoardTreeModel;
import com.evladex.go.board.domain.model.DeptBoardTreeNodeModel;
import com.evladex.go.board.service.BoardTreeWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.exception.DuplicatedException;
import com.evladex.go.core.exception.NotFoundDepartmentException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BoardTreeController extends ApiController {

    /**
     * Spring injects this service, and every handler below delegates its actual work to it.
     */
    @Autowired
    private BoardTreeWebService webService;

    @RequestMapping(value = "/board/company/boards", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<CompanyBoardTreeModel> getCompaniesBoards() {

        ResponseWrapper<CompanyBoardTreeModel> boardTree;
        try {
            // User and company ids come from the inherited session helpers, not from request
            // parameters. Any exception from the service or from buildResponse is rethrown as an
            // internal server error with the original kept as its cause.
            boardTree = buildResponse(webService.getAccessibleCompanyBoardNodes(getSessionUserId(), getSessionCompanyId()));

        } catch (Exception e) {
            throw new InternalServerErrorException(e);
        }

        return boardTree;
    }

    @RequestMapping(value = "/board/company/boardsWithIp", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<CompanyBoardTreeModel> getCompaniesBoardsWithIp() {

        ResponseWrapper<CompanyBoardTreeModel> boardTree;
        try {
            // Follows the same flow as getCompaniesBoards but calls the service's ByIp lookup,
            // with the same mapping of every exception to a server error.
            boardTree = buildResponse(webService.getAccessibleCompanyBoardNodesByIp(getSessionUserId(), getSessionCompanyId()));

        } catch (Exception e) {
            throw new InternalServerErrorException(e);
        }
        return boardTree;
    }

    @RequestMapping(value="/department/boards", method=RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DeptBoardTreeModel>> getDeptBoardWithDept() {

        ResponseWrapper<List<DeptBoardTreeModel>> boardTree;
        try {
            // Only the session user id is passed here, with no company id, and the service returns
            // a list of department trees.
            boardTree = buildResponse(webService.getAccessibleDeptBoardNodes(getSessionUserId()));

        } catch (Exception e) {
            throw new InternalServerErrorException(e);
        }
        return boardTree;
    }

    @RequestMapping(value = "/department/{deptId}/board/{nodeType}", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DeptBoardTreeNodeModel> addDeptBoardNode(@PathVariable("deptId") Long deptId,
                                                                    @PathVariable("nodeType") String nodeType,
                                                                    @RequestBody DeptBoardTreeNodeModel deptBoardTreeNodeModel) {
        try {
            // The node value and parent id come from the request body, while the node type comes
            // from the path. NodeType.valueOf needs an exact, case-sensitive constant name. For
            // any other segment it throws IllegalArgumentException, which neither catch clause
            // handles, so that error propagates unmapped.
            return buildResponse(webService.addDeptBoardNode(deptId, deptBoardTreeNodeModel.getNodeValue(), BoardTreeNode.NodeType.valueOf(nodeType), deptBoardTreeNodeModel.getParentId()));
        } catch (DuplicatedException e) {
            // The duplicate case is reported with its own message key and without the cause. A
            // missing department instead becomes a generic bad request that keeps the cause.
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_NAME);
        } catch (NotFoundDepartmentException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/department/{deptId}/board/{nodeType}/{nodeId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<DeptBoardTreeNodeModel> setDeptBoardNode(@PathVariable("deptId") Long deptId,
                                                                    @PathVariable("nodeType") String nodeType,
                                                                    @PathVariable("nodeId") Long nodeId,
                                                                    @RequestBody DeptBoardTreeNodeModel deptBoardTreeNodeModel) {
        try {
            // The nodeType path variable is accepted but not used here. Only the department id,
            // node id and new node value reach the service.
            return buildResponse(webService.updateDeptBoardNode(deptId, nodeId, deptBoardTreeNodeModel.getNodeValue()));
        } catch (DuplicatedException e) {
            throw new BadRequestException(ExceptionMessageKey.DUPLICATED_NAME);
        } catch (Exception e) {
            // Unlike the read endpoints, any other failure here is reported as a bad request
            // rather than a server error.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/department/{deptId}/board/{nodeType}/{nodeId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response removeDeptBoardNode(@PathVariable("deptId") Long deptId,
                                        @PathVariable("nodeType") String nodeType,
                                        @PathVariable("nodeId") Long nodeId) {
        try {
            // The service call returns nothing that is used, so success is reported with a plain
            // OK response that carries no node data. The nodeType path segment is again ignored.
            webService.removeDeptBoardNode(deptId, nodeId);
            return buildOkResponse();
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "/department/{deptId}/board/{nodeId}/move", method = RequestMethod.PUT)
    public ResponseWrapper<DeptBoardTreeNodeModel> move(@PathVariable("deptId") Long deptId,
                                                        @PathVariable("nodeId") Long nodeId,
                                                        @RequestBody DeptBoardTreeNodeModel model) {
        // There is no try/catch here, so any exception reaches whatever handling the framework or
        // ApiController applies. The whole body model is passed to the service together with the
        // session user id.
        return buildResponse(webService.move(getSessionUserId(), deptId, nodeId, model));
    }

    @RequestMapping(value="/department/board/folders", method= RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<BoardNodeModel>> getDeptBoardFolders(@RequestParam(value = "deptId", required = true) Long deptId,
                                                                     @RequestParam(value = "parentId", required = false) Long parentId) {
        try {
            // Spring rejects the request before this runs if deptId is absent. parentId is
            // optional and is passed to the service as null when it is omitted.
            return buildResponse(webService.getDepartmentBoardFolder(deptId, parentId));
        } catch(Exception e) {
            throw new InternalServerErrorException(e);
        }
    }
}
