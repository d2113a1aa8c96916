/*
 * Exposes REST endpoints for the activities attached to an applet document, and for downloading
 * files attached to those activities or to their comments. Every handler forwards its path ids and
 * request body to AppletActivityWebService and passes the result to the inherited buildResponse,
 * or to buildOkResponse when nothing is returned. The two download handlers instead look up an
 * AttachFile through the service and let AttachFileHelper write it to the servlet response. Any
 * failure during a download is reported as a not-found error.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.works.domain.model.AppletActivityModel;
import com.evladex.go.works.service.AppletActivityWebService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletActivityController extends ApiBaseController {

	/**
	 * Handles every activity read and write here, and also resolves attachment records for the
	 * download handlers.
	 */
	@Autowired
	private AppletActivityWebService webService;

	/**
	 * Used only by the two download handlers to stream a resolved AttachFile into the HTTP
	 * response.
	 */
	@Autowired
	private AttachFileHelper attachFileHelper;

	@RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/activity", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<AppletActivityModel> addActivity(@PathVariable final Long appletId, @PathVariable final Long docId,
			@RequestBody AppletActivityModel model) {
		// Both path ids and the body go to create, so the service can place the new activity under
		// that applet and document.
		return buildResponse(webService.create(appletId, docId, model));
	}

	@RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/activity/{activityId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<AppletActivityModel> updateActivity(@PathVariable final Long appletId, @PathVariable final Long docId,
			@PathVariable final Long activityId, @RequestBody AppletActivityModel model) {
		// Overwrites any id in the body with the id from the URL, so the update always targets the
		// activity named by the path.
		model.setId(activityId);
		return buildResponse(webService.update(model));
	}

	@RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/activity/{activityId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteActivity(@PathVariable final Long appletId, @PathVariable final Long docId, @PathVariable final Long activityId) {
		webService.delete(appletId, activityId);
		return buildOkResponse();
	}

	@RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/activity", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AppletActivityModel>> getActivities(@PathVariable final Long appletId, @PathVariable final Long docId) {
		return buildResponse(webService.getActivities(docId));
	}

	/**
	 * Spring ranks the literal "count" segment above the {activityId} pattern, so this path is not
	 * taken for an activity id.
	 */
	@RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/activity/count", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<Long> getActivityCount(@PathVariable final Long appletId, @PathVariable final Long docId) {
		return buildResponse(webService.getActivityCount(docId));
	}

	@RequestMapping(value = "/works/applets/{appletId}/refer/{referAppletId}/doc/{referDocId}/activity", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AppletActivityModel>> getReferActivity(@PathVariable final Long appletId, @PathVariable final Long referAppletId,
			@PathVariable final Long referDocId) {
		// Reads activities of a document in another applet (referAppletId/referDocId), and also
		// passes the current appletId to the service.
		return buildResponse(webService.getReferActivities(appletId, referAppletId, referDocId));
	}

	@RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/activity/{activityId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<AppletActivityModel> getActivity(@PathVariable final Long appletId, @PathVariable Long docId, @PathVariable final Long activityId) {
		return buildResponse(webService.getActivity(appletId, activityId));
	}

	/**
	 * As with "count", the literal "attach" segment takes priority over the GET mapping for
	 * {activityId}.
	 */
	@RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/activity/attach", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AttachModel>> getAttachesOfActivities(@PathVariable final Long appletId, @PathVariable final Long docId) {
		return buildResponse(webService.getAttachesOfActivities(appletId, docId));
	}

	/*
	 * 콘텐츠내의 활동 첨부파일 다운로드
	 */
	@RequestMapping(value = "/works/activity/{activityId}/download/{attachId}", method = RequestMethod.GET)
	@ResponseBody
	public void downloadFile(@PathVariable final Long activityId, @PathVariable final Long attachId, HttpServletRequest request, HttpServletResponse response) {

		// Covers both the lookup and the streaming, so an exception from either step is turned
		// into NotFoundException with the original exception kept as its cause.
		try {
			AttachFile attachFile = webService.getAttachFile(activityId, attachId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		} catch (Exception e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}

	}

	/*
	 * 활동내 댓글 첨부파일 다운로드
	 */
	@RequestMapping(value = "/works/activity/{activityId}/comment/{commentId}/download/{attachId}", method = RequestMethod.GET)
	@ResponseBody
	public void downloadCommentFile(@PathVariable final Long activityId, @PathVariable final Long attachId, @PathVariable final Long commentId,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// Spring binds path variables by name, so commentId can come last in the signature
			// although it comes before attachId in the URL.
			AttachFile attachFile = webService.getCommentAttachFile(activityId, attachId, commentId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		} catch (Exception e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}

}
