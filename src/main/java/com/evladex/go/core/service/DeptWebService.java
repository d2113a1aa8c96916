/*
 * Serves departments and their memberships to the org chart views, to syncing clients and partner
 * reads, and carries out the admin's changes to them. Read paths lean on OrgReader for
 * departments, roots, paths, children, members and model conversion, and on the repositories for
 * paged lists, which mostly sort by id. Admin methods first resolve their department or membership
 * through getAdminDept or getAdminMember, which bind it to the session user's company via
 * checkCompany; they then write and call touch, so the department's updatedAt moves and the
 * revision-date queries pick the change up. The CSV imports check the write type, read the
 * uploaded file without its header and hand each row to ImportJobRunner under a job started for
 * the company. Deletion has two steps: deleteDept only marks a department deleted, and
 * deleteDeletedDept later removes it with its memberships and attached files.
 */
package com.evladex.go.core.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.ImportJobRunner;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CsvParser;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.AllianceDepartmentModel;
import com.evladex.go.core.domain.model.AllianceDeptMemberModel;
import com.evladex.go.core.domain.model.DeleteDeptModel;
import com.evladex.go.core.domain.model.DeptAlterationModel;
import com.evladex.go.core.domain.model.DeptAmountModel;
import com.evladex.go.core.domain.model.DeptBoardStatModel;
import com.evladex.go.core.domain.model.DeptChildrenModel;
import com.evladex.go.core.domain.model.DeptDetailModel;
import com.evladex.go.core.domain.model.DeptListModel;
import com.evladex.go.core.domain.model.DeptMemberModel;
import com.evladex.go.core.domain.model.DeptOrderConfigModel;
import com.evladex.go.core.domain.model.DeptProfileModel;
import com.evladex.go.core.domain.model.DeptTotalCountModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.SimpleDeptMemberModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.model.SimpleMyDeptModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.domain.model.TreeNodeModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.exception.AlreadyExistDeptEmailException;
import com.evladex.go.core.exception.AlreadyExistDeptMemberException;
import com.evladex.go.core.exception.DeleteFailException;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.exception.NotFoundDomainCodeException;
import com.evladex.go.core.exception.NotFoundMemberException;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Departments and their members as the org chart pages and the syncing clients read them, and as
 * the admin manages them (his company's only): changes, moves, deleted departments, CSV imports.
 */
@Service
@Transactional(readOnly = true)
public class DeptWebService {

	/**
	 * Tie-breaking order for the paged reads: the id is unique, so page boundaries stay fixed
	 * between calls and a client walking the pages sees each department once.
	 */
	private static final Sort BY_ID = new Sort("id");

	@Autowired
	private CompanyRepository companyRepository;

	/**
	 * Shared reader for departments, roots, paths, children maps, members and model conversion;
	 * most of the read methods here are thin layers over it.
	 */
	@Autowired
	private OrgReader orgReader;

	@Autowired
	private DepartmentRepository departmentRepository;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	/**
	 * Counts, lists and deletes attached files under ATTACH_OWNER_TYPE with the department id, and
	 * also resolves the uploaded temp file the CSV imports read.
	 */
	@Autowired
	private AttachFileHelper attachFileHelper;

	/**
	 * Starts, runs, lists, cancels and deletes the CSV import jobs; the two imports are kept apart
	 * by the job names DEPT_CSV_JOB and DEPT_MEMBER_CSV_JOB.
	 */
	@Autowired
	private ImportJobRunner importJobRunner;

	/**
	 * Asked here only whether the approval pack license is present, which sets withApproval on the
	 * export list and picks the department columns of the failed-row file.
	 */
	@Autowired
	private ConfigProvider configProvider;

	/**
	 * Turns the CSV field keys into the header labels written on the failed-row file.
	 */
	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/**
	 * Source of the acting SessionUser for checkCompany and companyOf; with no session user the
	 * company check lets every department through.
	 */
	@Autowired
	private SessionContext sessionContext;

	/** The company's root department. */
	public SimpleDeptModel getRootDeptByCompany(Long companyId) {
		return orgReader.toSimpleDept(orgReader.getRoot(companyId));
	}

	/** The departments from the company's root down to the given one, as a chain of nodes. */
	public TreeNodeModel<SimpleDeptModel> getDeptTreeModel(Long deptId) {
		// The first department of the path becomes root and each later one the only child of the
		// one before, giving a single branch; for a path A, B, C the loop sets root to A, adds B
		// under A, then C under B. An empty path leaves root null.
		TreeNodeModel<SimpleDeptModel> root = null;
		TreeNodeModel<SimpleDeptModel> parent = null;
		for (Department dept : orgReader.getPath(orgReader.getDept(deptId))) {
			TreeNodeModel<SimpleDeptModel> node = new TreeNodeModel<>(orgReader.toSimpleDept(dept));
			if (parent == null) {
				root = node;
			} else {
				parent.getChildren().add(node);
			}
			parent = node;
		}
		return root;
	}

	/** The department with all the departments below it, nested. */
	public TreeNodeModel<SimpleDeptModel> getDeptDescendantTree(Long deptId) {
		Department dept = orgReader.getDept(deptId);
		// One children map for the whole company is built once and passed down, so buildTree finds
		// each level by map lookup instead of asking for children per department.
		return buildTree(dept, orgReader.getChildrenMap(dept.getCompanyId()));
	}

	/**
	 * Depth-first: each node gets its children's subtrees in the order the map lists them, and a
	 * department with no entry in the map becomes a leaf.
	 */
	private TreeNodeModel<SimpleDeptModel> buildTree(Department dept, Map<Long, List<Department>> children) {
		TreeNodeModel<SimpleDeptModel> node = new TreeNodeModel<>(orgReader.toSimpleDept(dept));
		for (Department child : children.getOrDefault(dept.getId(), Collections.emptyList())) {
			node.getChildren().add(buildTree(child, children));
		}
		return node;
	}

	/**
	 * The departments the user belongs to with those below them; with managable, only the ones he
	 * heads and those below them.
	 */
	public List<SimpleDeptModel> getDepartmentsDescendant(Long userId, boolean managable) {
		// Keyed by department id and insertion-ordered, so a department reached through two
		// memberships, such as a user in both a parent and its child, appears once where it was
		// first seen.
		Map<Long, Department> result = new LinkedHashMap<>();
		for (DeptMember member : deptMemberRepository.findLiveByUserId(userId)) {
			// With managable false every live membership counts; with true only those where the
			// user is master (head) of the department.
			if (!managable || member.isMaster()) {
				orgReader.getSelfAndDescendants(member.getDepartment()).forEach(dept -> result.putIfAbsent(dept.getId(), dept));
			}
		}
		return result.values().stream().map(orgReader::toSimpleDept).collect(Collectors.toList());
	}

	/** The department and all the departments below it. */
	public List<SimpleDeptModel> getDepartmentsDescendant(Long deptId) {
		return orgReader.getSelfAndDescendants(orgReader.getDept(deptId)).stream().map(orgReader::toSimpleDept).collect(Collectors.toList());
	}

	/**
	 * The users of the department and of the departments below it, each once, by name, whose name,
	 * email or position holds the keyword.
	 */
	public PageModel<SimpleUserModel> getDescendantAndSiblingsUsers(Long deptId, int page, int offset, String keyword) throws NotFoundDepartmentException {
		// The ids of the department and of everything below it go into one repository query,
		// together with the LISTED user statuses and the keyword turned into a LIKE pattern by
		// likePattern.
		List<Long> deptIds = orgReader.getSelfAndDescendants(orgReader.getDept(deptId)).stream().map(Department::getId).collect(Collectors.toList());
		Page<User> users = deptMemberRepository.findUsersInDepts(deptIds, OrgReader.LISTED, OrgReader.likePattern(keyword),
				new PageRequest(page, offset, new Sort("name").and(BY_ID)));
		// The page's content is mapped through toSimpleUser while toPageModel carries over the
		// paging data.
		return OrgReader.toPageModel(users, list -> list.stream().map(orgReader::toSimpleUser).collect(Collectors.toList()));
	}

	/** Users of the company who belong to no department. */
	public List<DeptMemberModel> getUnspecifiedDeptMemberModels(Long companyId) {
		List<DeptMemberModel> models = new ArrayList<>();
		// The repository returns users, not memberships, so each model is filled from the user's
		// own fields alone.
		for (User user : deptMemberRepository.findUsersWithoutDept(companyId, OrgReader.LISTED)) {
			DeptMemberModel model = new DeptMemberModel();
			model.setUserId(user.getId());
			model.setName(user.getName());
			model.setEmail(user.getEmail());
			model.setEmployeeNumber(user.getEmployeeNumber());
			model.setPosition(user.getPosition());
			model.setThumbnail(user.getThumbnail());
			models.add(model);
		}
		return models;
	}

	public Long getUnspecifiedDeptMemberCount(Long companyId) {
		// Same company and LISTED status filter as getUnspecifiedDeptMemberModels uses.
		return deptMemberRepository.countUsersWithoutDept(companyId, OrgReader.LISTED);
	}

	/** One page of the department's members, in the company's member order. */
	public PageModel<DeptMemberModel> getSortedDeptMemberModels(Long deptId, int page, int offset) {
		// The department is loaded first so an unknown id fails in orgReader.getDept, and its
		// company decides the member sort applied to the page.
		Department dept = orgReader.getDept(deptId);
		Page<DeptMember> members = deptMemberRepository.findByDeptIdAndUserStatus(dept.getId(), OrgReader.LISTED,
				new PageRequest(page, offset, orgReader.getMemberSort(dept.getCompanyId())));
		return OrgReader.toPageModel(members, orgReader::toMemberModels);
	}

	/** As getSortedDeptMemberModels, for a department of the given company only. */
	public PageModel<DeptMemberModel> getSortedDeptMemberModelsWithRepEmail(Long companyId, Long deptId, int page, int offset) {
		// A department of another company is reported as not found, the same as an unknown id.
		if (!orgReader.getDept(deptId).getCompanyId().equals(companyId)) {
			throw new NotFoundDepartmentException("department " + deptId + " is not in company " + companyId);
		}
		return getSortedDeptMemberModels(deptId, page, offset);
	}

	public DeptOrderConfigModel getOrderConfig(Long companyId) {
		return new DeptOrderConfigModel(companyId, orgReader.getMemberOrder(companyId));
	}

	/** The member order of each company the user may see. */
	public List<DeptOrderConfigModel> getCompaniesOrderConfig(Long userId) {
		// One order config per accessible company, in the order getAccessibleCompanyIds returns
		// them.
		return orgReader.getAccessibleCompanyIds(userId).stream().map(this::getOrderConfig).collect(Collectors.toList());
	}

	/** The departments the user belongs to, his representative one first. */
	public List<SimpleMyDeptModel> getDeptMemberByUser(Long userId) {
		List<DeptMember> members = deptMemberRepository.findLiveByUserId(userId);
		// Duty names for all the memberships come in one call and are looked up by dutyId; a
		// membership whose dutyId is missing from the map gets a null duty.
		Map<Long, String> duties = orgReader.getDutyNames(members);
		List<SimpleMyDeptModel> models = new ArrayList<>();
		// Models keep the order in which findLiveByUserId returns the memberships; the loop does
		// not reorder them.
		for (DeptMember member : members) {
			Department dept = member.getDepartment();
			SimpleMyDeptModel model = new SimpleMyDeptModel();
			model.setId(dept.getId());
			model.setCompanyId(dept.getCompanyId());
			model.setName(dept.getName());
			model.setCode(dept.getCode());
			model.setDuty(duties.get(member.getDutyId()));
			model.setMaster(member.isMaster());
			model.setRepresentative(member.isRepresentative());
			models.add(model);
		}
		return models;
	}

	public DeptProfileModel getDeptProfile(Long deptId) {
		Department dept = orgReader.getDept(deptId);
		DeptProfileModel model = new DeptProfileModel();
		model.setId(dept.getId());
		model.setCompanyId(dept.getCompanyId());
		model.setName(dept.getName());
		model.setCode(dept.getCode());
		model.setEmail(dept.getEmail());
		model.setParentId(dept.getParentId());
		// The path's departments as simple models, in the order getPath returns them.
		model.setPath(orgReader.getPath(dept).stream().map(orgReader::toSimpleDept).collect(Collectors.toList()));
		// Members are loaded once and serve both the heads list and the member count.
		List<DeptMember> members = orgReader.getMembers(Collections.singletonList(dept.getId()), dept.getCompanyId());
		model.setMasters(members.stream().filter(DeptMember::isMaster).map(member -> orgReader.toSimpleUser(member.getUser()))
				.collect(Collectors.toList()));
		model.setMemberCount(members.size());
		// Counts direct children only, not departments further down.
		model.setChildCount(orgReader.getChildren(dept.getId()).size());
		return model;
	}

	/** Whether a department the user belongs to has departments below it. */
	public Boolean isSubDept(Long userId) {
		// True as soon as one membership's department has a child; a user with no live memberships
		// gets false, never null.
		return deptMemberRepository.findLiveByUserId(userId).stream().anyMatch(member -> !orgReader.getChildren(member.getDeptId()).isEmpty());
	}

	/**
	 * Departments of the company for a syncing client: without a revision date all those not
	 * deleted; with one, all changed after it, deleted ones included.
	 */
	public PageModel<DeptAlterationModel> getDepartmentsAsHistory(Long companyId, Date dateAsRevision, int page, int offset) {
		Pageable pageable = new PageRequest(page, offset, BY_ID);
		// Without a revision date the whole live set is sent; with one, every department whose
		// updatedAt is later, deleted ones included, and the model's deleted flag lets the
		// receiver tell removals from changes.
		Page<Department> depts = dateAsRevision == null ? departmentRepository.findByCompanyIdAndDeletedFalse(companyId, pageable)
				: departmentRepository.findByCompanyIdAndUpdatedAtAfter(companyId, dateAsRevision, pageable);
		return OrgReader.toPageModel(depts, this::toAlterations);
	}

	/** As getDepartmentsAsHistory, over all the companies the user may see. */
	public PageModel<DeptAlterationModel> getDepartmentsByRevisionInCompanyGroup(Long userId, Date dateAsRevision, Pageable pageable) {
		List<Long> companyIds = orgReader.getAccessibleCompanyIds(userId);
		// The caller's sort is kept when given; only a missing sort falls back to id order.
		Pageable byId = withIdOrder(pageable);
		Page<Department> depts = dateAsRevision == null ? departmentRepository.findByCompanyIdInAndDeletedFalse(companyIds, byId)
				: departmentRepository.findByCompanyIdInAndUpdatedAtAfter(companyIds, dateAsRevision, byId);
		return OrgReader.toPageModel(depts, this::toAlterations);
	}

	/** The company's departments not deleted. */
	public PageModel<DeptAlterationModel> getNotDeletedDepartments(Long companyId, int page, int offset) {
		return OrgReader.toPageModel(departmentRepository.findByCompanyIdAndDeletedFalse(companyId, new PageRequest(page, offset, BY_ID)),
				this::toAlterations);
	}

	/** What each department changed after the revision date holds (all departments without one). */
	/** The same for the one site of a mail domain (the public feed). */
	public PageModel<DeptChildrenModel> getDeptMembersAsChanged(String mailDomainName, Date dateAsRevision, int page, int offset) {
		List<Company> companies = companyRepository.findByDomainNameOrderByIdAsc(mailDomainName);
		// Exactly one company must own the mail domain; none and several both give
		// NOT_FOUND_COMPANY, so an ambiguous domain is refused.
		if (companies.size() != 1) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		return getDeptMembersAsChanged(companies.get(0).getId(), dateAsRevision, page, offset);
	}

	public PageModel<DeptChildrenModel> getDeptMembersAsChanged(Long companyId, Date dateAsRevision, int page, int offset) {
		Pageable pageable = new PageRequest(page, offset, BY_ID);
		Page<Department> depts = dateAsRevision == null ? departmentRepository.findByCompanyIdAndDeletedFalse(companyId, pageable)
				: departmentRepository.findByCompanyIdAndUpdatedAtAfter(companyId, dateAsRevision, pageable);
		return OrgReader.toPageModel(depts, this::toChildren);
	}

	/** As getDeptMembersAsChanged, over the given companies (all the user may see when none). */
	public PageModel<DeptChildrenModel> getAllDepartmentChildren(Long userId, List<Long> companyIds, Date dateAsRevision, Pageable pageable) {
		// checkCompanies settles which companies to query from the user and the requested ids.
		List<Long> companies = orgReader.checkCompanies(userId, companyIds);
		Pageable byId = withIdOrder(pageable);
		Page<Department> depts = dateAsRevision == null ? departmentRepository.findByCompanyIdInAndDeletedFalse(companies, byId)
				: departmentRepository.findByCompanyIdInAndUpdatedAtAfter(companies, dateAsRevision, byId);
		return OrgReader.toPageModel(depts, this::toChildren);
	}

	/** The companies the user may see whose departments changed after the revision date. */
	public List<Long> getRelationChangedCompanyIds(Long userId, Date dateAsRevision) {
		List<Long> companyIds = orgReader.getAccessibleCompanyIds(userId);
		// Without a date every accessible company counts as changed; an empty company list returns
		// at once and skips the query.
		if (dateAsRevision == null || companyIds.isEmpty()) {
			return companyIds;
		}
		// Changed departments are loaded only for their company ids; filtering companyIds against
		// that set keeps the accessible order and names each company once.
		Set<Long> changed = departmentRepository.findByCompanyIdInAndUpdatedAtAfter(companyIds, dateAsRevision).stream()
				.map(Department::getCompanyId).collect(Collectors.toSet());
		return companyIds.stream().filter(changed::contains).collect(Collectors.toList());
	}

	private Pageable withIdOrder(Pageable pageable) {
		// Rebuilds the request with the same page number and size; BY_ID is used only when the
		// caller's request carries no sort.
		return new PageRequest(pageable.getPageNumber(), pageable.getPageSize(), pageable.getSort() == null ? BY_ID : pageable.getSort());
	}

	/**
	 * Flat copy of each department, deleted flag and updatedAt included, in the order of the page
	 * content.
	 */
	private List<DeptAlterationModel> toAlterations(Collection<Department> depts) {
		List<DeptAlterationModel> models = new ArrayList<>();
		for (Department dept : depts) {
			DeptAlterationModel model = new DeptAlterationModel();
			model.setId(dept.getId());
			model.setCompanyId(dept.getCompanyId());
			model.setParentId(dept.getParentId());
			model.setName(dept.getName());
			model.setCode(dept.getCode());
			model.setEmail(dept.getEmail());
			model.setSortOrder(dept.getSortOrder());
			model.setDeleted(dept.isDeleted());
			model.setUpdatedAt(dept.getUpdatedAt());
			models.add(model);
		}
		return models;
	}

	private List<DeptChildrenModel> toChildren(Collection<Department> depts) {
		List<DeptChildrenModel> models = new ArrayList<>();
		for (Department dept : depts) {
			DeptChildrenModel model = new DeptChildrenModel();
			model.setDeptId(dept.getId());
			model.setCompanyId(dept.getCompanyId());
			model.setDeleted(dept.isDeleted());
			model.setUpdatedAt(dept.getUpdatedAt());
			// Deleted departments report only id, company, flag and time; child and member ids are
			// filled for live ones, so a deleted department in the page comes with both lists
			// unset.
			if (!dept.isDeleted()) {
				// getChildren and getMembers run once per department, so a page of n live
				// departments makes about 2n lookups.
				model.setChildDeptIds(orgReader.getChildren(dept.getId()).stream().map(Department::getId).collect(Collectors.toList()));
				model.setMemberIds(orgReader.getMembers(Collections.singletonList(dept.getId()), dept.getCompanyId()).stream()
						.map(DeptMember::getUserId).collect(Collectors.toList()));
			}
			models.add(model);
		}
		return models;
	}

	// ---- administration of departments and members (admin side) ----

	static final String DEPT_CSV_JOB = "DEPT_CSV";
	/**
	 * Job names under which ImportJobRunner keeps the two imports apart; getLatestJobStatus and
	 * getJobResultFailsAsFile tell the jobs apart by them.
	 */
	static final String DEPT_MEMBER_CSV_JOB = "DEPT_MEMBER_CSV";
	/** Department data kept as attachments under this owner type. */
	public static final String ATTACH_OWNER_TYPE = "department";
	/**
	 * The two accepted writeType values, compared ignoring case in checkWriteType.
	 */
	private static final String WRITE_ADD = "add";
	private static final String WRITE_UPDATE = "update";

	/** One page of the company's departments, sorted by a DeptListModel property. */
	public PageModel<DeptListModel> getDeptList(Long companyId, int page, int offset, String sort, String order) {
		// A search with no keyword and no type, so the filter passes every department.
		return getDeptListBySearch(companyId, page, offset, null, null, sort, order);
	}

	/**
	 * As getDeptList, only the departments whose name (searchType "name" or none), code, mail
	 * address or heads' names ("master", "masterName") hold the keyword.
	 */
	public PageModel<DeptListModel> getDeptListBySearch(Long companyId, int page, int offset, String keyword, String searchType, String sort,
			String order) {
		// All live departments are loaded, then filtered, sorted and paged in memory; the
		// repository's sortOrder-then-name order is the list's order before ModelSorter sorts it.
		List<DeptListModel> models = toListModels(departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId));
		return pageOf(filter(models, keyword, searchType), page, offset, sort, order);
	}

	/** As getDeptListBySearch, over the department's direct sub-departments. */
	public PageModel<DeptListModel> getChildrenDeptList(Long id, int page, int offset, String sort, String order, String searchType, String keyword)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// getAdminDept ties the parent to the admin's company; only its direct children are
		// listed.
		Department dept = getAdminDept(id);
		List<DeptListModel> models = filter(toListModels(orgReader.getChildren(dept.getId())), keyword, searchType);
		// Here a property that cannot be sorted on propagates as a checked reflective exception,
		// while pageOf turns the same failure into a BadRequestException.
		ModelSorter.sort(models, sort, order);
		return OrgReader.toPageModel(models, page, offset);
	}

	private PageModel<DeptListModel> pageOf(List<DeptListModel> models, int page, int offset, String sort, String order) {
		// ModelSorter sorts by the named property through reflection; a property it cannot read
		// becomes a BadRequestException carrying the cause.
		try {
			ModelSorter.sort(models, sort, order);
		} catch (ReflectiveOperationException e) {
			throw new BadRequestException("cannot sort by " + sort, e);
		}
		return OrgReader.toPageModel(models, page, offset);
	}

	private List<DeptListModel> filter(List<DeptListModel> models, String keyword, String searchType) {
		// A null, empty or blank keyword returns the list as given, whatever searchType is.
		if (StringUtil.isEmpty(keyword) || keyword.trim().isEmpty()) {
			return models;
		}
		// The keyword is trimmed and lowercased and matched as a substring of the lowercased
		// field, so "Sales " finds "Overseas sales".
		String word = keyword.trim().toLowerCase();
		// A null searchType means name; an unknown type fails the request, but only when the list
		// has a model to test, so an empty list passes any type.
		String type = searchType == null ? "name" : searchType;
		return models.stream().filter(model -> {
			String value;
			switch (type) {
			case "code":
				value = model.getCode();
				break;
			case "email":
				value = model.getEmail();
				break;
			// Both spellings match against the comma-joined head names that toListModels built.
			case "master":
			case "masterName":
				value = model.getMasterName();
				break;
			case "name":
				value = model.getName();
				break;
			default:
				throw new BadRequestException("unknown search type: " + searchType);
			}
			// A field that is null never matches.
			return value != null && value.toLowerCase().contains(word);
		}).collect(Collectors.toList());
	}

	private List<DeptListModel> toListModels(List<Department> depts) {
		// An empty input returns early, which also keeps depts.get(0) below from failing.
		if (depts.isEmpty()) {
			return new ArrayList<>();
		}
		List<Long> ids = depts.stream().map(Department::getId).collect(Collectors.toList());
		// One query fetches the LISTED members of all the departments, grouped by department id;
		// grouping keeps the sortOrder order inside each group, and that order decides the order
		// of the head names.
		Map<Long, List<DeptMember>> members = deptMemberRepository.findByDeptIdsAndUserStatus(ids, OrgReader.LISTED, new Sort("sortOrder"))
				.stream().collect(Collectors.groupingBy(DeptMember::getDeptId));
		// The first department's company is used for the children map, so all the departments
		// passed in are taken to share one company.
		Map<Long, List<Department>> children = orgReader.getChildrenMap(depts.get(0).getCompanyId());
		List<DeptListModel> models = new ArrayList<>();
		for (Department dept : depts) {
			DeptListModel model = new DeptListModel();
			model.setId(dept.getId());
			model.setCompanyId(dept.getCompanyId());
			model.setParentId(dept.getParentId());
			// nameOf makes one lookup per department.
			model.setParentName(nameOf(dept.getParentId()));
			model.setName(dept.getName());
			model.setCode(dept.getCode());
			model.setEmail(dept.getEmail());
			model.setSortOrder(dept.getSortOrder());
			model.setUseOrderConfig(dept.isUseOrderConfig());
			List<DeptMember> deptMembers = members.getOrDefault(dept.getId(), Collections.emptyList());
			model.setMemberCount(deptMembers.size());
			model.setChildCount(children.getOrDefault(dept.getId(), Collections.emptyList()).size());
			// Head names are joined with ", "; a department without heads gets an empty string,
			// not null.
			model.setMasterName(deptMembers.stream().filter(DeptMember::isMaster).map(member -> member.getUser().getName())
					.collect(Collectors.joining(", ")));
			model.setUpdatedAt(dept.getUpdatedAt());
			models.add(model);
		}
		return models;
	}

	/**
	 * A null id or a missing row gives null; the deleted flag is not looked at, so a deleted
	 * parent still gives its name.
	 */
	private String nameOf(Long deptId) {
		Department dept = deptId == null ? null : departmentRepository.findOne(deptId);
		return dept == null ? null : dept.getName();
	}

	/**
	 * A department of the admin's company, not deleted. Outside a session (or for the system
	 * admin) any company's.
	 */
	private Department getAdminDept(Long deptId) {
		// orgReader.getDept resolves the department, then checkCompany binds it to the session
		// user's company.
		Department dept = orgReader.getDept(deptId);
		checkCompany(dept.getCompanyId());
		return dept;
	}

	private void checkCompany(Long companyId) {
		SessionUser actor = sessionContext.getSessionUser();
		// Only a session user who is not a system admin is restricted; a mismatch is reported as a
		// missing department.
		if (actor != null && !actor.isSystemAdmin() && !companyId.equals(actor.getCompanyId())) {
			throw new NotFoundDepartmentException("department not in company " + actor.getCompanyId());
		}
	}

	/** Creates a department; without a parent, under the company's root. */
	@Transactional
	public SimpleDeptModel createDept(Long companyId, SimpleDeptModel model) {
		// A missing model, a null, empty or blank name is refused before anything is read.
		if (model == null || StringUtil.isEmpty(model.getName()) || model.getName().trim().isEmpty()) {
			throw new BadRequestException("department name is empty");
		}
		// Without parentId the department goes under the company root; a given parent of another
		// company is refused.
		Department parent = model.getParentId() == null ? orgReader.getRoot(companyId) : orgReader.getDept(model.getParentId());
		if (!parent.getCompanyId().equals(companyId)) {
			throw new BadRequestException("parent department not in company " + companyId);
		}
		// Uniqueness is checked before any write; a null deptId exempts no department.
		checkUnique(companyId, null, model.getCode(), model.getEmail());
		Department dept = new Department();
		dept.setCompanyId(companyId);
		dept.setParentId(parent.getId());
		dept.setName(model.getName().trim());
		// Blank code, address and abbreviation are stored as null, the rest trimmed.
		dept.setCode(trimToNull(model.getCode()));
		dept.setEmail(trimToNull(model.getEmail()));
		dept.setAbbreviation(trimToNull(model.getAbbreviation()));
		// A positive sortOrder is taken as given; zero or less puts the department after its last
		// sibling, so siblings at 1, 2 and 5 give 6.
		dept.setSortOrder(model.getSortOrder() > 0 ? model.getSortOrder() : nextSortOrder(parent.getId()));
		return toSimpleDeptModel(departmentRepository.save(dept));
	}

	private int nextSortOrder(Long parentId) {
		// Highest sortOrder among the parent's children plus one; a parent with no children gives
		// 1.
		return orgReader.getChildren(parentId).stream().mapToInt(Department::getSortOrder).max().orElse(0) + 1;
	}

	/** A taken code or mail address (by a department not deleted, other than deptId) is refused. */
	private void checkUnique(Long companyId, Long deptId, String code, String email) {
		// Only live departments are scanned, so a deleted department may keep a code or address
		// that a live one reuses.
		for (Department other : departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId)) {
			if (other.getId().equals(deptId)) {
				continue;
			}
			// Values are trimmed and compared ignoring case, so " HR " clashes with "hr"; a taken
			// code raises the same exception type as a taken address, only the message differs.
			if (StringUtil.isNotEmpty(code) && code.trim().equalsIgnoreCase(other.getCode())) {
				throw new AlreadyExistDeptEmailException("department code in use: " + code);
			}
			if (StringUtil.isNotEmpty(email) && email.trim().equalsIgnoreCase(other.getEmail())) {
				throw new AlreadyExistDeptEmailException("department mail address in use: " + email);
			}
		}
	}

	private static String trimToNull(String value) {
		// Null and blank both become null; anything else loses its outer spaces.
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	private SimpleDeptModel toSimpleDeptModel(Department dept) {
		// Adds to OrgReader's simple model the parent's code, looked up by parent id, the
		// abbreviation and the member-order flag.
		SimpleDeptModel model = orgReader.toSimpleDept(dept);
		Department parent = dept.getParentId() == null ? null : departmentRepository.findOne(dept.getParentId());
		model.setParentCode(parent == null ? null : parent.getCode());
		model.setAbbreviation(dept.getAbbreviation());
		model.setUseOrderConfig(dept.isUseOrderConfig());
		return model;
	}

	/** Changes a department's name, code, mail address and abbreviation (those given). */
	@Transactional
	public SimpleDeptModel updateDept(Long id, SimpleDeptModel model) {
		Department dept = getAdminDept(id);
		// A null field is left as it is; a blank name is refused, while a blank code, address or
		// abbreviation clears the field through trimToNull.
		if (model.getName() != null && model.getName().trim().isEmpty()) {
			throw new BadRequestException("department name is empty");
		}
		// The check runs before any setter, so a clash leaves the entity unchanged.
		checkUnique(dept.getCompanyId(), dept.getId(), model.getCode(), model.getEmail());
		if (model.getName() != null) {
			dept.setName(model.getName().trim());
		}
		if (model.getCode() != null) {
			dept.setCode(trimToNull(model.getCode()));
		}
		if (model.getEmail() != null) {
			dept.setEmail(trimToNull(model.getEmail()));
		}
		if (model.getAbbreviation() != null) {
			dept.setAbbreviation(trimToNull(model.getAbbreviation()));
		}
		return toSimpleDeptModel(departmentRepository.save(dept));
	}

	/** Whether the department lists its members in the order the admin set. */
	@Transactional
	public SimpleDeptModel updateDeptSortFlag(Long id, boolean useOrderConfig) {
		Department dept = getAdminDept(id);
		dept.setUseOrderConfig(useOrderConfig);
		// updatedAt is set so the revision-date queries report the flag change.
		dept.setUpdatedAt(new Date());
		return toSimpleDeptModel(departmentRepository.save(dept));
	}

	/**
	 * Moves a department under another of its company, at the position sortOrder (from 1; 0 or
	 * beyond the last puts it last) among the new siblings, which are numbered anew. The root
	 * cannot move, nor a department under itself.
	 */
	@Transactional
	public SimpleDeptModel moveDept(Long id, Long targetParentId, int sortOrder) {
		Department dept = getAdminDept(id);
		// The root keeps its place; only departments under it can move.
		if (dept.isRoot()) {
			throw new BadRequestException("the root department cannot move");
		}
		// A null target means the company root.
		Department target = targetParentId == null ? orgReader.getRoot(dept.getCompanyId()) : orgReader.getDept(targetParentId);
		if (!target.getCompanyId().equals(dept.getCompanyId())) {
			throw new BadRequestException("target department not in the company");
		}
		// Refuses a target that is the department itself or any department below it, since either
		// would put the department under itself.
		if (orgReader.getSelfAndDescendants(dept).stream().anyMatch(d -> d.getId().equals(target.getId()))) {
			throw new BadRequestException("a department cannot move under itself");
		}
		Long oldParentId = dept.getParentId();
		// Siblings are the target's current children without the moving department, so a move
		// within the same parent only reorders.
		List<Department> siblings = orgReader.getChildren(target.getId()).stream().filter(d -> !d.getId().equals(dept.getId()))
				.collect(Collectors.toList());
		// sortOrder is counted from 1: with 3 siblings left, 2 inserts at index 1, while 0, a
		// negative value or 4 and above append at index 3.
		int at = sortOrder <= 0 || sortOrder > siblings.size() ? siblings.size() : sortOrder - 1;
		siblings.add(at, dept);
		dept.setParentId(target.getId());
		// All the new siblings are renumbered 1 to n and stamped, so gaps disappear; the old
		// parent's remaining children keep their numbers.
		for (int i = 0; i < siblings.size(); i++) {
			siblings.get(i).setSortOrder(i + 1);
			siblings.get(i).setUpdatedAt(new Date());
		}
		departmentRepository.save(siblings);
		// The old parent is stamped so the revision readers see it lost a child; the new siblings
		// were stamped in the loop.
		touch(oldParentId);
		return toSimpleDeptModel(dept);
	}

	private void touch(Long deptId) {
		// A null or unknown id is ignored; otherwise the department's updatedAt becomes now and it
		// is saved.
		Department dept = deptId == null ? null : departmentRepository.findOne(deptId);
		if (dept != null) {
			dept.setUpdatedAt(new Date());
			departmentRepository.save(dept);
		}
	}

	/** A department of the admin's company, deleted or not (deletedDept tells). */
	public SimpleDeptModel getSimpleDeptModel(Long deptId) {
		// Read straight from the repository instead of through getAdminDept, so a deleted
		// department is found too; the company check still applies.
		Department dept = deptId == null ? null : departmentRepository.findOne(deptId);
		if (dept == null) {
			throw new NotFoundDepartmentException("department not found: " + deptId);
		}
		checkCompany(dept.getCompanyId());
		SimpleDeptModel model = toSimpleDeptModel(dept);
		model.setDeletedDept(dept.isDeleted());
		return model;
	}

	/** A department not deleted of the admin's company. */
	public SimpleDeptModel getActiveSimpleDeptModel(Long deptId) {
		return toSimpleDeptModel(getAdminDept(deptId));
	}

	/**
	 * Deletes a department: it is marked deleted and keeps its memberships until it is removed for
	 * good (its members show as without department meanwhile). The root and departments with
	 * sub-departments cannot be deleted.
	 */
	@Transactional
	public void deleteDept(Long deptId, User user) {
		// A missing acting user is refused before the department is even looked up.
		if (user == null) {
			throw new NotFoundUserException("no acting user");
		}
		Department dept = getAdminDept(deptId);
		if (dept.isRoot()) {
			throw new DeleteFailException("the root department cannot be deleted");
		}
		// Only direct children block the delete; memberships are left in place.
		if (!orgReader.getChildren(dept.getId()).isEmpty()) {
			throw new DeleteFailException("department " + deptId + " has sub-departments");
		}
		dept.setDeleted(true);
		dept.setDeletedAt(new Date());
		departmentRepository.save(dept);
		// The parent is stamped because it lost a child.
		touch(dept.getParentId());
	}

	/** Restores deleted departments of the admin's company; one whose parent is gone goes under the root. */
	@Transactional
	public void resetDept(SessionUser actor, List<Long> ids) {
		// getDeletedDepts checks every id before the first restore; each restored department must
		// then find its code and address free among live departments, else the loop stops there.
		for (Department dept : getDeletedDepts(actor.getCompanyId(), ids)) {
			checkUnique(dept.getCompanyId(), dept.getId(), dept.getCode(), dept.getEmail());
			Department parent = dept.getParentId() == null ? null : departmentRepository.findOne(dept.getParentId());
			// A parent that is gone or still deleted sends the department under the root;
			// restoring parent and child in one call in parent-first order keeps the child in
			// place, since the parent is no longer deleted when the child is checked.
			if (parent == null || parent.isDeleted()) {
				dept.setParentId(orgReader.getRoot(dept.getCompanyId()).getId());
			}
			dept.setDeleted(false);
			dept.setDeletedAt(null);
			departmentRepository.save(dept);
		}
	}

	private List<Department> getDeletedDepts(Long companyId, List<Long> ids) {
		// An empty or missing id list is refused; any id that is unknown, not deleted or of
		// another company fails the whole call before writes.
		if (ids == null || ids.isEmpty()) {
			throw new BadRequestException("no department ids");
		}
		List<Department> depts = new ArrayList<>();
		for (Long id : ids) {
			depts.add(getDeletedDept(companyId, id));
		}
		return depts;
	}

	private Department getDeletedDept(Long companyId, Long id) {
		Department dept = id == null ? null : departmentRepository.findOne(id);
		if (dept == null || !dept.isDeleted() || !dept.getCompanyId().equals(companyId)) {
			throw new NotFoundDepartmentException("deleted department not found: " + id);
		}
		return dept;
	}

	/**
	 * Adds a user of the department's company to it, last; it becomes his representative
	 * department when he has none.
	 */
	@Transactional
	public SimpleDeptMemberModel addDeptMember(Long userId, Long deptId) {
		Department dept = getAdminDept(deptId);
		User user = getCompanyUser(dept.getCompanyId(), userId);
		// A user already in the department is refused rather than added twice.
		if (deptMemberRepository.findByDeptIdAndUserId(dept.getId(), user.getId()) != null) {
			throw new AlreadyExistDeptMemberException("user " + userId + " already in department " + deptId);
		}
		return toSimpleMemberModel(addMember(dept, user, null, false));
	}

	private User getCompanyUser(Long companyId, Long userId) {
		User user = userId == null ? null : userRepository.findOne(userId);
		// The user must exist, belong to the department's company and not be DELETED.
		if (user == null || !user.getCompanyId().equals(companyId) || user.getStatus() == User.Status.DELETED) {
			throw new BadRequestException("no user " + userId + " in company " + companyId);
		}
		return user;
	}

	private DeptMember addMember(Department dept, User user, Long dutyId, boolean master) {
		DeptMember member = new DeptMember(dept.getId(), user.getId());
		member.setDutyId(dutyId);
		member.setMaster(master);
		// One past the highest sortOrder among the memberships findByDeptId returns, so members at
		// 1 and 4 give 5, and an empty department gives 1.
		member.setSortOrder(deptMemberRepository.findByDeptId(dept.getId()).stream().mapToInt(DeptMember::getSortOrder).max().orElse(0) + 1);
		// Representative only when the user has no live representative membership yet, so a user's
		// first department becomes his representative one.
		member.setRepresentative(deptMemberRepository.findLiveByUserId(user.getId()).stream().noneMatch(DeptMember::isRepresentative));
		member.setDepartment(dept);
		member.setUser(user);
		deptMemberRepository.save(member);
		// The department is stamped and saved so the revision readers see its new member.
		dept.setUpdatedAt(new Date());
		departmentRepository.save(dept);
		return member;
	}

	/** Adds the users to the department; none is added when one of them already belongs to it. */
	@Transactional
	public void addDeptMembers(SessionUser actor, Long deptId, IdsModel userIds) {
		Department dept = getAdminDept(deptId);
		List<User> users = new ArrayList<>();
		// Every user is checked before the first add, so one unknown user or existing membership
		// adds nobody.
		for (Long userId : idsOf(userIds)) {
			User user = getCompanyUser(dept.getCompanyId(), userId);
			if (deptMemberRepository.findByDeptIdAndUserId(dept.getId(), user.getId()) != null) {
				throw new AlreadyExistDeptMemberException("user " + userId + " already in department " + deptId);
			}
			users.add(user);
		}
		users.forEach(user -> addMember(dept, user, null, false));
	}

	private static List<Long> idsOf(IdsModel model) {
		// A missing model or an empty id list is refused.
		if (model == null || model.getIds() == null || model.getIds().isEmpty()) {
			throw new BadRequestException("no ids");
		}
		return model.getIds();
	}

	public DeptDetailModel getDeptDetail(Long id) {
		// Same as getDeptProfile's figures but with the admin's company check and the created and
		// updated times.
		Department dept = getAdminDept(id);
		DeptDetailModel model = new DeptDetailModel();
		model.setId(dept.getId());
		model.setCompanyId(dept.getCompanyId());
		model.setParentId(dept.getParentId());
		model.setParentName(nameOf(dept.getParentId()));
		model.setName(dept.getName());
		model.setCode(dept.getCode());
		model.setEmail(dept.getEmail());
		model.setAbbreviation(dept.getAbbreviation());
		model.setSortOrder(dept.getSortOrder());
		model.setUseOrderConfig(dept.isUseOrderConfig());
		List<DeptMember> members = orgReader.getMembers(Collections.singletonList(dept.getId()), dept.getCompanyId());
		model.setMemberCount(members.size());
		model.setMasters(members.stream().filter(DeptMember::isMaster).map(member -> orgReader.toSimpleUser(member.getUser()))
				.collect(Collectors.toList()));
		model.setChildCount(orgReader.getChildren(dept.getId()).size());
		model.setCreatedAt(dept.getCreatedAt());
		model.setUpdatedAt(dept.getUpdatedAt());
		return model;
	}

	/** All the department's members, in its member order. */
	public List<DeptMemberModel> getDeptMembersAsCsvModel(Long id) {
		Department dept = getAdminDept(id);
		return orgReader.toMemberModels(orgReader.getMembers(Collections.singletonList(dept.getId()), dept.getCompanyId()));
	}

	public SimpleDeptMemberModel getDeptMember(Long memberId) {
		return toSimpleMemberModel(getAdminMember(memberId));
	}

	private DeptMember getAdminMember(Long memberId) {
		// A null or unknown id is refused; the company check goes through the membership's
		// department, whose deleted flag is not looked at.
		DeptMember member = memberId == null ? null : deptMemberRepository.findOne(memberId);
		if (member == null) {
			throw new NotFoundMemberException("department member not found: " + memberId);
		}
		checkCompany(member.getDepartment().getCompanyId());
		return member;
	}

	private SimpleDeptMemberModel toSimpleMemberModel(DeptMember member) {
		SimpleDeptMemberModel model = new SimpleDeptMemberModel();
		model.setId(member.getId());
		model.setDeptId(member.getDeptId());
		model.setDeptName(member.getDepartment().getName());
		model.setDeptCode(member.getDepartment().getCode());
		User user = member.getUser();
		model.setUserId(user.getId());
		model.setLoginId(user.getLoginId());
		model.setName(user.getName());
		model.setEmail(user.getEmail());
		model.setPosition(user.getPosition());
		model.setDutyId(member.getDutyId());
		// The duty is looked up once per membership; a null or unknown dutyId leaves duty name and
		// code null.
		DomainCode duty = member.getDutyId() == null ? null : domainCodeRepository.findOne(member.getDutyId());
		model.setDuty(duty == null ? null : duty.getName());
		model.setDutyCode(duty == null ? null : duty.getCode());
		// The type string comes from the master flag alone.
		model.setType(member.isMaster() ? SimpleDeptMemberModel.TYPE_MASTER : SimpleDeptMemberModel.TYPE_MEMBER);
		model.setRepresentative(member.isRepresentative());
		model.setSortOrder(member.getSortOrder());
		return model;
	}

	/**
	 * Removes the memberships; a user who loses his representative department gets his first
	 * remaining one as representative.
	 */
	@Transactional
	public void deleteDeptMembers(List<Long> memberIds) {
		if (memberIds == null || memberIds.isEmpty()) {
			// An empty or missing id list is refused.
			throw new BadRequestException("no member ids");
		}
		// All ids are resolved and checked first, so an unknown or foreign id deletes nothing.
		List<DeptMember> members = memberIds.stream().map(this::getAdminMember).collect(Collectors.toList());
		for (DeptMember member : members) {
			deptMemberRepository.delete(member);
			touch(member.getDeptId());
		}
		// The deletes are flushed before ensureRepresentative queries the user's remaining
		// memberships.
		deptMemberRepository.flush();
		// Only users who lost a representative membership are revisited, each once.
		members.stream().filter(DeptMember::isRepresentative).map(DeptMember::getUserId).distinct().forEach(this::ensureRepresentative);
	}

	private void ensureRepresentative(Long userId) {
		List<DeptMember> left = deptMemberRepository.findLiveByUserId(userId);
		// If live memberships remain and none is representative, the first one returned takes the
		// flag; a user with none left keeps none.
		if (!left.isEmpty() && left.stream().noneMatch(DeptMember::isRepresentative)) {
			left.get(0).setRepresentative(true);
			deptMemberRepository.save(left.get(0));
		}
	}

	/** Sets the duty (a DUTY code of the company; none when dutyId is null) held in the department. */
	@Transactional
	public SimpleDeptMemberModel updateDeptMemberDuty(Long memberId, Long dutyId) {
		DeptMember member = getAdminMember(memberId);
		// A null dutyId clears the duty; any other must be a DUTY code of the department's
		// company.
		member.setDutyId(checkDuty(member.getDepartment().getCompanyId(), dutyId));
		deptMemberRepository.save(member);
		touch(member.getDeptId());
		return toSimpleMemberModel(member);
	}

	private Long checkDuty(Long companyId, Long dutyId) {
		if (dutyId == null) {
			return null;
		}
		DomainCode duty = domainCodeRepository.findOne(dutyId);
		// An unknown code, a code of another type or of another company all give
		// NotFoundDomainCodeException.
		if (duty == null || duty.getCodeType() != DomainCode.CodeType.DUTY || !duty.getCompanyId().equals(companyId)) {
			throw new NotFoundDomainCodeException("duty not found: " + dutyId);
		}
		return dutyId;
	}

	@Transactional
	public void updateDeptMembersDuty(SessionUser actor, IdsModel memberIds, Long dutyId) {
		// Each member goes through updateDeptMemberDuty with its own company check and stamp; a
		// failure stops the remaining ones.
		for (Long memberId : idsOf(memberIds)) {
			updateDeptMemberDuty(memberId, dutyId);
		}
	}

	/** Makes the member a head ("master") of the department or a plain member ("member"). */
	@Transactional
	public SimpleDeptMemberModel updateDeptMemberType(Long memberId, String type) {
		DeptMember member = getAdminMember(memberId);
		// The type is compared ignoring case; anything else is refused before saving.
		if (SimpleDeptMemberModel.TYPE_MASTER.equalsIgnoreCase(type)) {
			member.setMaster(true);
		} else if (SimpleDeptMemberModel.TYPE_MEMBER.equalsIgnoreCase(type)) {
			member.setMaster(false);
		} else {
			throw new BadRequestException("unknown member type: " + type);
		}
		deptMemberRepository.save(member);
		touch(member.getDeptId());
		return toSimpleMemberModel(member);
	}

	@Transactional
	public void updateDeptMembersType(SessionUser actor, IdsModel memberIds, String type) {
		// Each member goes through updateDeptMemberType; an unknown type fails on the first
		// member.
		for (Long memberId : idsOf(memberIds)) {
			updateDeptMemberType(memberId, type);
		}
	}

	/** Orders the department's members as the ids come; each must be a membership of it. */
	@Transactional
	public List<SimpleDeptMemberModel> changeMemberSortOrder(List<Long> memberIds, Long deptId) {
		Department dept = getAdminDept(deptId);
		if (memberIds == null || memberIds.isEmpty()) {
			throw new BadRequestException("no member ids");
		}
		List<DeptMember> members = new ArrayList<>();
		// Each id must be a membership of this department; one outside it fails the call before
		// any number changes.
		for (Long memberId : memberIds) {
			DeptMember member = getAdminMember(memberId);
			if (!member.getDeptId().equals(dept.getId())) {
				throw new BadRequestException("member " + memberId + " is not in department " + deptId);
			}
			members.add(member);
		}
		// Numbers follow the list, so ids [7, 3] give membership 7 sortOrder 1 and membership 3
		// sortOrder 2; memberships left out of the list keep their numbers.
		for (int i = 0; i < members.size(); i++) {
			members.get(i).setSortOrder(i + 1);
		}
		deptMemberRepository.save(members);
		touch(dept.getId());
		return members.stream().map(this::toSimpleMemberModel).collect(Collectors.toList());
	}

	public boolean isExistMaster(Long deptId) {
		// True if any membership findByDeptId returns is a head, whatever the user's status.
		return deptMemberRepository.findByDeptId(getAdminDept(deptId).getId()).stream().anyMatch(DeptMember::isMaster);
	}

	/**
	 * Moves a membership to another department of the company, at the position sortOrder (from 1;
	 * 0 or beyond the last puts it last); the members there are numbered anew.
	 */
	@Transactional
	public DeptMemberModel moveDeptMember(Long memberId, Long targetDeptId, int sortOrder) {
		DeptMember member = getAdminMember(memberId);
		Department target = getAdminDept(targetDeptId);
		// The target must be in the same company as the membership's current department.
		if (!target.getCompanyId().equals(member.getDepartment().getCompanyId())) {
			throw new NotFoundDepartmentException("department not in the member's company: " + targetDeptId);
		}
		// Another department that already holds the user is refused; the same department is
		// allowed and just reorders.
		if (!target.getId().equals(member.getDeptId())
				&& deptMemberRepository.findByDeptIdAndUserId(target.getId(), member.getUserId()) != null) {
			throw new AlreadyExistDeptMemberException("user " + member.getUserId() + " already in department " + targetDeptId);
		}
		Long oldDeptId = member.getDeptId();
		// The target's memberships without the moving one, in sortOrder order.
		List<DeptMember> members = deptMemberRepository.findByDeptId(target.getId()).stream().filter(m -> !m.getId().equals(member.getId()))
				.sorted(java.util.Comparator.comparingInt(DeptMember::getSortOrder)).collect(Collectors.toList());
		// Counted from 1: with members at 1, 2 and 3, sortOrder 2 inserts at index 1, giving the
		// moved member 2 and the former 2 and 3 the numbers 3 and 4; 0 or past the end appends.
		int at = sortOrder <= 0 || sortOrder > members.size() ? members.size() : sortOrder - 1;
		members.add(at, member);
		member.setDeptId(target.getId());
		member.setDepartment(target);
		// All memberships of the target are renumbered 1 to n; the old department's remaining
		// members keep their numbers.
		for (int i = 0; i < members.size(); i++) {
			members.get(i).setSortOrder(i + 1);
		}
		deptMemberRepository.save(members);
		// Both departments are stamped, the old one first; when they are the same it is stamped
		// twice.
		touch(oldDeptId);
		touch(target.getId());
		return orgReader.toMemberModels(Collections.singletonList(member)).get(0);
	}

	@Transactional
	public void moveDeptMembers(SessionUser actor, IdsModel memberIds, Long deptId) {
		for (Long memberId : idsOf(memberIds)) {
			// Each membership goes last in turn, so ids [a, b] end with b after a.
			moveDeptMember(memberId, deptId, 0);
		}
	}

	/** The user a membership is of. */
	public User getUserByDeptMemberId(Long memberId) {
		return getAdminMember(memberId).getUser();
	}

	/** Whether another department of the company already uses the mail address (its part before "@"). */
	public void duplicateDeptEmailId(Long id, String emailId) {
		// The company comes from the department, or from the session user for an id that finds no
		// department.
		Long companyId = companyOf(id);
		String local = emailId == null ? "" : emailId.trim().toLowerCase();
		int at = local.indexOf('@');
		String wanted = at < 0 ? local : local.substring(0, at);
		for (Department other : departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId)) {
			String email = other.getEmail() == null ? "" : other.getEmail().toLowerCase();
			String otherLocal = email.indexOf('@') < 0 ? email : email.substring(0, email.indexOf('@'));
			// The department itself is skipped, and an empty or null value never clashes.
			if (!other.getId().equals(id) && !wanted.isEmpty() && wanted.equals(otherLocal)) {
				throw new AlreadyExistDeptEmailException("department mail address in use: " + emailId);
			}
		}
	}

	/** Whether another department of the company already uses the code. */
	public void duplicateDeptCode(Long id, String code) {
		Long companyId = companyOf(id);
		for (Department other : departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId)) {
			// The code is trimmed and compared ignoring case; a null code never clashes.
			if (!other.getId().equals(id) && code != null && code.trim().equalsIgnoreCase(other.getCode())) {
				throw new AlreadyExistDeptEmailException("department code in use: " + code);
			}
		}
	}

	/** The company of the department; for a department not made yet (id 0 or unknown), the admin's. */
	private Long companyOf(Long deptId) {
		// With no session user and no such department there is no company to check against, so the
		// call fails.
		Department dept = deptId == null ? null : departmentRepository.findOne(deptId);
		if (dept != null) {
			checkCompany(dept.getCompanyId());
			return dept.getCompanyId();
		}
		SessionUser actor = sessionContext.getSessionUser();
		if (actor == null) {
			throw new NotFoundDepartmentException("department not found: " + deptId);
		}
		return actor.getCompanyId();
	}

	/** What the department holds: its members, sub-departments and attached files, by title. */
	public List<DeptAmountModel> getDeptAmounts(Long id, int page, int offset, String sort, String order) {
		Department dept = getAdminDept(id);
		List<DeptAmountModel> amounts = new ArrayList<>();
		// Members are counted with the LISTED status filter, sub-departments as direct children
		// only.
		amounts.add(new DeptAmountModel("member", deptMemberRepository.countByDeptIdAndUserStatus(dept.getId(), OrgReader.LISTED)));
		amounts.add(new DeptAmountModel("subdepartment", orgReader.getChildren(dept.getId()).size()));
		amounts.add(new DeptAmountModel("attach", attachFileHelper.getAttachFiles(ATTACH_OWNER_TYPE, dept.getId()).size()));
		try {
			// The three entries are sorted and paged like any list; only the page's content is
			// returned.
			ModelSorter.sort(amounts, sort, order);
		} catch (ReflectiveOperationException e) {
			throw new BadRequestException("cannot sort by " + sort, e);
		}
		return OrgReader.toPageModel(amounts, page, offset).getContent();
	}

	/** The company's departments with their members and sub-departments, for the board statistics page. */
	public PageModel<DeptBoardStatModel> getDeptBoardStatList(Long companyId, int page, int offset, String keyword, String searchType, String sort,
			String order) {
		// Reuses the list models and keyword filter of getDeptListBySearch, so the same search
		// types apply.
		List<DeptListModel> depts = filter(toListModels(departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId)),
				keyword, searchType);
		List<DeptBoardStatModel> stats = new ArrayList<>();
		for (DeptListModel dept : depts) {
			DeptBoardStatModel stat = new DeptBoardStatModel();
			stat.setId(dept.getId());
			stat.setName(dept.getName());
			stat.setCode(dept.getCode());
			stat.setParentName(dept.getParentName());
			stat.setMemberCount(dept.getMemberCount());
			stat.setChildCount(dept.getChildCount());
			stats.add(stat);
		}
		try {
			ModelSorter.sort(stats, sort, order);
		} catch (ReflectiveOperationException e) {
			throw new BadRequestException("cannot sort by " + sort, e);
		}
		return OrgReader.toPageModel(stats, page, offset);
	}

	/** The company's departments as the CSV export writes them, parents before children, then by the property given. */
	public PageModel<SimpleDeptModel> getDeptOrgList(Long companyId, int page, int offset, String sort, String order) {
		List<SimpleDeptModel> models = new ArrayList<>();
		// The license is checked once for the whole list.
		boolean withApproval = configProvider.hasApprovalPackLicense();
		for (Department root : orgReader.getRoots(companyId)) {
			// Each root's subtree in the order getSelfAndDescendants returns; ModelSorter.page
			// then sorts and pages the whole list.
			for (Department dept : orgReader.getSelfAndDescendants(root)) {
				SimpleDeptModel model = toSimpleDeptModel(dept);
				model.setWithApproval(withApproval);
				models.add(model);
			}
		}
		return ModelSorter.page(models, page, offset, sort, order);
	}

	/** All the company's memberships in departments not deleted, by department then by the property given, as the member CSV export writes them. */
	public PageModel<SimpleDeptMemberModel> getDeptMemberList(Long companyId, int page, int offset, String sort, String order) {
		List<SimpleDeptMemberModel> models = new ArrayList<>();
		for (Department root : orgReader.getRoots(companyId)) {
			for (Department dept : orgReader.getSelfAndDescendants(root)) {
				// One query per department, each sorted by membership sortOrder and limited to
				// LISTED users.
				deptMemberRepository.findByDeptIdsAndUserStatus(Collections.singletonList(dept.getId()), OrgReader.LISTED, new Sort("sortOrder"))
						.forEach(member -> models.add(toSimpleMemberModel(member)));
			}
		}
		return ModelSorter.page(models, page, offset, sort, order);
	}

	/**
	 * Imports departments from an uploaded CSV file in the export's columns (name, code, parent
	 * code, mail address, order[, abbreviation]) after a header line. writeType "add" only
	 * creates (a taken code fails the row), "update" also changes the department of the code. A
	 * parent is a department of the company or one made by an earlier row; none means the root.
	 * Each row's result is kept in the company's latest department CSV job.
	 */
	@Transactional
	public void createDeptByCSV(Long companyId, Long userId, UploadAttachModel csvModel, String writeType) throws IOException {
		// The write type is checked and the file read before a job is started, so a bad type or
		// unreadable file leaves no job behind.
		boolean update = checkWriteType(writeType);
		List<String[]> rows = readCsv(csvModel);
		AdminJob job = importJobRunner.start(companyId, userId, DEPT_CSV_JOB);
		// The update flag is fixed for the whole file and each row goes through importDept.
		importJobRunner.run(job, rows, row -> importDept(companyId, row, update));
	}

	private static boolean checkWriteType(String writeType) {
		// Either value ignoring case is accepted; true means update.
		if (!WRITE_ADD.equalsIgnoreCase(writeType) && !WRITE_UPDATE.equalsIgnoreCase(writeType)) {
			throw new BadRequestException("write type must be add or update: " + writeType);
		}
		return WRITE_UPDATE.equalsIgnoreCase(writeType);
	}

	/** The rows of the uploaded CSV file, its header left out. */
	private List<String[]> readCsv(UploadAttachModel csvModel) throws IOException {
		if (csvModel == null || csvModel.getFilePath() == null) {
			throw new BadRequestException("no uploaded file");
		}
		File file = attachFileHelper.getTempFile(csvModel.getHostId(), csvModel.getFilePath());
		// The file is read as UTF-8 and closed by try-with-resources.
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			List<String[]> rows = CsvParser.parse(reader);
			// The first row is the header; a file with only a header gives no rows, an empty file
			// an empty list.
			return rows.isEmpty() ? rows : new ArrayList<>(rows.subList(1, rows.size()));
		}
	}

	private static String cell(String[] row, int index) {
		// A missing trailing column and a blank cell both give null, so short rows are read
		// without failing.
		return index < row.length ? trimToNull(row[index]) : null;
	}

	/**
	 * Writes one department row of an import; refuses it (a failed row leaves the import going)
	 * before writing anything.
	 */
	@Transactional(noRollbackFor = RuntimeException.class)
	public void importDept(Long companyId, String[] row, boolean update) {
		String name = cell(row, 0);
		String code = cell(row, 1);
		String parentCode = cell(row, 2);
		String email = cell(row, 3);
		String order = cell(row, 4);
		// Name and code are both required; the other cells may be empty.
		if (name == null || code == null) {
			throw new BadRequestException("name and code are required");
		}
		int sortOrder;
		try {
			// An empty order cell means 0, which later keeps the current order or appends.
			sortOrder = order == null ? 0 : Integer.parseInt(order);
		} catch (NumberFormatException e) {
			throw new BadRequestException("order is not a number: " + order);
		}
		// Live departments are read again for each row, so a department saved by an earlier row
		// can serve as a parent; codes match ignoring case.
		List<Department> depts = departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId);
		Department dept = depts.stream().filter(d -> code.equalsIgnoreCase(d.getCode())).findFirst().orElse(null);
		// In add mode an existing code fails the row before anything is written.
		if (dept != null && !update) {
			throw new AlreadyExistDeptEmailException(ExceptionMessageKey.ALREADY_EXIST_DEPT_CODE);
		}
		Department parent;
		if (parentCode == null) {
			// Without a parent code the department goes under the first live root.
			parent = depts.stream().filter(Department::isRoot).findFirst().orElseThrow(() -> new BadRequestException("no root department"));
		} else {
			parent = depts.stream().filter(d -> parentCode.equalsIgnoreCase(d.getCode())).findFirst()
					.orElseThrow(() -> new BadRequestException("no department of parent code " + parentCode));
		}
		// The root may be updated but not given a parent code.
		if (dept != null && dept.isRoot() && parentCode != null) {
			throw new BadRequestException("the root department cannot move");
		}
		// self is a final copy for the lambda; the row's address may not be used by any other live
		// department, the department itself excepted.
		Department self = dept;
		if (email != null && depts.stream().anyMatch(d -> d != self && email.equalsIgnoreCase(d.getEmail()))) {
			throw new AlreadyExistDeptEmailException(ExceptionMessageKey.ALREADY_EXIST_DEPT_EMAIL);
		}
		// For an update, the chain upward from the new parent must not reach the department, so
		// moving A under its grandchild C fails.
		if (dept != null && !dept.isRoot() && isUnder(parent, dept, depts)) {
			throw new BadRequestException("a department cannot move under itself");
		}
		// A new department takes the row's code; an existing one keeps its stored code, so an "hr"
		// row updating "HR" leaves "HR".
		if (dept == null) {
			dept = new Department();
			dept.setCompanyId(companyId);
			dept.setCode(code);
		}
		dept.setName(name);
		// An empty address cell clears the stored address on update.
		dept.setEmail(email);
		// The abbreviation is touched only when a sixth column exists; present but blank, it
		// clears the value.
		if (row.length > 5) {
			dept.setAbbreviation(cell(row, 5));
		}
		// An existing root keeps its parent; any other department, and any new one, takes the
		// row's parent.
		if (!dept.isRoot() || dept.getId() == null) {
			dept.setParentId(parent.getId());
		}
		// A positive order wins; otherwise an existing department keeps its order and a new one
		// goes after the parent's last child.
		dept.setSortOrder(sortOrder > 0 ? sortOrder : dept.getId() != null ? dept.getSortOrder() : nextSortOrder(parent.getId()));
		dept.setUpdatedAt(new Date());
		departmentRepository.save(dept);
	}

	/** Whether candidate is the department or below it. */
	private static boolean isUnder(Department candidate, Department dept, List<Department> depts) {
		// Walks upward from candidate through parent ids among the live departments; the seen set
		// stops the walk if an id repeats, and a parent outside the list ends it.
		Map<Long, Department> byId = depts.stream().collect(Collectors.toMap(Department::getId, d -> d));
		Set<Long> seen = new java.util.HashSet<>();
		for (Department current = candidate; current != null && seen.add(current.getId()); current = byId.get(current.getParentId())) {
			if (current.getId().equals(dept.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Imports memberships from an uploaded CSV file in the member export's columns (department
	 * code, department name, login id, name, type, duty code, representative) after a header
	 * line. writeType "add" only adds (a membership already there fails the row), "update" also
	 * changes the type, duty and representative flag of one already there.
	 */
	@Transactional
	public void createDeptMemberByCSV(Long companyId, Long userId, UploadAttachModel csvModel, String writeType) throws IOException {
		boolean update = checkWriteType(writeType);
		List<String[]> rows = readCsv(csvModel);
		AdminJob job = importJobRunner.start(companyId, userId, DEPT_MEMBER_CSV_JOB);
		importJobRunner.run(job, rows, row -> importMember(companyId, row, update));
	}

	void importMember(Long companyId, String[] row, boolean update) {
		// Columns 1 and 3, department name and user name, are not read.
		String deptCode = cell(row, 0);
		String loginId = cell(row, 2);
		String type = cell(row, 4);
		String dutyCode = cell(row, 5);
		// Only "true", ignoring case, asks for representative; anything else or an empty cell does
		// not.
		boolean representative = "true".equalsIgnoreCase(cell(row, 6));
		if (deptCode == null || loginId == null) {
			throw new BadRequestException("department code and login id are required");
		}
		Department dept = departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId).stream()
				.filter(d -> deptCode.equalsIgnoreCase(d.getCode())).findFirst()
				.orElseThrow(() -> new BadRequestException("no department of code " + deptCode));
		// The login id is looked up within the company; a missing or DELETED user fails the row.
		User user = userRepository.findByLoginIdAndCompanyId(loginId, companyId);
		if (user == null || user.getStatus() == User.Status.DELETED) {
			throw new BadRequestException("no user of login id " + loginId);
		}
		// An empty type is allowed and makes a plain member; any other value must be master or
		// member.
		if (type != null && !SimpleDeptMemberModel.TYPE_MASTER.equalsIgnoreCase(type) && !SimpleDeptMemberModel.TYPE_MEMBER.equalsIgnoreCase(type)) {
			throw new BadRequestException("unknown member type: " + type);
		}
		Long dutyId = null;
		if (dutyCode != null) {
			// The duty is found by its code among the company's DUTY codes.
			DomainCode duty = domainCodeRepository.findByCompanyIdAndCodeTypeAndCode(companyId, DomainCode.CodeType.DUTY, dutyCode);
			if (duty == null) {
				throw new NotFoundDomainCodeException("no duty of code " + dutyCode);
			}
			dutyId = duty.getId();
		}
		boolean master = SimpleDeptMemberModel.TYPE_MASTER.equalsIgnoreCase(type);
		DeptMember member = deptMemberRepository.findByDeptIdAndUserId(dept.getId(), user.getId());
		// In add mode an existing membership fails the row.
		if (member != null && !update) {
			throw new AlreadyExistDeptMemberException(ExceptionMessageKey.ALREADY_ADDED_MEMBER);
		}
		if (member == null) {
			member = addMember(dept, user, dutyId, master);
		} else {
			// On update the duty and head flag are overwritten, so empty cells clear the duty and
			// make a plain member.
			member.setDutyId(dutyId);
			member.setMaster(master);
			deptMemberRepository.save(member);
			touch(dept.getId());
		}
		// Only when the row asks for representative and the membership lacks it: each of the
		// user's memberships keeps the flag only if it is this one, and a "false" cell never
		// clears a flag already set.
		if (representative && !member.isRepresentative()) {
			for (DeptMember other : deptMemberRepository.findByUserId(user.getId())) {
				other.setRepresentative(other.getId().equals(member.getId()));
			}
			member.setRepresentative(true);
			deptMemberRepository.save(member);
		}
	}

	/** The company's latest department CSV import job; NotFoundException when it has none. */
	public AdminJobStatusModel getLatestJobStatus(Long companyId) {
		AdminJob dept = importJobRunner.getLatest(companyId, DEPT_CSV_JOB);
		AdminJob member = importJobRunner.getLatest(companyId, DEPT_MEMBER_CSV_JOB);
		// The later of the two imports by job id: a department job wins only with the higher id,
		// and either job alone is returned as it is.
		AdminJob latest = dept == null ? member : member == null || dept.getId() > member.getId() ? dept : member;
		if (latest == null) {
			throw new NotFoundException("no department import job");
		}
		return new AdminJobStatusModel(latest);
	}

	/** The failed rows of the job as a CSV file in the import's columns, with the reason of each. */
	public File getJobResultFailsAsFile(Long jobId, String jobName) throws IOException {
		// Member jobs get the member export columns; any other job name gets the department
		// columns, with or without the approval ones depending on the license.
		String[] keys = DEPT_MEMBER_CSV_JOB.equals(jobName) ? CsvFieldConstants.DEPARTMENT_MEMBER_EXPORT
				: configProvider.hasApprovalPackLicense() ? CsvFieldConstants.DEPARTMENTS_EXPORT_WITH_APPROVAL : CsvFieldConstants.DEPARTMENTS_EXPORT;
		// Each field key is turned into its header label.
		String[] header = java.util.Arrays.stream(keys).map(messageSourceHelper::getMessage).toArray(String[]::new);
		return importJobRunner.writeCsv(header, importJobRunner.getLines(jobId, true));
	}

	@Transactional
	public void deleteAdminJob(Long companyId, AdminJobStatusModel job) {
		// The company id goes with the job id to the runner.
		importJobRunner.delete(companyId, job.getJobId());
	}

	@Transactional
	public void cancelledAdminJob(Long companyId, AdminJobStatusModel job) {
		// The company id goes with the job id to the runner.
		importJobRunner.cancel(companyId, job.getJobId());
	}

	/** How many deleted departments the company keeps, and the attached files they hold. */
	public DeptTotalCountModel deleteDeptsInfo(Long companyId) {
		DeptTotalCountModel model = new DeptTotalCountModel();
		// Every deleted department counts once; those with attached files also add to
		// withAttachCount and their file count to attachCount.
		for (Department dept : departmentRepository.findByCompanyIdAndDeletedTrue(companyId)) {
			model.setDeletedCount(model.getDeletedCount() + 1);
			int attachCount = attachFileHelper.getAttachFiles(ATTACH_OWNER_TYPE, dept.getId()).size();
			if (attachCount > 0) {
				model.setWithAttachCount(model.getWithAttachCount() + 1);
				model.setAttachCount(model.getAttachCount() + attachCount);
			}
		}
		return model;
	}

	/** The deleted departments of the company whose name (or code, searchType "code") holds the keyword. */
	public PageModel<DeleteDeptModel> getDeleteDepts(Long companyId, String searchType, String keyword, int page, int offset, String[] sorts)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// A null or blank keyword lists every deleted department.
		String word = keyword == null ? "" : keyword.trim().toLowerCase();
		List<DeleteDeptModel> models = new ArrayList<>();
		for (Department dept : departmentRepository.findByCompanyIdAndDeletedTrue(companyId)) {
			// searchType "code", matched exactly and case-sensitively, searches the code; any
			// other value the name.
			String value = "code".equals(searchType) ? dept.getCode() : dept.getName();
			if (word.isEmpty() || (value != null && value.toLowerCase().contains(word))) {
				models.add(toDeleteDeptModel(dept));
			}
		}
		if (sorts != null && sorts.length > 0) {
			// Only the first sort key is used; none leaves the repository order.
			ModelSorter.sort(models, sorts[0]);
		}
		return OrgReader.toPageModel(models, page, offset);
	}

	private DeleteDeptModel toDeleteDeptModel(Department dept) {
		DeleteDeptModel model = new DeleteDeptModel();
		model.setId(dept.getId());
		model.setCompanyId(dept.getCompanyId());
		model.setParentId(dept.getParentId());
		model.setParentName(nameOf(dept.getParentId()));
		model.setName(dept.getName());
		model.setCode(dept.getCode());
		model.setEmail(dept.getEmail());
		model.setDeletedAt(dept.getDeletedAt());
		// Counts every membership findByDeptId returns, with no user status filter.
		model.setMemberCount(deptMemberRepository.findByDeptId(dept.getId()).size());
		model.setAttachCount(attachFileHelper.getAttachFiles(ATTACH_OWNER_TYPE, dept.getId()).size());
		return model;
	}

	/** A deleted department of the user's company. */
	public DeleteDeptModel getDeleteDeptInfo(Long userId, Long deptId) {
		// The company is the user's, and the department must be deleted and of that company.
		return toDeleteDeptModel(getDeletedDept(companyOfUser(userId), deptId));
	}

	private Long companyOfUser(Long userId) {
		User user = userId == null ? null : userRepository.findOne(userId);
		if (user == null) {
			throw new NotFoundUserException("user not found: " + userId);
		}
		return user.getCompanyId();
	}

	/** Changes a deleted department's name, code and mail address (those given). */
	@Transactional
	public DeleteDeptModel updateDeletedDept(Long id, DeleteDeptModel model) {
		Department dept = departmentRepository.findOne(id);
		// Only a department marked deleted is accepted here; a live one is reported as not found.
		if (dept == null || !dept.isDeleted()) {
			throw new NotFoundDepartmentException("deleted department not found: " + id);
		}
		checkCompany(dept.getCompanyId());
		if (model.getName() != null && model.getName().trim().isEmpty()) {
			throw new BadRequestException("department name is empty");
		}
		// Checked against live departments, so the edited code or address stays free for a later
		// restore.
		checkUnique(dept.getCompanyId(), dept.getId(), model.getCode(), model.getEmail());
		if (model.getName() != null) {
			dept.setName(model.getName().trim());
		}
		if (model.getCode() != null) {
			dept.setCode(trimToNull(model.getCode()));
		}
		if (model.getEmail() != null) {
			dept.setEmail(trimToNull(model.getEmail()));
		}
		return toDeleteDeptModel(departmentRepository.save(dept));
	}

	/** Removes the attached files the deleted departments of the user's company hold. */
	@Transactional
	public void deleteDeptAttachFile(Long userId, List<Long> ids) {
		// Every id is checked as a deleted department of the user's company before any file is
		// removed.
		for (Department dept : getDeletedDepts(companyOfUser(userId), ids)) {
			attachFileHelper.deleteAttachFiles(ATTACH_OWNER_TYPE, dept.getId());
		}
	}

	/** Removes deleted departments of the user's company for good, with their memberships and attached files. */
	@Transactional
	public void deleteDeletedDept(Long userId, List<Long> ids) {
		for (Department dept : getDeletedDepts(companyOfUser(userId), ids)) {
			// Memberships are deleted and flushed before ensureRepresentative reassigns
			// representatives among those that remain.
			List<DeptMember> members = deptMemberRepository.findByDeptId(dept.getId());
			deptMemberRepository.delete(members);
			deptMemberRepository.flush();
			members.stream().filter(DeptMember::isRepresentative).map(DeptMember::getUserId).distinct().forEach(this::ensureRepresentative);
			attachFileHelper.deleteAttachFiles(ATTACH_OWNER_TYPE, dept.getId());
			// Any department still pointing at this one moves to its parent first, so deleting B
			// in A, B, C puts C under A.
			for (Department child : departmentRepository.findByParentId(dept.getId())) {
				child.setParentId(dept.getParentId());
				departmentRepository.save(child);
			}
			departmentRepository.delete(dept);
		}
	}

	/** Sets how the company orders department members ("sortOrder", "name" or "employeeNumber"). */
	@Transactional
	public void saveOrderConfig(Long companyId, DeptOrderConfigModel orderConfig) {
		// A missing config or an order OrgReader does not accept is refused before any write.
		if (orderConfig == null || !OrgReader.isMemberOrder(orderConfig.getMemberOrder())) {
			throw new BadRequestException("unknown member order: " + (orderConfig == null ? null : orderConfig.getMemberOrder()));
		}
		// Upsert of one ORG config row per company, created on first save.
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.ORG,
				OrgReader.MEMBER_ORDER);
		if (config == null) {
			config = new CompanyConfig();
			config.setCompanyId(companyId);
			config.setConfigType(CompanyConfig.ConfigType.ORG);
			config.setConfigName(OrgReader.MEMBER_ORDER);
		}
		config.setConfigValue(orderConfig.getMemberOrder());
		companyConfigRepository.save(config);
		// The company id is written back into the caller's model.
		orderConfig.setCompanyId(companyId);
	}

	/**
	 * The company's departments (not deleted) changed after the revision date (ISO 8601, e.g.
	 * 2024-01-31T00:00:00.000Z), themselves or their members; all of them without one.
	 */
	public List<SimpleDeptModel> getDeptAsChangedMember(Long companyId, String dateAsRevision) {
		Date revision = null;
		if (StringUtil.isNotEmpty(dateAsRevision)) {
			try {
				// The string is parsed as an XML Schema dateTime; a malformed value becomes a
				// BadRequestException.
				revision = javax.xml.bind.DatatypeConverter.parseDateTime(dateAsRevision).getTime();
			} catch (IllegalArgumentException e) {
				throw new BadRequestException("bad revision date: " + dateAsRevision, e);
			}
		}
		Date after = revision;
		// Strictly after the revision; member changes count because the member methods stamp the
		// department's updatedAt.
		return departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId).stream()
				.filter(dept -> after == null || dept.getUpdatedAt().after(after)).map(this::toSimpleDeptModel).collect(Collectors.toList());
	}

	/** The child departments and members of the company's departments, for a directory sync client. */
	public PageModel<DeptChildrenModel> getDeptChildrenAsHistory(Long companyId, Date dateAsRevision, int page, int offset) {
		// Same feed as getDeptMembersAsChanged for the company.
		return getDeptMembersAsChanged(companyId, dateAsRevision, page, offset);
	}

	/** The company's departments (not deleted) in their order, each with its parent's code, as a partner system reads them. */
	public List<AllianceDepartmentModel> getAllDepartments(Long companyId) {
		List<Department> depts = departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId);
		Map<Long, String> codes = new LinkedHashMap<>();
		// Codes of live departments by id; a department whose parent is not in this map gets a
		// null parent code.
		depts.forEach(dept -> codes.put(dept.getId(), dept.getCode()));
		return depts.stream().map(dept -> {
			AllianceDepartmentModel model = new AllianceDepartmentModel();
			model.setId(dept.getId());
			model.setCompanyId(dept.getCompanyId());
			model.setParentId(dept.getParentId());
			model.setParentCode(codes.get(dept.getParentId()));
			model.setCode(dept.getCode());
			model.setName(dept.getName());
			model.setEmail(dept.getEmail());
			model.setSortOrder(dept.getSortOrder());
			model.setUpdatedAt(dept.getUpdatedAt());
			return model;
		}).collect(Collectors.toList());
	}

	/** The memberships of active users in the company's departments (not deleted), as a partner system reads them. */
	public List<AllianceDeptMemberModel> getAllianceDeptMembers(Long companyId) {
		Map<Long, String> depts = new LinkedHashMap<>();
		departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId).forEach(dept -> depts.put(dept.getId(), dept.getCode()));
		// A company without live departments returns an empty list and skips the member query.
		if (depts.isEmpty()) {
			return new ArrayList<>();
		}
		Map<Long, String> duties = new LinkedHashMap<>();
		// The company's DUTY codes by id, so each membership's duty code is a map lookup.
		domainCodeRepository.findByCompanyIdAndCodeTypeOrderBySortOrderAscNameAsc(companyId, DomainCode.CodeType.DUTY)
				.forEach(duty -> duties.put(duty.getId(), duty.getCode()));
		// Members of ACTIVE_STATUSES users, ordered by department, then membership sortOrder, then
		// id.
		return deptMemberRepository.findByDeptIdsAndUserStatus(depts.keySet(), UserService.ACTIVE_STATUSES, new Sort("deptId", "sortOrder", "id"))
				.stream().map(member -> {
					AllianceDeptMemberModel model = new AllianceDeptMemberModel();
					model.setDeptId(member.getDeptId());
					model.setDeptCode(depts.get(member.getDeptId()));
					model.setUserId(member.getUserId());
					model.setEmail(member.getUser().getEmail());
					model.setDutyCode(duties.get(member.getDutyId()));
					model.setMaster(member.isMaster());
					model.setRepresentative(member.isRepresentative());
					model.setSortOrder(member.getSortOrder());
					return model;
				}).collect(Collectors.toList());
	}
}
