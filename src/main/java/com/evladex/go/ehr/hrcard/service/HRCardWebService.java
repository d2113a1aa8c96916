/*
 * Keeps the company's HR card master list in a company config and lists users' HR cards for
 * masters. A user is a master when UserService deems him an admin or his id is among the master
 * ids of the HRCARD_MASTER config. checkMaster loads the actor and throws UnauthorizedException
 * otherwise, and both list methods call it first. A listing fetches users through
 * EhrCommonService, reloads each through UserService, copies its fields into an HRCardUserModel,
 * filters by status and position, and then pages. The class runs in read-only transactions, and
 * only addHRCardManager opens a writable one.
 */
package com.evladex.go.ehr.hrcard.service;

import java.util.List;
import java.util.stream.Collectors;

import com.evladex.go.common.exception.UnauthorizedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.hrcard.domain.model.HRCardBasicInfoModel;
import com.evladex.go.ehr.hrcard.domain.model.HRCardMasterModel;
import com.evladex.go.ehr.hrcard.domain.model.HRCardUserModel;

/**
 * The HR card masters (set on the admin side) and the card lists, which are theirs and the site
 * admins'.
 */
@Service
@Transactional(readOnly = true)
public class HRCardWebService {

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private UserService userService;

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	/**
	 * Reads the HRCARD_MASTER company config, typed as HRCardMasterModel.
	 */
	public HRCardMasterModel getHRCardMaster(Long companyId) {
		return commonService.getConfig(companyId, DefinedCompanyConfig.HRCARD_MASTER, HRCardMasterModel.class);
	}

	/**
	 * Overrides the class's read-only transaction so that the config can be written, and returns
	 * what saveConfig returns.
	 */
	@Transactional
	public HRCardMasterModel addHRCardManager(Long companyId, HRCardMasterModel model) {
		return commonService.saveConfig(companyId, DefinedCompanyConfig.HRCARD_MASTER, model);
	}

	public boolean isMaster(User user) {
		// The admin check comes first, so an admin's company config is never read.
		return userService.isAdmin(user) || getHRCardMaster(user.getCompanyId()).getMasterIds().contains(user.getId());
	}

	/** The actor, a master; refused otherwise. */
	public User checkMaster(Long actorId) {
		User actor = commonService.getUser(actorId);
		if (!isMaster(actor)) {
			throw new UnauthorizedException("no HR card master");
		}
		return actor;
	}

	public PageModel<HRCardUserModel> getHRCardListAll(Long actorId, String statusFilter, Long positionFilter, int page, int offset, String direction,
			String property, String searchType, String keyword) {
		// Lists the actor's own company with no department. includeSubDept is null, which
		// Boolean.parseBoolean reads as false. The master check runs again inside
		// getHRCardListByDept.
		User actor = checkMaster(actorId);
		return getHRCardListByDept(actorId, actor.getCompanyId(), null, statusFilter, positionFilter, page, offset, direction, property, searchType,
				keyword, null);
	}

	/**
	 * The cards of the company's (or the department's) listed users holding the keyword, of the
	 * status ("online", "sleep") and of the position (a position code's id) when given.
	 */
	public PageModel<HRCardUserModel> getHRCardListByDept(Long actorId, Long companyId, Long deptId, String statusFilter, Long positionFilter,
			int page, int offset, String direction, String property, String searchType, String keyword, String includeSubDept) {
		checkMaster(actorId);
		// The position code is loaded once, before the stream. The filter compares the code's name
		// with the user's position text, so a code named "Manager" keeps only users whose position
		// is exactly "Manager".
		DomainCode position = positionFilter == null ? null : domainCodeRepository.findOne(positionFilter);
		// Only "true", in any case, turns on sub-departments. Each listed user is reloaded by id
		// so that toModel reads the full User, while the department name comes from the listed
		// model.
		List<HRCardUserModel> models = commonService.getUsers(companyId, deptId, Boolean.parseBoolean(includeSubDept), keyword, null).stream()
				.map(user -> toModel(userService.get(user.getId()), user.getDeptName(), new HRCardUserModel()))
				.filter(model -> (statusFilter == null || statusFilter.equalsIgnoreCase(model.getStatus()))
						&& (position == null || position.getName().equals(model.getPosition())))
				.collect(Collectors.toList());
		// Sorting and paging come after filtering, so the page counts only the users that passed
		// the filters.
		return ModelSorter.page(models, page, offset, property, direction);
	}

	/** The user's basic fields with his main department. */
	public <T extends HRCardBasicInfoModel> T toModel(User user, T model) {
		// Looks up the user's department name by id, then fills the model through the private
		// overload.
		return toModel(user, commonService.getDeptName(user.getId()), model);
	}

	private <T extends HRCardBasicInfoModel> T toModel(User user, String deptName, T model) {
		model.setUserId(user.getId());
		model.setEmail(user.getEmail());
		model.setName(user.getName());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setDeptName(deptName);
		model.setPosition(user.getPosition());
		model.setHireDate(user.getHireDate());
		model.setLeaveDate(user.getLeaveDate());
		// This status value is the string that the list filter matches case-insensitively, so
		// "ONLINE" matches "online".
		model.setStatus(user.getStatus().getValue());
		// Only the list model has a thumbnail, so other HRCardBasicInfoModel subtypes skip it.
		if (model instanceof HRCardUserModel) {
			((HRCardUserModel) model).setThumbnail(user.getThumbnail());
		}
		return model;
	}

	/** The company's listed users with their departments. */
	public List<SimpleUserModel> getUsers(Long companyId) {
		// No department, no sub-departments and no keyword: the whole company's listed users.
		return commonService.getUsers(companyId, null, false, null, null);
	}
}
