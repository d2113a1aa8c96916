package com.evladex.go.core.service;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AdminUserManager;
import com.evladex.go.core.domain.DomainAdminAuthGroup;
import com.evladex.go.core.domain.DomainAdminAuthUser;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.DomainAdminAuthGroupRepository;
import com.evladex.go.core.repository.DomainAdminAuthUserRepository;
import com.evladex.go.core.repository.UserRepository;

/**
 * Site admins as members of their site's admin authority groups: joining a group makes a user a
 * site admin, and leaving his last group (or the site admins) takes it away.
 */
@Service
@Transactional
public class DomainAdminAuthUserWebService {

	@Autowired
	private DomainAdminAuthGroupWebService groupWebService;

	@Autowired
	private DomainAdminAuthGroupRepository groupRepository;

	@Autowired
	private DomainAdminAuthUserRepository authUserRepository;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private AdminUserManager adminUserManager;

	/**
	 * Puts a user of the actor's company in a group (out of his other groups when
	 * removeOtherAuth), making him a site admin.
	 */
	public void addDomainAdminAuthUser(SessionUser actor, Long authGroupId, Long userId, boolean removeOtherAuth) {
		checkActor(actor);
		DomainAdminAuthGroup group = groupWebService.getGroup(actor.getCompanyId(), authGroupId);
		User user = getCompanyUser(actor, userId);
		if (authUserRepository.findByAuthGroupIdAndUserId(group.getId(), user.getId()) != null) {
			throw new BadRequestException(ExceptionMessageKey.ALREADY_ADDED_MEMBER);
		}
		if (removeOtherAuth) {
			authUserRepository.delete(authUserRepository.findByUserId(user.getId()));
		}
		adminUserManager.makeSiteAdmin(user);
		authUserRepository.save(new DomainAdminAuthUser(actor.getCompanyId(), group.getId(), user.getId()));
	}

	/** Makes a user of the actor's company a site admin of the default group. */
	public void addDefaultGroupUser(SessionUser actor, Long userId) {
		checkActor(actor);
		addDomainAdminAuthUser(actor, groupWebService.getDefault(actor.getCompanyId()).getId(), userId, false);
	}

	/**
	 * Removes memberships (by their ids) of the actor's company; a user left in no group is no
	 * longer a site admin. The actor cannot leave his last group.
	 */
	public void deleteDomainAdminAuthUsers(SessionUser actor, List<Long> authUserIds) {
		checkActor(actor);
		if (authUserIds == null || authUserIds.isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		for (Long authUserId : authUserIds) {
			DomainAdminAuthUser member = authUserId == null ? null : authUserRepository.findOne(authUserId);
			if (member == null || !member.getCompanyId().equals(actor.getCompanyId())) {
				throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_MEMBER);
			}
			authUserRepository.delete(member);
			authUserRepository.flush();
			if (authUserRepository.findByUserId(member.getUserId()).isEmpty()) {
				if (member.getUserId().equals(actor.getId())) {
					throw new BadRequestException("an admin cannot take his own authority away");
				}
				User user = userRepository.findOne(member.getUserId());
				if (user != null) {
					adminUserManager.removeAdmin(user);
				}
			}
		}
	}

	/** Takes the site admin role of users of the actor's company away, with all their groups; not his own. */
	public void deleteDefaultGroupUsers(SessionUser actor, List<Long> userIds) {
		checkActor(actor);
		if (userIds == null || userIds.isEmpty() || userIds.contains(actor.getId())) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		for (Long userId : userIds) {
			adminUserManager.removeAdmin(getCompanyUser(actor, userId));
		}
	}

	/**
	 * The admin console menus the user may not open: those every group of his closes (none when
	 * he is in no group).
	 */
	@Transactional(readOnly = true)
	public Set<String> getInaccessibleMenus(Long userId) {
		Set<String> menus = null;
		for (DomainAdminAuthUser member : authUserRepository.findByUserId(userId)) {
			DomainAdminAuthGroup group = groupRepository.findOne(member.getAuthGroupId());
			List<String> closed = group == null ? java.util.Collections.<String>emptyList() : group.getInaccessibleMenuList();
			if (menus == null) {
				menus = new HashSet<>(closed);
			} else {
				menus.retainAll(closed);
			}
		}
		return menus == null ? new HashSet<>() : menus;
	}

	private static void checkActor(SessionUser actor) {
		if (actor == null || (!actor.isSiteAdmin() && !actor.isSystemAdmin())) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
	}

	private User getCompanyUser(SessionUser actor, Long userId) {
		User user = userId == null ? null : userRepository.findOne(userId);
		if (user == null || !user.getCompanyId().equals(actor.getCompanyId()) || user.isNotActiveUser()) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return user;
	}
}
