package com.evladex.go.core.service;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.util.CompanyComparator;

/**
 * Integrated accounts: one person's accounts on several sites (companies), known by the same login
 * id and the same email address. Deleted or stopped accounts do not count.
 */
@Service
@Transactional(readOnly = true)
public class UserIntegrationService {

	@Autowired
	private UserService userService;

	@Autowired
	private UserRepository userRepository;

	/**
	 * The companies of the user's integrated accounts, the user's own included, oldest first. Empty
	 * when there is no such user.
	 */
	public List<Company> getCompaniesOfIntegrated(Long userId) {
		return getIntegratedUsers(userId).stream().map(User::getCompany).filter(Objects::nonNull)
				.sorted(new CompanyComparator()).collect(Collectors.toList());
	}

	/**
	 * A password change can be copied to the other accounts only when the user has some.
	 */
	public boolean isSyncPwUsableUserId(Long userId) {
		return getIntegratedUsers(userId).size() > 1;
	}

	/** The account userSeq names when it is one of the user's integrated accounts; the user when none is named. */
	public Long getActingUserId(Long userId, Long userSeq) {
		if (userSeq != null && !userSeq.equals(userId) && getIntegratedUsers(userId).stream().noneMatch(user -> user.getId().equals(userSeq))) {
			throw new UnauthorizedException("not an integrated account of user " + userId + ": " + userSeq);
		}
		return userSeq != null ? userSeq : userId;
	}

	private List<User> getIntegratedUsers(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			return Collections.emptyList();
		}
		if (StringUtil.isEmpty(user.getEmail())) {
			return Collections.singletonList(user);
		}
		return userRepository.findByLoginId(user.getLoginId()).stream()
				.filter(other -> other.getId().equals(user.getId())
						|| (user.getEmail().equalsIgnoreCase(other.getEmail()) && !other.isNotActiveUser()))
				.collect(Collectors.toList());
	}
}
