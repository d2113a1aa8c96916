package com.evladex.go.core.repository;

import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.DomainAdmin;
import com.evladex.go.core.domain.OTPDevice;
import com.evladex.go.core.domain.User;

/**
 * Users read with their OTP state (the admin OTP control and the company's OTP user lists).
 */
public interface OTPUserRepository extends JpaRepository<User, Long>, JpaSpecificationExecutor<User> {

	/** Admins of every company (by role or admin record) whose name, login id or mail holds the keyword (lower case). */
	static Specification<User> admins(String keyword) {
		return (root, query, cb) -> {
			Subquery<Long> admin = query.subquery(Long.class);
			Root<DomainAdmin> domainAdmin = admin.from(DomainAdmin.class);
			admin.select(domainAdmin.get("id")).where(cb.equal(domainAdmin.get("userId"), root.get("id")));
			Predicate isAdmin = cb.or(cb.like(root.get("roles"), "%" + Constants.ROLE_NAME_SYSTEM_ADMIN + "%"),
					cb.like(root.get("roles"), "%" + Constants.ROLE_NAME_DOMAIN_ADMIN + "%"), cb.exists(admin));
			return cb.and(isAdmin, cb.notEqual(root.get("status"), User.Status.DELETED), matches(root, cb, null, keyword));
		};
	}

	/**
	 * Users of the company, not deleted, whose field (name, loginId, email or employeeNumber; all
	 * of them when null) holds the keyword, and whose OTP device passes the device condition:
	 * null for all users, else it must exist and pass (or not exist, when exists is false).
	 */
	static Specification<User> ofCompany(Long companyId, String field, String keyword, Boolean exists, DeviceCondition condition) {
		return (root, query, cb) -> {
			Predicate predicate = cb.and(cb.equal(root.get("companyId"), companyId), cb.notEqual(root.get("status"), User.Status.DELETED),
					matches(root, cb, field, keyword));
			if (exists == null) {
				return predicate;
			}
			Subquery<Long> device = query.subquery(Long.class);
			Root<OTPDevice> otp = device.from(OTPDevice.class);
			Predicate own = cb.equal(otp.get("userId"), root.get("id"));
			device.select(otp.get("id")).where(condition == null ? own : cb.and(own, condition.apply(otp, cb)));
			return cb.and(predicate, exists ? cb.exists(device) : cb.not(cb.exists(device)));
		};
	}

	static Predicate matches(Root<User> root, javax.persistence.criteria.CriteriaBuilder cb, String field, String keyword) {
		if (keyword == null || keyword.trim().isEmpty()) {
			return cb.conjunction();
		}
		String pattern = "%" + keyword.trim().toLowerCase() + "%";
		if (field != null) {
			return cb.like(cb.lower(root.get(field)), pattern);
		}
		return cb.or(cb.like(cb.lower(root.get("name")), pattern), cb.like(cb.lower(root.get("loginId")), pattern),
				cb.like(cb.lower(root.get("email")), pattern), cb.like(cb.lower(root.get("employeeNumber")), pattern));
	}

	/** A condition on a user's OTP device. */
	interface DeviceCondition {
		Predicate apply(Root<OTPDevice> device, javax.persistence.criteria.CriteriaBuilder cb);
	}
}
