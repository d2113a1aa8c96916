package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.MobileDeviceAllow;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.MobileDeviceModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.repository.MobileDeviceAdminRepository;
import com.evladex.go.core.repository.MobileDeviceAllowRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Mobile devices' requests to use an account: a device asks once (before sign-in) and waits for an
 * admin to allow or deny it.
 */
@Service
@Transactional(readOnly = true)
public class MobileDeviceAllowWebService {

	@Autowired
	private MobileDeviceAllowRepository mobileDeviceAllowRepository;

	/** The device's request for the user's account; a device that asked before keeps its request. */
	@Transactional
	public MobileDeviceModel create(User user, MobileDeviceModel model) {
		if (user.isNotActiveUser()) {
			throw new NotFoundException("no active user: " + user.getLoginId());
		}
		if (StringUtil.isEmpty(model.getDeviceId())) {
			throw new BadRequestException("a device id is needed");
		}
		MobileDeviceAllow allow = mobileDeviceAllowRepository.findByUserAndDeviceId(user, model.getDeviceId());
		if (allow == null) {
			allow = new MobileDeviceAllow();
			allow.setUser(user);
			allow.setDeviceId(model.getDeviceId());
			allow.setDeviceModel(model.getDeviceModel());
			allow.setOsType(model.getOsType());
			allow = mobileDeviceAllowRepository.save(allow);
		}
		return new MobileDeviceModel(allow);
	}

	/** The state of the device's request ("status": WAIT, ALLOW or DENY); NotFoundException when it never asked. */
	public Map<String, String> getStatus(User user, String deviceId) {
		MobileDeviceAllow allow = mobileDeviceAllowRepository.findByUserAndDeviceId(user, deviceId);
		if (allow == null) {
			throw new NotFoundException("no request of the device: " + deviceId);
		}
		Map<String, String> status = new LinkedHashMap<>();
		status.put("deviceId", deviceId);
		status.put("status", allow.getStatus().name());
		return status;
	}

	// --- the company admin's approval (admin MobileDeviceController) ---

	@Autowired
	private MobileDeviceAdminRepository mobileDeviceAdminRepository;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * Allows, denies or puts back to waiting (status ALLOW, DENY or WAIT) the requests of the
	 * session admin's company; gives them changed.
	 */
	@Transactional
	public List<MobileDeviceModel> update(String status, List<Long> ids) {
		MobileDeviceAllow.Status target;
		try {
			target = MobileDeviceAllow.Status.valueOf(String.valueOf(status).toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new BadRequestException("status must be WAIT, ALLOW or DENY: " + status);
		}
		List<MobileDeviceAllow> allows = getOfCompany(ids);
		for (MobileDeviceAllow allow : allows) {
			allow.setStatus(target);
			allow.setUpdatedAt(new Date());
		}
		return mobileDeviceAllowRepository.save(allows).stream().map(MobileDeviceModel::new).collect(Collectors.toList());
	}

	/** Removes the requests (of the session admin's company); gives them as they were. */
	@Transactional
	public List<MobileDeviceModel> delete(List<Long> ids) {
		List<MobileDeviceAllow> allows = getOfCompany(ids);
		List<MobileDeviceModel> models = allows.stream().map(MobileDeviceModel::new).collect(Collectors.toList());
		mobileDeviceAllowRepository.delete(allows);
		return models;
	}

	/**
	 * The company's requests in the state (wait, allow, deny; all for another), searchType name,
	 * email (login id), deviceModel or osType with the keyword narrowing them.
	 */
	public PageModel<MobileDeviceModel> getList(Long companyId, String searchType, String keyword, String state, Pageable pageable) {
		MobileDeviceAllow.Status status = null;
		for (MobileDeviceAllow.Status value : MobileDeviceAllow.Status.values()) {
			if (value.name().equalsIgnoreCase(state)) {
				status = value;
			}
		}
		MobileDeviceAllow.Status wanted = status;
		Specification<MobileDeviceAllow> spec = (root, query, cb) -> {
			List<Predicate> predicates = new ArrayList<>();
			predicates.add(cb.equal(root.get("user").get("companyId"), companyId));
			if (wanted != null) {
				predicates.add(cb.equal(root.get("status"), wanted));
			}
			if (StringUtil.isNotEmpty(keyword)) {
				String pattern = "%" + keyword.trim().toLowerCase() + "%";
				Expression<String> field = "email".equalsIgnoreCase(searchType) ? root.get("user").get("loginId")
						: "deviceModel".equalsIgnoreCase(searchType) ? root.get("deviceModel")
						: "osType".equalsIgnoreCase(searchType) ? root.get("osType") : root.get("user").get("name");
				predicates.add(cb.like(cb.lower(field), pattern));
			}
			return cb.and(predicates.toArray(new Predicate[0]));
		};
		Page<MobileDeviceAllow> page = mobileDeviceAdminRepository.findAll(spec, pageable);
		return new PageModel<>(page.getContent().stream().map(MobileDeviceModel::new).collect(Collectors.toList()),
				new PageInfo(page.getNumber(), page.getSize(), page.getTotalElements()));
	}

	private List<MobileDeviceAllow> getOfCompany(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			throw new BadRequestException("no device ids");
		}
		Long companyId = sessionContext.getSessionUser().getCompanyId();
		List<MobileDeviceAllow> allows = mobileDeviceAllowRepository.findAll(ids);
		if (allows.size() != new java.util.HashSet<>(ids).size() || allows.stream().anyMatch(allow -> !companyId.equals(allow.getUser().getCompanyId()))) {
			throw new NotFoundException("device request not found: " + ids);
		}
		return allows;
	}
}
