/*
 * Handles the post and comment actions users take on boards. Each public method runs in one
 * transaction, and setter calls on loaded or freshly saved entities, such as counts, thread codes
 * and board moves, are not followed by another save. Permission checks go through BoardService,
 * which gives back the readable, writable or manageable board, and through
 * ACLBoardService.canManage. After any change that alters indexed fields, the post is rewritten in
 * the search index through PostIndexImportService. Files belong to an owner type (post or comment)
 * and an owner id in AttachFileHelper. Threads are held as a root id shared by all posts of a
 * thread, plus a thread code that grows by four digits at each reply level.
 */
package com.evladex.go.board.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.Post;
import com.evladex.go.board.domain.PostComment;
import com.evladex.go.board.domain.PostHeader;
import com.evladex.go.board.domain.PostUserMark;
import com.evladex.go.board.domain.PostUserMark.Kind;
import com.evladex.go.board.domain.model.BoardUserModel;
import com.evladex.go.board.domain.model.ClassicPostModel;
import com.evladex.go.board.domain.model.DetailPostModel;
import com.evladex.go.board.domain.model.DetailPostRecommendModel;
import com.evladex.go.board.domain.model.PostCommentModel;
import com.evladex.go.board.domain.model.PostContentModel;
import com.evladex.go.board.domain.model.PostMailModel;
import com.evladex.go.board.domain.model.PostRecommendModel;
import com.evladex.go.board.domain.model.StreamPostModel;
import com.evladex.go.board.exception.ExceedDepthException;
import com.evladex.go.board.exception.IllegalMoveException;
import com.evladex.go.board.exception.InvalidExtAttachedException;
import com.evladex.go.board.exception.InvalidPostStatusException;
import com.evladex.go.board.exception.NotFoundPostException;
import com.evladex.go.board.exception.PostAttachCountException;
import com.evladex.go.board.exception.PostAttachSizeException;
import com.evladex.go.board.exception.PostTypeException;
import com.evladex.go.board.repository.PostCommentRepository;
import com.evladex.go.board.repository.PostHeaderRepository;
import com.evladex.go.board.repository.PostRepository;
import com.evladex.go.board.repository.PostUserMarkRepository;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.BaseModel;
import com.evladex.go.core.domain.model.ExtensionConfigModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.exception.NotFoundAttachFileException;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.SystemService;

/**
 * Posts: writing, replying, changing, notices, moving, copying and deleting them; reading them
 * (which marks the reader), recommendations, comments and attachments. Those who may read a board
 * read and comment its posts, those who may write it write posts; writers change their own posts
 * and comments, and the board's managers delete any.
 */
@Service
@Transactional
public class PostWebService {

	/** How deep replies may go. */
	static final int MAX_DEPTH = 5;

	/** How many files a post or comment may hold. */
	static final int MAX_ATTACH_COUNT = 20;

	@Autowired
	private PostRepository postRepository;
	@Autowired
	private PostCommentRepository postCommentRepository;
	@Autowired
	private PostUserMarkRepository postUserMarkRepository;
	@Autowired
	private PostHeaderRepository postHeaderRepository;
	@Autowired
	private BoardService boardService;
	@Autowired
	private PostIndexImportService postIndexImportService;
	@Autowired
	private ACLBoardService aclBoardService;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private ConfigWebService configWebService;
	@Autowired
	private SystemService systemService;

	// ---- writing ----

	public DetailPostModel createPost(Long userId, Long boardId, DetailPostModel model) throws IOException {
		// The board must be writable by the user, and its company becomes the post's company.
		Board board = boardService.getWritableBoard(userId, boardId);
		Post post = new Post();
		post.setBoardId(boardId);
		post.setCompanyId(board.getCompanyId());
		post.setWriterId(userId);
		// A notice request from someone who cannot manage the board is quietly turned into a plain
		// post.
		post.setNotice(model.isNotice() && aclBoardService.canManage(userId, board));
		apply(post, model);
		// The id exists only after the first save, so the thread root and sort criteria are set
		// from it afterwards. This makes a new post the root of its own thread.
		post = postRepository.save(post);
		post.setThreadRootCode(post.getId());
		post.setSortCriteria(post.getId());
		return saved(post, model.getAttaches(), userId);
	}

	/** A reply under the post, in its thread, at most MAX_DEPTH deep. */
	public DetailPostModel createReplyPost(Long companyId, Long userId, Long postId, DetailPostModel model) throws IOException {
		Post parent = getPost(postId);
		boardService.getWritableBoard(userId, parent.getBoardId());
		// A parent at depth 5 is refused, so replies reach depth MAX_DEPTH at most (parent at 4,
		// reply at 5).
		if (parent.getDepth() >= MAX_DEPTH) {
			throw new ExceedDepthException("replies go " + MAX_DEPTH + " deep at most");
		}
		// Finds the highest number among the parent's direct children: posts one level deeper
		// whose code starts with the parent's code, with the digits after that prefix parsed as a
		// number. If the children are "00010001" and "00010003" under "0001", the max is 3 and the
		// new code is "00010004". With no children the max is 0.
		long lastSibling = postRepository.findByThreadRootCodeOrderByThreadCodeAsc(parent.getThreadRootCode()).stream()
				.filter(post -> post.getDepth() == parent.getDepth() + 1 && post.getThreadCode().startsWith(parent.getThreadCode()))
				.mapToLong(post -> Long.parseLong(post.getThreadCode().substring(parent.getThreadCode().length()))).max().orElse(0L);
		Post post = new Post();
		post.setBoardId(parent.getBoardId());
		post.setCompanyId(companyId);
		post.setWriterId(userId);
		post.setThreadRootCode(parent.getThreadRootCode());
		// The reply copies the parent's thread root and sort criteria, so every post of a thread
		// carries the same values.
		post.setSortCriteria(parent.getSortCriteria());
		post.setThreadCode(parent.getThreadCode() + String.format("%04d", lastSibling + 1));
		post.setDepth(parent.getDepth() + 1);
		apply(post, model);
		return saved(postRepository.save(post), model.getAttaches(), userId);
	}

	/** Changes a post of the user's own: title, content, header and attachments. */
	public DetailPostModel updatePost(SessionUser actor, Long postId, DetailPostModel model) throws IOException {
		Post post = getPost(postId);
		// Write permission on the board is checked before authorship, so an author who has lost
		// write access is also refused.
		boardService.getWritableBoard(actor.getId(), post.getBoardId());
		if (!post.getWriterId().equals(actor.getId())) {
			throw new UnauthorizedException("not the writer of post " + postId);
		}
		apply(post, model);
		post.setUpdatedAt(new Date());
		return saved(post, model.getAttaches(), actor.getId());
	}

	/** Makes a post (not a reply) of a board the actor manages a notice, or a notice no more. */
	public DetailPostModel updatePostStickable(SessionUser actor, Long postId, DetailPostModel model) throws IOException {
		Post post = getPost(postId);
		boardService.getManageableBoard(actor.getId(), post.getBoardId());
		if (post.getDepth() > 0) {
			throw new InvalidPostStatusException("a reply cannot be a notice");
		}
		post.setNotice(model.isNotice());
		return toDetail(post, actor.getId());
	}

	private void apply(Post post, DetailPostModel model) {
		post.setTitle(model.getTitle());
		post.setContent(model.getContent());
		// The representative image is worked out again from the new content on every apply.
		post.setRepImage(BoardWebService.repImage(model.getContent()));
		PostHeader header = model.getHeaderId() == null ? null : postHeaderRepository.findOne(model.getHeaderId());
		// The board id must already be set. A header id that is unknown or belongs to another
		// board leaves the post with no header, without an error.
		post.setHeaderId(header != null && header.getBoardId().equals(post.getBoardId()) ? header.getId() : null);
	}

	private DetailPostModel saved(Post post, List<AttachModel> attaches, Long userId) throws IOException {
		saveAttaches(BoardService.POST_ATTACH, post.getId(), attaches, userId, post.getCompanyId());
		postIndexImportService.index(post);
		return toDetail(post, userId);
	}

	/**
	 * Keeps the owner's attachments named by id, removes the others and attaches the files
	 * uploaded before (by path), after checking their count, size and extensions.
	 */
	private void saveAttaches(String ownerType, Long ownerId, List<AttachModel> attaches, Long userId, Long companyId) throws IOException {
		// A null list counts as empty. That keeps no existing files, so every current attachment
		// of the owner is removed.
		List<AttachModel> models = attaches == null ? Collections.emptyList() : attaches;
		// The limit counts kept files and new uploads together.
		if (models.size() > MAX_ATTACH_COUNT) {
			throw new PostAttachCountException("more than " + MAX_ATTACH_COUNT + " files");
		}
		// The company limit is in megabytes and is turned into bytes, so 10 becomes 10485760.
		long maxSize = configWebService.searchByCompany(companyId).getAttachMaxSize() * 1024L * 1024L;
		ExtensionConfigModel denied = systemService.getExtensionConfig();
		List<File> files = new ArrayList<>();
		for (AttachModel model : models) {
			// Only new uploads, with no id, are checked. Kept attachments are not checked again.
			if (model.getId() == null) {
				File file = attachFileHelper.getTempFile(model.getHostId(), model.getPath());
				String extension = FilenameUtils.getExtension(model.getName()).toLowerCase();
				// The extension is lowercased, so "report.PDF" is checked as "pdf". The deny list
				// applies only while the config is in use.
				if (denied.isUsed() && denied.getExtensions().contains(extension)) {
					throw new InvalidExtAttachedException("files of ." + extension + " may not be attached");
				}
				if (file.length() > maxSize) {
					throw new PostAttachSizeException(model.getName() + " is larger than " + maxSize + " bytes");
				}
				files.add(file);
			}
		}
		// All checks finish before anything is deleted, so a rejected upload leaves the current
		// attachments as they were.
		List<Long> kept = models.stream().map(AttachModel::getId).collect(Collectors.toList());
		attachFileHelper.getAttachFiles(ownerType, ownerId).stream().filter(attach -> !kept.contains(attach.getId())).forEach(attachFileHelper::deleteAttachFile);
		// files was filled in the same order as the id-less models, so the nth new model takes the
		// nth file.
		int next = 0;
		for (AttachModel model : models) {
			if (model.getId() == null) {
				attachFileHelper.saveAttachFile(files.get(next++), model.getName(), ownerType, ownerId, userId);
			}
		}
	}

	// ---- reading ----

	/** The post, read by the actor (who is marked a reader), with whether he may change it. */
	public DetailPostModel getPostAsInfo(SessionUser actor, Long boardId, Long postId) {
		return toDetail(read(actor.getId(), boardId, postId), actor.getId());
	}

	public PostContentModel getPostContent(SessionUser actor, Long boardId, Long postId) {
		Post post = getReadablePost(actor.getId(), boardId, postId);
		PostContentModel model = new PostContentModel();
		model.setId(post.getId());
		model.setContent(post.getContent());
		return model;
	}

	public StreamPostModel getPostAsStream(SessionUser actor, Long boardId, Long postId) {
		return boardService.toModel(read(actor.getId(), boardId, postId), new StreamPostModel(), actor.getId());
	}

	public ClassicPostModel getPostAsClassic(SessionUser actor, Long boardId, Long postId) {
		return boardService.toModel(read(actor.getId(), boardId, postId), new ClassicPostModel(), actor.getId());
	}

	private Post read(Long userId, Long boardId, Long postId) {
		Post post = getReadablePost(userId, boardId, postId);
		// A READ mark is stored once per user and post, so readCount goes up only on a user's
		// first read.
		if (postUserMarkRepository.findByKindAndTargetIdAndUserId(Kind.READ, postId, userId) == null) {
			postUserMarkRepository.save(new PostUserMark(Kind.READ, postId, userId));
			post.setReadCount(post.getReadCount() + 1);
		}
		return post;
	}

	private DetailPostModel toDetail(Post post, Long userId) {
		DetailPostModel model = boardService.toModel(post, new DetailPostModel(), userId);
		// Only the writer is marked as able to edit; a board manager is not.
		model.setEditable(post.getWriterId().equals(userId));
		return model;
	}

	public PageModel<BoardUserModel> getReaders(Long postId, int page, int offset) {
		// getPost throws NotFoundPostException for an unknown post before any marks are paged.
		return users(Kind.READ, getPost(postId).getId(), page, offset, BoardUserModel::new);
	}

	public PageModel<PostRecommendModel> getRecommenders(Long postId, int page, int offset) {
		return users(Kind.RECOMMEND, getPost(postId).getId(), page, offset, PostRecommendModel::new);
	}

	private <T extends BoardUserModel> PageModel<T> users(Kind kind, Long postId, int page, int offset, Supplier<T> type) {
		// page is the page index and offset the page size, newest marks first. Page 1 with offset
		// 20 gives the 21st to 40th marks.
		return OrgReader.toPageModel(postUserMarkRepository.findByKindAndTargetId(kind, postId, new PageRequest(page, offset, Sort.Direction.DESC, "createdAt")),
				marks -> marks.stream().map(mark -> {
					T model = boardService.toUser(mark.getUserId(), type.get());
					// The date shown is when the mark was made, meaning when the post was read or
					// recommended.
					model.setDate(mark.getCreatedAt());
					return model;
				}).collect(Collectors.toList()));
	}

	// ---- recommendations ----

	public DetailPostRecommendModel recommend(SessionUser actor, Long postId) {
		Post post = getReadablePost(actor.getId(), null, postId);
		// Recommending again adds no mark and leaves the count alone, but still reports
		// recommended.
		if (postUserMarkRepository.findByKindAndTargetIdAndUserId(Kind.RECOMMEND, postId, actor.getId()) == null) {
			postUserMarkRepository.save(new PostUserMark(Kind.RECOMMEND, postId, actor.getId()));
			post.setRecommendCount(post.getRecommendCount() + 1);
		}
		return recommendation(post, true);
	}

	public DetailPostRecommendModel cancelRecommend(SessionUser actor, Long postId) {
		Post post = getReadablePost(actor.getId(), null, postId);
		PostUserMark mark = postUserMarkRepository.findByKindAndTargetIdAndUserId(Kind.RECOMMEND, postId, actor.getId());
		// Cancelling without a mark changes nothing and reports not recommended.
		if (mark != null) {
			postUserMarkRepository.delete(mark);
			post.setRecommendCount(post.getRecommendCount() - 1);
		}
		return recommendation(post, false);
	}

	private static DetailPostRecommendModel recommendation(Post post, boolean recommended) {
		DetailPostRecommendModel model = new DetailPostRecommendModel();
		model.setPostId(post.getId());
		model.setRecommendCount(post.getRecommendCount());
		model.setRecommended(recommended);
		return model;
	}

	// ---- comments ----

	public PostCommentModel addComment(SessionUser actor, Long postId, PostCommentModel model) throws IOException {
		// A top-level comment has no parent.
		return saveComment(actor, getPost(postId), null, model);
	}

	/** A reply to a comment; a reply to a reply goes under the same comment. */
	public PostCommentModel replyComment(SessionUser actor, Long commentId, PostCommentModel model) throws IOException {
		PostComment parent = getComment(commentId);
		// Comments nest only two levels deep. If comment 9 replies to top-level comment 7, a reply
		// to 9 is stored with parent 7.
		return saveComment(actor, getPost(parent.getPostId()), parent.getParentId() == null ? parent.getId() : parent.getParentId(), model);
	}

	private PostCommentModel saveComment(SessionUser actor, Post post, Long parentId, PostCommentModel model) throws IOException {
		// Commenting needs read permission, plus an ACTIVE board.
		Board board = boardService.getReadableBoard(actor.getId(), post.getBoardId());
		if (board.getStatus() != Board.Status.ACTIVE) {
			throw new UnauthorizedException("board closed: " + board.getId());
		}
		PostComment comment = new PostComment();
		comment.setPostId(post.getId());
		comment.setParentId(parentId);
		comment.setWriterId(actor.getId());
		comment.setContent(model.getContent());
		// The comment is saved first so that its id can own its attachments.
		comment = postCommentRepository.save(comment);
		post.setCommentCount(post.getCommentCount() + 1);
		saveAttaches(BoardService.COMMENT_ATTACH, comment.getId(), model.getAttaches(), actor.getId(), post.getCompanyId());
		// The post is reindexed so that the new comment's text is searchable.
		postIndexImportService.index(post);
		return toModel(comment);
	}

	public PostCommentModel updateComment(SessionUser actor, Long commentId, PostCommentModel model) throws IOException {
		PostComment comment = getComment(commentId);
		// Only the comment's writer may change it.
		if (!comment.getWriterId().equals(actor.getId())) {
			throw new UnauthorizedException("not the writer of comment " + commentId);
		}
		Post post = getPost(comment.getPostId());
		comment.setContent(model.getContent());
		comment.setUpdatedAt(new Date());
		// Comment files follow the same keep, remove and upload rules as post files.
		saveAttaches(BoardService.COMMENT_ATTACH, commentId, model.getAttaches(), actor.getId(), post.getCompanyId());
		postIndexImportService.index(post);
		return toModel(comment);
	}

	public PageModel<PostCommentModel> getComments(SessionUser actor, Long postId, int page, int offset) {
		// The result is not used. The call is made for its not-found and permission checks.
		getReadablePost(actor.getId(), null, postId);
		return OrgReader.toPageModel(postCommentRepository.findThread(postId, new PageRequest(page, offset)),
				comments -> comments.stream().map(this::toModel).collect(Collectors.toList()));
	}

	/** Removes a comment of the actor's own, or of a board he manages, with its replies. */
	public void removeComment(SessionUser actor, Long commentId) {
		PostComment comment = getComment(commentId);
		Post post = getPost(comment.getPostId());
		if (!comment.getWriterId().equals(actor.getId()) && !aclBoardService.canManage(actor.getId(), boardService.getBoard(post.getBoardId()))) {
			throw new UnauthorizedException("may not remove comment " + commentId);
		}
		// Replies are only one level deep, so the direct children cover everything under the
		// comment. A reply has none, so only the reply itself is removed.
		List<PostComment> comments = new ArrayList<>(postCommentRepository.findByParentId(commentId));
		comments.add(comment);
		for (PostComment removed : comments) {
			attachFileHelper.deleteAttachFiles(BoardService.COMMENT_ATTACH, removed.getId());
			postCommentRepository.delete(removed);
		}
		// The count drops by the number removed. A comment with two replies lowers it by 3.
		post.setCommentCount(post.getCommentCount() - comments.size());
		postIndexImportService.index(post);
	}

	private PostCommentModel toModel(PostComment comment) {
		PostCommentModel model = new PostCommentModel();
		BeanUtils.copyProperties(comment, model);
		// thread holds the parent id, which is null for a top-level comment.
		model.setThread(comment.getParentId());
		model.setCreator(boardService.toUser(comment.getWriterId()));
		model.setAttaches(attachFileHelper.getAttachFiles(BoardService.COMMENT_ATTACH, comment.getId()).stream().map(AttachModel::new)
				.collect(Collectors.toList()));
		return model;
	}

	// ---- deleting, moving, copying ----

	public void removePostOne(SessionUser actor, Long postId) {
		removePosts(actor, Collections.singletonList(postId));
	}

	/** Removes posts of the actor's own or of boards he manages, each with its replies. */
	public List<BaseModel> removePosts(SessionUser actor, List<Long> postIds) {
		List<BaseModel> removed = new ArrayList<>();
		for (Long postId : postIds) {
			Post post = getPost(postId);
			// Each post needs either its writer or a manager of its board, checked one post at a
			// time inside the loop.
			if (!post.getWriterId().equals(actor.getId()) && !aclBoardService.canManage(actor.getId(), boardService.getBoard(post.getBoardId()))) {
				throw new UnauthorizedException("may not remove post " + postId);
			}
			// Removing a reply also removes the replies under it.
			List<Post> thread = thread(post);
			deletePosts(thread);
			thread.forEach(gone -> removed.add(new BaseModel(gone.getId())));
		}
		return removed;
	}

	/** The post and its replies. */
	private List<Post> thread(Post post) {
		// A prefix match on thread codes within the same root gives the post and every reply below
		// it. "0001" matches "00010002" but not "0002".
		return postRepository.findByThreadRootCodeOrderByThreadCodeAsc(post.getThreadRootCode()).stream()
				.filter(other -> other.getThreadCode().startsWith(post.getThreadCode())).collect(Collectors.toList());
	}

	/** Deletes the posts with their comments, attachments, marks and index entries. */
	public void deletePosts(List<Post> posts) {
		// The ids are collected up front for the single marks query.
		List<Long> ids = posts.stream().map(Post::getId).collect(Collectors.toList());
		for (Post post : posts) {
			// deleteAttaches looks up the post's comments, so it must run before those comments
			// are deleted.
			deleteAttaches(post);
			postCommentRepository.delete(postCommentRepository.findByPostIdOrderByIdAsc(post.getId()));
			postIndexImportService.remove(post.getId());
		}
		// An empty list skips the marks query, so no IN clause with no values is sent.
		if (!ids.isEmpty()) {
			postUserMarkRepository.deleteByKindInAndTargetIdIn(Arrays.asList(Kind.READ, Kind.RECOMMEND), ids);
		}
		postRepository.delete(posts);
	}

	/** Deletes the files of the post and of its comments. */
	public void deleteAttaches(Post post) {
		attachFileHelper.deleteAttachFiles(BoardService.POST_ATTACH, post.getId());
		postCommentRepository.findByPostIdOrderByIdAsc(post.getId()).forEach(comment -> attachFileHelper.deleteAttachFiles(BoardService.COMMENT_ATTACH, comment.getId()));
	}

	/**
	 * Moves posts (each with its replies; not replies alone) of the source board to a board of the
	 * same type the actor may write to, under the target's header if given. The actor manages the
	 * source board or wrote the posts.
	 */
	public List<BaseModel> movePosts(SessionUser actor, Long sourceBoardId, List<Long> postIds, Long targetBoardId, Long targetHeaderId) {
		// The source board only has to be readable. The target board has to be writable.
		Board source = boardService.getReadableBoard(actor.getId(), sourceBoardId);
		Board target = boardService.getWritableBoard(actor.getId(), targetBoardId);
		if (source.getId().equals(target.getId())) {
			throw new IllegalMoveException("posts are in board " + targetBoardId + " already");
		}
		if (source.getType() != target.getType()) {
			throw new PostTypeException("board " + targetBoardId + " is of type " + target.getType());
		}
		PostHeader header = targetHeaderId == null ? null : postHeaderRepository.findOne(targetHeaderId);
		// Manager rights on the source are worked out once and apply to every post in the list.
		boolean manager = aclBoardService.canManage(actor.getId(), source);
		List<BaseModel> moved = new ArrayList<>();
		for (Long postId : postIds) {
			Post post = getPost(postId);
			// Each post must belong to the source board, otherwise it is reported as not found.
			if (!post.getBoardId().equals(sourceBoardId)) {
				throw new NotFoundPostException("no post of board " + sourceBoardId + ": " + postId);
			}
			if (post.getDepth() > 0) {
				throw new IllegalMoveException("a reply moves with its thread: " + postId);
			}
			if (!manager && !post.getWriterId().equals(actor.getId())) {
				throw new UnauthorizedException("may not move post " + postId);
			}
			// The whole thread moves. Every part takes the target's company and the given header,
			// or no header if none is given or the header belongs to another board.
			for (Post part : thread(post)) {
				part.setBoardId(targetBoardId);
				part.setCompanyId(target.getCompanyId());
				part.setHeaderId(header != null && header.getBoardId().equals(targetBoardId) ? header.getId() : null);
				// Each part is reindexed because board, header and company are keys of its entry.
				postIndexImportService.index(part);
				moved.add(new BaseModel(part.getId()));
			}
		}
		return moved;
	}

	/** Copies posts the user may read (without replies, comments or marks) with their files to boards he may write to. */
	public List<BaseModel> copyPosts(Long userId, List<Long> postIds, List<Long> boardIds) throws IOException {
		List<BaseModel> copies = new ArrayList<>();
		for (Long boardId : boardIds) {
			// Write permission is checked once per target board, before that board's copies are
			// made.
			Board board = boardService.getWritableBoard(userId, boardId);
			for (Long postId : postIds) {
				// Read permission is checked again for every post and board pair, and every copy
				// is a new root post.
				Post post = getReadablePost(userId, null, postId);
				Post copy = new Post();
				copy.setBoardId(boardId);
				copy.setCompanyId(board.getCompanyId());
				// The copy keeps the original writer, while its files are saved under the copying
				// user.
				copy.setWriterId(post.getWriterId());
				copy.setTitle(post.getTitle());
				copy.setContent(post.getContent());
				copy.setRepImage(post.getRepImage());
				copy = postRepository.save(copy);
				copy.setThreadRootCode(copy.getId());
				copy.setSortCriteria(copy.getId());
				for (AttachFile attach : attachFileHelper.getAttachFiles(BoardService.POST_ATTACH, postId)) {
					// The stored file is streamed into a new temp file and then attached to the
					// copy, so the copy gets a file of its own.
					String path = attachFileHelper.saveTempFile(new FileInputStream(attachFileHelper.getFile(attach)));
					attachFileHelper.saveAttachFile(attachFileHelper.getTempFile(null, path), attach.getName(), BoardService.POST_ATTACH, copy.getId(), userId);
				}
				postIndexImportService.index(copy);
				copies.add(new BaseModel(copy.getId()));
			}
		}
		return copies;
	}

	// ---- files and mail ----

	public AttachFile getAttachFile(Long userId, Long postId, Long attachId) {
		getReadablePost(userId, null, postId);
		// The attachment is looked up under this post only, after the read check on the post.
		return attachFileHelper.getAttachFile(BoardService.POST_ATTACH, postId, attachId);
	}

	public AttachFile getCommentAttachFile(Long userId, Long postId, Long commentId, Long attachId) {
		getReadablePost(userId, null, postId);
		// The comment must belong to the post whose read permission was just checked, otherwise
		// NotFoundException is thrown.
		if (!getComment(commentId).getPostId().equals(postId)) {
			throw new NotFoundException("no comment of post " + postId + ": " + commentId);
		}
		return attachFileHelper.getAttachFile(BoardService.COMMENT_ATTACH, commentId, attachId);
	}

	/** What a mail sending the post on carries; NotFoundAttachFileException when a file of it is gone. */
	public PostMailModel getPostMailInfo(Long userId, Long postId) {
		Post post = getReadablePost(userId, null, postId);
		PostMailModel model = new PostMailModel();
		model.setTitle(post.getTitle());
		model.setContent(post.getContent());
		model.setCreatedAt(post.getCreatedAt());
		model.setWriterName(boardService.toUser(post.getWriterId()).getName());
		for (AttachFile attach : attachFileHelper.getAttachFiles(BoardService.POST_ATTACH, postId)) {
			// Every attached file must still exist on disk. One missing file stops the whole model
			// from being built.
			if (!attachFileHelper.getFile(attach).isFile()) {
				throw new NotFoundAttachFileException("attach file not found: " + attach.getId());
			}
			model.getAttaches().add(new AttachModel(attach));
		}
		return model;
	}

	// ---- finding ----

	private Post getPost(Long postId) {
		// A null id is reported as not found without asking the repository.
		Post post = postId == null ? null : postRepository.findOne(postId);
		if (post == null) {
			throw new NotFoundPostException("post not found: " + postId);
		}
		return post;
	}

	/** The post (of the board, when one is given) if the user may read its board. */
	private Post getReadablePost(Long userId, Long boardId, Long postId) {
		Post post = getPost(postId);
		// The board id is optional. When given, a post of another board is reported as not found
		// rather than unauthorized.
		if (boardId != null && !boardId.equals(post.getBoardId())) {
			throw new NotFoundPostException("no post of board " + boardId + ": " + postId);
		}
		// The readable board is looked up only for its permission check.
		boardService.getReadableBoard(userId, post.getBoardId());
		return post;
	}

	private PostComment getComment(Long commentId) {
		// A null id gives NotFoundException without a repository call.
		PostComment comment = commentId == null ? null : postCommentRepository.findOne(commentId);
		if (comment == null) {
			throw new NotFoundException("comment not found: " + commentId);
		}
		return comment;
	}
}
