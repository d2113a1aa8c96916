/*
 * Manages boards as a transactional Spring service: it creates and edits them, sets their status
 * and owners, lists their posts and the boards themselves, keeps favourites and subscriptions,
 * builds the menus used to pick a board, and serves admin statistics, home exposure and address
 * limits. Most public methods first pass an access check through boardService (getReadableBoard,
 * getManageableBoard, getBoard) or aclBoardService. They then query the repositories and turn
 * entities into models, either through the private toModel helpers or boardService.toModel. Paging
 * is done either by the database through PageRequest or in memory through OrgReader.toPageModel.
 * Several writers (updateBoards, removeBoard, setFavoriteSeq, the admin setters) only call setters
 * on loaded entities and rely on the class-wide transaction to write those changes back.
 * Favourites and subscriptions are both PostUserMark rows, told apart by Kind and pointing at the
 * board through targetId.
 */
package com.evladex.go.board.service;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.component.PostSearcher;
import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.BoardOwner;
import com.evladex.go.board.domain.Post;
import com.evladex.go.board.domain.PostHeader;
import com.evladex.go.board.domain.PostUserMark;
import com.evladex.go.board.domain.PostUserMark.Kind;
import com.evladex.go.board.domain.model.AdminBoardModel;
import com.evladex.go.board.domain.model.BoardAllowIpModel;
import com.evladex.go.board.domain.model.BoardFavoriteModel;
import com.evladex.go.board.domain.model.BoardStatModel;
import com.evladex.go.board.domain.model.BoardSubscriberModel;
import com.evladex.go.board.domain.model.ClassicBoardModel;
import com.evladex.go.board.domain.model.ClassicPostModel;
import com.evladex.go.board.domain.model.CommunityBoardCategoriesModel;
import com.evladex.go.board.domain.model.CommunityBoardTreeNodeModel;
import com.evladex.go.board.domain.model.CommunityCategoriesModel;
import com.evladex.go.board.domain.model.CompanyBoardCategoriesModel;
import com.evladex.go.board.domain.model.DepartmentBoardCategoriesModel;
import com.evladex.go.board.domain.model.HomePostModel;
import com.evladex.go.board.domain.model.LowRankDepartmentCategoriesModel;
import com.evladex.go.board.domain.model.OwnerModel;
import com.evladex.go.board.domain.model.OwnerTargetCategoriesModel;
import com.evladex.go.board.domain.model.PersonalHomePostModel;
import com.evladex.go.board.domain.model.PostHeaderModel;
import com.evladex.go.board.domain.model.StreamBoardModel;
import com.evladex.go.board.domain.model.StreamPostModel;
import com.evladex.go.board.domain.model.SuperMasterBoardModel;
import com.evladex.go.board.domain.model.base.BoardModel;
import com.evladex.go.board.domain.model.base.SimpleBoardModel;
import com.evladex.go.board.exception.AlreadyInFavoriteBoardException;
import com.evladex.go.board.exception.AlreadySubscribedException;
import com.evladex.go.board.exception.DuplicatedBoardNameException;
import com.evladex.go.board.exception.InvalidBoardOperatorException;
import com.evladex.go.board.exception.InvalidMasterException;
import com.evladex.go.board.exception.NotFoundBoardException;
import com.evladex.go.board.repository.BoardOwnerRepository;
import com.evladex.go.board.repository.BoardRepository;
import com.evladex.go.board.repository.BoardShareRepository;
import com.evladex.go.board.repository.BoardTreeNodeRepository;
import com.evladex.go.board.repository.PostHeaderRepository;
import com.evladex.go.board.repository.PostRepository;
import com.evladex.go.board.repository.PostUserMarkRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.community.repository.CommunityRepository;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;

/**
 * Boards: their definition, owners and status, the feeds and lists of their posts, favourites,
 * subscribers, the menus that pick a board, and the admin's statistics, exposure, viewers and
 * allowed addresses.
 */
@Service
@Transactional
public class BoardWebService {

	/** The columns of a classic list's download. */
	private static final String[] CLASSIC_POST_FIELDS = { "csv.board.post.header", "csv.board.post.title", "csv.board.post.writer",
			"csv.board.post.created.at", "csv.board.post.read.count", "csv.board.post.recommend.count", "csv.board.post.comment.count" };

	@Autowired
	private BoardRepository boardRepository;
	@Autowired
	private BoardOwnerRepository boardOwnerRepository;
	@Autowired
	private BoardTreeNodeRepository boardTreeNodeRepository;
	@Autowired
	private BoardShareRepository boardShareRepository;
	@Autowired
	private PostHeaderRepository postHeaderRepository;
	@Autowired
	private PostRepository postRepository;
	/**
	 * Holds favourites and subscriptions alike; each row is one user's mark of one Kind on one
	 * board id.
	 */
	@Autowired
	private PostUserMarkRepository postUserMarkRepository;
	@Autowired
	private DepartmentRepository departmentRepository;
	@Autowired
	private CommunityRepository communityRepository;
	@Autowired
	private DeptMemberRepository deptMemberRepository;
	/**
	 * Supplies the access-checking lookups and most of the entity-to-model copying that the
	 * methods here build on.
	 */
	@Autowired
	private BoardService boardService;
	/**
	 * Keeps the board tree nodes in step with boards: a node is added on create, renamed on update
	 * and moved on transfer. The tree also decides which boards share a scope for the name check.
	 */
	@Autowired
	private BoardTreeWebService boardTreeWebService;
	/**
	 * Deletes posts and their attachments for the purge and attachment-removal paths.
	 */
	@Autowired
	private PostWebService postWebService;
	@Autowired
	private PostSearcher postSearcher;
	@Autowired
	private ACLBoardService aclBoardService;
	@Autowired
	private UserService userService;
	@Autowired
	private OrgReader orgReader;
	@Autowired
	private ConfigWebService configWebService;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private MessageSourceHelper messageSourceHelper;
	/**
	 * Gives isAllowedIp the client address of the current request.
	 */
	@Autowired
	private SessionContext sessionContext;

	// ---- definition and status ----

	/**
	 * Makes a board of the model's department or community, else of the company, in the model's
	 * folder. Department members and site admins make department boards; company boards need the
	 * company's board setting on or a site admin. Its maker masters it when the model names no master.
	 */
	public BoardModel createBoard(Long companyId, Long userId, BoardModel model) {
		// The user is loaded up front because both permission branches below may need the admin
		// check.
		User user = userService.get(userId);
		Board board = new Board();
		// Company, scope ids and creator are set before apply. apply reads board.scope() for the
		// name check, and saveOwners later falls back to the creator as master.
		board.setCompanyId(companyId);
		board.setDeptId(model.getDeptId());
		board.setCommunityId(model.getCommunityId());
		board.setCreatorId(userId);
		if (board.getDeptId() != null) {
			Department dept = orgReader.getDept(board.getDeptId());
			// && binds tighter than ||, so this throws in two cases: when the department belongs
			// to another company, whoever the user is, or when the user is neither a member nor an
			// admin. For example, an admin is still refused a department of another company.
			if (!dept.getCompanyId().equals(companyId) || !aclBoardService.getDeptIds(userId).contains(dept.getId()) && !userService.isAdmin(user)) {
				throw new UnauthorizedException("not a member of department " + dept.getId());
			}
		} else if (board.isCompanyBoard() && !configWebService.searchByCompany(companyId).isBoardCreate() && !userService.isAdmin(user)) {
			throw new UnauthorizedException("users may not make company boards");
		}
		// For a new board getId() is null, so inside apply no existing board is skipped as
		// "itself", and every non-deleted same-scope board takes part in the name check.
		apply(board, model);
		// The board is saved first so that it has an id. The headers, owners and tree node written
		// next all reference that id.
		board = boardRepository.save(board);
		saveHeaders(board, model.getHeaders());
		saveOwners(board, model.getOwners());
		boardTreeWebService.addBoardNode(board, model.getParentId());
		// The result is rebuilt from the stored rows, so it shows the owners as saved, including a
		// fallback creator master, and a post count of zero.
		return toModel(board, new BoardModel());
	}

	/** Changes a board the actor manages: name, type, description, headers and, if given, masters and members. */
	public BoardModel updateBoard(SessionUser actor, Long boardId, BoardModel model) {
		// Access is settled before any field changes; the name check in apply then excludes this
		// board by its id.
		Board board = boardService.getManageableBoard(actor.getId(), boardId);
		apply(board, model);
		board.setUpdatedAt(new Date());
		// Headers are always rewritten. A null or empty header list removes every header of the
		// board and clears it from the board's posts.
		saveHeaders(board, model.getHeaders());
		// Owners change only when a non-empty list is given, so an update without owners keeps the
		// current masters and members.
		if (model.getOwners() != null && !model.getOwners().isEmpty()) {
			saveOwners(board, model.getOwners());
		}
		// The tree node carries the board's name, so it is renamed after apply has set the new
		// one.
		boardTreeWebService.renameBoardNode(board);
		return toModel(board, new BoardModel());
	}

	private void apply(Board board, BoardModel model) {
		// The name is trimmed before comparing and storing. " News " and "news" therefore clash
		// with an existing "NEWS" in the same scope.
		String name = model.getName().trim();
		for (Long id : boardTreeWebService.getBoardIds(board.scope())) {
			Board other = boardRepository.findOne(id);
			// A null lookup result would fail here, so the tree is expected to list only existing
			// boards. Deleted boards do not reserve their names.
			if (!id.equals(board.getId()) && other.getStatus() != Board.Status.DELETED && other.getName().equalsIgnoreCase(name)) {
				throw new DuplicatedBoardNameException("a board is named " + name + " already");
			}
		}
		board.setName(name);
		board.setDescription(model.getDescription());
		if (model.getType() != null) {
			// The type arrives as a string and is converted to the enum; when absent, the board
			// keeps its current type.
			board.setType(EnumerationUtil.get(Board.Type.class, model.getType()));
		}
	}

	/** Keeps the headers given (by id, new ones without), in their order; removes the others from the board and its posts. */
	private void saveHeaders(Board board, List<PostHeaderModel> models) {
		// The existing headers are loaded once so that each incoming model can be matched to one
		// by id.
		List<PostHeader> old = postHeaderRepository.findByBoardIdOrderBySortOrderAsc(board.getId());
		List<Long> kept = new ArrayList<>();
		int order = 0;
		for (PostHeaderModel model : models == null ? Collections.<PostHeaderModel>emptyList() : models) {
			// A model whose id is null or not among this board's headers gets a new PostHeader.
			// Ids of other boards' headers therefore cannot be taken over.
			PostHeader header = old.stream().filter(h -> h.getId().equals(model.getId())).findFirst().orElseGet(PostHeader::new);
			header.setBoardId(board.getId());
			header.setName(model.getName());
			// The sort order is the position in the given list. For [header 5, new header], header
			// 5 gets 0 and the new one gets 1.
			header.setSortOrder(order++);
			// The id is taken from the saved entity, so new headers are counted as kept too and
			// survive the removal loop below.
			kept.add(postHeaderRepository.save(header).getId());
		}
		for (PostHeader header : old) {
			if (!kept.contains(header.getId())) {
				// Posts of the board that use a dropped header lose it before the header row goes.
				// The board's posts are reloaded for every dropped header.
				postRepository.findByBoardIdIn(Collections.singleton(board.getId())).stream().filter(p -> header.getId().equals(p.getHeaderId()))
						.forEach(p -> p.setHeaderId(null));
				postHeaderRepository.delete(header);
			}
		}
	}

	/**
	 * Makes the masters and members given the board's (its viewers stay); each must be a user or
	 * department of the board's company (InvalidMasterException). With no master given, the
	 * board's maker masters it.
	 */
	private void saveOwners(Board board, List<OwnerModel> models) {
		List<BoardOwner> owners = new ArrayList<>();
		for (OwnerModel model : models == null ? Collections.<OwnerModel>emptyList() : models) {
			// An owner without a type counts as a user.
			BoardOwner.OwnerType type = model.getOwnerType() == null ? BoardOwner.OwnerType.USER : model.getOwnerType();
			Long companyId = null;
			if (type == BoardOwner.OwnerType.USER) {
				// The company is resolved from the owner itself. A missing user, a missing
				// department or a deleted department leaves companyId null, which fails the check
				// below.
				User user = model.getOwnerId() == null ? null : userService.get(model.getOwnerId());
				companyId = user == null ? null : user.getCompanyId();
			} else {
				Department dept = model.getOwnerId() == null ? null : departmentRepository.findOne(model.getOwnerId());
				companyId = dept == null || dept.isDeleted() ? null : dept.getCompanyId();
			}
			// Viewers cannot be set through this path; setBoardViewer and deleteBoardViewer manage
			// them.
			if (!board.getCompanyId().equals(companyId) || model.getOwnerShip() == BoardOwner.OwnerShip.VIEWER) {
				throw new InvalidMasterException("no owner of the company: " + type + " " + model.getOwnerId());
			}
			// An owner without an ownership becomes a master.
			owners.add(new BoardOwner(board.getId(), model.getOwnerShip() == null ? BoardOwner.OwnerShip.MASTER : model.getOwnerShip(), type, model.getOwnerId()));
		}
		// Every board keeps at least one master. When none was given, for example a list of
		// members only, the creator is added as a master user.
		if (owners.stream().noneMatch(owner -> owner.getOwnerShip() == BoardOwner.OwnerShip.MASTER)) {
			owners.add(new BoardOwner(board.getId(), BoardOwner.OwnerShip.MASTER, BoardOwner.OwnerType.USER, board.getCreatorId()));
		}
		// Only the current masters and members are deleted before the new list is saved. Viewer
		// rows stay untouched and keep their ids.
		boardOwnerRepository.delete(boardOwnerRepository.findByBoardIdOrderByIdAsc(board.getId()).stream()
				.filter(owner -> owner.getOwnerShip() != BoardOwner.OwnerShip.VIEWER).collect(Collectors.toList()));
		boardOwnerRepository.save(owners);
	}

	/**
	 * All three views make the same read check and differ only in the model class filled.
	 */
	public SuperMasterBoardModel getBoardInfo(SessionUser actor, Long boardId) {
		return toViewModel(actor.getId(), boardService.getReadableBoard(actor.getId(), boardId), new SuperMasterBoardModel());
	}

	public StreamBoardModel getBoardInfoAsStream(SessionUser actor, Long boardId) {
		return toViewModel(actor.getId(), boardService.getReadableBoard(actor.getId(), boardId), new StreamBoardModel());
	}

	public ClassicBoardModel getBoardInfoAsClassic(SessionUser actor, Long boardId) {
		return toViewModel(actor.getId(), boardService.getReadableBoard(actor.getId(), boardId), new ClassicBoardModel());
	}

	private <T extends SuperMasterBoardModel> T toViewModel(Long userId, Board board, T model) {
		toModel(board, model);
		// superMaster reflects whether the viewer may manage the board.
		model.setSuperMaster(aclBoardService.canManage(userId, board));
		// Writable, favourite and subscribed flags are filled only for StreamBoardModel instances;
		// other views get just the base fields and superMaster.
		if (model instanceof StreamBoardModel) {
			StreamBoardModel view = (StreamBoardModel) model;
			view.setWritable(aclBoardService.canWrite(userId, board));
			view.setFavorite(mark(Kind.FAVORITE, board.getId(), userId) != null);
			view.setSubscribed(mark(Kind.SUBSCRIBE, board.getId(), userId) != null);
		}
		return model;
	}

	/** The board with its owners and post count. */
	private <T extends BoardModel> T toModel(Board board, T model) {
		boardService.toModel(board, model);
		// Owners are listed in id order and include viewers as well as masters and members.
		model.setOwners(boardOwnerRepository.findByBoardIdOrderByIdAsc(board.getId()).stream().map(this::toModel).collect(Collectors.toList()));
		// Only one row is asked for; the page's total element count supplies the post count
		// without loading every post.
		model.setPostCount(postRepository.findByBoardIdIn(Collections.singleton(board.getId()), new PageRequest(0, 1)).getTotalElements());
		return model;
	}

	private OwnerModel toModel(BoardOwner owner) {
		OwnerModel model = new OwnerModel();
		model.setId(owner.getId());
		model.setOwnerShip(owner.getOwnerShip());
		model.setOwnerType(owner.getOwnerType());
		model.setOwnerId(owner.getOwnerId());
		if (owner.getOwnerType() == BoardOwner.OwnerType.USER) {
			// User owners get name, email and position, while department owners get name and email
			// only. An owner whose user or department no longer exists keeps its id, with null
			// details.
			User user = userService.get(owner.getOwnerId());
			model.setName(user == null ? null : user.getName());
			model.setEmail(user == null ? null : user.getEmail());
			model.setPosition(user == null ? null : user.getPosition());
		} else {
			Department dept = departmentRepository.findOne(owner.getOwnerId());
			model.setName(dept == null ? null : dept.getName());
			model.setEmail(dept == null ? null : dept.getEmail());
		}
		return model;
	}

	/** The board's first master; null if it has none. */
	public OwnerModel getBoardMasterOwnerInfo(Long boardId) {
		// The board lookup comes first, and its result is not used. Owners are ordered by id, so
		// the oldest master row is returned.
		boardService.getBoard(boardId);
		return boardOwnerRepository.findByBoardIdOrderByIdAsc(boardId).stream().filter(owner -> owner.getOwnerShip() == BoardOwner.OwnerShip.MASTER)
				.findFirst().map(this::toModel).orElse(null);
	}

	/** Moves department boards the actor manages to another department of the company, at the top of its tree. */
	public void boardTransfer(SessionUser actor, Long deptId, List<Long> boardIds) {
		// The target department is resolved once; every board in the list must belong to the same
		// company as that department.
		Department dept = orgReader.getDept(deptId);
		for (Long boardId : boardIds) {
			// Each board is checked for management rights and kind before it is moved. An
			// exception part-way leaves earlier boards of the list already changed within the
			// transaction.
			Board board = boardService.getManageableBoard(actor.getId(), boardId);
			if (board.getDeptId() == null || !dept.getCompanyId().equals(board.getCompanyId())) {
				throw new BadRequestException("not a department board of the company: " + boardId);
			}
			board.setDeptId(deptId);
			// The tree node is moved after the department id changes, so the node lands under the
			// new department.
			boardTreeWebService.moveBoardNode(board);
		}
	}

	/** Gives boards the actor manages the status. */
	public void updateBoards(SessionUser actor, List<Long> boardIds, Board.Status status) {
		// getManaged checks every board before any status changes, so one board the actor may not
		// manage stops the whole call before anything is written.
		for (Board board : getManaged(actor, boardIds)) {
			board.setStatus(status);
			board.setUpdatedAt(new Date());
		}
	}

	/** Marks a board the actor manages deleted. */
	public void removeBoard(SessionUser actor, Long boardId) {
		// A soft delete: the board and its data stay until removeBoards purges it.
		boardService.getManageableBoard(actor.getId(), boardId).setStatus(Board.Status.DELETED);
	}

	/** Removes for good the deleted boards among those given that the actor manages, with their posts. */
	public void removeBoards(SessionUser actor, List<Long> boardIds) {
		// Only boards already in DELETED status are purged; others in the list are skipped without
		// error. For [1 deleted, 2 active], only board 1 goes.
		List<Long> ids = getManaged(actor, boardIds).stream().filter(board -> board.getStatus() == Board.Status.DELETED).map(Board::getId)
				.collect(Collectors.toList());
		// Nothing is deleted when no listed board is in the deleted state.
		if (ids.isEmpty()) {
			return;
		}
		// Posts go first, through postWebService, and the rows that point at the boards are
		// cleared next. The board rows are removed last.
		postWebService.deletePosts(postRepository.findByBoardIdIn(ids));
		boardOwnerRepository.deleteByBoardIdIn(ids);
		postHeaderRepository.deleteByBoardIdIn(ids);
		boardTreeNodeRepository.deleteByBoardIdIn(ids);
		boardShareRepository.deleteByBoardIdIn(ids);
		// Both favourites and subscriptions of the boards are cleared.
		postUserMarkRepository.deleteByKindInAndTargetIdIn(Arrays.asList(Kind.FAVORITE, Kind.SUBSCRIBE), ids);
		boardRepository.delete(boardRepository.findAll(ids));
	}

	/** The boards (in any status) the actor manages; UnauthorizedException for one he does not. */
	private List<Board> getManaged(SessionUser actor, List<Long> boardIds) {
		// The check is all-or-nothing: a missing or unmanageable board throws before the caller
		// acts on any of them. Deleted boards are returned too, which removeBoards relies on.
		List<Board> boards = new ArrayList<>();
		for (Long boardId : boardIds) {
			Board board = boardRepository.findOne(boardId);
			if (board == null) {
				throw new NotFoundBoardException("board not found: " + boardId);
			}
			if (!aclBoardService.canManage(actor.getId(), board)) {
				throw new UnauthorizedException("may not manage board " + boardId);
			}
			boards.add(board);
		}
		return boards;
	}

	// ---- feeds ----

	/** The newest posts of the user's departments' boards and of the boards he subscribes to. */
	public PageModel<PersonalHomePostModel> getPostsAsMyHome(Long userId, int page, int offset) {
		// The list returned by aclBoardService is extended in place.
		List<Long> ids = aclBoardService.getDeptBoardIdsByUserId(userId);
		// Subscriptions count only while the user may still read the board. A board that is both a
		// department board and subscribed appears twice, which the "in" query tolerates.
		ids.addAll(readable(userId, markedBoardIds(Kind.SUBSCRIBE, userId)));
		return feed(userId, ids, page, offset, null);
	}

	public PageModel<PersonalHomePostModel> getPostsAsMyFavoriteHome(Long userId, int page, int offset) {
		return getPostsAsMyFavorite(userId, page, offset, null);
	}

	/** The newest posts of the user's favourite boards; the "photo" view only those with an image. */
	public PageModel<PersonalHomePostModel> getPostsAsMyFavorite(Long userId, int page, int offset, String viewType) {
		// Favourite boards the user can no longer read, or that no longer exist, are left out of
		// the feed.
		return feed(userId, readable(userId, markedBoardIds(Kind.FAVORITE, userId)), page, offset, viewType);
	}

	public PageModel<PersonalHomePostModel> getPostsAsCompany(Long userId, int page, int offset, String viewType) {
		return feed(userId, aclBoardService.getCompanyBoardIdsByUserId(userId), page, offset, viewType);
	}

	public PageModel<PersonalHomePostModel> getPostsAsCompany(Long userId, int page, int offset) {
		return getPostsAsCompany(userId, page, offset, null);
	}

	public PageModel<PersonalHomePostModel> getPostsAsCommunity(Long userId, int page, int offset, String viewType) {
		return feed(userId, aclBoardService.getCommunityBoardIdsByUserId(userId), page, offset, viewType);
	}

	/** The newest posts of the community boards the user may read. */
	public PageModel<PersonalHomePostModel> getPostsAsCommunityMyFeed(Long userId, int page, int offset) {
		return getPostsAsCommunity(userId, page, offset, null);
	}

	/** The newest posts of the community's boards that the user may read. */
	public PageModel<PersonalHomePostModel> getPostsAsCommunityMyHome(Long userId, Long communityId, int page, int offset) {
		// All community boards the user may read are loaded, then narrowed to the one community.
		return feed(userId, boardRepository.findAll(aclBoardService.getCommunityBoardIdsByUserId(userId)).stream()
				.filter(board -> communityId.equals(board.getCommunityId())).map(Board::getId).collect(Collectors.toList()), page, offset, null);
	}

	public PageModel<PersonalHomePostModel> getPostsById(Long userId, Long boardId, int page, int offset, String viewType) {
		// The single board passes the read check before its posts are paged.
		return feed(userId, Collections.singletonList(boardService.getReadableBoard(userId, boardId).getId()), page, offset, viewType);
	}

	/** The newest posts of every board the user may read. */
	public PageModel<PersonalHomePostModel> getPostsAsMyAllBoardHome(Long userId, int page, int offset) {
		// Department, company and community board ids are joined; duplicates only repeat a value
		// in the "in" list.
		List<Long> ids = aclBoardService.getDeptBoardIdsByUserId(userId);
		ids.addAll(aclBoardService.getCompanyBoardIdsByUserId(userId));
		ids.addAll(aclBoardService.getCommunityBoardIdsByUserId(userId));
		return feed(userId, ids, page, offset, null);
	}

	public PageModel<PersonalHomePostModel> getPostsAsGadget(Long userId, Long boardId, int page, int offset) {
		return getPostsById(userId, boardId, page, offset, null);
	}

	private PageModel<PersonalHomePostModel> feed(Long userId, List<Long> boardIds, int page, int offset, String viewType) {
		// Every feed is newest first; page is zero-based and offset is the page size.
		Pageable pageable = new PageRequest(page, offset, Sort.Direction.DESC, "createdAt");
		// An empty id list is replaced by [-1], so the query always gets a value and, with no
		// board of that id, returns an empty page.
		List<Long> ids = boardIds.isEmpty() ? Collections.singletonList(-1L) : boardIds;
		// Only "photo", matched case-insensitively, narrows to posts with a representative image.
		// Null and any other value list every post.
		return boardService.toPage("photo".equalsIgnoreCase(viewType) ? postRepository.findByBoardIdInAndRepImageIsNotNull(ids, pageable)
				: postRepository.findByBoardIdIn(ids, pageable), PersonalHomePostModel::new, userId);
	}

	/** The notices of the company boards shown on the home page that the user may read, newest first. */
	public PageModel<HomePostModel> getPostStickiesAsHome(SessionUser actor, int page, int offset) {
		// Only active company boards the user may read and that are flagged for the home page
		// count here.
		List<Long> ids = boardService.getActiveListByIds(aclBoardService.getCompanyBoardIdsByUserId(actor.getId())).stream()
				.filter(Board::isHomeExposure).map(Board::getId).collect(Collectors.toList());
		// -1 is added unconditionally, so the "in" list is never empty and the sentinel matches
		// nothing.
		ids.add(-1L);
		return boardService.toPage(postRepository.findByBoardIdInAndNoticeTrue(ids, new PageRequest(page, offset, Sort.Direction.DESC, "createdAt")),
				HomePostModel::new, actor.getId());
	}

	/** The ten newest posts of a company board. */
	public PageModel<PersonalHomePostModel> getLatestCompanyBoardPosts(Long userId, Long boardId) {
		// Always page 0 with ten posts. The read check of getPostsById applies, and no check makes
		// sure the board is a company board.
		return getPostsById(userId, boardId, 0, 10, null);
	}

	// ---- a board's posts ----

	public PageModel<StreamPostModel> getStreamPosts(Long userId, Long boardId, Date fromDate, Date toDate, int page, int offset, List<String> sorts) {
		boardService.getReadableBoard(userId, boardId);
		// Missing dates leave that end open: the epoch for the start and the largest Date for the
		// end.
		return boardService.toPage(postRepository.findByBoardIdAndCreatedAtBetween(boardId, fromDate == null ? new Date(0) : fromDate,
				toDate == null ? new Date(Long.MAX_VALUE) : toDate, new PageRequest(page, offset, sort(sorts))), StreamPostModel::new, userId);
	}

	public PageModel<ClassicPostModel> getClassicPosts(Long userId, Long boardId, Long headerId, int page, int offset, List<String> sorts) {
		boardService.getReadableBoard(userId, boardId);
		Pageable pageable = new PageRequest(page, offset, sort(sorts));
		// Without a header, every post of the board is listed; otherwise only those with that
		// header.
		return boardService.toPage(headerId == null ? postRepository.findByBoardIdIn(Collections.singleton(boardId), pageable)
				: postRepository.findByBoardIdAndHeaderId(boardId, headerId, pageable), ClassicPostModel::new, userId);
	}

	public PageModel<ClassicPostModel> getClassicPostStickiesAsNotice(Long userId, Long boardId, int page, int offset) {
		boardService.getReadableBoard(userId, boardId);
		return boardService.toPage(postRepository.findByBoardIdInAndNoticeTrue(Collections.singleton(boardId),
				new PageRequest(page, offset, Sort.Direction.DESC, "createdAt")), ClassicPostModel::new, userId);
	}

	/** The board's posts whose texts (searchType: title, content, titleAndContent, writer, comments) hold the keyword, newest first. */
	public PageModel<ClassicPostModel> getClassicPostsViaSearcher(Long userId, Long boardId, Long headerId, int page, int offset, String searchType,
			String keyword, Date fromDate, Date toDate, List<String> sorts) {
		boardService.getReadableBoard(userId, boardId);
		// The sorts argument is not passed on, so results come in the searcher's own order; date
		// bounds and header are forwarded.
		return postSearcher.searchBoard(userId, boardId, headerId, searchType, keyword, fromDate, toDate, page, offset, ClassicPostModel::new);
	}

	public CsvResponse downloadClassicPostsViaSearcher(Long userId, Long boardId, Long headerId, int page, int offset, String searchType,
			String keyword, Date fromDate, Date toDate) {
		Board board = boardService.getReadableBoard(userId, boardId);
		// The download holds the one page selected by page and offset, not every match.
		List<ClassicPostModel> posts = getClassicPostsViaSearcher(userId, boardId, headerId, page, offset, searchType, keyword, fromDate, toDate, null)
				.getContent();
		// The column titles are message keys resolved through messageSourceHelper, in the order of
		// CLASSIC_POST_FIELDS. The file takes the board's name and is written as UTF-8.
		List<String> headers = Arrays.stream(CLASSIC_POST_FIELDS).map(messageSourceHelper::getMessage).collect(Collectors.toList());
		return new CsvResponse(headers, new ArrayList<>(posts), board.getName() + ".csv", StandardCharsets.UTF_8);
	}

	/** The posts next to the current one in the board's order: two before and two after it, and itself. */
	public List<ClassicPostModel> getClassicTinyPosts(Long userId, Long boardId, Long currentPostId, List<String> sorts) {
		boardService.getReadableBoard(userId, boardId);
		// Every post of the board is loaded in the requested order to find the current post's
		// position.
		List<Post> posts = postRepository.findByBoardId(boardId, sort(sorts));
		int at = posts.stream().map(Post::getId).collect(Collectors.toList()).indexOf(currentPostId);
		if (at < 0) {
			throw new NotFoundException("post not in board: " + currentPostId);
		}
		// The window is clamped at both ends. With the post at index 0 of 10 it is subList(0, 3),
		// the post and two after; at index 5 it is indices 3 to 7.
		return posts.subList(Math.max(0, at - 2), Math.min(posts.size(), at + 3)).stream().map(post -> boardService.toModel(post, new ClassicPostModel(), userId))
				.collect(Collectors.toList());
	}

	private static Sort sort(List<String> sorts) {
		// Without sort keys, posts come newest first; otherwise PageUtil builds the Sort from the
		// key strings.
		return sorts == null || sorts.isEmpty() ? new Sort(Sort.Direction.DESC, "createdAt") : PageUtil.createSortInstance(sorts.toArray(new String[0]));
	}

	// ---- lists of boards ----

	public List<BoardModel> getActiveListByIds(List<Long> boardIds) {
		// boardService selects which of the ids are listed; each is then filled with owners and
		// post count.
		return boardService.getActiveListByIds(boardIds).stream().map(board -> toModel(board, new BoardModel())).collect(Collectors.toList());
	}

	/** The boards (in the status, else not deleted) of the departments the actor heads and those below them, or of the one given among them. */
	public PageModel<SuperMasterBoardModel> getManagableDeptBoards(SessionUser actor, Long deptId, Board.Status status, int page, int offset,
			List<String> sorts) throws ReflectiveOperationException {
		// Managed departments are those the actor heads, together with every department below
		// them.
		List<Long> deptIds = getManagedDeptIds(actor.getId());
		if (deptId != null) {
			// A requested department outside that set is refused rather than ignored.
			if (!deptIds.contains(deptId)) {
				throw new UnauthorizedException("not a department the user heads: " + deptId);
			}
			deptIds = Collections.singletonList(deptId);
		}
		// Every board listed is marked superMaster without a per-board check, since the actor
		// heads its department.
		List<SuperMasterBoardModel> models = boards(boardRepository.findByDeptIdIn(withNone(deptIds)), status, board -> {
			SuperMasterBoardModel model = toModel(board, new SuperMasterBoardModel());
			model.setSuperMaster(true);
			return model;
		});
		// Sorting and paging happen in memory over the whole filtered list.
		return sortedPage(models, page, offset, sorts == null ? null : sorts.toArray(new String[0]));
	}

	public List<LowRankDepartmentCategoriesModel> getManagableLowRankDepartmentAsCategories(SessionUser actor) {
		// Each department is turned into a "department" menu entry carrying its name.
		return getManagedDeptIds(actor.getId()).stream().map(id -> target(new LowRankDepartmentCategoriesModel(), "department", id,
				departmentRepository.findOne(id).getName())).collect(Collectors.toList());
	}

	/** The departments the user heads and those below them. */
	private List<Long> getManagedDeptIds(Long userId) {
		// A LinkedHashSet drops the departments of overlapping subtrees and keeps first-seen
		// order. Heading both A and its child B yields B only once.
		Set<Long> ids = new LinkedHashSet<>();
		deptMemberRepository.findLiveByUserId(userId).stream().filter(DeptMember::isMaster)
				.forEach(member -> orgReader.getSelfAndDescendants(orgReader.getDept(member.getDeptId())).forEach(dept -> ids.add(dept.getId())));
		return new ArrayList<>(ids);
	}

	/** The boards (in the status, else not deleted) of the user's departments. */
	public PageModel<BoardModel> getDepartmentAllBoards(Long userId, Board.Status status, int page, int offset, String[] sorts)
			throws ReflectiveOperationException {
		// The user's department ids go through withNone, so a user without departments gets an
		// empty page instead of an empty "in" query.
		return sortedPage(boards(boardRepository.findByDeptIdIn(withNone(aclBoardService.getDeptIds(userId))), status,
				board -> toModel(board, new BoardModel())), page, offset, sorts);
	}

	/** The boards of the company in the status that the user manages. */
	public PageModel<BoardModel> getCompanyClosedBoards(Long userId, Board.Status status, int page, int offset, String[] sorts)
			throws ReflectiveOperationException {
		// The company is taken from the user; only company boards the user may manage are kept
		// before the status filter.
		List<Board> boards = boardRepository.findCompanyBoards(userService.get(userId).getCompanyId()).stream()
				.filter(board -> aclBoardService.canManage(userId, board)).collect(Collectors.toList());
		return sortedPage(boards(boards, status, board -> toModel(board, new BoardModel())), page, offset, sorts);
	}

	/** The boards of a department, all but the deleted ones or those of the status filter. */
	public PageModel<BoardModel> getDepartmentBoards(Long deptId, String statusFilter, int page, int offset, String[] sorts)
			throws ReflectiveOperationException {
		// A filter that resolves to null lists every board that is not deleted.
		Board.Status status = EnumerationUtil.getNullable(Board.Status.class, statusFilter);
		return sortedPage(boards(boardRepository.findByDeptIdIn(Collections.singleton(deptId)), status, board -> toModel(board, new BoardModel())),
				page, offset, sorts);
	}

	private static <T> List<T> boards(List<Board> boards, Board.Status status, Function<Board, T> toModel) {
		// A null status means "everything but DELETED"; any other status must match exactly, so
		// deleted boards appear only when DELETED is asked for.
		return boards.stream().filter(board -> status == null ? board.getStatus() != Board.Status.DELETED : board.getStatus() == status).map(toModel)
				.collect(Collectors.toList());
	}

	private static <T> PageModel<T> sortedPage(List<T> models, int page, int offset, String[] sorts) throws ReflectiveOperationException {
		if (sorts != null && sorts.length > 0) {
			// Only the first sort key is used; ModelSorter sorts the list in place before the page
			// is cut.
			ModelSorter.sort(models, sorts[0]);
		}
		return OrgReader.toPageModel(models, page, offset);
	}

	private static List<Long> withNone(List<Long> ids) {
		// [-1] stands in for an empty list so that "in" queries always get at least one value and
		// match nothing.
		return ids.isEmpty() ? Collections.singletonList(-1L) : ids;
	}

	/** One page of the community's tree, its boards of the status only. */
	public PageModel<CommunityBoardTreeNodeModel> getCommunityBoards(SessionUser actor, Long communityId, Board.Status status, int page, int offset) {
		// Paging and status filtering are done by boardTreeWebService on the community's tree.
		return boardTreeWebService.getCommunityBoardsByStatus(actor.getId(), communityId, status, page, offset);
	}

	public List<CommunityBoardTreeNodeModel> setCommunityBoardOrder(Long communityId, List<Long> nodeIds) {
		return boardTreeWebService.setCommunityBoardOrder(communityId, nodeIds);
	}

	/** The company boards with whether the home page shows them. */
	public List<SimpleBoardModel> getCompanyBoardHomeExposureFlag(Long companyId, Long userId) {
		// Boards the user may read are kept only when they belong to the given company.
		return boardService.getActiveListByIds(aclBoardService.getCompanyBoardIdsByUserId(userId)).stream()
				.filter(board -> board.getCompanyId().equals(companyId)).map(board -> boardService.toModel(board, new SimpleBoardModel()))
				.collect(Collectors.toList());
	}

	public List<PostHeaderModel> getPostHeaders(SessionUser actor, Long boardId) {
		// Headers come back in their stored sort order, the order saveHeaders gave them.
		boardService.getReadableBoard(actor.getId(), boardId);
		return postHeaderRepository.findByBoardIdOrderBySortOrderAsc(boardId).stream().map(boardService::toModel).collect(Collectors.toList());
	}

	// ---- favourites and subscribers ----

	public void addFavorite(SessionUser actor, Long boardId) {
		boardService.getReadableBoard(actor.getId(), boardId);
		// At most one favourite mark per user and board is kept; a second add throws.
		if (mark(Kind.FAVORITE, boardId, actor.getId()) != null) {
			throw new AlreadyInFavoriteBoardException("a favourite already: " + boardId);
		}
		PostUserMark mark = new PostUserMark(Kind.FAVORITE, boardId, actor.getId());
		// The new mark's sort order is the current number of favourites, so it goes last. With
		// three favourites it gets 3.
		mark.setSortOrder(postUserMarkRepository.findByKindAndUserIdOrderBySortOrderAscIdAsc(Kind.FAVORITE, actor.getId()).size());
		postUserMarkRepository.save(mark);
	}

	public void removeFavorite(SessionUser actor, Long boardId) {
		// Removal needs no read check, so a board that is no longer readable can still be removed
		// from favourites.
		PostUserMark mark = mark(Kind.FAVORITE, boardId, actor.getId());
		if (mark == null) {
			throw new NotFoundBoardException("no favourite board: " + boardId);
		}
		postUserMarkRepository.delete(mark);
	}

	/** Orders the user's favourite boards as the ids give them. */
	public void setFavoriteSeq(SessionUser actor, List<Long> boardIds) {
		for (PostUserMark mark : postUserMarkRepository.findByKindAndUserIdOrderBySortOrderAscIdAsc(Kind.FAVORITE, actor.getId())) {
			int at = boardIds.indexOf(mark.getTargetId());
			// Listed boards take their list index. Marks missing from the list all get the list
			// size and fall behind, where the later id ordering sorts them. For ids [9, 4] and
			// marks on 4, 7 and 9: 9→0, 4→1, 7→2.
			mark.setSortOrder(at < 0 ? boardIds.size() : at);
		}
	}

	public PageModel<BoardFavoriteModel> getFavoriteBoards(SessionUser actor, int page, int offset) {
		// Favourites keep their stored order. Missing and deleted boards are dropped, with no read
		// check here.
		List<BoardFavoriteModel> models = markedBoardIds(Kind.FAVORITE, actor.getId()).stream().map(boardRepository::findOne)
				.filter(board -> board != null && board.getStatus() != Board.Status.DELETED).map(board -> boardService.toModel(board, new BoardFavoriteModel()))
				.collect(Collectors.toList());
		// The whole favourite list is built and then paged in memory.
		return OrgReader.toPageModel(models, page, offset);
	}

	/** Subscribes the user to the board: himself to one he reads, or anyone of the company to one the actor manages. */
	public BoardSubscriberModel addBoardSubscriber(SessionUser actor, Long boardId, Long userId) {
		// checkSubscriber allows a user to act on himself or a manager to act on anyone of the
		// board's company. Either way, the subscribed user must be able to read the board.
		Board board = checkSubscriber(actor, boardId, userId);
		if (!aclBoardService.canRead(userId, board)) {
			throw new UnauthorizedException("the user may not read board " + boardId);
		}
		if (mark(Kind.SUBSCRIBE, boardId, userId) != null) {
			throw new AlreadySubscribedException("subscribed already: " + userId);
		}
		// Subscription marks get no sort order; the saved mark gives the subscriber's date.
		return toSubscriber(postUserMarkRepository.save(new PostUserMark(Kind.SUBSCRIBE, boardId, userId)));
	}

	public PageModel<BoardSubscriberModel> getBoardSubscribers(Long boardId, int page, int offset, String[] sorts) {
		boardService.getBoard(boardId);
		// Paging and sorting run in the database, and only the marks of the page are turned into
		// subscriber models.
		return OrgReader.toPageModel(postUserMarkRepository.findByKindAndTargetId(Kind.SUBSCRIBE, boardId, new PageRequest(page, offset,
				PageUtil.createSortInstance(sorts))), marks -> marks.stream().map(this::toSubscriber).collect(Collectors.toList()));
	}

	public void removeBoardSubscriber(SessionUser actor, Long boardId, Long userId) {
		// The same permission rule applies to removal as to adding.
		checkSubscriber(actor, boardId, userId);
		PostUserMark mark = mark(Kind.SUBSCRIBE, boardId, userId);
		if (mark == null) {
			throw new NotFoundUserException("not a subscriber: " + userId);
		}
		postUserMarkRepository.delete(mark);
	}

	public void removeBoardSubscribers(SessionUser actor, Long boardId, List<Long> userIds) {
		// Ids are removed one by one; the first failure throws and stops the rest.
		userIds.forEach(userId -> removeBoardSubscriber(actor, boardId, userId));
	}

	private Board checkSubscriber(SessionUser actor, Long boardId, Long userId) {
		Board board = boardService.getBoard(boardId);
		User user = userService.get(userId);
		// A user who does not exist, or who belongs to another company than the board, is reported
		// as not found.
		if (user == null || !user.getCompanyId().equals(board.getCompanyId())) {
			throw new NotFoundUserException("no user of the company: " + userId);
		}
		// Acting on oneself needs no management right; acting on someone else does.
		if (!userId.equals(actor.getId()) && !aclBoardService.canManage(actor.getId(), board)) {
			throw new InvalidBoardOperatorException("may not change the subscribers of board " + boardId);
		}
		return board;
	}

	private BoardSubscriberModel toSubscriber(PostUserMark mark) {
		// User details come from boardService.toUser; the date is when the mark was created.
		BoardSubscriberModel model = boardService.toUser(mark.getUserId(), new BoardSubscriberModel());
		model.setDate(mark.getCreatedAt());
		return model;
	}

	private PostUserMark mark(Kind kind, Long targetId, Long userId) {
		// Serves both favourites and subscriptions, and gives a single mark or null.
		return postUserMarkRepository.findByKindAndTargetIdAndUserId(kind, targetId, userId);
	}

	private List<Long> markedBoardIds(Kind kind, Long userId) {
		// Ids come in the user's own order: sort order first, then mark id for ties.
		return postUserMarkRepository.findByKindAndUserIdOrderBySortOrderAscIdAsc(kind, userId).stream().map(PostUserMark::getTargetId)
				.collect(Collectors.toList());
	}

	private List<Long> readable(Long userId, List<Long> boardIds) {
		// Boards that no longer exist or that the user may not read are dropped, keeping the order
		// of the input.
		return boardIds.stream().map(boardRepository::findOne).filter(board -> board != null && aclBoardService.canRead(userId, board))
				.map(Board::getId).collect(Collectors.toList());
	}

	// ---- owners ----

	public PageModel<OwnerModel> getOwners(Long boardId, BoardOwner.OwnerShip ownerShip, int page, int offset) {
		boardService.getBoard(boardId);
		// A null ownership lists every owner row, viewers included; otherwise only that ownership.
		return OrgReader.toPageModel(boardOwnerRepository.findByBoardIdOrderByIdAsc(boardId).stream()
				.filter(owner -> ownerShip == null || owner.getOwnerShip() == ownerShip).map(this::toModel).collect(Collectors.toList()), page, offset);
	}

	/** The members of a department owning the board, each as an owner of the same kind. */
	public List<OwnerModel> getMemberOwnersViaDeptOwner(Long boardId, Long deptOwnerId) {
		BoardOwner owner = boardOwnerRepository.findOne(deptOwnerId);
		// The owner row must belong to this board and be a department; anything else is reported
		// as not found.
		if (owner == null || !owner.getBoardId().equals(boardId) || owner.getOwnerType() != BoardOwner.OwnerType.DEPARTMENT) {
			throw new NotFoundException("no department owner of board " + boardId + ": " + deptOwnerId);
		}
		// Each member becomes an unsaved user owner with the department's ownership, built only to
		// fill the model.
		return deptMemberRepository.findByDeptId(owner.getOwnerId()).stream()
				.map(member -> toModel(new BoardOwner(boardId, owner.getOwnerShip(), BoardOwner.OwnerType.USER, member.getUserId())))
				.collect(Collectors.toList());
	}

	/** Makes the user a viewer of each board. */
	public void setBoardViewer(List<Long> boardIds, Long userId) {
		// The user must exist; it is not checked against the boards' company.
		if (userService.get(userId) == null) {
			throw new NotFoundUserException("user not found: " + userId);
		}
		for (Long boardId : boardIds) {
			boardService.getBoard(boardId);
			// A user who already views a board gets no second viewer row, so repeating the call is
			// harmless.
			if (!aclBoardService.getOwnerShips(userId, boardId).contains(BoardOwner.OwnerShip.VIEWER)) {
				boardOwnerRepository.save(new BoardOwner(boardId, BoardOwner.OwnerShip.VIEWER, BoardOwner.OwnerType.USER, userId));
			}
		}
	}

	public void deleteBoardViewer(Long boardId, Long ownerId) {
		BoardOwner owner = boardOwnerRepository.findOne(ownerId);
		// Only viewer rows of this board can be deleted here; masters and members change through
		// updateBoard.
		if (owner == null || !owner.getBoardId().equals(boardId) || owner.getOwnerShip() != BoardOwner.OwnerShip.VIEWER) {
			throw new NotFoundException("no viewer of board " + boardId + ": " + ownerId);
		}
		boardOwnerRepository.delete(owner);
	}

	// ---- menus ----

	/** The departments, company and communities holding boards the user may write to. */
	public List<OwnerTargetCategoriesModel> getTargetOwnerAsCategories(SessionUser actor) {
		List<OwnerTargetCategoriesModel> targets = new ArrayList<>();
		// Every department of the user is listed, whatever its boards allow.
		for (Long deptId : aclBoardService.getDeptIds(actor.getId())) {
			targets.add(target(new OwnerTargetCategoriesModel(), "department", deptId, departmentRepository.findOne(deptId).getName()));
		}
		// The company entry is always added, taking its id and name from the session user.
		targets.add(target(new OwnerTargetCategoriesModel(), "company", actor.getCompanyId(), actor.getCompanyName()));
		// Community entries come after the departments and the company.
		getCommunityAsCategories(actor).forEach(targets::add);
		return targets;
	}

	public List<DepartmentBoardCategoriesModel> getDepartmentBoardAsCategories(SessionUser actor, Long deptId, Board.Type type) {
		// The department's boards are listed without a status filter, narrowed by type and write
		// permission.
		return writable(actor, boardRepository.findByDeptIdIn(Collections.singleton(deptId)), type, DepartmentBoardCategoriesModel::new);
	}

	public List<CompanyBoardCategoriesModel> getCompanyBoardAsCategories(SessionUser actor, Long companyId, Board.Type type) {
		return writable(actor, boardRepository.findCompanyBoards(companyId), type, CompanyBoardCategoriesModel::new);
	}

	public List<CommunityBoardCategoriesModel> getCommunityBoardAsCategories(SessionUser actor, Long communityId, Board.Type type) {
		// Only community boards the user may read are considered, narrowed to the community and
		// then to those writable.
		return writable(actor, boardRepository.findAll(aclBoardService.getCommunityBoardIdsByUserId(actor.getId())).stream()
				.filter(board -> communityId.equals(board.getCommunityId())).collect(Collectors.toList()), type, CommunityBoardCategoriesModel::new);
	}

	/** The communities whose boards the user may read. */
	public List<CommunityCategoriesModel> getCommunityAsCategories(SessionUser actor) {
		// Each community appears once, however many of its boards are readable.
		return boardRepository.findAll(aclBoardService.getCommunityBoardIdsByUserId(actor.getId())).stream().map(Board::getCommunityId).distinct()
				.map(id -> target(new CommunityCategoriesModel(), "community", id, communityRepository.findOne(id).getName())).collect(Collectors.toList());
	}

	private <T extends SimpleBoardModel> List<T> writable(SessionUser actor, Collection<Board> boards, Board.Type type, Supplier<T> kind) {
		// A null type accepts every type; the write check applies either way.
		return boards.stream().filter(board -> (type == null || board.getType() == type) && aclBoardService.canWrite(actor.getId(), board))
				.map(board -> boardService.toModel(board, kind.get())).collect(Collectors.toList());
	}

	/**
	 * Fills the type, id and name shared by all menu entries, whatever their subclass.
	 */
	private static <T extends OwnerTargetCategoriesModel> T target(T model, String type, Long id, String name) {
		model.setType(type);
		model.setId(id);
		model.setName(name);
		return model;
	}

	// ---- administration ----

	public BoardModel changeCompanyBoardHomeExposureFlag(Long companyId, Long boardId, boolean homeExposureFlag) {
		// The flag is set on the loaded entity and is written back with the transaction.
		Board board = companyBoard(companyId, boardId);
		board.setHomeExposure(homeExposureFlag);
		return toModel(board, new BoardModel());
	}

	private Board companyBoard(Long companyId, Long boardId) {
		Board board = boardService.getBoard(boardId);
		// The board must be a company board and belong to the given company; otherwise the request
		// is rejected.
		if (!board.isCompanyBoard() || !board.getCompanyId().equals(companyId)) {
			throw new BadRequestException("not a company board of the company: " + boardId);
		}
		return board;
	}

	/** Counts of the company's boards (all kinds), their posts, comments and attachments. */
	public BoardStatModel getBoardStats(Long companyId) {
		// All of the company's boards are passed in, deleted ones included.
		return stats(boardRepository.findByCompanyId(companyId));
	}

	/** Counts of the boards of the company's communities, their posts, comments and attachments. */
	public BoardStatModel getCommunityBoardStats(Long companyId) {
		return stats(communityBoards(companyId, null));
	}

	/** The boards of the company's communities (or of the one given). */
	private List<Board> communityBoards(Long companyId, Long communityId) {
		// A null communityId keeps every community board of the company.
		return boardRepository.findByCompanyId(companyId).stream()
				.filter(board -> board.getCommunityId() != null && (communityId == null || communityId.equals(board.getCommunityId()))).collect(Collectors.toList());
	}

	private BoardStatModel stats(List<Board> boards) {
		// Posts of every board given are loaded, including those of deleted boards.
		List<Post> posts = postRepository.findByBoardIdIn(withNone(boards.stream().map(Board::getId).collect(Collectors.toList())));
		BoardStatModel stat = new BoardStatModel();
		// Board counts leave out deleted boards, while the post, comment and attachment figures
		// below cover all boards passed in.
		stat.setBoardCount(boards.stream().filter(board -> board.getStatus() != Board.Status.DELETED).count());
		stat.setActiveCount(boards.stream().filter(board -> board.getStatus() == Board.Status.ACTIVE).count());
		stat.setClosedCount(boards.stream().filter(board -> board.getStatus() == Board.Status.CLOSED).count());
		stat.setPostCount(posts.size());
		stat.setCommentCount(posts.stream().mapToLong(Post::getCommentCount).sum());
		// Attachments are looked up by post id; withNone keeps the query valid when there are no
		// posts.
		List<AttachFile> attaches = attachFileHelper.getAttachFiles(BoardService.POST_ATTACH, withNone(posts.stream().map(Post::getId).collect(Collectors.toList())));
		stat.setAttachCount(attaches.size());
		// Sizes add up in bytes as stored; an attachment without a size adds 0.
		stat.setAttachSize(attaches.stream().mapToLong(attach -> attach.getSize() == null ? 0 : attach.getSize()).sum());
		return stat;
	}

	/** The company's own boards of the type and status filter (else not deleted) whose name holds the keyword, with their counts. */
	public PageModel<AdminBoardModel> getBoardsAsManagable(Long companyId, Board.Type type, int page, int offset, String searchType, String keyword,
			String statusFilter, String[] sorts) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// searchType is not used; the keyword is always matched against the board name.
		return managable(boardRepository.findCompanyBoards(companyId), type, EnumerationUtil.getNullable(Board.Status.class, statusFilter), keyword, page,
				offset, sorts);
	}

	/** The boards (not deleted) of the company's communities of the type whose name holds the keyword, with their counts. */
	public PageModel<AdminBoardModel> getCommunitiesBoardsAsManagable(Long companyId, Board.Type type, int page, int offset, String searchType,
			String keyword, String[] sorts) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Community boards are never filtered by status here, so deleted ones are left out and
		// every other status is shown.
		return managable(communityBoards(companyId, null), type, null, keyword, page, offset, sorts);
	}

	/** The boards (not deleted) of a community of the company, with their counts. */
	public PageModel<AdminBoardModel> getCommunityBoardsAsManagable(Long companyId, Long communityId, int page, int offset, String[] sorts) {
		try {
			return managable(communityBoards(companyId, communityId), null, null, null, page, offset, sorts);
		} catch (ReflectiveOperationException e) {
			// Sorting failures, from an unknown sort key, come back as a bad request naming the
			// first key.
			throw new BadRequestException("no such order: " + sorts[0]);
		}
	}

	private PageModel<AdminBoardModel> managable(List<Board> boards, Board.Type type, Board.Status status, String keyword, int page, int offset,
			String[] sorts) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// boards() with the identity mapping applies the status rule. Type must then match when
		// given, and the keyword is a case-insensitive part of the name, so "news" matches
		// "Company News".
		List<AdminBoardModel> models = boards(boards, status, board -> board).stream()
				.filter(board -> (type == null || board.getType() == type) && (keyword == null || board.getName().toLowerCase().contains(keyword.toLowerCase())))
				.map(this::toAdminModel).collect(Collectors.toList());
		// As in sortedPage, only the first key sorts, in memory, before paging.
		if (sorts != null && sorts.length > 0) {
			ModelSorter.sort(models, sorts[0]);
		}
		return OrgReader.toPageModel(models, page, offset);
	}

	private AdminBoardModel toAdminModel(Board board) {
		AdminBoardModel model = toModel(board, new AdminBoardModel());
		// All posts of the board are loaded to sum comments, attachments and the latest post time.
		List<Post> posts = postRepository.findByBoardIdIn(Collections.singleton(board.getId()));
		model.setCommentCount(posts.stream().mapToLong(Post::getCommentCount).sum());
		List<AttachFile> attaches = attachFileHelper.getAttachFiles(BoardService.POST_ATTACH, withNone(posts.stream().map(Post::getId).collect(Collectors.toList())));
		model.setAttachCount(attaches.size());
		model.setAttachSize(attaches.stream().mapToLong(attach -> attach.getSize() == null ? 0 : attach.getSize()).sum());
		// The last posting time is the newest createdAt; null for a board without posts.
		model.setLastPostedAt(posts.stream().map(Post::getCreatedAt).max(Date::compareTo).orElse(null));
		return model;
	}

	/** Deletes the attachments of the boards' posts and comments. */
	public void deleteAttachFileByBoards(List<Long> boardIds) {
		// Attachments go post by post through postWebService; the posts themselves remain.
		for (Post post : postRepository.findByBoardIdIn(withNone(boardIds))) {
			postWebService.deleteAttaches(post);
		}
	}

	public BoardAllowIpModel getBoardAllowIps(Long boardId, Long companyId) {
		Board board = companyBoard(companyId, boardId);
		BoardAllowIpModel model = new BoardAllowIpModel();
		model.setBoardId(boardId);
		// The list is stored as one comma-separated string; a null or empty value leaves the
		// model's ips unset.
		if (board.getAllowIps() != null && !board.getAllowIps().isEmpty()) {
			model.setIps(Arrays.asList(board.getAllowIps().split(",")));
		}
		return model;
	}

	public void saveBoardAllowIps(BoardAllowIpModel model, Long companyId) {
		// Entries are trimmed and blanks dropped before joining, so [" a ", ""] is stored as "a".
		// A null list clears the limit, and a list with only blanks stores an empty string, which
		// also means no limit.
		companyBoard(companyId, model.getBoardId()).setAllowIps(model.getIps() == null ? null
				: model.getIps().stream().map(String::trim).filter(ip -> !ip.isEmpty()).collect(Collectors.joining(",")));
	}

	/** Whether the board is open to the client address of the current request. */
	public boolean isAllowedIp(Board board) {
		// A board without a list is open to every address.
		if (board.getAllowIps() == null || board.getAllowIps().isEmpty()) {
			return true;
		}
		String ip = sessionContext.getClientIp();
		// Each entry ending in "*" matches any address starting with the text before it. Other
		// entries must equal the address exactly.
		return Arrays.stream(board.getAllowIps().split(","))
				.anyMatch(allowed -> allowed.endsWith("*") ? ip.startsWith(allowed.substring(0, allowed.length() - 1)) : allowed.equals(ip));
	}

	/** Sets anew the image photo views show of the board's posts made within the dates (one page of them). */
	public void migRepImage(Long companyId, Long boardId, Date from, Date to, int page, int offset) {
		Board board = boardService.getBoard(boardId);
		// The company check applies only when a company is given; without one, any board can be
		// processed.
		if (companyId != null && !companyId.equals(board.getCompanyId())) {
			throw new BadRequestException("not a board of the company: " + boardId);
		}
		// Posts are ordered by id so that successive pages walk the same sequence.
		List<Post> posts = postRepository.findByBoardIdAndCreatedAtBetween(boardId, from, to, new Sort("id"));
		// Paging happens in memory; the long cast keeps page * offset from overflowing int. Page 2
		// with offset 50 rewrites posts 100 to 149 of the range.
		posts.stream().skip((long) page * offset).limit(offset).forEach(post -> post.setRepImage(repImage(post.getContent())));
	}

	/** The first image of an HTML content; null if none. */
	public static String repImage(String content) {
		// Jsoup parses the HTML, and the first img element with a src attribute is taken. Null
		// content yields null.
		Element img = content == null ? null : Jsoup.parse(content).selectFirst("img[src]");
		// The src value is returned as written in the content, relative or absolute.
		return img == null ? null : img.attr("src");
	}
}
