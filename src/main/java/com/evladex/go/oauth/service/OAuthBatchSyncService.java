/*
 * Exchanges org sync data with the OAuth system over HTTP. syncManually posts one company's
 * current version and records a history row for success or failure; syncWithVersion answers the
 * system's pull, adding the full user and department lists only when the caller's version differs;
 * historySave records results the system reports. sendToSystem is the shared posting path, also
 * called from OAuthClientWebService, and does nothing unless the OAuth login is on. The base URL
 * is looked up through ConfigProvider on each call.
 */
package com.evladex.go.oauth.service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.properties.ServiceProperties;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.oauth.domain.OAuthSyncHistory;
import com.evladex.go.oauth.domain.model.OAuthSyncHistoryModel;
import com.evladex.go.oauth.repository.OAuthSyncHistoryRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Syncs a company's org with the OAuth system: the system pulls the company's users and
 * departments by version ({@link #syncWithVersion}) and reports how it went; a site admin asks it
 * to sync now. The OAuth system is reached at the system setting "oauth_system_url" (by default on
 * this machine, port 18099).
 */
@Slf4j
@Service
public class OAuthBatchSyncService {

	/**
	 * Setting read by systemUrl; when it is not set, DEFAULT_SYSTEM_URL is used instead.
	 */
	static final String SYSTEM_URL = "oauth_system_url";
	static final String DEFAULT_SYSTEM_URL = "http://localhost:18099";

	@Autowired
	private CompanyService companyService;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private DepartmentRepository departmentRepository;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	@Autowired
	private OAuthSyncHistoryRepository oAuthSyncHistoryRepository;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private ServiceProperties serviceProperties;

	private final RestTemplate restTemplate;

	/**
	 * Its own RestTemplate with 10,000 ms connect and read timeouts, so an unreachable or slow
	 * OAuth system fails a call within about 10 seconds instead of holding the request thread.
	 */
	public OAuthBatchSyncService() {
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(10_000);
		factory.setReadTimeout(10_000);
		restTemplate = new RestTemplate(factory);
	}

	/**
	 * Asks the OAuth system to sync the company now and records the request. The session's admin
	 * must be a system admin or of the company.
	 *
	 * @throws BadRequestException when the OAuth system does not take the request
	 */
	@Transactional(noRollbackFor = BadRequestException.class)
	public void syncManually(Long companyId) {
		// Looked up first, so an unknown or null id gives NotFound before the permission check,
		// and companyId is known non-null for the equals below.
		Company company = getCompany(companyId);
		// A system admin may sync any company; anyone else needs a session user of the same
		// company, e.g. a user of company 7 asking for company 8 gets Unauthorized.
		if (!sessionContext.isSystemAdmin() && (sessionContext.getSessionUser() == null
				|| !companyId.equals(sessionContext.getSessionUser().getCompanyId()))) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		// The same version syncWithVersion would report now, so the system can compare it on its
		// next pull.
		String version = getVersion(companyId);
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("systemUuid", configProvider.getServiceConfig("DO_SYSTEM_UUID"));
		body.put("companyId", companyId);
		body.put("companyUuid", company.getUuid());
		body.put("version", version);
		String url = systemUrl() + "/sync/company";
		// Both outcomes write a history row; noRollbackFor keeps the FAILED row when
		// BadRequestException leaves the method, which would otherwise roll it back.
		try {
			restTemplate.postForEntity(url, body, String.class);
			saveHistory(companyId, version, "REQUESTED", null);
		} catch (RestClientException e) {
			log.warn("oauth sync request {} failed: {}", url, e.getMessage());
			saveHistory(companyId, version, "FAILED", e.getMessage());
			throw new BadRequestException("the OAuth system did not take the sync request.", e);
		}
	}

	/**
	 * Tells the OAuth system this system's uuid and its sites (after DOMS issued them). Only when
	 * the OAuth login is used; a failure is logged, not thrown.
	 */
	@Transactional(readOnly = true)
	public void syncSystemInfo() {
		// One entry per company that companyService.getAllCompanies returns.
		List<Map<String, Object>> sites = new ArrayList<>();
		for (Company company : companyService.getAllCompanies()) {
			Map<String, Object> site = new LinkedHashMap<>();
			site.put("companyId", company.getId());
			site.put("companyUuid", company.getUuid());
			site.put("name", company.getName());
			site.put("siteUrl", company.getSiteUrl());
			site.put("domainName", company.getDomainName());
			sites.add(site);
		}
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("sites", sites);
		// Goes through sendToSystem, so with the OAuth login off nothing is sent, and errors are
		// only logged.
		sendToSystem("/sync/system", body);
	}

	/**
	 * Posts the body, with this system's uuid, to the OAuth system when the OAuth login is used; a
	 * failure is logged, not thrown.
	 */
	void sendToSystem(String path, Map<String, Object> body) {
		if (!serviceProperties.useOauthLogin()) {
			return;
		}
		// systemUuid is put first, then the body's entries; a body key "systemUuid" would replace
		// it, since putAll overwrites.
		Map<String, Object> message = new LinkedHashMap<>();
		message.put("systemUuid", configProvider.getServiceConfig("DO_SYSTEM_UUID"));
		message.putAll(body);
		String url = systemUrl() + path;
		try {
			restTemplate.postForEntity(url, message, String.class);
		} catch (RestClientException e) {
			log.warn("oauth system call {} failed: {}", url, e.getMessage());
		}
	}

	private String systemUrl() {
		return StringUtil.nvl(configProvider.getServiceConfig(SYSTEM_URL), DEFAULT_SYSTEM_URL);
	}

	/**
	 * Records a sync result the OAuth system reports.
	 */
	@Transactional
	public void historySave(OAuthSyncHistoryModel model) {
		// version and message may be null; only companyId and status are required.
		if (model == null || model.getCompanyId() == null || StringUtil.isEmpty(model.getStatus())) {
			throw new BadRequestException("companyId and status are required.");
		}
		// Called only for its check: a report for an unknown company throws NotFound and records
		// nothing.
		getCompany(model.getCompanyId());
		saveHistory(model.getCompanyId(), model.getVersion(), model.getStatus(), model.getMessage());
	}

	/**
	 * The company's org version and, when it differs from the version the caller has, its users
	 * (with their department ids) and departments.
	 */
	@Transactional(readOnly = true)
	public Map<String, Object> syncWithVersion(Long companyId, String version) {
		Company company = getCompany(companyId);
		// All statuses are loaded so the system also sees users leaving or being suspended;
		// departments marked deleted are left out.
		List<User> users = userRepository.findByCompanyIdInAndStatusIn(Collections.singleton(companyId), EnumSet.allOf(User.Status.class));
		List<Department> departments = departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId);
		// Computed from the same lists that are sent, so the version and the payload agree.
		String current = getVersion(users, departments);
		// Any differing version counts as a change, e.g. current "5000" against the caller's
		// "4000" gives changed true and the full lists.
		boolean changed = !StringUtil.equals(current, version);

		Map<String, Object> result = new LinkedHashMap<>();
		result.put("companyId", company.getId());
		result.put("companyUuid", company.getUuid());
		result.put("companyName", company.getName());
		result.put("version", current);
		result.put("changed", changed);
		List<Map<String, Object>> userList = new ArrayList<>();
		List<Map<String, Object>> deptList = new ArrayList<>();
		// When unchanged, users and departments are still sent, as empty lists.
		if (changed) {
			// Memberships of all users come from one query; an empty id list skips it rather than
			// querying an empty IN.
			Map<Long, List<Long>> deptIds = new HashMap<>();
			List<Long> ids = users.stream().map(User::getId).collect(Collectors.toList());
			if (!ids.isEmpty()) {
				for (DeptMember member : deptMemberRepository.findByUserIdIn(ids)) {
					deptIds.computeIfAbsent(member.getUserId(), id -> new ArrayList<>()).add(member.getDeptId());
				}
			}
			for (User user : users) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", user.getId());
				item.put("loginId", user.getLoginId());
				item.put("email", user.getEmail());
				item.put("name", user.getName());
				item.put("status", user.getStatus().getValue());
				// A user in two departments gets both ids; a user in none gets an empty list.
				item.put("deptIds", deptIds.getOrDefault(user.getId(), Collections.emptyList()));
				userList.add(item);
			}
			for (Department dept : departments) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", dept.getId());
				item.put("parentId", dept.getParentId());
				item.put("name", dept.getName());
				item.put("code", dept.getCode());
				deptList.add(item);
			}
		}
		result.put("users", userList);
		result.put("departments", deptList);
		return result;
	}

	/**
	 * Loads the same users and departments as syncWithVersion, for syncManually.
	 */
	private String getVersion(Long companyId) {
		return getVersion(userRepository.findByCompanyIdInAndStatusIn(Collections.singleton(companyId), EnumSet.allOf(User.Status.class)),
				departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId));
	}

	/** The time of the latest change among the users and departments, in milliseconds. */
	private static String getVersion(List<User> users, List<Department> departments) {
		// Starts at 0, so a company with no users and departments, or only null dates, has version
		// "0". E.g. user revisions 1000 and 3000 and a department with no updatedAt created at
		// 2000 give "3000".
		long latest = 0;
		for (User user : users) {
			latest = Math.max(latest, time(user.getRevision()));
		}
		for (Department dept : departments) {
			latest = Math.max(latest, Math.max(time(dept.getUpdatedAt()), time(dept.getCreatedAt())));
		}
		return String.valueOf(latest);
	}

	/**
	 * A missing date counts as 0 so it never raises the maximum.
	 */
	private static long time(Date date) {
		return date == null ? 0 : date.getTime();
	}

	private Company getCompany(Long companyId) {
		// A null id skips the lookup and falls through to NotFound.
		Company company = companyId == null ? null : companyService.getCompany(companyId);
		if (company == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		return company;
	}

	private void saveHistory(Long companyId, String version, String status, String message) {
		OAuthSyncHistory history = new OAuthSyncHistory();
		history.setCompanyId(companyId);
		history.setSyncVersion(version);
		history.setStatus(status);
		// Cut to the first 2000 characters to fit the message column, e.g. a 2500-character error
		// keeps 2000.
		history.setMessage(message == null || message.length() <= 2000 ? message : message.substring(0, 2000));
		oAuthSyncHistoryRepository.save(history);
	}
}
