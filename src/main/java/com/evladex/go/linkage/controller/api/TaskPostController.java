/*
 * Accepts a task post model in a PUT body and hands it, with the target board id from the path, to
 * TaskPostWebService.postBoard. The handler turns that call's failures into HTTP-level exceptions.
 * Only a normal return from the service yields the OK response, and exceptions not caught here
 * propagate unchanged.
 */
package com.evladex.go.linkage.controller.api;

import com.evladex.go.board.exception.InvalidExtAttachedException;
import com.evladex.go.board.exception.PostAttachCountException;
import com.evladex.go.board.exception.PostAttachSizeException;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.linkage.task.model.TaskPostModel;
import com.evladex.go.linkage.task.service.TaskPostWebService;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskPostController extends ApiBaseController {

    @Autowired
    private TaskPostWebService service;

    @RequestMapping(value = "/linkage/task/post/{targetBoardId}", method = RequestMethod.PUT)
    @ResponseBody
    public Response movePosts(@PathVariable("targetBoardId") Long targetBoardId, @RequestBody TaskPostModel taskBoardPostModel) {
        try {
            service.postBoard(targetBoardId, taskBoardPostModel);
        } catch (UnauthorizedException e) {
            // A new UnauthorizedException is thrown, so the service's message and cause are not
            // carried forward.
            throw new UnauthorizedException();
        } catch (PostAttachCountException e) {
            // Attachment count errors keep the exception as cause but carry no specific message
            // key, unlike the size and extension cases below.
            throw new BadRequestException(e);
        } catch (PostAttachSizeException e) {
            throw new BadRequestException(ExceptionMessageKey.EXCEED_ATTACH_SIZE, e);
        } catch (InvalidExtAttachedException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_ATTACH_EXT, e);
        } catch (IOException e) {
            // IOException is caught last, which Java requires if any exception above extends it;
            // any other I/O failure becomes a plain bad request.
            throw new BadRequestException(e);
        }
        return buildOkResponse();
    }
}
