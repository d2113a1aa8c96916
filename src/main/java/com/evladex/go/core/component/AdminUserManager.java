/*
 * Keeps a user's admin state in three places: the admin role names in the comma-separated
 * User.roles string, a DomainAdmin row holding the admin type and landing page, and a MailAdmin
 * row holding console settings. grantRole and revokeRole edit the role string and save the user,
 * and every change of admin type goes through them. createNewAdmin and saveAdmin share getTarget,
 * which checks that the actor is a system admin, and applySettings, which writes the DomainAdmin
 * and, when given, the timeout. MailAdmin rows are created on demand by getMailAdmin and saved
 * only by the writing paths. The class is read-only transactional, and each writing method opens
 * its own write transaction.
 */
package com.evladex.go.core.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.AdminUser;
import com.evladex.go.core.domain.DomainAdmin;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PostUserRoleBySystemModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.DomainAdminAuthUserRepository;
import com.evladex.go.core.repository.DomainAdminRepository;
import com.evladex.go.core.repository.MailAdminRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.mail.domain.MailAdmin;
import com.evladex.go.mail.domain.model.MailAdminModel;

/**
 * Gives and keeps a user's admin records: his admin role (in User.roles), his site admin record
 * (DomainAdmin) and his admin console settings (MailAdmin).
 */
@Component
@Transactional(readOnly = true)
public class AdminUserManager {

	/**
	 * Landing pages used when no page base is given, chosen by admin type.
	 */
	static final String SITE_ADMIN_PAGE = "/admin/company";
	static final String SYSTEM_ADMIN_PAGE = "/admin/system";

	@Autowired
	private DomainAdminRepository domainAdminRepository;

	@Autowired
	private MailAdminRepository mailAdminRepository;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private DomainAdminAuthUserRepository domainAdminAuthUserRepository;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * Empty when the user has no admin record at all.
	 */
	public Optional<AdminUser> getAdminUser(User user) {
		if (user == null) {
			return Optional.empty();
		}
		DomainAdmin domainAdmin = domainAdminRepository.findByUserId(user.getId());
		MailAdmin mailAdmin = mailAdminRepository.findByUserId(user.getId());
		// This overload looks only at the records: a user holding an admin role with no
		// DomainAdmin or MailAdmin row gets empty here.
		if (domainAdmin == null && mailAdmin == null) {
			return Optional.empty();
		}
		return Optional.of(new AdminUser(user, domainAdmin, mailAdmin));
	}

	/**
	 * An admin (by his role or his records) with his records; his console settings are the
	 * defaults (not saved yet) when he has none. Empty for a user who is no admin.
	 */
	public Optional<AdminUser> getAdminUser(Long userId) {
		User user = userId == null ? null : userRepository.findOne(userId);
		if (user == null) {
			return Optional.empty();
		}
		DomainAdmin domainAdmin = domainAdminRepository.findByUserId(userId);
		MailAdmin mailAdmin = mailAdminRepository.findByUserId(userId);
		// Unlike the User overload, holding an admin role is enough here, so the result can carry
		// a null DomainAdmin.
		if (domainAdmin == null && mailAdmin == null && !isAdmin(user)) {
			return Optional.empty();
		}
		return Optional.of(new AdminUser(user, domainAdmin, mailAdmin == null ? new MailAdmin(userId) : mailAdmin));
	}

	@Transactional
	public DomainAdmin saveDomainAdmin(DomainAdmin domainAdmin) {
		// The method-level @Transactional overrides the class's read-only default so the save can
		// write.
		return domainAdminRepository.save(domainAdmin);
	}

	/**
	 * A system admin makes a user an admin of the type: the role, a site admin record and his
	 * console settings. A user who has the role already is refused.
	 */
	@Transactional
	public void createNewAdmin(SessionUser actor, PostUserRoleBySystemModel model, DomainAdmin.AdminType adminType) {
		User user = getTarget(actor, model, adminType);
		// The role is checked before any change, so a repeated request changes nothing.
		if (user.hasRole(adminType.getRoleName())) {
			throw new BadRequestException("user " + user.getId() + " is already " + adminType);
		}
		grantRole(user, adminType.getRoleName());
		// An existing DomainAdmin row is reused, and applySettings overwrites its type and page
		// base.
		DomainAdmin domainAdmin = domainAdminRepository.findByUserId(user.getId());
		if (domainAdmin == null) {
			domainAdmin = new DomainAdmin();
			domainAdmin.setUserId(user.getId());
			domainAdmin.setCompanyId(user.getCompanyId());
		}
		applySettings(user, domainAdmin, model, adminType);
	}

	/**
	 * A system admin changes an admin's type (role) and console settings.
	 */
	@Transactional
	public void saveAdmin(SessionUser actor, PostUserRoleBySystemModel model, DomainAdmin.AdminType adminType) {
		User user = getTarget(actor, model, adminType);
		DomainAdmin domainAdmin = domainAdminRepository.findByUserId(user.getId());
		if (domainAdmin == null) {
			throw new NotFoundException("user " + user.getId() + " is no admin");
		}
		// Every other admin type's role is revoked and the chosen one granted, so exactly one
		// admin role remains; non-admin roles are kept.
		for (DomainAdmin.AdminType type : DomainAdmin.AdminType.values()) {
			if (type != adminType) {
				revokeRole(user, type.getRoleName());
			}
		}
		grantRole(user, adminType.getRoleName());
		applySettings(user, domainAdmin, model, adminType);
	}

	private User getTarget(SessionUser actor, PostUserRoleBySystemModel model, DomainAdmin.AdminType adminType) {
		if (actor == null || !actor.isSystemAdmin()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		if (model == null || adminType == null || model.getUserId() == null) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		User user = userRepository.findOne(model.getUserId());
		// An inactive user is reported as not found, just like a missing one.
		if (user == null || user.isNotActiveUser()) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return user;
	}

	private void applySettings(User user, DomainAdmin domainAdmin, PostUserRoleBySystemModel model, DomainAdmin.AdminType adminType) {
		domainAdmin.setAdminType(adminType);
		// A non-empty page base from the model wins; otherwise the default follows the type, e.g.
		// SYSTEM_ADMIN gets /admin/system.
		domainAdmin.setPageBase(StringUtil.isNotEmpty(model.getPageBase()) ? model.getPageBase()
				: adminType == DomainAdmin.AdminType.SYSTEM_ADMIN ? SYSTEM_ADMIN_PAGE : SITE_ADMIN_PAGE);
		domainAdminRepository.save(domainAdmin);
		// A null timeout leaves the console settings untouched. A negative one is refused only
		// after the DomainAdmin row was saved.
		if (model.getAdmTimeout() != null) {
			if (model.getAdmTimeout() < 0) {
				throw new BadRequestException("the admin session timeout cannot be negative");
			}
			MailAdmin mailAdmin = getMailAdmin(user.getId());
			mailAdmin.setAdmTimeout(model.getAdmTimeout());
			mailAdminRepository.save(mailAdmin);
		}
	}

	/**
	 * A system admin takes the admin roles and records of the users away (those who have none
	 * are skipped); he cannot take his own.
	 */
	@Transactional
	public void deleteAdminsIfExist(List<Long> userIds) {
		SessionUser actor = sessionContext.getSessionUser();
		if (actor == null || !actor.isSystemAdmin()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		// If the actor's own id is in the list, the whole request is refused before anyone is
		// changed.
		if (userIds == null || userIds.contains(actor.getId())) {
			throw new BadRequestException("an admin cannot take his own admin role away");
		}
		for (Long userId : userIds) {
			// Null ids and unknown users are skipped rather than failing the batch.
			User user = userId == null ? null : userRepository.findOne(userId);
			if (user != null) {
				removeAdmin(user);
			}
		}
	}

	/** Takes every admin role and record of the user away. */
	@Transactional
	public void removeAdmin(User user) {
		for (DomainAdmin.AdminType type : DomainAdmin.AdminType.values()) {
			revokeRole(user, type.getRoleName());
		}
		DomainAdmin domainAdmin = domainAdminRepository.findByUserId(user.getId());
		if (domainAdmin != null) {
			domainAdminRepository.delete(domainAdmin);
		}
		MailAdmin mailAdmin = mailAdminRepository.findByUserId(user.getId());
		if (mailAdmin != null) {
			mailAdminRepository.delete(mailAdmin);
		}
		// Rows linking this user to domain admin authorisation are removed too.
		domainAdminAuthUserRepository.delete(domainAdminAuthUserRepository.findByUserId(user.getId()));
	}

	/** Makes the user a site admin of his company, unless he is one. */
	@Transactional
	public void makeSiteAdmin(User user) {
		// grantRole does nothing if the role is already held. An existing DomainAdmin row is kept
		// as it is, even if it has another type.
		grantRole(user, Constants.ROLE_NAME_DOMAIN_ADMIN);
		if (domainAdminRepository.findByUserId(user.getId()) == null) {
			DomainAdmin domainAdmin = new DomainAdmin();
			domainAdmin.setUserId(user.getId());
			domainAdmin.setCompanyId(user.getCompanyId());
			domainAdmin.setAdminType(DomainAdmin.AdminType.DOMAIN_ADMIN);
			domainAdmin.setPageBase(SITE_ADMIN_PAGE);
			domainAdminRepository.save(domainAdmin);
		}
	}

	/**
	 * The admin changes his own console settings (language, session timeout).
	 */
	@Transactional
	public void updateMailadmProfile(SessionUser actor, MailAdminModel model) {
		User user = actor == null ? null : userRepository.findOne(actor.getId());
		// The user is reloaded from the actor's id and must hold an admin role; records alone are
		// not enough.
		if (user == null || !isAdmin(user)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		if (model == null || (model.getAdmTimeout() != null && model.getAdmTimeout() < 0)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		MailAdmin mailAdmin = getMailAdmin(user.getId());
		if (model.getLocale() != null) {
			// A null locale leaves it unchanged, a blank one clears it to null, and other values
			// are trimmed, e.g. " ko " becomes "ko".
			mailAdmin.setLocale(model.getLocale().trim().isEmpty() ? null : model.getLocale().trim());
		}
		if (model.getAdmTimeout() != null) {
			mailAdmin.setAdmTimeout(model.getAdmTimeout());
		}
		mailAdminRepository.save(mailAdmin);
	}

	private MailAdmin getMailAdmin(Long userId) {
		MailAdmin mailAdmin = mailAdminRepository.findByUserId(userId);
		// A missing row becomes a new, unsaved MailAdmin that callers save.
		return mailAdmin == null ? new MailAdmin(userId) : mailAdmin;
	}

	private static boolean isAdmin(User user) {
		return user.hasRole(Constants.ROLE_NAME_SYSTEM_ADMIN) || user.hasRole(Constants.ROLE_NAME_DOMAIN_ADMIN);
	}

	private void grantRole(User user, String role) {
		if (!user.hasRole(role)) {
			// The role is appended with a comma, e.g. roles "A" plus "B" become "A,B"; empty roles
			// become just "B".
			user.setRoles(StringUtil.isEmpty(user.getRoles()) ? role : user.getRoles() + "," + role);
			userRepository.save(user);
		}
	}

	private void revokeRole(User user, String role) {
		if (user.hasRole(role)) {
			List<String> roles = new ArrayList<>();
			// Entries are trimmed and blanks dropped along with the role, e.g. revoking B from "A,
			// B ,,C" leaves "A,C"; no roles left gives null.
			for (String each : user.getRoles().split(",")) {
				if (!each.trim().isEmpty() && !each.trim().equals(role)) {
					roles.add(each.trim());
				}
			}
			user.setRoles(roles.isEmpty() ? null : String.join(",", roles));
			userRepository.save(user);
		}
	}
}
