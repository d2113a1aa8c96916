/*
 * Shared board helpers. getBoard loads a board and treats a missing or DELETED one as not found,
 * and the readable, writable and manageable variants add an ACLBoardService check on top of it.
 * The toUser and toModel methods copy entities into response models and fill in what the entities
 * hold only as ids (names, headers, writer, attachments, the reader's recommendation) with extra
 * repository reads. Being @Transactional, these lookups join the caller's transaction.
 */
package com.evladex.go.board.service;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.Post;
import com.evladex.go.board.domain.PostHeader;
import com.evladex.go.board.domain.PostUserMark;
import com.evladex.go.board.domain.model.PostHeaderModel;
import com.evladex.go.board.domain.model.StreamPostModel;
import com.evladex.go.board.domain.model.base.BoardModel;
import com.evladex.go.board.domain.model.base.SimpleBoardModel;
import com.evladex.go.board.exception.NotFoundBoardException;
import com.evladex.go.board.repository.BoardRepository;
import com.evladex.go.board.repository.PostHeaderRepository;
import com.evladex.go.board.repository.PostUserMarkRepository;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;

/**
 * What the board services share: finding boards with the access they need, and making models of
 * boards, posts and users.
 */
@Service
@Transactional
public class BoardService {

	/** The owner type of a post's attachments in go_attach_files. */
	public static final String POST_ATTACH = "BOARD_POST";
	/**
	 * The owner type of a comment's attachments, the counterpart of POST_ATTACH.
	 */
	public static final String COMMENT_ATTACH = "BOARD_COMMENT";

	@Autowired
	private BoardRepository boardRepository;
	@Autowired
	private PostHeaderRepository postHeaderRepository;
	@Autowired
	private PostUserMarkRepository postUserMarkRepository;
	@Autowired
	private DepartmentRepository departmentRepository;
	@Autowired
	private ACLBoardService aclBoardService;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private UserService userService;
	@Autowired
	private OrgReader orgReader;

	/** The active boards among the ids. */
	public List<Board> getActiveListByIds(List<Long> boardIds) {
		// A null or empty list returns a new, mutable empty list without querying.
		return boardIds == null || boardIds.isEmpty() ? new ArrayList<>() : boardRepository.findByIdInAndStatus(boardIds, Board.Status.ACTIVE);
	}

	/** The board, not deleted; NotFoundBoardException if there is none. */
	public Board getBoard(Long boardId) {
		// A null id ends in the same NotFoundBoardException as an unknown id.
		Board board = boardId == null ? null : boardRepository.findOne(boardId);
		// Rows with status DELETED still exist but count as missing, so every getXxxBoard method
		// rejects them; all other statuses pass.
		if (board == null || board.getStatus() == Board.Status.DELETED) {
			throw new NotFoundBoardException("board not found: " + boardId);
		}
		return board;
	}

	/**
	 * Raises NotFoundBoardException for a missing or deleted board, and UnauthorizedException when
	 * ACLBoardService.canRead refuses the user.
	 */
	public Board getReadableBoard(Long userId, Long boardId) {
		return check(userId, getBoard(boardId), aclBoardService::canRead, "read");
	}

	/**
	 * Works as getReadableBoard does, but checks with canWrite.
	 */
	public Board getWritableBoard(Long userId, Long boardId) {
		return check(userId, getBoard(boardId), aclBoardService::canWrite, "write");
	}

	/**
	 * Works as getReadableBoard does, but checks with canManage.
	 */
	public Board getManageableBoard(Long userId, Long boardId) {
		return check(userId, getBoard(boardId), aclBoardService::canManage, "manage");
	}

	/**
	 * Applies the ACL predicate and names the refused action in the message, for example "may not
	 * write board 12".
	 */
	private Board check(Long userId, Board board, BiPredicate<Long, Board> allowed, String what) {
		if (!allowed.test(userId, board)) {
			throw new UnauthorizedException("may not " + what + " board " + board.getId());
		}
		return board;
	}

	public SimpleUserModel toUser(Long userId) {
		// A null id or an unknown user gives a model holding only the id (second argument null)
		// instead of failing.
		User user = userId == null ? null : userService.get(userId);
		return user == null ? new SimpleUserModel(userId, null) : orgReader.toSimpleUser(user);
	}

	/** The user as a model of the kind given (BoardUserModel and the like). */
	public <T extends SimpleUserModel> T toUser(Long userId, T model) {
		// Copies the same-named properties of the simple model onto the given instance; properties
		// that only the subclass has keep their values.
		BeanUtils.copyProperties(toUser(userId), model);
		return model;
	}

	/** Fills the model with the board (and its department's name and headers, for a BoardModel). */
	public <T extends SimpleBoardModel> T toModel(Board board, T model) {
		// The common fields are set by hand, with the type and status enums turned into their
		// names.
		model.setId(board.getId());
		model.setName(board.getName());
		model.setType(board.getType().name());
		model.setStatus(board.getStatus().name());
		model.setHomeExposure(board.isHomeExposure());
		if (model instanceof BoardModel) {
			BoardModel full = (BoardModel) model;
			// For a full BoardModel, every other matching board property is copied; type and
			// status are skipped so that the names set above stay.
			BeanUtils.copyProperties(board, full, "type", "status");
			// With no department id, or a department that cannot be found, deptName stays null.
			Department dept = board.getDeptId() == null ? null : departmentRepository.findOne(board.getDeptId());
			full.setDeptName(dept == null ? null : dept.getName());
			// Headers come in their sortOrder, each reduced to its id and name.
			full.setHeaders(postHeaderRepository.findByBoardIdOrderBySortOrderAsc(board.getId()).stream().map(this::toModel).collect(Collectors.toList()));
		}
		return model;
	}

	public PostHeaderModel toModel(PostHeader header) {
		PostHeaderModel model = new PostHeaderModel();
		model.setId(header.getId());
		model.setName(header.getName());
		return model;
	}

	/** Fills the model with the post, its board's and header's names, its attachments and whether the reader recommended it. */
	public <T extends StreamPostModel> T toModel(Post post, T model, Long readerId) {
		// Matching post properties are copied first; the calls below then fill what the post holds
		// only as ids.
		BeanUtils.copyProperties(post, model);
		// A board that cannot be found leaves boardName null rather than failing the model.
		Board board = boardRepository.findOne(post.getBoardId());
		model.setBoardName(board == null ? null : board.getName());
		PostHeader header = post.getHeaderId() == null ? null : postHeaderRepository.findOne(post.getHeaderId());
		model.setHeaderName(header == null ? null : header.getName());
		model.setWriter(toUser(post.getWriterId()));
		// Attachments are looked up under owner type POST_ATTACH and the post id.
		model.setAttaches(attachFileHelper.getAttachFiles(POST_ATTACH, post.getId()).stream().map(AttachModel::new).collect(Collectors.toList()));
		// True only when the reader has a RECOMMEND mark on this post.
		model.setRecommended(postUserMarkRepository.findByKindAndTargetIdAndUserId(PostUserMark.Kind.RECOMMEND, post.getId(), readerId) != null);
		return model;
	}

	/** The page of posts as models of the kind given. */
	public <T extends StreamPostModel> PageModel<T> toPage(Page<Post> posts, Supplier<T> kind, Long readerId) {
		// Only the page content is mapped, and kind.get() runs once per post so each post gets a
		// fresh model; every post costs at least five lookups (board, header, writer, attachments,
		// mark).
		return OrgReader.toPageModel(posts, content -> content.stream().map(post -> toModel(post, kind.get(), readerId)).collect(Collectors.toList()));
	}
}
