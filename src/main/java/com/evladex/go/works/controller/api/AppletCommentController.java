/*
 * Provides create, update, delete and list endpoints for comments on an activity, backed by
 * AppletCommentWebService. Create and update first run CommentValidator on the body and reject
 * invalid input before the service is called. An IOException from those two service calls is
 * reported as not found.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.validator.CommentValidator;
import com.evladex.go.works.service.AppletCommentWebService;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletCommentController extends ApiBaseController {

	@Autowired
	private AppletCommentWebService webService;

	@Autowired
	private CommentValidator commentValidator;

	/**
	 * Gathers validation errors into a BindException bound to the model under the name
	 * "commentModel". Any error at all raises InvalidArgumentException without passing the error
	 * details on.
	 */
	private void validateComment(final CommentModel model) {
		BindException errors = new BindException(model, "commentModel");
		commentValidator.validate(model, errors);
		if (errors.hasErrors()) {
			throw new InvalidArgumentException();
		}
	}


    @RequestMapping(value = "/works/activity/{activityId}/comment", method = RequestMethod.POST)
    @ResponseBody
	public ResponseWrapper<CommentModel> addComment(@PathVariable final Long activityId, @RequestBody CommentModel model) {
		// Validation runs before the try block, so an invalid body never reaches the service.
		validateComment(model);
		try {
			return buildResponse(webService.addComment(activityId, model));
		} catch (IOException e) {
			// Only IOException is turned into NotFoundException, with the original kept as its
			// cause. Runtime exceptions from the service pass through unchanged.
			throw new NotFoundException(e);
		}
    }


    @RequestMapping(value = "/works/activity/{activityId}/comment/{commentId}", method = RequestMethod.PUT)
    @ResponseBody
	public ResponseWrapper<CommentModel> updateComment(@PathVariable final Long activityId, @PathVariable final Long commentId, @RequestBody CommentModel model) {
		// The same validation as for create applies to an update body.
		validateComment(model);
		try {
			return buildResponse(webService.updateComment(activityId, commentId, model));
		} catch (IOException e) {
			throw new NotFoundException(e);
		}
    }

    @RequestMapping(value = "/works/activity/{activityId}/comment/{commentId}", method = RequestMethod.DELETE)
    @ResponseBody
	public Response deleteComment(@PathVariable final Long activityId, @PathVariable final Long commentId) {
		// Deletion takes no body, so there is nothing to validate; the activity and comment ids go
		// straight to the service.
		webService.deleteComment(activityId, commentId);
		return buildOkResponse();
    }

    @RequestMapping(value = "/works/activity/{activityId}/comment", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<CommentModel>> getComment(@PathVariable final Long activityId) {
		return buildResponse(webService.getComments(activityId));
    }
}
