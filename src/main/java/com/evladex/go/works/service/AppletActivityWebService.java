/*
 * Creates, edits, deletes and reads activities on documents. Each activity is an AppletActivity of
 * type ACTIVITY, and its comments are COMMENT rows pointing back through parentId. Each call first
 * checks access through getDoc, getApplet or getWritten, which throw NotFoundException or
 * UnauthorizedException. Writes then store attachments under ATTACH_OWNER and reindex the
 * document. Reads build models with toModel, which also loads attachments and counts the child
 * rows.
 */
package com.evladex.go.works.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.works.domain.AppletActivity;
import com.evladex.go.works.domain.AppletDoc;
import com.evladex.go.works.domain.model.AppletActivityModel;

/**
 * The activities written on documents by their readers, with attachments; each changes the
 * document's entry in the works index. Only its writer changes an activity; he and the applet's
 * managers delete it, with its comments.
 */
@Service
@Transactional
public class AppletActivityWebService extends AppletBaseService {

	/** The owner type of the attachments of activities and of their comments. */
	public static final String ATTACH_OWNER = "WORKS_ACTIVITY";

	/**
	 * getDoc runs first, so a document of another applet, or one the user cannot read, is refused
	 * before anything is saved. The activity is saved before attach because the attachments need
	 * its generated id.
	 */
	public AppletActivityModel create(Long appletId, Long docId, AppletActivityModel model) {
		AppletDoc doc = getDoc(appletId, docId);
		AppletActivity activity = new AppletActivity();
		activity.setType(AppletActivity.Type.ACTIVITY);
		activity.setAppletId(appletId);
		activity.setDocId(docId);
		activity.setContent(model.getContent());
		activity.setCreatorId(userId());
		activity = appletActivityRepository.save(activity);
		attach(model.getAttaches(), ATTACH_OWNER, activity.getId(), userId());
		worksIndexImportService.indexDoc(doc);
		return toModel(activity);
	}

	/**
	 * Only the writer passes getWritten; applet managers do not. Nothing calls save here, so the
	 * new content relies on the loaded entity being flushed when the transaction ends. attach adds
	 * only models that carry an uploaded path and removes none.
	 */
	public AppletActivityModel update(AppletActivityModel model) {
		AppletActivity activity = getWritten(model.getId(), AppletActivity.Type.ACTIVITY);
		activity.setContent(model.getContent());
		activity.setUpdatedAt(new Date());
		attach(model.getAttaches(), ATTACH_OWNER, activity.getId(), userId());
		worksIndexImportService.indexDoc(appletDocRepository.findOne(activity.getDocId()));
		return toModel(activity);
	}

	public void delete(Long appletId, Long activityId) {
		AppletActivity activity = getActivity(activityId, AppletActivity.Type.ACTIVITY);
		// With && binding tighter than ||, the call is refused when the activity belongs to
		// another applet, or when the user is neither its writer nor a manager. For example, a
		// writer of the same applet who is not the creator fails both tests and is refused.
		if (!activity.getAppletId().equals(appletId) || !userId().equals(activity.getCreatorId()) && !can(appletRepository.findOne(appletId), userId(), Access.MANAGE)) {
			throw new UnauthorizedException("not the writer of the activity " + activityId);
		}
		// The children are copied into a modifiable list so the activity itself can be appended.
		// Comments are deleted first, each with its attachments, and the activity last.
		List<AppletActivity> removed = new ArrayList<>(appletActivityRepository.findByParentIdOrderByIdAsc(activityId));
		removed.add(activity);
		for (AppletActivity each : removed) {
			attachFileHelper.deleteAttachFiles(ATTACH_OWNER, each.getId());
			appletActivityRepository.delete(each);
		}
		// The document id still sits on the deleted entity object, so the document can be
		// reindexed after the rows are gone.
		worksIndexImportService.indexDoc(appletDocRepository.findOne(activity.getDocId()));
	}

	@Transactional(readOnly = true)
	public List<AppletActivityModel> getActivities(Long docId) {
		// Only read access to the document's applet is checked here; no applet id is compared.
		getDoc(docId, userId(), Access.READ);
		return activities(docId);
	}

	@Transactional(readOnly = true)
	public Long getActivityCount(Long docId) {
		getDoc(docId, userId(), Access.READ);
		// The count covers ACTIVITY rows only, so comments are not included.
		return appletActivityRepository.countByDocIdAndType(docId, AppletActivity.Type.ACTIVITY);
	}

	/** The activities of a document of an applet the applet links. */
	@Transactional(readOnly = true)
	public List<AppletActivityModel> getReferActivities(Long appletId, Long referAppletId, Long referDocId) {
		// The user needs read access to the consumer applet. getProducer then requires the
		// consumer's form to link the producer and the producer's integration to be open; no
		// access to the producer itself is checked.
		getProducer(getApplet(appletId, Access.READ), referAppletId);
		AppletDoc doc = appletDocRepository.findOne(referDocId);
		// The document must belong to the producer, so a link cannot be used to read activities of
		// some other applet.
		if (doc == null || !doc.getAppletId().equals(referAppletId)) {
			throw new NotFoundException("document not found: " + referDocId);
		}
		return activities(referDocId);
	}

	@Transactional(readOnly = true)
	public AppletActivityModel getActivity(Long appletId, Long activityId) {
		// getActivity checks read access on the activity's own applet; the applet id from the path
		// is compared afterwards.
		AppletActivity activity = getActivity(activityId, AppletActivity.Type.ACTIVITY);
		if (!activity.getAppletId().equals(appletId)) {
			throw new NotFoundException("activity not found: " + activityId);
		}
		return toModel(activity);
	}

	@Transactional(readOnly = true)
	public List<AttachModel> getAttachesOfActivities(Long appletId, Long docId) {
		getDoc(appletId, docId);
		// Attachments come activity by activity in id order. Comments' attachments are not
		// included.
		return activities(docId).stream().flatMap(activity -> activity.getAttaches().stream()).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public AttachFile getAttachFile(Long activityId, Long attachId) {
		// The lookup proves the id is an ACTIVITY the user may read before its attachment is
		// fetched under that owner id.
		return getAttachFile(ATTACH_OWNER, getActivity(activityId, AppletActivity.Type.ACTIVITY).getId(), attachId);
	}

	@Transactional(readOnly = true)
	public AttachFile getCommentAttachFile(Long activityId, Long attachId, Long commentId) {
		AppletActivity comment = getActivity(commentId, AppletActivity.Type.COMMENT);
		// The comment must hang under the given activity. Its files are stored under the comment's
		// own id.
		if (!comment.getParentId().equals(activityId)) {
			throw new NotFoundException("comment not found: " + commentId);
		}
		return getAttachFile(ATTACH_OWNER, commentId, attachId);
	}

	/** The activity or comment, if the user reads its applet. */
	public AppletActivity getActivity(Long activityId, AppletActivity.Type type) {
		// A null id becomes NotFoundException instead of reaching the repository.
		AppletActivity activity = activityId == null ? null : appletActivityRepository.findOne(activityId);
		// An id of the wrong type, such as a comment asked for as an activity, is reported as not
		// found.
		if (activity == null || activity.getType() != type) {
			throw new NotFoundException(type + " not found: " + activityId);
		}
		getApplet(activity.getAppletId(), Access.READ);
		return activity;
	}

	/** The activity or comment, if the user wrote it. */
	public AppletActivity getWritten(Long activityId, AppletActivity.Type type) {
		AppletActivity activity = getActivity(activityId, type);
		if (!userId().equals(activity.getCreatorId())) {
			throw new UnauthorizedException("not the writer of " + activityId);
		}
		return activity;
	}

	private AppletDoc getDoc(Long appletId, Long docId) {
		AppletDoc doc = getDoc(docId, userId(), Access.READ);
		if (!doc.getAppletId().equals(appletId)) {
			throw new NotFoundException("document not found: " + docId);
		}
		return doc;
	}

	/**
	 * Returns top-level activities only, ordered by ascending id.
	 */
	private List<AppletActivityModel> activities(Long docId) {
		return appletActivityRepository.findByDocIdAndTypeOrderByIdAsc(docId, AppletActivity.Type.ACTIVITY).stream().map(this::toModel)
				.collect(Collectors.toList());
	}

	private AppletActivityModel toModel(AppletActivity activity) {
		AppletActivityModel model = new AppletActivityModel();
		model.setId(activity.getId());
		model.setDocId(activity.getDocId());
		model.setContent(activity.getContent());
		model.setCreator(user(activity.getCreatorId()));
		model.setCreatedAt(activity.getCreatedAt());
		model.setUpdatedAt(activity.getUpdatedAt());
		model.setAttaches(attaches(ATTACH_OWNER, activity.getId()));
		// Loads every row whose parentId is this activity, whatever its type, and keeps only how
		// many there are.
		model.setCommentCount(appletActivityRepository.findByParentIdOrderByIdAsc(activity.getId()).size());
		return model;
	}
}
