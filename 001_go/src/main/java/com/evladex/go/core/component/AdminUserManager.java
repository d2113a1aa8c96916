package com.evladex.go.core.component;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.AdminUser;
import com.evladex.go.core.domain.DomainAdmin;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.repository.DomainAdminRepository;
import com.evladex.go.core.repository.MailAdminRepository;
import com.evladex.go.mail.domain.MailAdmin;

/**
 * Gives a user's admin records.
 */
@Component
@Transactional(readOnly = true)
public class AdminUserManager {

	@Autowired
	private DomainAdminRepository domainAdminRepository;

	@Autowired
	private MailAdminRepository mailAdminRepository;

	/**
	 * Empty when the user has no admin record at all.
	 */
	public Optional<AdminUser> getAdminUser(User user) {
		if (user == null) {
			return Optional.empty();
		}
		DomainAdmin domainAdmin = domainAdminRepository.findByUserId(user.getId());
		MailAdmin mailAdmin = mailAdminRepository.findByUserId(user.getId());
		if (domainAdmin == null && mailAdmin == null) {
			return Optional.empty();
		}
		return Optional.of(new AdminUser(user, domainAdmin, mailAdmin));
	}

	@Transactional
	public DomainAdmin saveDomainAdmin(DomainAdmin domainAdmin) {
		return domainAdminRepository.save(domainAdmin);
	}
}
