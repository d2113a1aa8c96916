/*
 * Creates and edits accounts for directory syncs, reads and switches their status, and turns
 * position and user group codes into ids. An account is found by e-mail id, which MailUserSyncer
 * makes into the company's address, or by trimmed employee number. New and edited accounts are
 * built as UserPostModel and handed to UserWebService. A RestClientException from it is wrapped as
 * FailureInterworkingException around a TmsCommunicationException carrying MAIL_SERVER_FAILED. The
 * class is read-only transactional, and each changing method opens its own write transaction.
 */
package com.evladex.go.sync.service;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestClientException;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.SyncAccountAddModel;
import com.evladex.go.core.domain.model.SyncAccountEditModel;
import com.evladex.go.core.domain.model.UserPostModel;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.mail.service.MailUserSyncer;
import com.evladex.go.sync.exception.DuplicatedEmailIdException;
import com.evladex.go.sync.exception.DuplicatedEmployeeNumberException;
import com.evladex.go.sync.exception.FailureInterworkingException;
import com.evladex.go.sync.exception.TmsCommunicationException;
import com.evladex.go.sync.exception.UnavailableEmailIdException;
import com.evladex.go.sync.exception.UnavailableEmployeeNumberException;
import com.evladex.go.sync.exception.UnavailablePositionCodeException;
import com.evladex.go.sync.exception.UnavailableUserGroupCodeException;

/**
 * Accounts as a directory (a directory sync client, a legacy database, the partner system)
 * keeps them: added, changed, read and switched by e-mail id or employee number, codes named by
 * their codes. A company takes no more active accounts than its user licence (from DOMS) allows.
 * The account's mail account follows on the mail server; when the mail server fails the change is
 * undone and FailureInterworkingException tells so.
 */
@Service
@Transactional(readOnly = true)
public class SyncAccountService {

	/**
	 * Name of the SITE company setting that holds the licensed number of users; checkUserLicense
	 * reads it.
	 */
	static final String ACCOUNT_QUOTA = "account_quota";

	@Autowired
	private UserService userService;

	@Autowired
	private UserWebService userWebService;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private MailUserSyncer mailUserSyncer;

	@Autowired
	private SyncDeptService syncDeptService;

	@Transactional
	public void addAccount(Long companyId, SyncAccountAddModel model) {
		// A new account needs both an e-mail id and a password; without either, nothing is looked
		// up or created.
		if (model == null || StringUtil.isEmpty(model.getEmailId()) || StringUtil.isEmpty(model.getPassword())) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// The id is trimmed and lower-cased before every check and before it becomes the login id,
		// so ' Info ' and 'info' name the same account.
		String emailId = model.getEmailId().trim().toLowerCase();
		// The id counts as taken when an account of the company has it as login id or when the
		// mail server reports it as a duplicate.
		if (userRepository.findByLoginIdAndCompanyId(emailId, companyId) != null || mailUserSyncer.isDuplicatedEmail(emailId, companyId)) {
			throw new DuplicatedEmailIdException();
		}
		// No account id is passed because the account does not exist yet, whereas edit passes the
		// account's own id.
		checkEmployeeNumber(companyId, model.getEmployeeNumber(), null);
		// The licence is checked after the data checks and just before the account is built.
		checkUserLicense(companyId);
		UserPostModel post = new UserPostModel();
		post.setLoginId(emailId);
		post.setPassword(model.getPassword());
		// With no name given, the e-mail id doubles as the display name.
		post.setName(StringUtil.isEmpty(model.getName()) ? emailId : model.getName());
		post.setEmployeeNumber(model.getEmployeeNumber());
		// Empty codes give null ids, and an unknown code throws before anything is created.
		post.setPositionId(codeId(companyId, DomainCode.CodeType.POSITION, model.getPositionCode()));
		Long userGroupId = codeId(companyId, DomainCode.CodeType.USERGROUP, model.getUserGroupCode());
		// At most one user group is set, as a one-element list; with no group the list stays null.
		post.setUserGroupIds(userGroupId == null ? null : Collections.singletonList(userGroupId));
		post.setMailGroup(model.getEmailGroupCode());
		if (StringUtil.isNotEmpty(model.getDeptCode())) {
			// The department is matched by code, ignoring case; an unknown code throws
			// NotFoundDepartmentException and no account is made.
			Department dept = syncDeptService.getDept(companyId, model.getDeptCode());
			post.setDeptIds(Collections.singletonList(dept.getId()));
		}
		// Only a RestClientException is taken as the mail server failing; any other exception
		// passes through unchanged.
		try {
			userWebService.create(companyId, post);
		} catch (RestClientException e) {
			throw new FailureInterworkingException(new TmsCommunicationException(TmsCommunicationException.MAIL_SERVER_FAILED, e));
		}
	}

	@Transactional
	public void editAccountByEmpNo(Long companyId, String empNo, SyncAccountEditModel model) {
		edit(companyId, getByEmpNo(companyId, empNo), model);
	}

	@Transactional
	public void editAccountByEmailId(Long companyId, String emailId, SyncAccountEditModel model) {
		edit(companyId, getByEmailId(companyId, emailId), model);
	}

	/**
	 * Builds a partial update that names the account by id. It does not check the licence and does
	 * not touch the account's departments.
	 */
	private void edit(Long companyId, User user, SyncAccountEditModel model) {
		if (model == null) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		checkEmployeeNumber(companyId, model.getEmployeeNumber(), user.getId());
		UserPostModel post = new UserPostModel();
		post.setId(user.getId());
		// An empty password or name is sent as null rather than as an empty string.
		post.setPassword(StringUtil.isEmpty(model.getPassword()) ? null : model.getPassword());
		post.setName(StringUtil.isEmpty(model.getName()) ? null : model.getName());
		// Employee number, position and user group are passed on as given, null included.
		post.setEmployeeNumber(model.getEmployeeNumber());
		post.setPositionId(codeId(companyId, DomainCode.CodeType.POSITION, model.getPositionCode()));
		Long userGroupId = codeId(companyId, DomainCode.CodeType.USERGROUP, model.getUserGroupCode());
		post.setUserGroupIds(userGroupId == null ? null : Collections.singletonList(userGroupId));
		post.setMailGroup(model.getEmailGroupCode());
		try {
			userWebService.update(companyId, post);
		} catch (RestClientException e) {
			throw new FailureInterworkingException(new TmsCommunicationException(TmsCommunicationException.MAIL_SERVER_FAILED, e));
		}
	}

	/** The account's status: online, sleep or stop. */
	public String getAccountStatusByEmpNo(Long companyId, String empNo) {
		// getValue() gives the same status text that changeStatus matches against.
		return getByEmpNo(companyId, empNo).getStatus().getValue();
	}

	public String getAccountStatusByEmailId(Long companyId, String emailId) {
		return getByEmailId(companyId, emailId).getStatus().getValue();
	}

	@Transactional
	public void changeAccountStatusByEmpNo(Long companyId, String empNo, String status) {
		changeStatus(getByEmpNo(companyId, empNo), status);
	}

	@Transactional
	public void changeAccountStatusByEmailId(Long companyId, String emailId, String status) {
		changeStatus(getByEmailId(companyId, emailId), status);
	}

	/** Sets online, sleep or stop; an account is deleted only through its delete. */
	private void changeStatus(User user, String status) {
		// Compares the trimmed text with each status's value, ignoring case, and skips DELETED, so
		// 'deleted' is refused as unknown; a null status is compared as an empty string.
		User.Status to = null;
		for (User.Status each : User.Status.values()) {
			if (each != User.Status.DELETED && each.getValue().equalsIgnoreCase(status == null ? "" : status.trim())) {
				to = each;
			}
		}
		if (to == null) {
			throw new BadRequestException("unknown account status: " + status);
		}
		// The status is set and the account touched before save, inside the caller's write
		// transaction.
		user.setStatus(to);
		user.touch();
		userService.save(user);
	}

	/** The account of the company at emailId@its domain; UnavailableEmailIdException when none. */
	public User getByEmailId(Long companyId, String emailId) {
		// The bare id is made into a full address for the company before the lookup; an empty id
		// skips the lookup.
		User user = StringUtil.isEmpty(emailId) ? null : userService.getByEmail(mailUserSyncer.toAddress(emailId, companyId), companyId);
		// A DELETED account counts as absent, so callers never get one back.
		if (user == null || user.getStatus() == User.Status.DELETED) {
			throw new UnavailableEmailIdException();
		}
		return user;
	}

	/** The account of the company with the employee number; UnavailableEmployeeNumberException when none. */
	public User getByEmpNo(Long companyId, String empNo) {
		// The number is trimmed for the lookup, and a deleted account counts as none.
		User user = StringUtil.isEmpty(empNo) ? null : userService.getByEmployeeNumber(empNo.trim(), companyId);
		if (user == null || user.getStatus() == User.Status.DELETED) {
			throw new UnavailableEmployeeNumberException();
		}
		return user;
	}

	/** A company licensed for a number of users (SITE setting "account_quota") takes no more active ones. */
	private void checkUserLicense(Long companyId) {
		// Without the setting, or with an empty value, the company has no limit.
		CompanyConfig license = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE, ACCOUNT_QUOTA);
		// Counts accounts in UserService.ACTIVE_STATUSES: with a quota of 50, 50 active accounts
		// refuse the add and 49 let it go on. A value that is not a whole number makes
		// Long.parseLong throw NumberFormatException.
		if (license != null && StringUtil.isNotEmpty(license.getConfigValue())
				&& userRepository.countByCompanyIdAndStatusIn(companyId, UserService.ACTIVE_STATUSES) >= Long.parseLong(license.getConfigValue().trim())) {
			throw new BadRequestException("the company's user licence is used up");
		}
	}

	private void checkEmployeeNumber(Long companyId, String employeeNumber, Long userId) {
		// An empty number is not checked; a non-empty one is trimmed and checked together with the
		// account being edited, or with null on add.
		if (StringUtil.isNotEmpty(employeeNumber) && !userWebService.validateEmployeeNumberDuplication(companyId, employeeNumber.trim(), userId)) {
			throw new DuplicatedEmployeeNumberException();
		}
	}

	/** The id of the company's code of the type; null for no code. */
	private Long codeId(Long companyId, DomainCode.CodeType type, String code) {
		// No code means no assignment rather than an error.
		if (StringUtil.isEmpty(code)) {
			return null;
		}
		DomainCode domainCode = domainCodeRepository.findByCompanyIdAndCodeTypeAndCode(companyId, type, code.trim());
		if (domainCode == null) {
			// Any type other than POSITION is reported as a user group code, since USERGROUP is
			// the only other type passed here.
			throw type == DomainCode.CodeType.POSITION ? new UnavailablePositionCodeException() : new UnavailableUserGroupCodeException();
		}
		return domainCode.getId();
	}
}
