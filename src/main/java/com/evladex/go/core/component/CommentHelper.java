package com.evladex.go.core.component;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.Comment;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.repository.CommentRepository;
import com.evladex.go.core.service.OrgReader;

/**
 * Keeps comments for every module (go_comments, named by owner type and id) with their
 * attachments (owner type COMMENT, files uploaded before to the temp folder). The module checks
 * who may read the owner; a comment is changed or deleted by its writer only.
 */
@Component
@Transactional
public class CommentHelper {

	public static final String ATTACH_OWNER = "COMMENT";

	@Autowired
	private CommentRepository commentRepository;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private OrgReader orgReader;

	/** Adds a comment to the owner; a reply when thread names the comment starting its thread. */
	public CommentModel add(String ownerType, Long ownerId, Long thread, Long creatorId, CommentModel model) throws IOException {
		Comment comment = new Comment();
		comment.setOwnerType(ownerType);
		comment.setOwnerId(ownerId);
		comment.setThread(thread);
		comment.setCreatorId(creatorId);
		comment.setContent(content(model));
		comment = commentRepository.save(comment);
		attachFileHelper.saveAttachFiles(model.getAttaches(), ATTACH_OWNER, comment.getId(), creatorId);
		return toModel(comment);
	}

	/** Answers the comment, in its thread. */
	public CommentModel reply(Comment parent, Long creatorId, CommentModel model) throws IOException {
		return add(parent.getOwnerType(), parent.getOwnerId(), parent.getThread() == null ? parent.getId() : parent.getThread(), creatorId, model);
	}

	@Transactional(readOnly = true)
	public List<CommentModel> getComments(String ownerType, Long ownerId, int page, int offset) {
		return commentRepository.findThreads(ownerType, ownerId, new PageRequest(page, offset)).stream().map(this::toModel).collect(Collectors.toList());
	}

	/** The texts of the owner's comments, oldest first. */
	@Transactional(readOnly = true)
	public List<String> getContents(String ownerType, Long ownerId) {
		return commentRepository.findByOwnerTypeAndOwnerIdOrderByIdAsc(ownerType, ownerId).stream().map(Comment::getContent).collect(Collectors.toList());
	}

	/** A comment on something of the owner type; NotFoundException if there is none. */
	@Transactional(readOnly = true)
	public Comment get(String ownerType, Long commentId) {
		Comment comment = commentId == null ? null : commentRepository.findByIdAndOwnerType(commentId, ownerType);
		if (comment == null) {
			throw new NotFoundException("comment not found: " + commentId);
		}
		return comment;
	}

	/** Changes the writer's comment: its content, and the files added to it. */
	public CommentModel update(Comment comment, Long actorId, CommentModel model) throws IOException {
		checkWriter(comment, actorId);
		comment.setContent(content(model));
		comment.setUpdatedAt(new Date());
		attachFileHelper.saveAttachFiles(model.getAttaches(), ATTACH_OWNER, comment.getId(), actorId);
		return toModel(comment);
	}

	public void delete(Comment comment, Long actorId) {
		checkWriter(comment, actorId);
		attachFileHelper.deleteAttachFiles(ATTACH_OWNER, comment.getId());
		commentRepository.delete(comment);
	}

	/** Deletes the owner's comments with their attachments (the owner is deleted). */
	public void deleteAll(String ownerType, Long ownerId) {
		for (Comment comment : commentRepository.findByOwnerTypeAndOwnerIdOrderByIdAsc(ownerType, ownerId)) {
			attachFileHelper.deleteAttachFiles(ATTACH_OWNER, comment.getId());
			commentRepository.delete(comment);
		}
	}

	public AttachFile getAttachFile(Comment comment, Long attachId) {
		return attachFileHelper.getAttachFile(ATTACH_OWNER, comment.getId(), attachId);
	}

	private static void checkWriter(Comment comment, Long actorId) {
		if (!comment.getCreatorId().equals(actorId)) {
			throw new UnauthorizedException("not the writer of the comment: " + comment.getId());
		}
	}

	private static String content(CommentModel model) {
		if (model.getContent() == null || model.getContent().trim().isEmpty()) {
			throw new BadRequestException("the comment is empty");
		}
		return model.getContent();
	}

	private CommentModel toModel(Comment comment) {
		CommentModel model = new CommentModel();
		model.setId(comment.getId());
		model.setThread(comment.getThread());
		model.setContent(comment.getContent());
		model.setCreator(orgReader.toSimpleUser(comment.getCreatorId()));
		model.setCreatedAt(comment.getCreatedAt());
		model.setUpdatedAt(comment.getUpdatedAt());
		model.setAttaches(attachFileHelper.getAttachModels(ATTACH_OWNER, comment.getId()));
		return model;
	}
}
