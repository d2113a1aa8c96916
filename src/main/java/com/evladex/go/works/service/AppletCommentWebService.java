/*
 * Stores comments as applet activities of type COMMENT whose parent is an activity of type
 * ACTIVITY, and copies the parent's applet and document onto each comment. Adding needs only the
 * parent activity; changing and deleting go through getWritten, which also checks that the comment
 * belongs to the given activity. Every save or delete re-indexes the comment's document.
 * Attachments are kept under the activity service's attach owner and keyed by the comment id.
 */
package com.evladex.go.works.service;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.works.domain.AppletActivity;

/**
 * The comments on an activity, by the readers of its applet; only its writer changes or deletes
 * a comment. Each changes the document's entry in the works index.
 */
@Service
@Transactional
public class AppletCommentWebService extends AppletBaseService {

	@Autowired
	private AppletActivityWebService appletActivityWebService;

	public CommentModel addComment(Long activityId, CommentModel model) throws IOException {
		AppletActivity activity = appletActivityWebService.getActivity(activityId, AppletActivity.Type.ACTIVITY);
		AppletActivity comment = new AppletActivity();
		comment.setType(AppletActivity.Type.COMMENT);
		comment.setAppletId(activity.getAppletId());
		comment.setDocId(activity.getDocId());
		comment.setParentId(activityId);
		return save(comment, model);
	}

	public CommentModel updateComment(Long activityId, Long commentId, CommentModel model) throws IOException {
		AppletActivity comment = getWritten(activityId, commentId);
		// Only an update sets updatedAt here.
		comment.setUpdatedAt(new Date());
		return save(comment, model);
	}

	public void deleteComment(Long activityId, Long commentId) {
		AppletActivity comment = getWritten(activityId, commentId);
		// The attachments are removed before the comment row, so none stays keyed to a deleted id.
		attachFileHelper.deleteAttachFiles(AppletActivityWebService.ATTACH_OWNER, commentId);
		appletActivityRepository.delete(comment);
		worksIndexImportService.indexDoc(appletDocRepository.findOne(comment.getDocId()));
	}

	@Transactional(readOnly = true)
	public List<CommentModel> getComments(Long activityId) {
		// The returned activity is discarded; the call makes the same parent lookup that
		// addComment makes, before any comments are listed.
		appletActivityWebService.getActivity(activityId, AppletActivity.Type.ACTIVITY);
		return appletActivityRepository.findByParentIdOrderByIdAsc(activityId).stream().map(this::toModel).collect(Collectors.toList());
	}

	private AppletActivity getWritten(Long activityId, Long commentId) {
		AppletActivity comment = appletActivityWebService.getWritten(commentId, AppletActivity.Type.COMMENT);
		// A comment under a different activity is reported as not found, so the activity id and
		// comment id must match as a pair.
		if (!comment.getParentId().equals(activityId)) {
			throw new NotFoundException("comment not found: " + commentId);
		}
		return comment;
	}

	private CommentModel save(AppletActivity comment, CommentModel model) {
		comment.setContent(model.getContent());
		// The creator is set to the current user on every save, updates included.
		comment.setCreatorId(userId());
		// The comment is saved first so that a new comment has an id to key its attachments by.
		comment = appletActivityRepository.save(comment);
		attach(model.getAttaches(), AppletActivityWebService.ATTACH_OWNER, comment.getId(), userId());
		worksIndexImportService.indexDoc(appletDocRepository.findOne(comment.getDocId()));
		return toModel(comment);
	}

	private CommentModel toModel(AppletActivity comment) {
		CommentModel model = new CommentModel();
		model.setId(comment.getId());
		model.setContent(comment.getContent());
		model.setCreator(user(comment.getCreatorId()));
		model.setCreatedAt(comment.getCreatedAt());
		model.setUpdatedAt(comment.getUpdatedAt());
		model.setAttaches(attaches(AppletActivityWebService.ATTACH_OWNER, comment.getId()));
		return model;
	}
}
