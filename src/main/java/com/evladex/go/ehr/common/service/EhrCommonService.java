/*
 * Shared HR helpers. Company settings are stored as JSON strings through CompanyConfigManager and
 * read back into model classes. Users are looked up only when active. A company's or department's
 * listed users come with their main department name, filtered by keyword and sorted by name.
 * Action logs are written and read per module and user. getLogModels pages getLogs and maps each
 * entry through toModel, which resolves the acting user.
 */
package com.evladex.go.ehr.common.service;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.common.domain.EhrActionLog;
import com.evladex.go.ehr.common.repository.EhrActionLogRepository;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * What the HR services share: the company's HR settings kept as JSON, the users a list shows, and
 * the log of the changes made to a user's attendance.
 */
@Service
@Transactional
public class EhrCommonService {

	/**
	 * Unknown properties are ignored, so stored JSON with extra fields still reads into the
	 * current model class. A configured ObjectMapper can be shared across threads.
	 */
	private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Autowired
	private CompanyConfigManager configManager;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private UserService userService;

	@Autowired
	private OrgReader orgReader;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	@Autowired
	private EhrActionLogRepository actionLogRepository;

	/** The company's setting, a new model while it is not set. */
	public <T> T getConfig(Long companyId, DefinedCompanyConfig config, Class<T> type) {
		// The stored value is cast to String, so a setting kept in any other type fails here.
		String value = (String) configManager.getConfig(companyId, config);
		try {
			// An empty or missing value yields type.newInstance(), which needs an accessible
			// no-argument constructor; the settings models declare one through @NoArgsConstructor.
			return StringUtil.isEmpty(value) ? type.newInstance() : JSON.readValue(value, type);
		} catch (IOException | ReflectiveOperationException e) {
			// Both JSON parse failures and reflection failures surface as
			// InternalServerErrorException naming the setting.
			throw new InternalServerErrorException("unreadable setting " + config, e);
		}
	}

	public <T> T saveConfig(Long companyId, DefinedCompanyConfig config, T model) {
		try {
			// The company is loaded through companyService before the JSON string is stored.
			configManager.saveConfig(companyService.getCompany(companyId), config, JSON.writeValueAsString(model));
		} catch (IOException e) {
			throw new InternalServerErrorException("unwritable setting " + config, e);
		}
		// Returns the same model that was passed in, not a value read back from storage.
		return model;
	}

	/** An active user, else NotFoundException. */
	public User getUser(Long userId) {
		User user = userService.get(userId);
		// A user that exists but whose status is not in UserService.ACTIVE_STATUSES gets the same
		// not-found error as a missing one.
		if (user == null || !UserService.ACTIVE_STATUSES.contains(user.getStatus())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return user;
	}

	/** The company's (or department's, with those below when asked) listed users holding the keyword, by name. */
	public List<SimpleUserModel> getUsers(Long companyId, Long deptId, boolean includeSubDept, String keyword, String direction) {
		Collection<User> users;
		// Without a department, the list is every user in the company that OrgReader.LISTED
		// selects.
		if (deptId == null) {
			users = deptMemberRepository.findUsersInCompanies(Collections.singletonList(companyId), OrgReader.LISTED);
		} else {
			Department dept = orgReader.getDept(deptId);
			// A department of another company is reported as not found.
			if (!dept.getCompanyId().equals(companyId)) {
				throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_DEPARTMENT);
			}
			// With includeSubDept the department and all its descendants are searched; otherwise
			// only the department itself.
			List<Long> deptIds = includeSubDept ? orgReader.getSelfAndDescendants(dept).stream().map(Department::getId).collect(Collectors.toList())
					: Collections.singletonList(deptId);
			// The LinkedHashSet drops a user who belongs to several of the searched departments,
			// keeping the order in which each user was first seen.
			users = orgReader.getMembers(deptIds, companyId).stream().map(DeptMember::getUser).collect(Collectors.toCollection(LinkedHashSet::new));
		}
		// The shown department is the user's main membership, which can differ from the department
		// the user was listed through.
		Map<Long, DeptMember> depts = orgReader.getMainMemberships(users.stream().map(User::getId).collect(Collectors.toList()));
		// A null keyword becomes "", which every string contains, so any user with at least one
		// non-null field among name, email, employee number and department passes the filter.
		String word = keyword == null ? "" : keyword.trim().toLowerCase();
		// Sorts by name ignoring case. A direction of "desc", in any case, reverses the order; any
		// other value, null included, sorts ascending.
		Comparator<SimpleUserModel> order = Comparator.comparing(SimpleUserModel::getName, String.CASE_INSENSITIVE_ORDER);
		return users.stream().map(user -> {
			SimpleUserModel model = orgReader.toSimpleUser(user);
			DeptMember member = depts.get(user.getId());
			model.setDeptName(member == null ? null : member.getDepartment().getName());
			return model;
		}).filter(model -> Stream.of(model.getName(), model.getEmail(), model.getEmployeeNumber(), model.getDeptName())
				.anyMatch(value -> value != null && value.toLowerCase().contains(word)))
				.sorted("desc".equalsIgnoreCase(direction) ? order.reversed() : order).collect(Collectors.toList());
	}

	/** The name of the user's main department; null when he has none. */
	public String getDeptName(Long userId) {
		// getMainMemberships returns a map keyed by user id, so a user without a main membership
		// gives null.
		DeptMember member = orgReader.getMainMemberships(Collections.singletonList(userId)).get(userId);
		return member == null ? null : member.getDepartment().getName();
	}

	/**
	 * Company and user ids come from the user object. createdAt is set when the entity is
	 * constructed.
	 */
	public void log(String module, User user, String baseDate, Long actorId, String action, String message, String reason) {
		EhrActionLog log = new EhrActionLog();
		log.setModule(module);
		log.setCompanyId(user.getCompanyId());
		log.setUserId(user.getId());
		log.setBaseDate(baseDate);
		log.setActorId(actorId);
		log.setAction(action);
		log.setMessage(message);
		log.setReason(reason);
		actionLogRepository.save(log);
	}

	/** The changes made to the user's days of the month (yyyy-MM), the last first. */
	public Page<EhrActionLog> getLogs(String module, Long userId, String month, int page, int offset) {
		// Page numbers start at zero, as PageRequest expects. Entries are sorted by highest id
		// first.
		return actionLogRepository.findByModuleAndUserIdAndBaseDateStartingWith(module, userId, month,
				new PageRequest(page, offset, new Sort(Sort.Direction.DESC, "id")));
	}

	/** A page of {@link #getLogs} as models. */
	public PageModel<ActionLogModel> getLogModels(String module, Long userId, String month, int page, int offset) {
		return OrgReader.toPageModel(getLogs(module, userId, month, page, offset),
				logs -> logs.stream().map(log -> toModel(log, new ActionLogModel())).collect(Collectors.toList()));
	}

	/** The log entry as a model filled in. */
	public <T extends ActionLogModel> T toModel(EhrActionLog log, T model) {
		model.setId(log.getId());
		// An actor id that no longer resolves to a user leaves the model's actor null.
		User actor = userService.get(log.getActorId());
		model.setActor(actor == null ? null : new SimpleUserModel(actor));
		model.setAction(log.getAction());
		model.setMessage(log.getMessage());
		model.setCreatedAt(log.getCreatedAt());
		return model;
	}
}
