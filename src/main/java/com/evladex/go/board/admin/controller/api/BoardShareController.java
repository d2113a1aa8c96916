/*
 * Admin endpoints for boards shared between companies. One endpoint lists a company's board tree
 * for a given status through getAllCompanyBoardNodesWithoutShares. The others read, add and remove
 * board shares for a company group. Share changes pass the session user id and the group id to
 * BoardShareWebService. Each share endpoint returns the service's resulting list directly as the
 * body, not wrapped in a ResponseWrapper.
 */
package com.evladex.go.board.admin.controller.api;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.model.CompanyBoardShareModel;
import com.evladex.go.board.domain.model.base.BoardTreeNodeModel;
import com.evladex.go.board.service.BoardShareWebService;
import com.evladex.go.board.service.BoardTreeWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BoardShareController extends ApiController {

    @Autowired
    private BoardShareWebService boardShareWebService;

    @Autowired
    private BoardTreeWebService boardTreeWebService;

    @RequestMapping(value = "/company/{companyId}/boards/{status}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<BoardTreeNodeModel>> getCompanyBoardsByStatus(
            @PathVariable("companyId") Long companyId,
            @PathVariable("status") String statusStr) {
        List<BoardTreeNodeModel> companyBoards;
        // valueOf needs the exact, case-sensitive constant name. An unknown value is answered
        // with 400 like a BadRequestException: both are rewrapped with the BAD_REQUEST key.
        try {
            companyBoards = boardTreeWebService.getAllCompanyBoardNodesWithoutShares(companyId, Board.Status.valueOf(statusStr));
        } catch (BadRequestException | IllegalArgumentException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(companyBoards);
    }

    // 공유 관리
    @ResponseBody
    @RequestMapping(value = "/system/companygroup/{id}/board/shares", method = RequestMethod.GET)
    public List<CompanyBoardShareModel> getCompanyShareList(@PathVariable("id") Long companyGroupId) {
        // Service exceptions are not caught here, unlike in the status lookup above.
        return boardShareWebService.getCompanySharedBoards(companyGroupId);
    }

    @ResponseBody
    @RequestMapping(value = "/system/companygroup/{id}/board/shares", method = RequestMethod.POST)
    public List<CompanyBoardShareModel> addCompanyShares(
            @PathVariable("id") Long companyGroupId,
            @RequestBody CompanyBoardShareModel shareModel) {
        // The single share model in the body goes to addAndUpdateCompanyShares together with the
        // session user id, and the response is the list the service returns.
        return boardShareWebService.addAndUpdateCompanyShares(getSessionUserId(), companyGroupId, shareModel);
    }

    @ResponseBody
    @RequestMapping(value = "/system/companygroup/{id}/board/shares", method = RequestMethod.DELETE)
    public List<CompanyBoardShareModel> removeCompanyShares(
            @PathVariable("id") Long companyGroupId,
            @RequestBody List<CompanyBoardShareModel> shareModels) {
        // Reads a list of share models from the DELETE request body, so clients must send a JSON
        // array.
        return boardShareWebService.removeCompanyShares(getSessionUserId(), companyGroupId, shareModels);
    }
}
