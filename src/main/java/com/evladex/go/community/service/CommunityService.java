package com.evladex.go.community.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.service.BoardTreeWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.community.domain.Community;
import com.evladex.go.community.domain.Community.CommunityStatus;
import com.evladex.go.community.domain.CommunityMember;
import com.evladex.go.community.domain.CommunityMember.CommunityMemberStatus;
import com.evladex.go.community.domain.model.CommunityUpdateModel;
import com.evladex.go.community.exception.AlreadyExistCommunityException;
import com.evladex.go.community.repository.CommunityMemberRepository;
import com.evladex.go.community.repository.CommunityRepository;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.service.UserService;

/**
 * Communities and their members: names, states, the users' order of their communities, and who
 * manages them (their masters and the site admins of their company).
 */
@Service
@Transactional
public class CommunityService {

	@Autowired
	private CommunityRepository communityRepository;
	@Autowired
	private CommunityMemberRepository communityMemberRepository;
	@Autowired
	private BoardTreeWebService boardTreeWebService;
	@Autowired
	private UserService userService;

	/** The community (not deleted); NotFoundException if there is none. */
	public Community get(Long communityId) {
		Community community = communityRepository.findOne(communityId);
		if (community == null || community.getStatus() == CommunityStatus.DELETED) {
			throw new NotFoundException("community not found: " + communityId);
		}
		return community;
	}

	/** Whether the user is a member of an open community (whose feed the home page then shows). */
	public boolean hasCommunities(User user) {
		return !getOnlineCommunities(user).isEmpty();
	}

	/** The open communities the user is a member of, in his order. */
	public List<Community> getOnlineCommunities(User user) {
		return communityMemberRepository.findByUserIdOrderBySortOrderAscIdAsc(user.getId()).stream()
				.filter(member -> member.getStatus() == CommunityMemberStatus.ONLINE).map(member -> communityRepository.findOne(member.getCommunityId()))
				.filter(community -> community.getStatus() == CommunityStatus.ONLINE).collect(Collectors.toList());
	}

	/** Orders the user's communities as the ids give them (the others after them). */
	public void setCommunitySortByUser(List<Long> communityIds, User user) {
		for (CommunityMember member : communityMemberRepository.findByUserIdOrderBySortOrderAscIdAsc(user.getId())) {
			int at = communityIds.indexOf(member.getCommunityId());
			member.setSortOrder(at < 0 ? communityIds.size() + member.getSortOrder() : at);
		}
	}

	/** Renames and describes a community the user manages. */
	public CommunityUpdateModel updateCommunity(Long communityId, CommunityUpdateModel model, Long userId) {
		Community community = get(communityId);
		if (!canManage(userService.get(userId), community)) {
			throw new UnauthorizedException("may not change community " + communityId);
		}
		checkName(community.getCompanyId(), communityId, model.getName());
		community.setName(model.getName().trim());
		community.setDescription(model.getDescription());
		community.setUpdatedAt(new Date());
		model.setId(communityId);
		return model;
	}

	/** AlreadyExistCommunityException if another community of the company (not deleted) has the name. */
	public void checkName(Long companyId, Long communityId, String name) {
		if (name == null || name.trim().isEmpty()) {
			throw new BadRequestException("a community needs a name");
		}
		if (communityRepository.findByCompanyIdAndStatusNot(companyId, CommunityStatus.DELETED).stream()
				.anyMatch(other -> !other.getId().equals(communityId) && other.getName().equalsIgnoreCase(name.trim()))) {
			throw new AlreadyExistCommunityException("a community is named " + name + " already");
		}
	}

	/** Gives the users the state and type in a community the actor manages. */
	public void setCommunityMembersAfterValidation(User actor, Community community, List<Long> userIds, CommunityMemberStatus status,
			CommunityMember.Type type) {
		if (!canManage(actor, community)) {
			throw new UnauthorizedException("may not change the members of community " + community.getId());
		}
		userIds.forEach(userId -> setCommunityMember(userService.get(userId), community, userId, status, type));
	}

	/** Gives the user (of the community's company; a member, or he becomes one) the state and type. */
	public void setCommunityMember(User user, Community community, Long userId, CommunityMemberStatus status, CommunityMember.Type type) {
		if (user == null || !user.getCompanyId().equals(community.getCompanyId())) {
			throw new NotFoundUserException("no user of the company: " + userId);
		}
		CommunityMember member = communityMemberRepository.findByCommunityIdAndUserId(community.getId(), userId);
		if (member == null) {
			member = new CommunityMember(community.getId(), userId, type, status);
		}
		member.setStatus(status);
		member.setMemberType(type);
		communityMemberRepository.save(member);
	}

	/** Marks the communities the user manages deleted; false if he manages none of them. */
	public boolean deleteCommunities(User user, List<Long> communityIds) {
		boolean deleted = false;
		for (Long communityId : communityIds) {
			deleted |= deleteCommunity(user, communityId, null);
		}
		return deleted;
	}

	/** Marks a community the user manages deleted, with the reason; false if he does not manage it. */
	public boolean deleteCommunity(User user, Long communityId, String description) {
		Community community = get(communityId);
		if (!canManage(user, community)) {
			return false;
		}
		community.setStatus(CommunityStatus.DELETED);
		community.setDeleteReason(description);
		community.setUpdatedAt(new Date());
		return true;
	}

	public void removeCommunityBoardSeparator(Long communityId, Long lineId) {
		boardTreeWebService.removeCommunityBoardNode(communityId, lineId);
	}

	/** Opens or stops communities of the site admin's company; false if he is none. */
	public boolean setCommunityStatus(User user, List<Long> communityIds, CommunityStatus status) {
		List<Community> communities = getAdministered(user, communityIds);
		communities.forEach(community -> {
			community.setStatus(status);
			community.setUpdatedAt(new Date());
		});
		return !communities.isEmpty();
	}

	/** Removes for good the waiting communities among those given, of the site admin's company; false if there are none. */
	public boolean denyCommunity(User user, List<Long> communityIds) {
		List<Community> communities = getAdministered(user, communityIds).stream().filter(community -> community.getStatus() == CommunityStatus.WAIT)
				.collect(Collectors.toList());
		for (Community community : communities) {
			communityMemberRepository.delete(communityMemberRepository.findByCommunityIdOrderByIdAsc(community.getId()));
			communityRepository.delete(community);
		}
		return !communities.isEmpty();
	}

	private List<Community> getAdministered(User user, List<Long> communityIds) {
		return communityIds.stream().map(this::get).filter(community -> isAdminOf(user, community)).collect(Collectors.toList());
	}

	/** Whether the user masters the community or is a site admin of its company. */
	public boolean canManage(User user, Community community) {
		CommunityMember member = communityMemberRepository.findByCommunityIdAndUserId(community.getId(), user.getId());
		return member != null && member.isOnlineMaster() || isAdminOf(user, community);
	}

	private boolean isAdminOf(User user, Community community) {
		return user.getCompanyId().equals(community.getCompanyId()) && userService.isAdmin(user);
	}
}
