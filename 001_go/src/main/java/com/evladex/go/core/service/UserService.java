package com.evladex.go.core.service;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.repository.UserRepository;

/**
 * Looks users up and keeps their sign-in data.
 */
@Service
@Transactional(readOnly = true)
public class UserService {

	@Autowired
	private UserRepository userRepository;

	public User get(Long userId) {
		return userId == null ? null : userRepository.findOne(userId);
	}

	public User getById(Long userId) {
		return get(userId);
	}

	public User getByEmail(String email) {
		return email == null ? null : userRepository.findFirstByEmail(email);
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

	@Transactional
	public User save(User user) {
		return userRepository.save(user);
	}
}
