/*
 * Maintains each company's admin authority groups and the membership rows that tie users to them.
 * getDefault is the hub. It creates the company's default group when none exists and enrols each
 * active site admin of the company who has no membership anywhere, and getAllByCompany,
 * getDefaultGroup, create and delete call it first. Groups are reached by id only within a given
 * company through getGroup, names are unique per company ignoring case and surrounding spaces, and
 * toModel attaches the member users for display.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.DomainAdminAuthGroup;
import com.evladex.go.core.domain.DomainAdminAuthUser;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.DomainAdminAuthGroupModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.DomainAdminAuthGroupRepository;
import com.evladex.go.core.repository.DomainAdminAuthUserRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * A site's admin authority groups. Every site admin is a member of one group at least: the site's
 * default group (made when first read, with the site admins who had none) opens every menu.
 */
@Service
@Transactional
public class DomainAdminAuthGroupWebService {

	@Autowired
	private DomainAdminAuthGroupRepository groupRepository;

	@Autowired
	private DomainAdminAuthUserRepository authUserRepository;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	public List<DomainAdminAuthGroupModel> getAllByCompany(Long companyId) {
		// Called for its side effects, so the list always holds a default group and every admin of
		// the company is enrolled. Because it writes, this method cannot run read-only.
		getDefault(companyId);
		// The default group comes first, then the rest by name and then id.
		return groupRepository.findByCompanyIdOrderByDefaultGroupDescNameAscIdAsc(companyId).stream().map(this::toModel)
				.collect(Collectors.toList());
	}

	public DomainAdminAuthGroupModel getDefaultGroup(Long companyId) {
		return toModel(getDefault(companyId));
	}

	/**
	 * The company's default group, made when missing; site admins of the company with no group
	 * are put in it.
	 */
	public DomainAdminAuthGroup getDefault(Long companyId) {
		// If several default rows exist, only the first one found is used.
		DomainAdminAuthGroup group = groupRepository.findFirstByCompanyIdAndDefaultGroupTrue(companyId);
		if (group == null) {
			group = new DomainAdminAuthGroup();
			group.setCompanyId(companyId);
			// The name is resolved from the message source once, when the group is made, and
			// stored as text.
			group.setName(messageSourceHelper.getMessage("admin.auth.group.default.name"));
			group.setDefaultGroup(true);
			group = groupRepository.save(group);
		}
		// Loads admins of every company and filters in memory: same company, hasRole confirmed on
		// the loaded user, and not an inactive user.
		for (User admin : userRepository.findByRolesContainingOrderByIdAsc(Constants.ROLE_NAME_DOMAIN_ADMIN)) {
			if (admin.getCompanyId().equals(companyId) && admin.hasRole(Constants.ROLE_NAME_DOMAIN_ADMIN) && !admin.isNotActiveUser()
					&& authUserRepository.findByUserId(admin.getId()).isEmpty()) {
				authUserRepository.save(new DomainAdminAuthUser(companyId, group.getId(), admin.getId()));
			}
		}
		return group;
	}

	/** A group of the session admin's company with its members. */
	@Transactional(readOnly = true)
	public DomainAdminAuthGroupModel get(Long id) {
		// The company comes from the session, so an id belonging to another company gives
		// NotFoundException.
		return toModel(getGroup(sessionCompanyId(), id));
	}

	/** Makes a group (never a default one); its name is unique in the company. */
	public DomainAdminAuthGroupModel create(Long companyId, DomainAdminAuthGroupModel model) {
		// Makes sure the company already has its default group before a non-default one is added.
		getDefault(companyId);
		// A null group id means any existing group with the same name blocks the create.
		checkName(companyId, model, null);
		DomainAdminAuthGroup group = new DomainAdminAuthGroup();
		group.setCompanyId(companyId);
		// defaultGroup is never set here, so only getDefault makes default groups.
		group.setName(model.getName() == null ? null : model.getName().trim());
		group.setDescription(model.getDescription());
		group.setInaccessibleMenuList(model.getInaccessibleMenus());
		return toModel(groupRepository.save(group));
	}

	/**
	 * Renames a group and sets the menus it closes; the group's checks (a name, no closed menu
	 * for the default group) run when the change is written.
	 */
	public DomainAdminAuthGroupModel update(Long companyId, DomainAdminAuthGroupModel model) {
		// A null model reaches getGroup with a null id and fails with NotFoundException before
		// checkName dereferences it.
		DomainAdminAuthGroup group = getGroup(companyId, model == null ? null : model.getId());
		checkName(companyId, model, group.getId());
		// Built from the group before the change, which also loads its members. The name,
		// description and menus are then overwritten with the new values.
		DomainAdminAuthGroupModel result = toModel(group);
		// There is no save call; the changed fields of the loaded group are written by the
		// surrounding transaction.
		group.setName(model.getName().trim());
		group.setDescription(model.getDescription());
		group.setInaccessibleMenuList(model.getInaccessibleMenus());
		result.setName(group.getName());
		result.setDescription(group.getDescription());
		result.setInaccessibleMenus(group.getInaccessibleMenuList());
		return result;
	}

	/** Removes a group (not the default one); its members who are left with no group go to the default group. */
	public void delete(Long companyId, DomainAdminAuthGroupModel model) {
		DomainAdminAuthGroup group = getGroup(companyId, model == null ? null : model.getId());
		if (group.isDefaultGroup()) {
			throw new BadRequestException("the default authority group cannot be removed");
		}
		DomainAdminAuthGroup defaultGroup = getDefault(companyId);
		for (DomainAdminAuthUser member : authUserRepository.findByAuthGroupIdOrderByIdAsc(group.getId())) {
			authUserRepository.delete(member);
			// After the row is deleted, the user keeps another membership only if some row with a
			// different id remains. The id filter discounts the just-deleted row in case the
			// lookup still returns it. A user who was only in this group finds nothing and is
			// moved to the default group.
			if (authUserRepository.findByUserId(member.getUserId()).stream().noneMatch(other -> !other.getId().equals(member.getId()))) {
				authUserRepository.save(new DomainAdminAuthUser(companyId, defaultGroup.getId(), member.getUserId()));
			}
		}
		// The group row goes only after all its members are removed or moved.
		groupRepository.delete(group);
	}

	private void checkName(Long companyId, DomainAdminAuthGroupModel model, Long groupId) {
		if (model == null || StringUtil.isEmpty(model.getName())) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// Compared trimmed and ignoring case, so " sales " collides with an existing "Sales".
		DomainAdminAuthGroup same = groupRepository.findFirstByCompanyIdAndNameIgnoreCase(companyId, model.getName().trim());
		// Passing the group's own id lets an update keep or recase its current name.
		if (same != null && !same.getId().equals(groupId)) {
			throw new BadRequestException("an authority group of the name exists: " + model.getName());
		}
	}

	/** A group of the company; NotFoundException otherwise. */
	public DomainAdminAuthGroup getGroup(Long companyId, Long id) {
		DomainAdminAuthGroup group = id == null ? null : groupRepository.findOne(id);
		// A group of another company is reported as not found, exactly like a missing id.
		if (group == null || !group.getCompanyId().equals(companyId)) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return group;
	}

	private Long sessionCompanyId() {
		SessionUser actor = sessionContext.getSessionUser();
		// A request without a session user fails as unauthorized instead of reading with a null
		// company.
		if (actor == null) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return actor.getCompanyId();
	}

	private DomainAdminAuthGroupModel toModel(DomainAdminAuthGroup group) {
		DomainAdminAuthGroupModel model = new DomainAdminAuthGroupModel();
		model.setId(group.getId());
		model.setCompanyId(group.getCompanyId());
		model.setName(group.getName());
		model.setDescription(group.getDescription());
		model.setDefaultGroup(group.isDefaultGroup());
		model.setInaccessibleMenus(group.getInaccessibleMenuList());
		// An unsaved group has no id and therefore no members to look up.
		List<DomainAdminAuthUser> members = group.getId() == null ? new ArrayList<>() : authUserRepository.findByAuthGroupIdOrderByIdAsc(group.getId());
		// Loads all member users in one batch and keys them by id.
		Map<Long, User> users = userRepository.findAll(members.stream().map(DomainAdminAuthUser::getUserId).collect(Collectors.toList()))
				.stream().collect(Collectors.toMap(User::getId, Function.identity()));
		for (DomainAdminAuthUser member : members) {
			User user = users.get(member.getUserId());
			// A membership whose user no longer exists is left out of the model.
			if (user == null) {
				continue;
			}
			DomainAdminAuthGroupModel.Member each = new DomainAdminAuthGroupModel.Member();
			each.setId(member.getId());
			each.setUserId(user.getId());
			each.setName(user.getName());
			each.setEmail(user.getEmail());
			each.setPosition(user.getPosition());
			model.getUsers().add(each);
		}
		return model;
	}
}
