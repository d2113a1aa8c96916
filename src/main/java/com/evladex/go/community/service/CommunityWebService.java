/*
 * Builds the community views for users and site admins on top of CommunityService, which supplies
 * the lookups that reject deleted communities, the name check and the manage test. Most reads map
 * Community entities through toModel, which counts online members, names the first online master
 * and fills more fields according to the model's runtime class. Member changes check canManage
 * first and then save or delete CommunityMember rows; each new row gets a sortOrder equal to the
 * user's current number of rows. getCommunityList, getCommunityStatList and the member list load
 * every match, then sort reflectively and page in memory.
 */
package com.evladex.go.community.service;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.BoardOwner;
import com.evladex.go.board.domain.BoardTreeNode.NodeType;
import com.evladex.go.board.domain.model.CommunityBoardTreeNodeModel;
import com.evladex.go.board.repository.BoardRepository;
import com.evladex.go.board.repository.PostRepository;
import com.evladex.go.board.service.BoardService;
import com.evladex.go.board.service.BoardTreeWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.community.domain.Community;
import com.evladex.go.community.domain.Community.CommunityStatus;
import com.evladex.go.community.domain.CommunityMember;
import com.evladex.go.community.domain.CommunityMember.CommunityMemberStatus;
import com.evladex.go.community.domain.model.CommunityAdminInfoModel;
import com.evladex.go.community.domain.model.CommunityByAdminModel;
import com.evladex.go.community.domain.model.CommunityByAllModel;
import com.evladex.go.community.domain.model.CommunityByStatModel;
import com.evladex.go.community.domain.model.CommunityByUserModel;
import com.evladex.go.community.domain.model.CommunityConfigModel;
import com.evladex.go.community.domain.model.CommunityCreateModel;
import com.evladex.go.community.domain.model.CommunityInfoModel;
import com.evladex.go.community.domain.model.CommunityMemberModel;
import com.evladex.go.community.domain.model.CommunityModel;
import com.evladex.go.community.domain.model.CommunityUpdateModel;
import com.evladex.go.community.domain.model.CommunityUsedModel;
import com.evladex.go.community.exception.AlreadyCommunityBoardMasterException;
import com.evladex.go.community.exception.AlreadyCommunityMasterException;
import com.evladex.go.community.repository.CommunityMemberRepository;
import com.evladex.go.community.repository.CommunityRepository;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;

/**
 * Communities as their users and the site admins see them: the lists, a community with the
 * reader's place in it, making one (waiting for the admin where the company's settings ask for
 * approval), joining, leaving and the members, the separators of its board tree, and the admin's
 * lists and counts.
 */
@Service
@Transactional
public class CommunityWebService {

	@Autowired
	private CommunityRepository communityRepository;
	@Autowired
	private CommunityMemberRepository communityMemberRepository;
	@Autowired
	private CommunityService communityService;
	@Autowired
	private BoardRepository boardRepository;
	@Autowired
	private PostRepository postRepository;
	@Autowired
	private BoardService boardService;
	@Autowired
	private BoardTreeWebService boardTreeWebService;
	@Autowired
	private ACLBoardService aclBoardService;
	@Autowired
	private ConfigWebService configWebService;
	@Autowired
	private UserService userService;

	// ---- a community and the lists ----

	public CommunityInfoModel getCommunityInfo(User user, Long communityId, Long companyId) {
		// The lookup is scoped to the companyId passed in, not to the user's own company.
		return toModel(get(companyId, communityId), new CommunityInfoModel(), user);
	}

	public CommunityByUserModel getCommunityPopUpInfo(User user, Long communityId) {
		// Scoped to the user's own company; toModel's CommunityByUserModel branch adds his type
		// and state when he has a row.
		return toModel(get(user.getCompanyId(), communityId), new CommunityByUserModel(), user);
	}

	/** The community (not deleted) of the company; NotFoundException if there is none. */
	private Community get(Long companyId, Long communityId) {
		// communityService.get already rejects missing and deleted communities; the company test
		// makes another company's community raise the same NotFoundException.
		Community community = communityService.get(communityId);
		if (!community.getCompanyId().equals(companyId)) {
			throw new NotFoundException("community not found: " + communityId);
		}
		return community;
	}

	public PageModel<CommunityByAllModel> getCommunityByAll(User user, int page, int offset, String[] sorts) {
		// An empty keyword matches every name, so this lists all of the company's open
		// communities.
		return getCommunityByName(user, page, offset, "", sorts);
	}

	/** The open communities of the user's company whose name holds the keyword, with his place in each. */
	public PageModel<CommunityByAllModel> getCommunityByName(User user, int page, int offset, String keyword, String[] sorts) {
		// Paging and sorting run in the database, and only the page's communities go through
		// toModel, each costing one member query.
		return OrgReader.toPageModel(communityRepository.findByCompanyIdAndStatusAndNameContainingIgnoreCase(user.getCompanyId(), CommunityStatus.ONLINE,
				keyword, new PageRequest(page, offset, PageUtil.createSortInstance(sorts))), communities -> toModels(communities, CommunityByAllModel::new, user));
	}

	public PageModel<CommunityByUserModel> getCommunityByUser(User user, int page, int offset, String[] sorts) {
		return getCommunityByUserAndName(user, page, offset, "", sorts);
	}

	/** The communities (not deleted) the user belongs to or asked to join, whose name holds the keyword. */
	public PageModel<CommunityByUserModel> getCommunityByUserAndName(User user, int page, int offset, String keyword, String[] sorts) {
		// Rows in every state are taken, so communities he is still waiting to join are listed as
		// well.
		List<Long> ids = communityMemberRepository.findByUserIdOrderBySortOrderAscIdAsc(user.getId()).stream().map(CommunityMember::getCommunityId)
				.collect(Collectors.toList());
		// Keeps the IN list non-empty when the user has no memberships.
		ids.add(-1L);
		// Deleted communities drop out here, while stopped and waiting ones stay. The page is
		// ordered by sorts, not by the user's sortOrder.
		return OrgReader.toPageModel(communityRepository.findByIdInAndStatusNotAndNameContainingIgnoreCase(ids, CommunityStatus.DELETED, keyword,
				new PageRequest(page, offset, PageUtil.createSortInstance(sorts))), communities -> toModels(communities, CommunityByUserModel::new, user));
	}

	public List<CommunityInfoModel> getCommunityMenuByUser(User user) {
		// Unlike the paged lists, this keeps the user's own sortOrder and only holds open
		// communities where his row is ONLINE.
		return toModels(communityService.getOnlineCommunities(user), CommunityInfoModel::new, user);
	}

	public CommunityUpdateModel getCommunityUpdate(Long communityId) {
		// A deleted or missing community raises NotFoundException here, before the model is
		// filled.
		Community community = communityService.get(communityId);
		CommunityUpdateModel model = new CommunityUpdateModel();
		model.setId(community.getId());
		model.setName(community.getName());
		model.setDescription(community.getDescription());
		return model;
	}

	/**
	 * kind makes a fresh model per community, so one method serves every CommunityModel type;
	 * toModel's instanceof tests then pick the extra fields.
	 */
	private <T extends CommunityModel> List<T> toModels(List<Community> communities, Supplier<T> kind, User user) {
		return communities.stream().map(community -> toModel(community, kind.get(), user)).collect(Collectors.toList());
	}

	/** The community with its members and master, and (for a CommunityByUserModel) the user's place in it. */
	private <T extends CommunityModel> T toModel(Community community, T model, User user) {
		// One query loads the rows in every state, which are then filtered three ways: for the
		// count, the master and the reader's own row.
		List<CommunityMember> members = communityMemberRepository.findByCommunityIdOrderByIdAsc(community.getId());
		model.setId(community.getId());
		model.setName(community.getName());
		model.setDescription(community.getDescription());
		model.setStatus(community.getStatus());
		model.setCreatedAt(community.getCreatedAt());
		// Only ONLINE rows count. For example, two online members and one waiting give memberCount
		// 2.
		model.setMemberCount(members.stream().filter(member -> member.getStatus() == CommunityMemberStatus.ONLINE).count());
		// With several online masters, the one with the lowest row id is named; with none,
		// masterName stays null.
		members.stream().filter(CommunityMember::isOnlineMaster).findFirst().ifPresent(master -> model.setMasterName(userService.get(master.getUserId()).getName()));
		// Member type and state stay unset when the user has no row in the community.
		if (model instanceof CommunityByUserModel) {
			members.stream().filter(member -> member.getUserId().equals(user.getId())).findFirst().ifPresent(member -> {
				((CommunityByUserModel) model).setMemberType(member.getMemberType());
				((CommunityByUserModel) model).setMemberStatus(member.getStatus());
			});
		}
		// Deleted boards are left out of both counts; for example, three boards with one DELETED
		// give boardCount 2. Posts are counted by loading them all, and an empty board list skips
		// that query.
		if (model instanceof CommunityByStatModel) {
			List<Long> boardIds = boardRepository.findByCommunityIdIn(Collections.singleton(community.getId())).stream()
					.filter(board -> board.getStatus() != Board.Status.DELETED).map(Board::getId).collect(Collectors.toList());
			((CommunityByStatModel) model).setBoardCount(boardIds.size());
			((CommunityByStatModel) model).setPostCount(boardIds.isEmpty() ? 0 : postRepository.findByBoardIdIn(boardIds).size());
		}
		return model;
	}

	// ---- making one, joining and leaving, the members ----

	/**
	 * Makes a community of the user's company, which he masters; users make them where the company's
	 * settings let them (site admins always). It waits for the site admin where the settings ask for approval.
	 */
	public CommunityCreateModel createCommunity(Long userId, CommunityCreateModel model) {
		User user = userService.get(userId);
		// The company's settings decide two things: whether non-admins may create communities, and
		// whether a new one starts as WAIT or ONLINE.
		CommunityConfigModel config = configWebService.getCommunityConfigByCompany(user.getCompanyId());
		// Only a non-admin is stopped when creating is off; an admin goes on whatever the setting.
		if (!config.isCommunityCreate() && !userService.isAdmin(user)) {
			throw new UnauthorizedException("users may not make communities");
		}
		// A null community id compares the name with every non-deleted community of the company;
		// checkName also rejects blank names and compares trimmed names, ignoring case.
		communityService.checkName(user.getCompanyId(), null, model.getName());
		Community community = new Community();
		community.setCompanyId(user.getCompanyId());
		community.setName(model.getName().trim());
		community.setDescription(model.getDescription());
		community.setCreatorId(userId);
		community.setStatus(config.isApprovalRequired() ? CommunityStatus.WAIT : CommunityStatus.ONLINE);
		// Saved first so that the community has the id its membership row needs.
		community = communityRepository.save(community);
		// The creator is an ONLINE master at once, even while the community waits, so canManage
		// holds for him from the start.
		join(userId, community, CommunityMember.Type.MASTER, CommunityMemberStatus.ONLINE);
		// The returned model carries the stored, trimmed name rather than the one sent.
		model.setId(community.getId());
		model.setName(community.getName());
		model.setStatus(community.getStatus());
		return model;
	}

	/** Asks to join an open community of the user's company; the masters then accept him. */
	public void joinCommunity(Long userId, Long communityId) {
		// The user's own company scopes the lookup, so another company's community raises
		// NotFoundException.
		Community community = get(userService.get(userId).getCompanyId(), communityId);
		// Only ONLINE communities take requests; WAIT and STOP ones raise BadRequestException.
		if (community.getStatus() != CommunityStatus.ONLINE) {
			throw new BadRequestException("community " + communityId + " is not open");
		}
		// A repeat request finds the existing row, in any state, and returns without changing it.
		if (communityMemberRepository.findByCommunityIdAndUserId(communityId, userId) == null) {
			// A WAIT row keeps him out of memberCount and getOnlineCommunities until his state is
			// changed.
			join(userId, community, CommunityMember.Type.USER, CommunityMemberStatus.WAIT);
		}
	}

	private void join(Long userId, Community community, CommunityMember.Type type, CommunityMemberStatus status) {
		CommunityMember member = new CommunityMember(community.getId(), userId, type, status);
		// Puts the community after the user's existing ones; for example, with three rows of any
		// state, the new row gets sortOrder 3. This runs before the save, so the new row is not
		// among those counted.
		member.setSortOrder(communityMemberRepository.findByUserIdOrderBySortOrderAscIdAsc(userId).size());
		communityMemberRepository.save(member);
	}

	/** Leaves a community; its masters and the masters of its boards may not. */
	public void withdrawCommunity(Long userId, Long communityId) {
		CommunityMember member = communityMemberRepository.findByCommunityIdAndUserId(communityId, userId);
		if (member == null) {
			throw new NotFoundException("not in community " + communityId);
		}
		// Any MASTER row blocks leaving, whatever its state.
		if (member.getMemberType() == CommunityMember.Type.MASTER) {
			throw new AlreadyCommunityMasterException("masters community " + communityId);
		}
		// Every board of the community is checked, deleted ones included, for a MASTER ownership
		// held by the user.
		if (boardRepository.findByCommunityIdIn(Collections.singleton(communityId)).stream()
				.anyMatch(board -> aclBoardService.getOwnerShips(userId, board.getId()).contains(BoardOwner.OwnerShip.MASTER))) {
			throw new AlreadyCommunityBoardMasterException("masters a board of community " + communityId);
		}
		// The row is deleted rather than given a new state, so a later joinCommunity starts again
		// from WAIT.
		communityMemberRepository.delete(member);
	}

	/** Makes users of the company members of a community the actor manages; a user who is in it already breaks the database's constraint. */
	public void addCommunityMembers(Long actorId, Long communityId, List<Long> userIds) {
		// The manage check runs before any user is looked at, so an actor who fails it changes
		// nothing.
		Community community = getManaged(actorId, communityId);
		for (Long userId : userIds) {
			User user = userService.get(userId);
			// The loop stops at the first id that is missing or belongs to another company.
			if (user == null || !user.getCompanyId().equals(community.getCompanyId())) {
				throw new NotFoundUserException("no user of the company: " + userId);
			}
			// Added users are ONLINE at once, unlike joinCommunity's WAIT; join makes a new row
			// without looking for an existing one.
			join(userId, community, CommunityMember.Type.USER, CommunityMemberStatus.ONLINE);
		}
	}

	/** Removes users (members or waiting ones) from a community the actor manages. */
	public void deleteCommunityMembers(Long actorId, Long communityId, List<Long> userIds) {
		// Called only for its checks; the returned community is not used.
		getManaged(actorId, communityId);
		// Ids without a row are ignored, and listed masters are removed as well, since there is no
		// type filter.
		communityMemberRepository.delete(communityMemberRepository.findByCommunityIdOrderByIdAsc(communityId).stream()
				.filter(member -> userIds.contains(member.getUserId())).collect(Collectors.toList()));
	}

	/**
	 * Shared check for member changes: NotFoundException for a missing or deleted community,
	 * UnauthorizedException for an actor who neither masters it online nor administers its
	 * company.
	 */
	private Community getManaged(Long actorId, Long communityId) {
		Community community = communityService.get(communityId);
		if (!communityService.canManage(userService.get(actorId), community)) {
			throw new UnauthorizedException("may not change the members of community " + communityId);
		}
		return community;
	}

	/** The community's members and those waiting. */
	public List<CommunityMemberModel> getCommunityJoinMembers(Long communityId) {
		// The lookup makes a deleted community raise NotFoundException; rows in every state follow
		// in id order.
		return communityMemberRepository.findByCommunityIdOrderByIdAsc(communityService.get(communityId).getId()).stream().map(this::toModel)
				.collect(Collectors.toList());
	}

	/** The user in the community in the state; NotFoundException if he is not. */
	public CommunityMemberModel getCommunityMember(Long communityId, Long userId, CommunityMemberStatus status) {
		CommunityMember member = communityMemberRepository.findByCommunityIdAndUserId(communityId, userId);
		// The state must match exactly; for example, a WAIT row asked for as ONLINE is NotFound.
		if (member == null || member.getStatus() != status) {
			throw new NotFoundException("no " + status + " member of community " + communityId + ": " + userId);
		}
		return toModel(member);
	}

	/** The community's users in the state whose name holds the keyword, in the page's order (of CommunityMember's properties). */
	public PageModel<CommunityMemberModel> getCommunityMember(Long communityId, CommunityMemberStatus status, String searchType, String keyword,
			PageRequest pageRequest) {
		// The keyword goes through OrgReader.likePattern before the query compares it with the
		// lower-cased user name; sorting and paging come from pageRequest.
		return OrgReader.toPageModel(communityMemberRepository.findByCommunityIdAndStatusAndUserName(communityId, status, OrgReader.likePattern(keyword),
				pageRequest), members -> members.stream().map(this::toModel).collect(Collectors.toList()));
	}

	/** The community's members, sorted by a property of the model ("type asc"). */
	public List<CommunityMemberModel> getCommunityMember(Long communityId, int page, int offset, String[] sorts) {
		// Only ONLINE rows are kept, and each becomes a model (one user lookup each) before
		// sorting, so the sort can use the model's user fields.
		List<CommunityMemberModel> members = communityMemberRepository.findByCommunityIdOrderByIdAsc(communityService.get(communityId).getId()).stream()
				.filter(member -> member.getStatus() == CommunityMemberStatus.ONLINE).map(this::toModel).collect(Collectors.toList());
		try {
			// Paging happens in memory: page and offset slice the sorted list, and only that slice
			// is returned.
			return sortedPage(members, page, offset, sorts).getContent();
		} catch (ReflectiveOperationException e) {
			// An unknown sort property reports sorts[0], the only sort string read.
			throw new BadRequestException("no such order: " + sorts[0]);
		}
	}

	private CommunityMemberModel toModel(CommunityMember member) {
		// boardService.toUser fills the user fields into the given model; the row's type, state
		// and creation time are set on top of them.
		CommunityMemberModel model = boardService.toUser(member.getUserId(), new CommunityMemberModel());
		model.setType(member.getMemberType());
		model.setStatus(member.getStatus());
		model.setCreatedAt(member.getCreatedAt());
		return model;
	}

	// ---- the board tree's separators ----

	public CommunityBoardTreeNodeModel addCommunityBoardSeparator(Long communityId, String title) {
		// Delegates to the board tree service, which creates a SEPARATOR node with the given
		// title.
		return boardTreeWebService.addCommunityBoardNode(communityId, title, NodeType.SEPARATOR, null);
	}

	public CommunityBoardTreeNodeModel updateCommunityBoardSeparator(Long communityId, Long lineId, String title) {
		// lineId names the separator node whose title changes.
		return boardTreeWebService.updateCommunityBoardNode(communityId, lineId, title);
	}

	// ---- administration ----

	public PageModel<CommunityModel> getWaitingCommunityList(Company company, int page, int offset, String[] sorts) {
		// Unlike the other admin lists, this one pages and sorts in the database; toModels gets a
		// null user, which only the CommunityByUserModel branch reads.
		return OrgReader.toPageModel(communityRepository.findByCompanyIdAndStatusAndNameContainingIgnoreCase(company.getId(), CommunityStatus.WAIT, "",
				new PageRequest(page, offset, PageUtil.createSortInstance(sorts))), communities -> toModels(communities, CommunityModel::new, null));
	}

	/** The company's communities (not deleted) whose name holds the keyword, sorted by a property of the model. */
	public PageModel<CommunityByAdminModel> getCommunityList(Company company, String searchType, String keyword, int page, int offset, String[] sorts)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Every matching community gets a model before paging, so the work grows with the
		// company's community count rather than the page size.
		return sortedPage(ofCompany(company, keyword, CommunityByAdminModel::new), page, offset, sorts);
	}

	/** As getCommunityList, with the communities' boards and posts. */
	public PageModel<CommunityByStatModel> getCommunityStatList(Company company, String searchType, String keyword, int page, int offset, String[] sorts)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Each community here also loads its boards and posts through toModel's
		// CommunityByStatModel branch.
		return sortedPage(ofCompany(company, keyword, CommunityByStatModel::new), page, offset, sorts);
	}

	private <T extends CommunityModel> List<T> ofCompany(Company company, String keyword, Supplier<T> kind) {
		// The keyword filter runs in Java as a lower-cased substring match, so an empty keyword
		// keeps every non-deleted community.
		return toModels(communityRepository.findByCompanyIdAndStatusNot(company.getId(), CommunityStatus.DELETED).stream()
				.filter(community -> community.getName().toLowerCase().contains(keyword.toLowerCase())).collect(Collectors.toList()), kind, null);
	}

	private static <T> PageModel<T> sortedPage(List<T> models, int page, int offset, String[] sorts)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Only sorts[0] is read, so further orders are dropped and an empty array throws
		// ArrayIndexOutOfBoundsException; ModelSorter's reflective errors pass to the caller.
		ModelSorter.sort(models, sorts[0]);
		// The whole sorted list is sliced into the requested page.
		return OrgReader.toPageModel(models, page, offset);
	}

	public CommunityAdminInfoModel getCommunityByAdmin(User user, Long communityId) {
		// Scoped to the user's own company, as in getCommunityPopUpInfo.
		return toModel(get(user.getCompanyId(), communityId), new CommunityAdminInfoModel(), user);
	}

	public CommunityUsedModel getCommunityUsed(Long companyId) {
		// All four counts come from one list of non-deleted communities. For example, two online,
		// one waiting and one stopped give 4, 2, 1 and 1; any other state would count only in
		// communityCount.
		List<Community> communities = communityRepository.findByCompanyIdAndStatusNot(companyId, CommunityStatus.DELETED);
		CommunityUsedModel model = new CommunityUsedModel();
		model.setCommunityCount(communities.size());
		model.setOnlineCount(communities.stream().filter(community -> community.getStatus() == CommunityStatus.ONLINE).count());
		model.setWaitCount(communities.stream().filter(community -> community.getStatus() == CommunityStatus.WAIT).count());
		model.setStopCount(communities.stream().filter(community -> community.getStatus() == CommunityStatus.STOP).count());
		return model;
	}
}
