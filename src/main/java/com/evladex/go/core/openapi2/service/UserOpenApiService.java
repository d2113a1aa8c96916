/*
 * Serves user profiles and site user administration through the OpenAPI. Each public method
 * resolves the target user or the requester, then checks access through OpenApiRequesterService:
 * the same site for reading a profile, the user himself or a site admin for changing one, and a
 * site admin for listing and managing users. Position, grade and user-group codes are
 * UserDomainCode rows, and departments are DeptMember rows changed through DeptWebService. Both
 * are applied after the user is saved, so a new user already has an id. Deletion only sets status
 * DELETED, and getTarget and the listing then treat the user as gone. Results are mapped to V1
 * models, with codes and departments loaded in one batch per list.
 */
package com.evladex.go.core.openapi2.service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.secure.exception.EncodingException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.ServiceEnvironmentHolder;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.UserDomainCode;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.exception.NotFoundEntityException;
import com.evladex.go.core.exception.StopAccountException;
import com.evladex.go.core.openapi2.model.UserProfileUpdateV1Model;
import com.evladex.go.core.openapi2.model.UserProfileV1Model;
import com.evladex.go.core.openapi2.model.UserUpdateV1Model;
import com.evladex.go.core.openapi2.model.UserV1Model;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.repository.UserDomainCodeRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.core.service.OrgReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.authc.credential.PasswordService;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Users through the OpenAPI: a user's profile (read within the site; changed by himself or his
 * site admin) and, for the site admin (or a system admin), the users of his site.
 */
@Service
@RequiredArgsConstructor
public class UserOpenApiService {

	/**
	 * Shiro's DefaultPasswordService salts each hash randomly, so the same password encodes to a
	 * different string each time.
	 */
	private static final PasswordService PASSWORD_SERVICE = new DefaultPasswordService();
	/**
	 * Compared with the lower-cased text after the last dot of the file name.
	 */
	private static final Set<String> PHOTO_TYPES = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp"));
	/**
	 * Sort properties outside this set are refused before any query, and so is a null property.
	 */
	private static final Set<String> SORTABLE = new HashSet<>(Arrays.asList("name", "loginId", "email", "employeeNumber", "createdAt"));
	/**
	 * Birthdays are both parsed and formatted with this pattern.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private final UserRepository userRepository;
	private final UserDomainCodeRepository userDomainCodeRepository;
	private final DomainCodeRepository domainCodeRepository;
	private final DeptMemberRepository deptMemberRepository;
	private final DeptWebService deptWebService;
	private final OrgReader orgReader;
	private final CompanyService companyService;
	private final AttachFileHelper attachFileHelper;
	private final OpenApiRequesterService requesterService;

	/** The profile of a user of the requester's site. */
	@Transactional(readOnly = true)
	public UserProfileV1Model getProfile(Long requesterId, Long targetUserId) {
		// Resolving the target first means an unknown or deleted id gives NotFoundException before
		// the requester is checked.
		User target = getTarget(targetUserId);
		requesterService.checkSameCompany(requesterId, target.getCompanyId());
		return toProfile(target);
	}

	/**
	 * Changes the profile items given (an empty one is cleared): the user himself or his site admin.
	 *
	 * @throws ParseException when the birthday is not "yyyy-MM-dd"
	 */
	@Transactional
	public UserProfileV1Model updateProfile(Long requesterId, Long targetUserId, UserProfileUpdateV1Model model) throws ParseException {
		User target = getEditableTarget(requesterId, targetUserId);
		if (model.getBirthday() != null) {
			// An empty string clears the birthday and null leaves it. Parsing is strict, so
			// "2021-02-30" throws ParseException.
			target.setBirthday(model.getBirthday().isEmpty() ? null : parseDate(model.getBirthday()));
		}
		// Unlike the admin update, values here are stored untrimmed, and an empty string clears
		// the item.
		target.setMobileNo(change(target.getMobileNo(), model.getMobileNo()));
		target.setDirectTel(change(target.getDirectTel(), model.getDirectTel()));
		target.setJob(change(target.getJob(), model.getJob()));
		target.setLocation(change(target.getLocation(), model.getLocation()));
		target.setSelfInfo(change(target.getSelfInfo(), model.getSelfInfo()));
		target.touch();
		return toProfile(userRepository.save(target));
	}

	/**
	 * Makes the picture (jpg, png, gif or bmp) the user's profile photo: the user himself or his site
	 * admin.
	 */
	@Transactional
	public void uploadProfilePhoto(Long requesterId, Long targetUserId, MultipartFile file) {
		User target = getEditableTarget(requesterId, targetUserId);
		String name = file == null ? null : file.getOriginalFilename();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		// A missing name or missing extension gives dot -1, and a leading dot as in ".png" gives
		// 0, so both are refused. "me.PNG" passes as "png".
		if (file == null || file.isEmpty() || dot <= 0 || !PHOTO_TYPES.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
			throw new BadRequestException("not a picture: " + name);
		}
		try {
			String path = attachFileHelper.saveTempFile(file.getInputStream());
			// The helper's returned path is appended directly after "small", so the thumbnail
			// value depends on that path's exact form.
			target.setThumbnail("thumb/temp/" + ServiceEnvironmentHolder.getHostId() + "/small" + path);
		} catch (IOException e) {
			// A failure reading the upload or storing it becomes a bad request.
			throw new BadRequestException("the picture cannot be stored", e);
		}
		target.touch();
		userRepository.save(target);
	}

	/**
	 * One page of the users of the requester's site (site admin), filtered by position, grade,
	 * user group, status ("online", "dormant", "stop") and department, and searched by
	 * "nameAndEmail", "name", "email" or "employeeNumber".
	 */
	@Transactional(readOnly = true)
	public PageModel<UserV1Model> getUsers(Long accountId, int page, int offset, Long positionFilter, Long gradeFilter, Long userGroupFilter,
			String statusFilter, Long deptFilter, String searchType, String keyword, String direction, String property) {
		User requester = requesterService.getRequester(accountId);
		// The requester's own site is listed, so a system admin also sees only his own site here.
		Long companyId = requester.getCompanyId();
		requesterService.checkSiteAdmin(accountId, companyId);
		if (!SORTABLE.contains(property)) {
			throw new BadRequestException("cannot sort users by " + property);
		}
		// Any direction other than "desc" sorts ascending. The id is a second key so ties keep a
		// fixed order and pages do not overlap.
		Sort sort = new Sort("desc".equalsIgnoreCase(direction) ? Sort.Direction.DESC : Sort.Direction.ASC, property).and(new Sort("id"));
		// Every non-deleted user of the site is loaded, and each filter below narrows this list in
		// memory before paging.
		List<User> users = userRepository.findByCompanyIdAndStatusNot(companyId, User.Status.DELETED, sort);
		if (StringUtil.isNotEmpty(statusFilter)) {
			User.Status status = toStatus(statusFilter);
			users = users.stream().filter(user -> user.getStatus() == status).collect(Collectors.toList());
		}
		// Each code given narrows the list on its own, so position 5 and grade 9 together keep
		// only users holding both.
		for (Long codeId : new Long[] {positionFilter, gradeFilter, userGroupFilter}) {
			if (codeId != null) {
				Set<Long> holders = userDomainCodeRepository.findByDomainCodeIdIn(Collections.singletonList(codeId)).stream()
						.map(UserDomainCode::getUserId).collect(Collectors.toSet());
				users = users.stream().filter(user -> holders.contains(user.getId())).collect(Collectors.toList());
			}
		}
		if (deptFilter != null) {
			Set<Long> members = deptMemberRepository.findByDeptId(deptFilter).stream().map(DeptMember::getUserId).collect(Collectors.toSet());
			users = users.stream().filter(user -> members.contains(user.getId())).collect(Collectors.toList());
		}
		// A blank keyword skips searching, so an unknown search type is refused only when a
		// keyword is sent.
		if (StringUtil.isNotEmpty(keyword) && !keyword.trim().isEmpty()) {
			String word = keyword.trim().toLowerCase(Locale.ROOT);
			users = users.stream().filter(user -> matches(user, searchType, word)).collect(Collectors.toList());
		}
		PageModel<User> pageOfUsers = OrgReader.toPageModel(users, page, offset);
		// Only the page's users are mapped, so code and department lookups cover just that page.
		return new PageModel<>(toV1Models(pageOfUsers.getContent()), pageOfUsers.getPageInfo());
	}

	/** A user of the requester's site (site admin). */
	@Transactional(readOnly = true)
	public UserV1Model getUser(Long accountId, Long userId) {
		User target = getTarget(userId);
		// checkSiteAdmin against the target's site lets a system admin read a user of any site.
		requesterService.checkSiteAdmin(accountId, target.getCompanyId());
		return toV1Models(Collections.singletonList(target)).get(0);
	}

	/**
	 * Creates a user of the requester's site (site admin): login id, name and password are needed;
	 * the mail address is the login id at the site's mail domain unless one is given.
	 *
	 * @throws NotFoundEntityException when a code id is not the site's
	 * @throws NotFoundDepartmentException when a department is not the site's
	 */
	@Transactional
	public UserV1Model createUser(Long accountId, UserUpdateV1Model model) {
		User requester = requesterService.getRequester(accountId);
		Long companyId = requester.getCompanyId();
		requesterService.checkSiteAdmin(accountId, companyId);
		if (model == null || blank(model.getLoginId()) || blank(model.getName()) || blank(model.getPassword())) {
			throw new BadRequestException("login id, name and password are required");
		}
		// Trimmed and lower-cased, so " John.Doe " becomes "john.doe". Uniqueness is checked only
		// within the site.
		String loginId = model.getLoginId().trim().toLowerCase(Locale.ROOT);
		if (!loginId.matches("[a-z0-9._-]+") || userRepository.findByLoginIdAndCompanyId(loginId, companyId) != null) {
			throw new BadRequestException("login id not valid or in use: " + loginId);
		}
		Company company = companyService.getCompany(companyId);
		// Without an address, the default is the login id, "@" and the site's domain name.
		String email = blank(model.getEmail()) ? loginId + "@" + company.getDomainName() : model.getEmail().trim();
		// No user id is passed, so any existing user holding the address, in any case, causes a
		// refusal.
		checkEmail(email, null);

		User user = new User();
		user.setCompanyId(companyId);
		user.setLoginId(loginId);
		user.setEmail(email);
		user.setPassword(encodePassword(model.getPassword()));
		user.setPasswordChangedAt(new Date());
		// A new user is online unless a status is given, and toStatus refuses an unknown one.
		user.setStatus(blank(model.getStatus()) ? User.Status.ONLINE : toStatus(model.getStatus()));
		user.setLocale(blank(model.getLocale()) ? company.getLocale() : model.getLocale().trim());
		apply(user, model);
		// Saved before the codes and departments, because their rows need the new user's id.
		user = userRepository.save(user);
		applyCodes(user, model);
		if (model.getDeptIds() != null) {
			for (Long deptId : model.getDeptIds()) {
				// Departments are checked one at a time, just before each is joined.
				checkDept(deptId, companyId);
				deptWebService.addDeptMember(user.getId(), deptId);
			}
		}
		return toV1Models(Collections.singletonList(user)).get(0);
	}

	/**
	 * Changes a user of the requester's site (site admin): the fields given. A stopped account
	 * takes only a change of its status until it is online again.
	 *
	 * @throws StopAccountException for another change of a stopped account
	 */
	@Transactional
	public UserV1Model updateUser(Long accountId, Long userId, UserUpdateV1Model model) {
		User user = getTarget(userId);
		requesterService.checkSiteAdmin(accountId, user.getCompanyId());
		User.Status status = blank(model.getStatus()) ? null : toStatus(model.getStatus());
		// A stopped user passes only when the request sets a status other than stop. With status
		// "online", the other fields sent are applied as well. With no status, the whole request
		// is refused.
		if (user.getStatus() == User.Status.STOP && (status == null || status == User.Status.STOP)) {
			throw new StopAccountException("the account is stopped: " + userId);
		}
		if (status != null) {
			user.setStatus(status);
		}
		// A login id may be sent only when it equals the current one, ignoring case and
		// surrounding spaces.
		if (model.getLoginId() != null && !model.getLoginId().trim().equalsIgnoreCase(user.getLoginId())) {
			throw new BadRequestException("the login id cannot change");
		}
		if (!blank(model.getEmail())) {
			// Passing the user's own id lets him keep or re-send his current address.
			checkEmail(model.getEmail().trim(), user.getId());
			user.setEmail(model.getEmail().trim());
		}
		if (!blank(model.getPassword())) {
			user.setPassword(encodePassword(model.getPassword()));
			user.setPasswordChangedAt(new Date());
		}
		if (!blank(model.getLocale())) {
			user.setLocale(model.getLocale().trim());
		}
		// A name sent as blank is refused, while a null name keeps the current one.
		if (model.getName() != null && blank(model.getName())) {
			throw new BadRequestException("name is empty");
		}
		apply(user, model);
		user.touch();
		user = userRepository.save(user);
		// Codes and departments change after the save, as in createUser.
		applyCodes(user, model);
		if (model.getDeptIds() != null) {
			updateDepts(user, model.getDeptIds());
		}
		return toV1Models(Collections.singletonList(user)).get(0);
	}

	/** Deletes users of the requester's site (site admin) with their memberships; not the requester. */
	@Transactional
	public void deleteUser(Long accountId, List<Long> userIds) {
		if (userIds == null || userIds.isEmpty()) {
			throw new BadRequestException("no user ids");
		}
		List<User> users = new ArrayList<>();
		// Every id is checked before any user is changed, so one bad id leaves all users
		// untouched.
		for (Long userId : userIds) {
			User user = getTarget(userId);
			requesterService.checkSiteAdmin(accountId, user.getCompanyId());
			if (user.getId().equals(accountId)) {
				throw new BadRequestException("the requester cannot delete himself");
			}
			users.add(user);
		}
		for (User user : users) {
			List<DeptMember> members = deptMemberRepository.findByUserId(user.getId());
			if (!members.isEmpty()) {
				// Memberships are removed through DeptWebService rather than deleted directly from
				// the repository.
				deptWebService.deleteDeptMembers(members.stream().map(DeptMember::getId).collect(Collectors.toList()));
			}
			// Soft delete: the row stays, but getTarget and the listing no longer see it.
			user.setStatus(User.Status.DELETED);
			user.touch();
			userRepository.save(user);
		}
	}

	private User getTarget(Long userId) {
		User user = userId == null ? null : userRepository.findOne(userId);
		if (user == null || user.getStatus() == User.Status.DELETED) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return user;
	}

	/** The target, when the requester is he or an admin of his site. */
	private User getEditableTarget(Long requesterId, Long targetUserId) {
		User target = getTarget(targetUserId);
		// checkSameCompany lets a system admin through for any site. Anyone else must be the
		// target or pass the site-admin check.
		User requester = requesterService.checkSameCompany(requesterId, target.getCompanyId());
		if (!requester.getId().equals(target.getId())) {
			try {
				requesterService.checkSiteAdmin(requesterId, target.getCompanyId());
			} catch (UnauthorizedException e) {
				// The site-admin refusal is replaced with one that names the profile rule.
				throw new UnauthorizedException("only the user or his site admin may change the profile");
			}
		}
		return target;
	}

	/**
	 * null keeps the current value, "" clears it, and anything else replaces it as sent.
	 */
	private static String change(String current, String sent) {
		if (sent == null) {
			return current;
		}
		return sent.isEmpty() ? null : sent;
	}

	private static Date parseDate(String text) throws ParseException {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// Non-lenient mode rejects out-of-range fields.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setLenient(false);
		return format.parse(text);
	}

	private static boolean blank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static User.Status toStatus(String value) {
		// Trimmed and lower-cased, so " Dormant " and "sleep" both give SLEEP. No text maps to
		// DELETED.
		switch (value.trim().toLowerCase(Locale.ROOT)) {
		case "online":
			return User.Status.ONLINE;
		case "stop":
			return User.Status.STOP;
		case "sleep":
		case "dormant":
			return User.Status.SLEEP;
		default:
			throw new BadRequestException("unknown status: " + value);
		}
	}

	private static boolean matches(User user, String searchType, String word) {
		// A null type searches name and email. Type names must match exactly, including case.
		String type = searchType == null ? "nameAndEmail" : searchType;
		switch (type) {
		case "nameAndEmail":
			return contains(user.getName(), word) || contains(user.getEmail(), word);
		case "name":
			return contains(user.getName(), word);
		case "email":
			return contains(user.getEmail(), word);
		case "employeeNumber":
			return contains(user.getEmployeeNumber(), word);
		default:
			throw new BadRequestException("unknown search type: " + searchType);
		}
	}

	private static boolean contains(String value, String word) {
		// The word is already lower-cased by the caller, and a null field never matches.
		return value != null && value.toLowerCase(Locale.ROOT).contains(word);
	}

	private void checkEmail(String email, Long userId) {
		// Needs exactly one "@" with non-blank text and no whitespace on both sides, so "a@b"
		// passes and "a b@c" fails.
		if (!email.matches("[^@\\s]+@[^@\\s]+")) {
			throw new BadRequestException("not a mail address: " + email);
		}
		User other = userRepository.findFirstByEmailIgnoreCase(email);
		// The address may belong to the user being changed, given by userId, but to no one else.
		if (other != null && !other.getId().equals(userId)) {
			throw new BadRequestException("mail address in use: " + email);
		}
	}

	private static String encodePassword(String password) {
		try {
			return PASSWORD_SERVICE.encryptPassword(password);
		} catch (RuntimeException e) {
			// Any runtime failure of the hashing is rethrown as EncodingException.
			throw new EncodingException("the password cannot be encoded", e);
		}
	}

	private static void apply(User user, UserUpdateV1Model model) {
		// A blank name is ignored, so apply never clears the name.
		if (!blank(model.getName())) {
			user.setName(model.getName().trim());
		}
		if (model.getEmployeeNumber() != null) {
			// For the other items, null keeps the value, blank clears it, and anything else is
			// stored trimmed.
			user.setEmployeeNumber(blank(model.getEmployeeNumber()) ? null : model.getEmployeeNumber().trim());
		}
		if (model.getPosition() != null) {
			user.setPosition(blank(model.getPosition()) ? null : model.getPosition().trim());
		}
		if (model.getMobileNo() != null) {
			user.setMobileNo(blank(model.getMobileNo()) ? null : model.getMobileNo().trim());
		}
		if (model.getDirectTel() != null) {
			user.setDirectTel(blank(model.getDirectTel()) ? null : model.getDirectTel().trim());
		}
	}

	/** Sets the position, grade and user groups given (each replaces those of its type). */
	private void applyCodes(User user, UserUpdateV1Model model) {
		if (model.getPositionId() != null) {
			replaceCodes(user, DomainCode.CodeType.POSITION, Collections.singletonList(model.getPositionId()));
		}
		if (model.getGradeId() != null) {
			replaceCodes(user, DomainCode.CodeType.GRADE, Collections.singletonList(model.getGradeId()));
		}
		if (model.getUserGroupIds() != null) {
			// An empty group list removes all of the user's groups: nothing is validated or added,
			// but the old ones are deleted.
			replaceCodes(user, DomainCode.CodeType.USERGROUP, model.getUserGroupIds());
		}
	}

	private void replaceCodes(User user, DomainCode.CodeType type, List<Long> codeIds) {
		// Every id is validated before anything is deleted. A null id, a code of another type or a
		// code of another site stops the change.
		for (Long codeId : codeIds) {
			DomainCode code = codeId == null ? null : domainCodeRepository.findOne(codeId);
			if (code == null || code.getCodeType() != type || !code.getCompanyId().equals(user.getCompanyId())) {
				throw new NotFoundEntityException("no " + type.getValue() + " code " + codeId + " in the site");
			}
		}
		// Only codes of this type are removed, so setting a grade leaves the position and groups
		// intact.
		userDomainCodeRepository.delete(userDomainCodeRepository.findByUserId(user.getId()).stream()
				.filter(held -> held.getDomainCode() != null && held.getDomainCode().getCodeType() == type).collect(Collectors.toList()));
		// Flushing sends the deletes before the inserts below. Otherwise a re-sent code could be
		// inserted while its old row still exists.
		userDomainCodeRepository.flush();
		// Duplicates are dropped in order, so [3, 3, 7] stores rows for 3 and 7.
		for (Long codeId : new java.util.LinkedHashSet<>(codeIds)) {
			userDomainCodeRepository.save(new UserDomainCode(user.getId(), codeId));
		}
	}

	private void checkDept(Long deptId, Long companyId) {
		// Only the department's site is compared. Lookup of a missing id is left to OrgReader.
		if (!orgReader.getDept(deptId).getCompanyId().equals(companyId)) {
			throw new NotFoundDepartmentException("department not in the site: " + deptId);
		}
	}

	/** The user's departments become those given: others are left, new ones joined. */
	private void updateDepts(User user, List<Long> deptIds) {
		// All departments are checked before any membership changes.
		for (Long deptId : deptIds) {
			checkDept(deptId, user.getCompanyId());
		}
		List<DeptMember> current = deptMemberRepository.findByUserId(user.getId());
		List<Long> leaving = current.stream().filter(member -> !deptIds.contains(member.getDeptId())).map(DeptMember::getId)
				.collect(Collectors.toList());
		if (!leaving.isEmpty()) {
			deptWebService.deleteDeptMembers(leaving);
		}
		Set<Long> joined = current.stream().map(DeptMember::getDeptId).collect(Collectors.toSet());
		// With current {1, 2} and given [2, 3], the user leaves 1, keeps 2 and joins 3.
		for (Long deptId : new java.util.LinkedHashSet<>(deptIds)) {
			if (!joined.contains(deptId)) {
				deptWebService.addDeptMember(user.getId(), deptId);
			}
		}
	}

	private UserProfileV1Model toProfile(User user) {
		UserProfileV1Model model = new UserProfileV1Model();
		model.setId(user.getId());
		model.setCompanyId(user.getCompanyId());
		model.setLoginId(user.getLoginId());
		model.setName(user.getName());
		model.setEmail(user.getEmail());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setPosition(user.getPosition());
		model.setThumbnail(user.getThumbnail());
		model.setStatus(user.getStatus().getValue());
		model.setLocale(user.getLocale());
		model.setMobileNo(user.getMobileNo());
		model.setDirectTel(user.getDirectTel());
		model.setBirthday(user.getBirthday() == null ? null : new SimpleDateFormat(DATE_FORMAT).format(user.getBirthday()));
		model.setJob(user.getJob());
		model.setLocation(user.getLocation());
		model.setSelfInfo(user.getSelfInfo());
		// Representative departments come first. The sort is stable, so the others keep repository
		// order.
		model.setDeptNames(deptMemberRepository.findLiveByUserId(user.getId()).stream()
				.sorted(Comparator.comparing(DeptMember::isRepresentative).reversed())
				.map(member -> member.getDepartment().getName()).collect(Collectors.toList()));
		return model;
	}

	private List<UserV1Model> toV1Models(List<User> users) {
		List<Long> ids = users.stream().map(User::getId).collect(Collectors.toList());
		Map<Long, List<UserDomainCode>> codes = new HashMap<>();
		Map<Long, List<Long>> depts = new HashMap<>();
		// One query each for codes and memberships covers every user, and an empty list skips both
		// queries.
		if (!ids.isEmpty()) {
			codes = userDomainCodeRepository.findByUserIdIn(ids).stream().collect(Collectors.groupingBy(UserDomainCode::getUserId));
			for (DeptMember member : deptMemberRepository.findByUserIdIn(ids)) {
				// Memberships in deleted departments are not reported.
				if (!member.getDepartment().isDeleted()) {
					depts.computeIfAbsent(member.getUserId(), id -> new ArrayList<>()).add(member.getDeptId());
				}
			}
		}
		List<UserV1Model> models = new ArrayList<>();
		for (User user : users) {
			UserV1Model model = new UserV1Model();
			model.setId(user.getId());
			model.setCompanyId(user.getCompanyId());
			model.setLoginId(user.getLoginId());
			model.setName(user.getName());
			model.setEmail(user.getEmail());
			model.setEmployeeNumber(user.getEmployeeNumber());
			model.setPosition(user.getPosition());
			model.setStatus(user.getStatus().getValue());
			model.setLocale(user.getLocale());
			model.setMobileNo(user.getMobileNo());
			model.setDirectTel(user.getDirectTel());
			// Codes are grouped by type, and rows without a loaded code are skipped.
			Map<DomainCode.CodeType, List<DomainCode>> held = codes.getOrDefault(user.getId(), Collections.emptyList()).stream()
					.map(UserDomainCode::getDomainCode).filter(code -> code != null)
					.collect(Collectors.groupingBy(DomainCode::getCodeType));
			// When several codes of one type are held, the first in query order is reported.
			DomainCode position = first(held.get(DomainCode.CodeType.POSITION));
			DomainCode grade = first(held.get(DomainCode.CodeType.GRADE));
			model.setPositionId(position == null ? null : position.getId());
			model.setPositionName(position == null ? null : position.getName());
			model.setGradeId(grade == null ? null : grade.getId());
			model.setGradeName(grade == null ? null : grade.getName());
			model.setUserGroupIds(held.getOrDefault(DomainCode.CodeType.USERGROUP, Collections.emptyList()).stream()
					.map(DomainCode::getId).collect(Collectors.toList()));
			// A user with no live department gets an empty list, not null.
			model.setDeptIds(depts.getOrDefault(user.getId(), new ArrayList<>()));
			model.setCreatedAt(user.getCreatedAt());
			models.add(model);
		}
		return models;
	}

	private static <T> T first(List<T> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}
}
