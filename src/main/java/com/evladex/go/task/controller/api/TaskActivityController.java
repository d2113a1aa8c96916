/*
 * Serves REST endpoints for a task's activities and for the comments and attachments tied to those
 * activities. Each handler delegates to the activity web service and wraps the result with the
 * inherited response builders. Before the service is called, comment creates and updates pass
 * through validateComment, which stops the request with an invalid-argument error. An IOException
 * from either comment write is rethrown as a not-found error with the cause kept.
 */
package com.evladex.go.task.controller.api;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.validator.CommentValidator;
import com.evladex.go.task.model.TaskActivityModel;
import com.evladex.go.task.service.TaskActivityWebService;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskActivityController extends ApiBaseController {

	/**
	 * Declared but not used by any handler shown here.
	 */
	private static final Logger log = LoggerFactory.getLogger(TaskActivityController.class);

	@Autowired
	private TaskActivityWebService service;

	@Autowired
	private CommentValidator commentValidator;
	
	/**
	 * Runs the comment validator against a fresh BindException, used only as an error holder named
	 * "commentModel". The BindException is never thrown, so the caller gets a bare
	 * InvalidArgumentException without the field errors the validator recorded.
	 */
	private void validateComment(CommentModel model){
		BindException errors = new BindException(model, "commentModel");
		
		commentValidator.validate(model, errors);
		
		if( errors.hasErrors() )
			throw new InvalidArgumentException();
	}
	
	@RequestMapping(value = "/task/{taskId}/activity", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<TaskActivityModel> create(@PathVariable long taskId, @RequestBody TaskActivityModel activityModel) {
		TaskActivityModel created = service.create(taskId, activityModel);
		return buildResponse(created);
	}

	/**
	 * The taskId path segment is matched by the route but never bound or passed on.
	 */
	@RequestMapping(value = "/task/{taskId}/activity/{activityId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<TaskActivityModel> save(@PathVariable long activityId, @RequestBody TaskActivityModel activityModel) {
		// The path id overwrites any id in the body, so a body carrying another activity's id
		// cannot redirect the save.
		activityModel.setId(activityId);
		TaskActivityModel edited = service.save(activityModel);
		return buildResponse(edited);
	}

	@RequestMapping(value = "/task/{taskId}/activity/{activityId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response delete(@PathVariable long activityId) {
		service.delete(activityId);
		return Response.createSuccessResponse();
	}

	@RequestMapping(value = "/task/{taskId}/activity", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskActivityModel>> getActivities(@PathVariable long taskId) {
		List<TaskActivityModel> activities = service.getActivities(taskId);
		return buildResponse(activities);
	}

	@RequestMapping(value = "/task/{taskId}/activity/{activityId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TaskActivityModel> getActivity(@PathVariable long taskId, @PathVariable long activityId) {
		TaskActivityModel activity = service.getActivity(activityId);
		return buildResponse(activity);
	}

	@RequestMapping(value = "/task/activity/{activityId}/comment", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<CommentModel> addComment(@PathVariable long activityId, @RequestBody CommentModel commentModel) {
		// Validation sits outside the try, so an invalid comment fails as InvalidArgumentException
		// and is never mapped to not-found.
		validateComment(commentModel);
		try{
			return buildResponse(service.addComment(activityId, commentModel));
		}catch (IOException e) {
			throw new NotFoundException(e);
		}
	}
	
	@RequestMapping(value = "/task/activity/{activityId}/comment", method=RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<CommentModel>> getComment(@PathVariable("activityId") long activityId){
		return buildResponse(service.getComments(activityId));
	}
	
	@RequestMapping(value = "/task/activity/{activityId}/comment/{commentId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<CommentModel> updateComment(@PathVariable long activityId, @PathVariable("commentId") long commentId, @RequestBody CommentModel commentModel){
		// Same order as addComment: validate first, then call the service, which gets both ids
		// plus the body.
		validateComment(commentModel);
		try{
			return buildResponse(service.updateComment(activityId, commentId, commentModel));
		}catch( IOException e ){
			throw new NotFoundException(e);
		}		
	}
	
	@RequestMapping(value = "/task/activity/{activityId}/comment/{commentId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteComment(@PathVariable long activityId, @PathVariable("commentId") long commentId){
		// Both the activity id and the comment id are passed, so the service can tie the comment
		// to its activity.
		service.deleteComment(activityId, commentId);
		return buildOkResponse();
	}

	@RequestMapping(value = "/task/{taskId}/activity/attach", method=RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AttachModel>> getAttachesOfActivities(@PathVariable long taskId){
		return buildResponse(service.getAttachesOfActivities(taskId));
	}
	

}
