/*
 * Manages company groups. Create, update, delete, deleteBulkly, get and getList first check the
 * caller's system admin role. They then load or create the entity, copy the model onto it through
 * apply, save it and map it back with toModel. A company belongs to at most one group: apply
 * refuses a company held by a different group. getCompanyIdsInSameGroup and getGroupName take no
 * user id and skip the role check.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyGroup;
import com.evladex.go.core.domain.model.CompanyGroupModel;
import com.evladex.go.core.domain.model.CompanySimpleModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.repository.CompanyGroupRepository;
import com.evladex.go.core.repository.CompanyRepository;

/**
 * Groups of companies, kept by the system admin only (errors as the v2 API controllers answer them).
 */
@Service
@Transactional(readOnly = true)
public class CompanyGroupWebService {

	@Autowired
	private CompanyGroupRepository companyGroupRepository;

	@Autowired
	private CompanyRepository companyRepository;

	@Autowired
	private UserService userService;

	@Transactional
	public CompanyGroupModel create(Long userId, CompanyGroupModel model) {
		// The role is checked before validation, so a non-admin gets UnauthorizedException even
		// with a bad model.
		checkSystemAdmin(userId);
		CompanyGroup group = new CompanyGroup();
		// A new group's id is null, so in apply any company already in some group counts as being
		// in another group.
		apply(group, model);
		return toModel(companyGroupRepository.save(group));
	}

	@Transactional
	public CompanyGroupModel update(Long userId, Long companyGroupId, CompanyGroupModel model) {
		checkSystemAdmin(userId);
		CompanyGroup group = getGroup(companyGroupId);
		apply(group, model);
		return toModel(companyGroupRepository.save(group));
	}

	/** Sets the name, description and companies; a company in another group is refused. */
	private void apply(CompanyGroup group, CompanyGroupModel model) {
		// A name of only spaces fails the trimmed check, so "  " is refused while " Sales " is
		// stored as "Sales".
		if (model == null || StringUtil.isEmpty(model.getName()) || model.getName().trim().isEmpty()) {
			throw new InvalidArgumentException("group name is empty");
		}
		// The LinkedHashSet drops duplicate ids and keeps first-seen order, so [5, 3, 5] becomes
		// [5, 3]. A null list counts as no companies and empties the group.
		List<Long> companyIds = new ArrayList<>(new LinkedHashSet<>(model.getCompanyIds() == null ? new ArrayList<>() : model.getCompanyIds()));
		for (Long companyId : companyIds) {
			// Every id is validated before any field is set, so a refused request leaves the group
			// entity unchanged.
			if (companyId == null || !companyRepository.exists(companyId)) {
				throw new InvalidArgumentException("company not found: " + companyId);
			}
			CompanyGroup other = companyGroupRepository.findByCompanyId(companyId);
			// Comparing ids lets a company stay in the very group being updated.
			if (other != null && !other.getId().equals(group.getId())) {
				throw new InvalidArgumentException("company " + companyId + " is in group " + other.getName());
			}
		}
		group.setName(model.getName().trim());
		group.setDescription(model.getDescription());
		// The existing collection is cleared and refilled in place instead of being replaced by a
		// new list.
		group.getCompanyIds().clear();
		group.getCompanyIds().addAll(companyIds);
	}

	@Transactional
	public void delete(Long userId, Long companyGroupId) {
		checkSystemAdmin(userId);
		companyGroupRepository.delete(getGroup(companyGroupId));
	}

	@Transactional
	public void deleteBulkly(Long userId, List<Long> ids) {
		checkSystemAdmin(userId);
		if (ids == null || ids.isEmpty()) {
			throw new InvalidArgumentException("no group ids");
		}
		// getGroup throws on the first null or unknown id before anything is deleted, so either
		// every listed group is deleted or none is.
		List<CompanyGroup> groups = ids.stream().map(this::getGroup).collect(Collectors.toList());
		companyGroupRepository.delete(groups);
	}

	public CompanyGroupModel get(Long userId, Long companyGroupId) {
		checkSystemAdmin(userId);
		return toModel(getGroup(companyGroupId));
	}

	/** One page of the groups whose name holds the keyword (all without one). */
	public PageModel<CompanyGroupModel> getList(Long userId, Pageable pageable, String keyword) {
		checkSystemAdmin(userId);
		// A non-empty keyword is trimmed and matched as a case-insensitive substring of the name,
		// so "sal" finds "Sales Team".
		Page<CompanyGroup> groups = StringUtil.isEmpty(keyword) ? companyGroupRepository.findAll(pageable)
				: companyGroupRepository.findByNameContainingIgnoreCase(keyword.trim(), pageable);
		return OrgReader.toPageModel(groups, list -> list.stream().map(this::toModel).collect(Collectors.toList()));
	}

	/** The companies in the company's group (the company alone when it is in none). */
	public List<Long> getCompanyIdsInSameGroup(Long companyId) {
		CompanyGroup group = companyGroupRepository.findByCompanyId(companyId);
		List<Long> ids = new ArrayList<>();
		if (group == null) {
			// A company in no group still gets a one-element list holding its own id.
			ids.add(companyId);
		} else {
			ids.addAll(group.getCompanyIds());
		}
		return ids;
	}

	/** The name of the company's group; null when it is in none. */
	public String getGroupName(Long companyId) {
		CompanyGroup group = companyGroupRepository.findByCompanyId(companyId);
		return group == null ? null : group.getName();
	}

	private CompanyGroup getGroup(Long id) {
		// A null id becomes NotFoundException instead of being passed to findOne.
		CompanyGroup group = id == null ? null : companyGroupRepository.findOne(id);
		if (group == null) {
			throw new NotFoundException("company group not found: " + id);
		}
		return group;
	}

	private void checkSystemAdmin(Long userId) {
		// The role is checked for the given user id through UserService, not from a session.
		if (!userService.hasRole(userId, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
			throw new UnauthorizedException("only a system admin keeps company groups");
		}
	}

	private CompanyGroupModel toModel(CompanyGroup group) {
		CompanyGroupModel model = new CompanyGroupModel();
		model.setId(group.getId());
		model.setName(group.getName());
		model.setDescription(group.getDescription());
		model.setCompanyIds(new ArrayList<>(group.getCompanyIds()));
		// Ids whose company no longer exists stay in companyIds but are left out of companies, so
		// the two lists can differ in length. Each id costs one lookup.
		for (Long companyId : group.getCompanyIds()) {
			Company company = companyRepository.findOne(companyId);
			if (company != null) {
				model.getCompanies().add(new CompanySimpleModel(company.getId(), company.getName(), company.getDomainName(), company.getSiteUrl()));
			}
		}
		model.setCreatedAt(group.getCreatedAt());
		model.setUpdatedAt(group.getUpdatedAt());
		return model;
	}
}
