/*
 * Decides whether the session user may go on under certificate sign-in, and lets an admin list and
 * mark the users who must use it. A user is held to it only when the company's SECURITY setting
 * cert_login is on and the user's CertUser row has useCert set; the session must then report a
 * valid certificate. Listing loads the company's ONLINE and SLEEP users, filters, sorts and pages
 * them in memory.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.CertUser;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.UserDomainCode;
import com.evladex.go.core.domain.model.CertUserModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.CertUserRepository;
import com.evladex.go.core.repository.UserDomainCodeRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Certificate sign-in: where a company turns it on, the users marked for it pass only after their
 * certificate was checked; the admin marks who must.
 */
@Service
@Transactional(readOnly = true)
public class CertUserWebService {

	/**
	 * The two type values read by getCertUsers and updateUserUseCert.
	 */
	static final String USE = "use";
	static final String NOT_USE = "notuse";

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private CompanyConfigManager companyConfigManager;

	@Autowired
	private CertUserRepository certUserRepository;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private UserDomainCodeRepository userDomainCodeRepository;

	public boolean isCertLoginRequired(Long companyId) {
		return companyConfigManager.isOn(companyId, CompanyConfig.ConfigType.SECURITY, "cert_login");
	}

	private boolean isCertUser(Long userId) {
		CertUser certUser = certUserRepository.findByUserId(userId);
		return certUser != null && certUser.isUseCert();
	}

	public boolean isCertValid() {
		SessionUser user = sessionContext.getSessionUser();
		// Passes when there is no session user, the company does not require certificates, or the
		// user is not marked; only after those is the session's own certificate flag consulted.
		return user == null || !isCertLoginRequired(user.getCompanyId()) || !isCertUser(user.getId()) || sessionContext.isCertValid();
	}

	/**
	 * The company's active users, all or those who must ("use") or need not ("notuse") sign in
	 * with a certificate, of a position, found by name, email or login id, sorted and paged.
	 */
	public PageModel<CertUserModel> getCertUsers(Long companyId, String type, Long positionFilter, int page, int offset,
			String direction, String property, String searchType, String keyword) {
		List<User> users = userRepository.findByCompanyIdInAndStatusIn(Arrays.asList(companyId), Arrays.asList(User.Status.ONLINE, User.Status.SLEEP));
		// Null means no position filter; otherwise it holds the ids of users who have a domain
		// code equal to positionFilter.
		Set<Long> ofPosition = positionFilter == null ? null : userDomainCodeRepository.findByUserIdIn(users.stream().map(User::getId).collect(Collectors.toList()))
				.stream().filter(code -> positionFilter.equals(code.getDomainCodeId())).map(UserDomainCode::getUserId).collect(Collectors.toSet());
		List<CertUserModel> models = users.stream()
				.filter(user -> ofPosition == null || ofPosition.contains(user.getId()))
				.filter(user -> StringUtil.isEmpty(keyword) || StringUtil.containsIgnoreCase(searchValue(user, searchType), keyword))
				.map(this::toModel)
				.filter(model -> USE.equals(type) ? model.isUseCert() : !NOT_USE.equals(type) || !model.isUseCert())
				.sorted(comparator(property, direction))
				.collect(Collectors.toList());
		// The start is clamped to the list size, so a page past the end is empty: with 25 matches
		// and offset 10, page 2 holds items 20 to 24 and page 3 none. PageInfo carries the full
		// count.
		int from = Math.min(page * offset, models.size());
		return new PageModel<>(new ArrayList<>(models.subList(from, Math.min(from + offset, models.size()))), new PageInfo(page, offset, models.size()));
	}

	private static String searchValue(User user, String searchType) {
		// An unknown or null search type falls back to the user's name.
		return "email".equals(searchType) ? user.getEmail() : "loginId".equals(searchType) ? user.getLoginId() : user.getName();
	}

	private static Comparator<CertUserModel> comparator(String property, String direction) {
		Comparator<CertUserModel> comparator = Comparator.comparing(model -> {
			String value = "email".equals(property) ? model.getEmail() : "loginId".equals(property) ? model.getLoginId() : model.getName();
			// Null values sort as empty strings; any direction other than desc, case ignored,
			// sorts ascending.
			return value == null ? "" : value;
		});
		return "desc".equalsIgnoreCase(direction) ? comparator.reversed() : comparator;
	}

	private CertUserModel toModel(User user) {
		// One CertUser lookup per user; a user without a row shows as not marked, not registered
		// and with no expiry.
		CertUser certUser = certUserRepository.findByUserId(user.getId());
		CertUserModel model = new CertUserModel();
		model.setId(user.getId());
		model.setName(user.getName());
		model.setLoginId(user.getLoginId());
		model.setEmail(user.getEmail());
		model.setPosition(user.getPosition());
		model.setUseCert(certUser != null && certUser.isUseCert());
		// Registered means a certificate serial number is stored.
		model.setRegistered(certUser != null && certUser.getSerialNumber() != null);
		model.setExpiredAt(certUser == null ? null : certUser.getExpiredAt());
		return model;
	}

	/**
	 * Marks the users (of the actor's company) as having to sign in with a certificate ("use") or
	 * not ("notuse").
	 */
	@Transactional
	public List<CertUserModel> updateUserUseCert(Long actorId, List<Long> userIds, String type) {
		// The type is checked before anything is read or written.
		if (!USE.equals(type) && !NOT_USE.equals(type)) {
			throw new BadRequestException("unknown type: " + type);
		}
		User actor = userRepository.findOne(actorId);
		List<CertUserModel> models = new ArrayList<>();
		for (Long userId : userIds) {
			User user = userRepository.findOne(userId);
			// Each user must exist and belong to the actor's company; ids are checked one by one
			// in order, so a failing id stops the loop after the earlier ones were saved.
			if (user == null || !user.getCompanyId().equals(actor.getCompanyId())) {
				throw new BadRequestException("not a user of the company: " + userId);
			}
			CertUser certUser = certUserRepository.findByUserId(userId);
			// A user with no CertUser row yet gets one, so users who never registered a
			// certificate can still be marked.
			if (certUser == null) {
				certUser = new CertUser();
				certUser.setUserId(userId);
			}
			certUser.setUseCert(USE.equals(type));
			certUserRepository.save(certUser);
			models.add(toModel(user));
		}
		return models;
	}
}
