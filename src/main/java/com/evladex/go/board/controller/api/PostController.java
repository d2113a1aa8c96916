/*
 * Exposes the JSON API for board posts under /board/{boardId}: writing, reading in several views,
 * replying, editing, pinning, deleting, moving, copying, recommending, listing readers,
 * commenting, downloading attachments, previewing links and preparing mail data. Each handler
 * takes the caller from the session through ApiController, hands the work to PostWebService, and
 * wraps the result with buildResponse. Checked and service exceptions are turned into
 * BadRequestException, UnauthorizedException, NotFoundException or InternalServerErrorException,
 * each carrying an ExceptionMessageKey and the original exception as cause. Comment-writing
 * handlers run validateComment before any service call. The handlers share no mutable state beyond
 * the two injected beans.
 */
package com.evladex.go.board.controller.api;

import com.evladex.go.board.domain.model.BoardUserModel;
import com.evladex.go.board.domain.model.ClassicPostModel;
import com.evladex.go.board.domain.model.DetailPostModel;
import com.evladex.go.board.domain.model.DetailPostRecommendModel;
import com.evladex.go.board.domain.model.PostCommentModel;
import com.evladex.go.board.domain.model.PostContentModel;
import com.evladex.go.board.domain.model.PostLinkModel;
import com.evladex.go.board.domain.model.PostMailModel;
import com.evladex.go.board.domain.model.PostRecommendModel;
import com.evladex.go.board.domain.model.StreamPostModel;
import com.evladex.go.board.domain.model.base.BoardCopyModel;
import com.evladex.go.board.exception.ExceedDepthException;
import com.evladex.go.board.exception.IllegalMoveException;
import com.evladex.go.board.exception.InvalidExtAttachedException;
import com.evladex.go.board.exception.InvalidPostStatusException;
import com.evladex.go.board.exception.NotFoundBoardException;
import com.evladex.go.board.exception.NotFoundPostException;
import com.evladex.go.board.exception.PostAttachCountException;
import com.evladex.go.board.exception.PostAttachSizeException;
import com.evladex.go.board.exception.PostTypeException;
import com.evladex.go.board.service.PostWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.HtmlParseHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.BaseModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.exception.NotFoundAttachFileException;
import com.evladex.go.core.validator.RequestCommentValidator;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class PostController extends ApiController {

    /**
     * Injected by Spring; all post, comment, recommendation, reader, move, copy, attachment and
     * mail operations go through this service, so the controller keeps no data of its own.
     */
    @Autowired
    private PostWebService postWebService;

    /**
     * Used only by the two download handlers to write an AttachFile's bytes into the servlet
     * response.
     */
    @Autowired
    private AttachFileHelper attachFileHelper;

    /**
     * when write on post(Note,Stream,Classic)
     */
    @RequestMapping(value = "/board/{boardId}/post", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DetailPostModel> postPost(@PathVariable("boardId") Long boardId,
                                                     @RequestBody DetailPostModel model) {
        // Declared outside the try so it is definitely assigned when the try completes; every
        // catch path throws, so the return is reached only on success.
        DetailPostModel detailPostModel;

        try {
            // Only the session user's id and the path board id go to the service, together with
            // the request body; the returned model is what the client gets back.
            detailPostModel = postWebService.createPost(getSessionUserId(), boardId, model);
        } catch (PostAttachCountException e) {
            // Attachment limit violations each map to their own 400 message key, so the client can
            // tell too many files from files too large or a disallowed extension.
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_COUNT, e);
        } catch (PostAttachSizeException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_SIZE, e);
        } catch (InvalidExtAttachedException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_ATTACH_EXT, e);
        } catch (IOException e) {
            // IOException is caught after the attachment exceptions and falls back to the generic
            // BAD_REQUEST key; it covers any I/O failure raised while the service stores the post.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // buildResponse from ApiController wraps the created post in a ResponseWrapper.
        return buildResponse(detailPostModel);
    }

    @RequestMapping(value = "/board/{boardId}/post/{postId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DetailPostModel> getPost(@PathVariable("boardId") Long boardId,
                                                    @PathVariable("postId") Long postId) {
        // Passes the whole SessionUser rather than only its id, so the service has the full
        // session identity when building the detail view; no exception mapping is done here.
        return buildResponse(postWebService.getPostAsInfo(getSessionUser(), boardId, postId));
    }

    @RequestMapping(value = "/board/{boardId}/post/{postId}/content", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PostContentModel> getPostContent(@PathVariable("boardId") Long boardId,
                                                            @PathVariable("postId") Long postId) {
        // Same arguments as getPost; only the service method differs, returning just the post body
        // as a PostContentModel.
        return buildResponse(postWebService.getPostContent(getSessionUser(), boardId, postId));
    }

    @RequestMapping(value = "/board/{boardId}/post/{postId}/stream", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<StreamPostModel> getPostAsStream(@PathVariable("boardId") Long boardId,
                                                            @PathVariable("postId") Long postId) {
        // Stream view of the same post; the path suffix picks a different model type but the
        // lookup inputs stay session user, board id and post id.
        return buildResponse(postWebService.getPostAsStream(getSessionUser(), boardId, postId));
    }

    @RequestMapping(value = "/board/{boardId}/post/{postId}/classic", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ClassicPostModel> getPostAsClassic(@PathVariable("boardId") Long boardId,
                                                              @PathVariable("postId") Long postId) {
        // Classic view, following the same pattern as the stream and content variants above.
        return buildResponse(postWebService.getPostAsClassic(getSessionUser(), boardId, postId));
    }

    /**
     * when reply on post(Note,Stream,Classic)
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/reply", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DetailPostModel> postPostReply(@PathVariable("boardId") Long boardId,
                                                          @PathVariable("postId") Long postId,
                                                          @RequestBody DetailPostModel model) {
        DetailPostModel detailPostModel;

        try {
            // The session user is read once so its company id and user id can both be handed to
            // the service.
            SessionUser sessionUser = getSessionUser();
            // The parent is identified by postId alone; the path board id is not passed on in this
            // call.
            detailPostModel = postWebService.createReplyPost(sessionUser.getCompanyId(),
                                                             sessionUser.getId(), postId, model);
        } catch (ExceedDepthException e) {
            // Only the reply path catches ExceedDepthException, mapping a reply nested too deep to
            // POST_REPLY_EXCEED_DEPTH; the attachment mappings below match those of postPost.
            throw new BadRequestException(ExceptionMessageKey.POST_REPLY_EXCEED_DEPTH, e);
        } catch (PostAttachCountException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_COUNT, e);
        } catch (PostAttachSizeException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_SIZE, e);
        } catch (InvalidExtAttachedException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_ATTACH_EXT, e);
        } catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(detailPostModel);
    }

    /**
     * when update on post(Note,Stream,Classic)
     *     update is failed unless has permission to update.
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<DetailPostModel> putPost(@PathVariable("boardId") Long boardId,
                                                    @PathVariable("postId") Long postId,
                                                    @RequestBody DetailPostModel model) {
        DetailPostModel detailPostModel;

        try {
            // Update takes the session user, post id and body; the path board id is not part of
            // this call.
            detailPostModel = postWebService.updatePost(getSessionUser(), postId, model);
        } catch (UnauthorizedException e) {
            // The caught UnauthorizedException is rethrown as a new one carrying the UNAUTHORIZED
            // key with the original as its cause, so the response uses this controller's message
            // key.
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (InvalidPostStatusException e) {
            // A post whose status does not allow the update yields 400 with INVALID_POST_STATUS.
            throw new BadRequestException(ExceptionMessageKey.INVALID_POST_STATUS, e);
        } catch (PostAttachCountException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_COUNT, e);
        } catch (PostAttachSizeException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_SIZE, e);
        } catch (InvalidExtAttachedException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_ATTACH_EXT, e);
        } catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(detailPostModel);
    }

    /**
     * when update Stickable on post(Note.Stream.Classic)
     *     update is failed unless has permission.
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/notice", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<DetailPostModel> updatePostStickable(@PathVariable("boardId") Long boardId,
                                                                @PathVariable("postId") Long postId,
                                                                @RequestBody DetailPostModel model) {
        DetailPostModel detailPostModel;

        try {
            // Served on the /notice path; the request body carries the sticky setting and the same
            // session checks apply as for a full update.
            detailPostModel = postWebService.updatePostStickable(getSessionUser(), postId, model);
        } catch (UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (InvalidPostStatusException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_POST_STATUS, e);
        } catch (IOException e) {
            // No attachment exceptions are caught here, since only the sticky flag changes; I/O
            // failures fall back to BAD_REQUEST.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(detailPostModel);
    }

    /**
     * when delete on post(Note,Stream,Classic)
     *     delete is failed unless has permission.
     */
    @RequestMapping(value = {"/board/{boardId}/post/{postId}",
                             "/board/{boardId}/post/{postId}/classic",
                             "/board/{boardId}/post/{postId}/stream"}, method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public Response deletePost(@PathVariable("boardId") Long boardId,
                               @PathVariable("postId") Long postId) {
        try {
            // One handler serves the plain, classic and stream delete paths, so all three views
            // delete through the same service call.
            postWebService.removePostOne(getSessionUser(), postId);
        } catch (UnauthorizedException e) {
            // Same rewrap as in putPost; other runtime exceptions from the service propagate
            // unchanged.
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }

        // An empty Response body; @ResponseStatus fixes the HTTP status at 200.
        return new Response();
    }

    /**
     * when delete on posts(Note,Stream,Classic)
     *     delete is failed unless has permission.
     */
    @RequestMapping(value = "/board/{boardId}/post", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseWrapper<List<BaseModel>> deletePosts(@PathVariable("boardId") Long boardId,
                                                        @RequestBody IdListRequest requestIds) {
        List<BaseModel> removedIds;

        try {
            // Bulk delete takes the ids from the JSON body; the returned list holds the removed
            // entries as BaseModel values.
            removedIds = postWebService.removePosts(getSessionUser(), requestIds.getIds());
        } catch (UnauthorizedException e) {
            // Must stay before the generic catch, both because Java rejects a subtype catch after
            // its supertype and so that permission failures keep their 401 meaning.
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (Exception e) {
            // Any other failure in the bulk delete is reported as NOT_FOUND.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        return buildResponse(removedIds);
    }

    /**
     * when move on post(Note,Stream,Classic)
     */
    @RequestMapping(value = "/board/{boardId}/post/move/{targetBoardId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<BaseModel>> movePosts(@PathVariable("boardId") Long boardId,
                                                      @PathVariable("targetBoardId") Long targetBoardId,
                                                      @RequestBody IdListRequest requestIds) {
        // No header id in this path, so null is passed as the target header; the helper hands it
        // to the service unchanged.
        return movePostsHelper(boardId, targetBoardId, null, requestIds);
    }

    @RequestMapping(value = "/board/{boardId}/post/move/{targetBoardId}/{targetBoardHeaderId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<BaseModel>> moveHeadedPosts(@PathVariable("boardId") Long boardId,
                                                            @PathVariable("targetBoardId") Long targetBoardId,
                                                            @PathVariable("targetBoardHeaderId") Long targetBoardHeaderId,
                                                            @RequestBody IdListRequest requestIds) {
        // Same as movePosts but with a header id; for example PUT /board/3/post/move/7/2 calls the
        // helper with source 3, target 7 and header 2.
        return movePostsHelper(boardId, targetBoardId, targetBoardHeaderId, requestIds);
    }

    /**
     * Shared by both move endpoints so the service call and exception mapping are written once;
     * the path boardId is passed on as the source board.
     */
    private ResponseWrapper<List<BaseModel>> movePostsHelper(Long sourceBoardId, Long targetBoardId, Long targetBoardHeaderId, IdListRequest requestIds) {
        try {
            // The source board, ids to move, target board and optional header go to the service in
            // that order; the returned list is wrapped as is.
            List<BaseModel> movedPosts = postWebService.movePosts(getSessionUser(), sourceBoardId,
                    requestIds.getIds(), targetBoardId, targetBoardHeaderId);
            return buildResponse(movedPosts);
        } catch (NotFoundPostException e) {
            // A missing post is reported as UNAUTHORIZED rather than NOT_FOUND.
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (NotFoundBoardException e) {
            // Only a missing board produces NOT_FOUND among the move failures.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (IllegalMoveException | PostTypeException | UnauthorizedException e) {
            // Illegal moves, wrong post types and permission failures all collapse to
            // UNAUTHORIZED; the original exception stays attached as the cause.
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
    }

    /**
     * when copy on posts to board
     */
    @RequestMapping(value = "/board/{boardId}/post/copy", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<List<BaseModel>> copyPosts(@PathVariable("boardId") Long boardId,
                                                      @RequestBody BoardCopyModel model) {
        // Starts as an empty list but is replaced by the service result on success; every catch
        // path throws, so the empty value is never returned.
        List<BaseModel> copyPosts = Lists.newArrayList();

        try {
            // Copy takes post ids and target boards from the body, not from the path, so one
            // request can copy several posts to several boards.
            copyPosts = postWebService.copyPosts(getSessionUserId(), model.getPostIds(), model.getBoards());
        } catch (UnauthorizedException e) {
            // Copying carries attachments, which is why the attachment limit and I/O exceptions
            // are mapped here as in postPost.
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (PostAttachCountException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_COUNT, e);
        } catch (PostAttachSizeException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_SIZE, e);
        } catch (InvalidExtAttachedException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_ATTACH_EXT, e);
        } catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(copyPosts);
    }

    /**
     * when recommend on Post
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/recommend", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DetailPostRecommendModel> postPostRecommend(@PathVariable("boardId") Long boardId,
                                                                       @PathVariable("postId") Long postId) {
        // Recommends as the session user and returns the updated recommendation model; nothing is
        // caught, so service exceptions propagate unchanged.
        return buildResponse(postWebService.recommend(getSessionUser(), postId));
    }

    /**
     * get userInfo who recommend post
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/recommend", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<PostRecommendModel>> getPostRecommender(@PathVariable("boardId") Long boardId,
                                                                        @PathVariable("postId") Long postId,
                                                                        @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                        @RequestParam(value = "offset", required = false, defaultValue = "10") int offset) {
        // The recommender list is fetched without the session user; with no query parameters the
        // service receives page 0 and offset 10.
        return buildResponse(postWebService.getRecommenders(postId, page, offset));
    }

    /**
     * when cancel recommend on post
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/recommend", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseWrapper<DetailPostRecommendModel> deletePostRecommend(@PathVariable("boardId") Long boardId,
                                                                         @PathVariable("postId") Long postId) {
        // Cancels the session user's recommendation and returns the updated recommendation model,
        // mirroring postPostRecommend.
        return buildResponse(postWebService.cancelRecommend(getSessionUser(), postId));
    }

    /**
     * get users with paging
     * who read post(note,stream,classic)
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/reader", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<BoardUserModel>> getPostReaders(@PathVariable("boardId") Long boardId,
                                                                @PathVariable("postId") Long postId,
                                                                @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                @RequestParam(value = "offset", required = false, defaultValue = "15") int offset) {
        // With no query parameters the service receives page 0 and offset 15, a larger default
        // than the recommender list uses.
        return buildResponse(postWebService.getReaders(postId, page, offset));
    }

    /**
     * when comment on Post(Note,Stream,Classic)
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/comment", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<PostCommentModel> postComment(@PathVariable("boardId") Long boardId,
                                                         @PathVariable("postId") Long postId,
                                                         @RequestBody PostCommentModel model) {
        // Validation runs before the service call, so an invalid comment fails with 400 without
        // reaching PostWebService.
        validateComment(model);

        PostCommentModel result;

        try {
            // The comment is attached to postId; the path board id is not passed on.
            result = postWebService.addComment(getSessionUser(), postId, model);
        } catch (PostAttachCountException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_COUNT, e);
        } catch (PostAttachSizeException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_SIZE, e);
        } catch (InvalidExtAttachedException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_ATTACH_EXT, e);
        } catch (IOException e) {
            // Attachment and I/O mappings are the same set used for posts, since comments can
            // carry files too.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(result);
    }

    /**
     * when update on Comment(Note,Stream,Classic)
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/comment/{commentId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<PostCommentModel> putComment(@PathVariable("boardId") Long boardId,
                                                        @PathVariable("postId") Long postId,
                                                        @PathVariable("commentId") Long commentId,
                                                        @RequestBody PostCommentModel model) {
        // The body is validated again on update, with the same rules as on creation.
        validateComment(model);

        PostCommentModel result;
        try {
            // The comment is addressed by commentId only; postId from the path is not passed to
            // the service.
            result = postWebService.updateComment(getSessionUser(), commentId, model);
        } catch (PostAttachCountException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_COUNT, e);
        } catch (PostAttachSizeException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_SIZE, e);
        } catch (InvalidExtAttachedException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_ATTACH_EXT, e);
        } catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(result);
    }

    /**
     * get Comments for Post with paging
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/comment", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<PostCommentModel>> getComment(@PathVariable("boardId") Long boardId,
                                                              @PathVariable("postId") Long postId,
                                                              @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                              @RequestParam(value = "offset", required = false, defaultValue = "15") int offset) {
        // Unlike the reader and recommender lists, comments are fetched with the session user;
        // defaults are page 0 and offset 15.
        return buildResponse(postWebService.getComments(getSessionUser(), postId, page, offset));
    }

    /**
     * when delete on Comment(Note,Stream,Classic)
     *     delete is failed unless has permission.
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/comment/{commentId}", method = RequestMethod.DELETE)
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public Response deleteComment(@PathVariable("boardId") Long boardId,
                                  @PathVariable("postId") Long postId,
                                  @PathVariable("commentId") Long commentId) {
        try {
            // Removes by comment id with the session user for the permission check; only
            // UnauthorizedException is rewrapped.
            postWebService.removeComment(getSessionUser(), commentId);
        } catch (UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }

        // buildOkResponse from ApiController supplies the body, while @ResponseStatus fixes the
        // status at 200.
        return buildOkResponse();
    }

    /**
     * when reply on comment
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/comment/{commentId}/reply", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<PostCommentModel> postCommentReply(@PathVariable("boardId") Long boardId,
                                                              @PathVariable("postId") Long postId,
                                                              @PathVariable("commentId") Long commentId,
                                                              @RequestBody PostCommentModel model) {
        // Replies go through the same validator as new comments.
        validateComment(model);

        PostCommentModel result;
        try {
            // The reply is linked to the parent commentId; the service returns the new reply as a
            // PostCommentModel.
            result = postWebService.replyComment(getSessionUser(), commentId, model);
        } catch (PostAttachCountException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_COUNT, e);
        } catch (PostAttachSizeException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_SIZE, e);
        } catch (InvalidExtAttachedException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_ATTACH_EXT, e);
        } catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(result);
    }

    /**
     * when download on attached file Post(Note,Stream,Classic)
     */
    @RequestMapping(value = {"/board/{boardId}/post/{postId}/attaches/{attachId}",
                             "/board/{boardId}/post/{postId}/download/{attachId}"}, method = RequestMethod.GET)
    @ResponseBody
    public void getPostFile(@PathVariable("boardId") Long boardId,
                            @PathVariable("postId") Long postId,
                            @PathVariable("attachId") Long attachId,
                            HttpServletRequest request,
                            HttpServletResponse response) {

        try {
            // The service resolves the attachment from user id, post id and attachment id; boardId
            // is not used in the lookup.
            AttachFile attachFile = postWebService.getAttachFile(getSessionUserId(), postId, attachId);
            // The helper writes the file straight into the servlet response, which is why the
            // method returns void.
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch (UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (Exception e) {
            // Any failure other than UnauthorizedException, including one raised while writing the
            // file, becomes NOT_FOUND.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    @RequestMapping(value = {"/board/{boardId}/post/{postId}/comment/{commentId}/attaches/{attachId}"}, method = RequestMethod.GET)
    @ResponseBody
    public void getPostCommentFile(@PathVariable("boardId") Long boardId,
                                   @PathVariable("postId") Long postId,
                                   @PathVariable("commentId") Long commentId,
                                   @PathVariable("attachId") Long attachId,
                                   HttpServletRequest request,
                                   HttpServletResponse response) {

        try {
            // Same as getPostFile, but the attachment is resolved through the comment as well as
            // the post.
            AttachFile attachFile = postWebService.getCommentAttachFile(getSessionUserId(), postId, commentId, attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch (UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (Exception e) {
            // Any non-permission failure during lookup or streaming is reported as NOT_FOUND.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * when parse link data by request url
     */
    @RequestMapping(value = "/board/{boardId}/html/parser", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PostLinkModel> getParsedHtmlByLinkurl(HttpServletRequest request,
                                                                 @PathVariable("boardId") Long boardId,
                                                                 @RequestParam("url") String url) {
        PostLinkModel linkData;

        try {
            // The caller's User-Agent header is passed along to the parser; the servlet API
            // returns null when the header is absent.
            String userAgent = request.getHeader("User-Agent");
            // HtmlParseHelper is called statically on the url from the query string, and its
            // result is wrapped in a PostLinkModel.
            linkData = new PostLinkModel(HtmlParseHelper.getLinkMetaInfo(url, userAgent));
        } catch (IOException e) {
            // IOException is caught before the general Exception, so I/O failures while parsing
            // give 400 rather than 404.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (Exception e) {
            // Any other parsing failure is reported as NOT_FOUND.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        // Wraps the link data with the ResponseWrapper constructor directly instead of
        // buildResponse.
        return new ResponseWrapper<>(linkData);
    }

    /**
     * get mail info of post(Stream, Classic, Note) for sending by email
     */
    @RequestMapping(value = "/board/{boardId}/post/{postId}/email", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PostMailModel> sendMail(@PathVariable("boardId") Long boardId,
                                                   @PathVariable("postId") Long postId,
                                                   RedirectAttributes redirectAttributes,
                                                   HttpServletResponse response)
                                                   throws IOException {
        // The session user id is fetched once and used to look up the mail data.
        Long sendUserId = getSessionUserId();
        PostMailModel postMailInfo =  null;

        try {
            // The service returns the post data needed to send it as mail; nothing is sent in this
            // handler.
            postMailInfo = postWebService.getPostMailInfo(sendUserId, postId);
        } catch (NotFoundAttachFileException nfafe) {
            // A missing attachment while preparing mail data is reported as a server error with
            // NOT_FOUND_FILE, not as a 404.
            throw new InternalServerErrorException(ExceptionMessageKey.NOT_FOUND_FILE, nfafe);
        }
        // Reached only when the service call succeeds, so the wrapped value is the service result.
        return buildResponse(postMailInfo);
    }

    /**
     * Shared by the three comment-writing handlers; it either returns normally or throws
     * BadRequestException, and never changes the model.
     */
    private void validateComment(PostCommentModel model) {
        // A new validator is built on each call, so no validator state is shared between requests.
        RequestCommentValidator validator = new RequestCommentValidator();
        // Collects field errors against the model under the object name "requestPost"; the
        // BindException is used as an error container and is not thrown itself.
        BindException errors = new BindException(model, "requestPost");
        validator.validate(model, errors);

        // Any recorded error fails the request; the message key is the BAD_REQUEST key with
        // "-validator" appended, and the BindException holding the errors is passed as the cause.
        if (errors.hasErrors()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST + "-validator", errors);
        }
    }
}
