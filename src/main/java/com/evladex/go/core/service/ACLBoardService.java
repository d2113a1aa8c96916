package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.BoardOwner;
import com.evladex.go.board.domain.BoardOwner.OwnerShip;
import com.evladex.go.board.domain.BoardOwner.OwnerType;
import com.evladex.go.board.repository.BoardOwnerRepository;
import com.evladex.go.board.repository.BoardRepository;
import com.evladex.go.board.repository.BoardShareRepository;
import com.evladex.go.community.domain.Community;
import com.evladex.go.community.domain.CommunityMember;
import com.evladex.go.community.repository.CommunityMemberRepository;
import com.evladex.go.community.repository.CommunityRepository;
import com.evladex.go.core.domain.CompanyGroup;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.repository.CompanyGroupRepository;
import com.evladex.go.core.repository.DeptMemberRepository;

/**
 * Who may read, write and manage boards. A department's board is open to the department's
 * members, a company's board to everyone of the company (only to its members, where it has member
 * owners) and of the companies of its group it is shared with; owners (users, or every member of a
 * department) may read it too. Viewers only read; closed boards are read only. Masters, the heads
 * of a board's department and the site admins of its company manage (and read) it. A community's boards are
 * open to its members while it is open (online); otherwise only the site admins reach them.
 */
@Service
@Transactional(readOnly = true)
public class ACLBoardService {

	private static final Set<OwnerShip> WRITERS = EnumSet.of(OwnerShip.MASTER, OwnerShip.MEMBER);

	@Autowired
	private BoardRepository boardRepository;
	@Autowired
	private BoardOwnerRepository boardOwnerRepository;
	@Autowired
	private BoardShareRepository boardShareRepository;
	@Autowired
	private DeptMemberRepository deptMemberRepository;
	@Autowired
	private CompanyGroupRepository companyGroupRepository;
	@Autowired
	private UserService userService;
	@Autowired
	private CommunityRepository communityRepository;
	@Autowired
	private CommunityMemberRepository communityMemberRepository;

	/** The ids of the department boards (not deleted) the user may read. */
	public List<Long> getDeptBoardIdsByUserId(Long userId) {
		List<Board> boards = boardRepository.findByDeptIdIn(withNone(getDeptIds(userId)));
		boards.addAll(boardRepository.findAll(getOwnedBoardIds(userId)));
		return readableIds(userId, boards, board -> board.getDeptId() != null);
	}

	/** The ids of the company boards (not deleted) the user may read, his company's and those shared with it. */
	public List<Long> getCompanyBoardIdsByUserId(Long userId) {
		User user = userService.get(userId);
		List<Board> boards = boardRepository.findCompanyBoards(user.getCompanyId());
		CompanyGroup group = companyGroupRepository.findByCompanyId(user.getCompanyId());
		if (group != null) {
			boardShareRepository.findByCompanyGroupIdOrderByIdAsc(group.getId()).forEach(share -> boards.add(boardRepository.findOne(share.getBoardId())));
		}
		return readableIds(userId, boards, Board::isCompanyBoard);
	}

	/** The ids of the community boards (not deleted) the user may read. */
	public List<Long> getCommunityBoardIdsByUserId(Long userId) {
		List<Board> boards = new ArrayList<>(boardRepository.findAll(getOwnedBoardIds(userId)));
		boards.addAll(boardRepository.findByCommunityIdIn(withNone(communityMemberRepository.findByUserIdOrderBySortOrderAscIdAsc(userId).stream()
				.map(CommunityMember::getCommunityId).collect(Collectors.toList()))));
		return readableIds(userId, boards, board -> board.getCommunityId() != null);
	}

	/** Whether the user may read a community (a member of an open one) or write to it (manage it: its master). */
	public boolean isPermittedCommunity(Long userId, Long communityId, boolean write) {
		CommunityMember member = getOnlineMember(userId, communityId);
		return member != null && (!write || member.isOnlineMaster());
	}

	/** The user's membership of the community while both are online; else null. */
	private CommunityMember getOnlineMember(Long userId, Long communityId) {
		Community community = communityRepository.findOne(communityId);
		CommunityMember member = communityMemberRepository.findByCommunityIdAndUserId(communityId, userId);
		return community != null && community.getStatus() == Community.CommunityStatus.ONLINE && member != null
				&& member.getStatus() == CommunityMember.CommunityMemberStatus.ONLINE ? member : null;
	}

	/**
	 * Whether the user may read (or write: also change, as managers do) the board; a board that
	 * is not there (or deleted) is left to the request, which answers not found.
	 */
	public boolean isPermitted(Long userId, Long boardId, boolean write) {
		Board board = boardRepository.findOne(boardId);
		return board == null || board.getStatus() == Board.Status.DELETED || canManage(userId, board)
				|| (write ? canWrite(userId, board) : canRead(userId, board));
	}

	public boolean canRead(Long userId, Board board) {
		return board.getStatus() != Board.Status.DELETED
				&& (!isShut(board) && (!getOwnerShips(userId, board.getId()).isEmpty() || isOpenTo(userId, board)) || canManage(userId, board));
	}

	public boolean canWrite(Long userId, Board board) {
		return board.getStatus() == Board.Status.ACTIVE && !isShut(board)
				&& (!Collections.disjoint(WRITERS, getOwnerShips(userId, board.getId())) || isOpenTo(userId, board));
	}

	/** Whether the user manages the board (deleted ones too, which only managers remove for good). */
	public boolean canManage(Long userId, Board board) {
		User user = userService.get(userId);
		if (!isShut(board) && getOwnerShips(userId, board.getId()).contains(OwnerShip.MASTER)) {
			return true;
		}
		if (board.getDeptId() != null) {
			DeptMember member = deptMemberRepository.findByDeptIdAndUserId(board.getDeptId(), userId);
			if (member != null && member.isMaster()) {
				return true;
			}
		}
		return user.getCompanyId().equals(board.getCompanyId()) && userService.isAdmin(user);
	}

	/** Whether the board is of a community that is not open (then only the site admins reach it). */
	private boolean isShut(Board board) {
		Community community = board.getCommunityId() == null ? null : communityRepository.findOne(board.getCommunityId());
		return community != null && community.getStatus() != Community.CommunityStatus.ONLINE;
	}

	/** The departments (not deleted) the user is a member of. */
	public List<Long> getDeptIds(Long userId) {
		return DeptMember.mapToDepartmentIds(deptMemberRepository.findLiveByUserId(userId));
	}

	/** What the user holds of the board, himself or through one of his departments. */
	public Set<OwnerShip> getOwnerShips(Long userId, Long boardId) {
		List<Long> deptIds = getDeptIds(userId);
		Set<OwnerShip> ownerShips = EnumSet.noneOf(OwnerShip.class);
		for (BoardOwner owner : boardOwnerRepository.findByBoardIdOrderByIdAsc(boardId)) {
			if (owner.getOwnerType() == OwnerType.USER ? owner.getOwnerId().equals(userId) : deptIds.contains(owner.getOwnerId())) {
				ownerShips.add(owner.getOwnerShip());
			}
		}
		return ownerShips;
	}

	/** Whether the board is open to the user without any ownership. */
	private boolean isOpenTo(Long userId, Board board) {
		if (board.getDeptId() != null) {
			return getDeptIds(userId).contains(board.getDeptId());
		}
		if (board.getCommunityId() != null) {
			return getOnlineMember(userId, board.getCommunityId()) != null;
		}
		Long companyId = userService.get(userId).getCompanyId();
		if (!companyId.equals(board.getCompanyId())) {
			CompanyGroup group = companyGroupRepository.findByCompanyId(companyId);
			return group != null && boardShareRepository.findByBoardId(board.getId()).stream().anyMatch(share -> share.getCompanyGroupId().equals(group.getId()));
		}
		return boardOwnerRepository.findByBoardIdOrderByIdAsc(board.getId()).stream().noneMatch(owner -> owner.getOwnerShip() == OwnerShip.MEMBER);
	}

	private List<Long> getOwnedBoardIds(Long userId) {
		List<BoardOwner> owners = new ArrayList<>(boardOwnerRepository.findByOwnerTypeAndOwnerIdIn(OwnerType.USER, Collections.singleton(userId)));
		owners.addAll(boardOwnerRepository.findByOwnerTypeAndOwnerIdIn(OwnerType.DEPARTMENT, withNone(getDeptIds(userId))));
		return owners.stream().map(BoardOwner::getBoardId).distinct().collect(Collectors.toList());
	}

	private List<Long> readableIds(Long userId, Collection<Board> boards, Predicate<Board> kind) {
		Set<Long> ids = new LinkedHashSet<>();
		boards.stream().filter(kind).filter(board -> canRead(userId, board)).forEach(board -> ids.add(board.getId()));
		return new ArrayList<>(ids);
	}

	/** The ids, or an id nothing has when there are none (an empty IN list is no valid SQL). */
	private static List<Long> withNone(List<Long> ids) {
		return ids.isEmpty() ? Collections.singletonList(-1L) : ids;
	}
}
