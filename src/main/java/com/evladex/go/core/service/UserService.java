package com.evladex.go.core.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.mail.domain.MailUser;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.repository.UserRepository;

/**
 * Looks users up and keeps their sign-in data.
 */
@Service
@Transactional(readOnly = true)
public class UserService {

	/** The statuses of users that lists and searches show. */
	public static final List<User.Status> ACTIVE_STATUSES = Collections.unmodifiableList(Arrays.asList(User.Status.ONLINE, User.Status.SLEEP));

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private CompanyService companyService;

	public User get(Long userId) {
		return userId == null ? null : userRepository.findOne(userId);
	}

	public User getById(Long userId) {
		return get(userId);
	}

	public User getByEmail(String email) {
		return email == null ? null : userRepository.findFirstByEmail(email);
	}

	/** The user whose mail account it is. */
	public User getByMailUser(MailUser mailUser) {
		return mailUser.getUser();
	}

	public User getByLoginId(String loginId, Long companyId) {
		return userRepository.findByLoginIdAndCompanyId(loginId, companyId);
	}

	/**
	 * The first system admin account.
	 */
	public User getDefaultSystemAdmin() {
		List<User> admins = userRepository.findByRolesContainingOrderByIdAsc(Constants.ROLE_NAME_SYSTEM_ADMIN);
		return admins.stream().filter(user -> user.hasRole(Constants.ROLE_NAME_SYSTEM_ADMIN)).findFirst().orElse(null);
	}

	public boolean hasRole(User user, String roleName) {
		return user != null && user.hasRole(roleName);
	}

	public boolean hasRole(Long userId, String roleName) {
		return hasRole(get(userId), roleName);
	}

	@Transactional
	public void updateLoginInfo(Long userId) {
		User user = get(userId);
		user.setLastLoginedAt(new Date());
		user.setLoginFailCount(0);
		userRepository.save(user);
	}

	/** Active users of the companies. */
	public List<User> getActiveUsers(Collection<Long> companyIds) {
		return companyIds.isEmpty() ? Collections.<User>emptyList() : userRepository.findByCompanyIdInAndStatusIn(companyIds, ACTIVE_STATUSES);
	}

	/** The active ones among the users. */
	public List<User> getActiveUsersByIds(Collection<Long> userIds) {
		return userIds.isEmpty() ? Collections.<User>emptyList() : userRepository.findByIdInAndStatusIn(userIds, ACTIVE_STATUSES);
	}

	public User getByEmployeeNumber(String employeeNumber, Long companyId) {
		return userRepository.findFirstByCompanyIdAndEmployeeNumber(companyId, employeeNumber);
	}

	public User getByEmail(String email, Long companyId) {
		return userRepository.findFirstByCompanyIdAndEmailIgnoreCase(companyId, email);
	}

	/** Whether the user is a system admin or a site admin. */
	public boolean isAdmin(User user) {
		return hasRole(user, Constants.ROLE_NAME_SYSTEM_ADMIN) || hasRole(user, Constants.ROLE_NAME_DOMAIN_ADMIN);
	}

	/**
	 * The user whose login id is the account in the company the host serves (its site URL, else
	 * its domain).
	 *
	 * @throws NotFoundException when there is no such company or user
	 */
	public User getByDomainAndAccount(String host, String account) {
		List<Company> companies = companyService.getCompaniesBySiteUrl(host);
		Company company = !companies.isEmpty() ? companies.get(0)
				: companyService.getAllCompanies().stream().filter(each -> host != null && host.equalsIgnoreCase(each.getDomainName()))
						.findFirst().orElse(null);
		User user = company == null || account == null ? null : getByLoginId(account, company.getId());
		if (user == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return user;
	}

	@Transactional
	public User save(User user) {
		return userRepository.save(user);
	}

	/** The company's user at emailId@its domain (deleted users have no address); null when none. */
	public User getByEmailId(Company company, String emailId) {
		if (company == null) {
			throw new NotFoundCompanyException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		return emailId == null ? null : getByEmail(emailId.trim() + "@" + company.getDomainName(), company.getId());
	}

	/** The company's user (not deleted) with the employee number; null when none. */
	public User getByEmployNumber(String employeeNumber, Company company) {
		if (company == null) {
			throw new NotFoundCompanyException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		List<User> users = employeeNumber == null ? Collections.<User>emptyList()
				: userRepository.findByCompanyIdAndEmployeeNumberIgnoreCaseAndStatusNot(company.getId(), employeeNumber.trim(), User.Status.DELETED);
		return users.isEmpty() ? null : users.get(0);
	}
}
