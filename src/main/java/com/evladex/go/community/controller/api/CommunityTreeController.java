/*
 * Exposes HTTP endpoints that add, rename, remove, move and list the nodes of a community's board
 * tree. Each endpoint delegates to the injected BoardTreeWebService and wraps the result with
 * buildResponse or buildOkResponse, inherited from ApiController. Path variables carry the
 * community and node ids, and request bodies arrive as CommunityBoardTreeNodeModel. Service
 * failures are translated into request exceptions: duplicate names become a bad request with a
 * dedicated message key, other failures become a plain bad request, and folder lookups fail as an
 * internal server error.
 */
package com.evladex.go.community.controller.api;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.BoardTreeNode;
import com.evladex.go.board.domain.model.BoardNodeModel;
import com.evladex.go.board.domain.model.CommunityBoardTreeModel;
import com.evladex.go.board.domain.model.CommunityBoardTreeNodeModel;
import com.evladex.go.board.service.BoardTreeWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.DuplicatedException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
    public class CommunityTreeController extends ApiController {

        /**
         * The single collaborator every endpoint delegates to; the controller keeps no other
         * state.
         */
        @Autowired
        private BoardTreeWebService treeWebService;

        @RequestMapping(value = "/community/{communityId}/board/{nodeType}", method = RequestMethod.POST)
        public @ResponseBody ResponseWrapper<CommunityBoardTreeNodeModel> addCommunityBoardSeperator(
                @PathVariable("communityId") Long communityId,
                @PathVariable("nodeType") String nodeType, @RequestBody CommunityBoardTreeNodeModel model) {
            // BoardTreeNode.NodeType.valueOf throws IllegalArgumentException when nodeType matches
            // no constant name exactly, such as a lowercase spelling, and the generic catch below
            // turns that into a plain bad request.
            try {
                return buildResponse(treeWebService.addCommunityBoardNode(communityId,
                        model.getNodeValue(),
                        BoardTreeNode.NodeType.valueOf(nodeType),
                        model.getParentId()));
            } catch (DuplicatedException e) {
                // This catch sits before the generic Exception handler, so a name clash reports
                // DUPLICATED_NAME instead of the bare bad request.
                throw new BadRequestException(ExceptionMessageKey.DUPLICATED_NAME);
            } catch (Exception e) {
                throw new BadRequestException();
            }
        }

        @RequestMapping(value = "/community/{communityId}/board/{nodeType}/{nodId}", method = RequestMethod.PUT)
        public @ResponseBody ResponseWrapper<CommunityBoardTreeNodeModel> updateCommunityBoardNode(@PathVariable("communityId") Long communityId,
                                                                                                  @PathVariable("nodeType") String nodeType,
                                                                                                  @PathVariable("nodId") Long nodId,
                                                                                                  @RequestBody CommunityBoardTreeNodeModel model) {
            try{
                // Only communityId, nodId and the body's nodeValue are passed to the service, so
                // other fields in the body are not sent.
                return buildResponse(treeWebService.updateCommunityBoardNode(communityId, nodId, model.getNodeValue()));
            }catch (DuplicatedException e){
                throw new BadRequestException(ExceptionMessageKey.DUPLICATED_NAME);
            }catch (Exception e){
                throw new BadRequestException();
            }
        }

        @RequestMapping(value = "/community/{communityId}/board/{nodeType}/{id}", method = RequestMethod.DELETE)
        public @ResponseBody
        @ResponseStatus(HttpStatus.OK)
        Response removeCommunityBoardSeperator(
                @PathVariable("communityId") Long communityId,
                @PathVariable("nodeType") String nodeType, @PathVariable("id") Long id) {
            try {
                // Every failure here, a duplicate included, becomes a BAD_REQUEST exception that
                // keeps the original as its cause.
                treeWebService.removeCommunityBoardNode(communityId, id);
            } catch (Exception e) {
                throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
            }
            // This is reached only when removal did not throw, and the response carries no node
            // data.
            return buildOkResponse();
        }
        @RequestMapping(value = "/community/{communityId}/boards", method = RequestMethod.GET)
        public @ResponseBody
        ResponseWrapper<CommunityBoardTreeModel> getCommunityBoards(@PathVariable("communityId") Long communityId) {
            // The session user's id is passed along with the community id, and no try block guards
            // the call, so service exceptions propagate unchanged.
            return buildResponse(treeWebService.getCommunityBoardNodes(getSessionUserId(), communityId));
        }


        @RequestMapping(value = "/community/{communityId}/boards/{status}", method = RequestMethod.GET)
        public @ResponseBody ResponseWrapper<PageModel<CommunityBoardTreeNodeModel>> getCommunityBoardsWithStatus(
                @PathVariable("communityId") Long communityId,
                @PathVariable("status") String statusStr,
                @RequestParam(defaultValue = "0", value = "page") int page,
                @RequestParam(defaultValue = "1000", value = "offset") int offset) {
            // EnumerationUtil converts the status text to Board.Status before the service call,
            // and page and offset default to 0 and 1000 when the query omits them.
            return buildResponse(treeWebService.getCommunityBoardsByStatus(getSessionUserId(), communityId, EnumerationUtil.get(Board.Status.class, statusStr), page, offset));
        }

        @ResponseBody
        @RequestMapping(value = "/community/{communityId}/board/{nodeId}/move", method = RequestMethod.PUT)
        public ResponseWrapper<CommunityBoardTreeNodeModel> move(@PathVariable("communityId") Long communityId,
                                                                 @PathVariable("nodeId") Long nodeId,
                                                                 @RequestBody CommunityBoardTreeNodeModel model) {
            // Unlike add and update, no try block is used here, so any service exception reaches
            // the caller untranslated, and the whole body model goes to the service.
            return buildResponse(treeWebService.move(communityId, nodeId, model));
        }


        @RequestMapping(value = "/community/board/folders", method = RequestMethod.GET)
        public
        @ResponseBody
        ResponseWrapper<List<BoardNodeModel>> getCommunityBoardFolders(@RequestParam(value = "communityId", required = true) Long communityId, @RequestParam(value = "parentId", required = false) Long parentId) {
            try {
                // parentId is optional, so it can be null, and it is forwarded as it stands.
                return buildResponse(treeWebService.getCommunityBoardFolder(communityId, parentId));
            } catch (Exception e) {
                // Any failure is reported as a server error that wraps the cause.
                throw new InternalServerErrorException(e);
            }
        }

}
