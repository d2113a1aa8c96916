package com.evladex.go.core.service;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.shiro.authc.credential.DefaultPasswordService;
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
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.UserDomainCode;
import com.evladex.go.core.domain.UserFavorite;
import com.evladex.go.core.domain.UserReadGuide;
import com.evladex.go.core.domain.model.BirthdayModel;
import com.evladex.go.core.domain.model.NodeSearchModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.ProfileConfigModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.model.TodayBadgeModel;
import com.evladex.go.core.domain.model.TodayGadgetModel;
import com.evladex.go.core.domain.model.UserAvaliableEmailsModel;
import com.evladex.go.core.domain.model.UserConfigModel;
import com.evladex.go.core.domain.model.UserDetailModel;
import com.evladex.go.core.domain.model.UserFavoriteModel;
import com.evladex.go.core.domain.model.UserMobileAlterationModel;
import com.evladex.go.core.domain.model.UserPasswordModel;
import com.evladex.go.core.domain.model.UserProfileModel;
import com.evladex.go.core.domain.model.UserPushSettingModel;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.exception.PasswordNotMatchException;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.repository.UserDomainCodeRepository;
import com.evladex.go.core.repository.UserFavoriteRepository;
import com.evladex.go.core.repository.UserReadGuideRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * A user as the pages show it: own profile, password and settings, colleagues looked up, sorted
 * and searched, favourites and the clients' sync by revision date.
 */
@Service
@Transactional(readOnly = true)
public class UserWebService {

	private static final String DEFAULT_THUMB_SMALL = "resources/images/photo_profile_small.jpg";

	private static final String NODE_DEPARTMENT = "department";
	private static final String NODE_COMPANY = "company";
	private static final String SCOPE_SUBDEPT = "subdept";

	/** Status ids of PUT /user/status. */
	private static final long STATUS_ONLINE = 0L;
	private static final long STATUS_DORMANT = 1L;

	private static final String BIRTHDAY_DAY = "day";
	private static final int TODAY_BIRTHDAYS = 50;

	private final DefaultPasswordService passwordEncoder = new DefaultPasswordService();

	@Autowired
	private UserService userService;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private UserIntegrationService userIntegrationService;

	@Autowired
	private UserPasswordInquiryService passwordInquiryService;

	@Autowired
	private CompanyWebService companyWebService;

	@Autowired
	private ConfigWebService configWebService;

	@Autowired
	private UserPushSettingService userPushSettingService;

	@Autowired
	private DepartmentRepository departmentRepository;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private UserDomainCodeRepository userDomainCodeRepository;

	@Autowired
	private UserFavoriteRepository userFavoriteRepository;

	@Autowired
	private UserReadGuideRepository userReadGuideRepository;

	@Autowired
	private SessionContext sessionContext;

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * @throws NotFoundException when there is no such user
	 */
	public User getUser(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundException("user not found: " + userId);
		}
		return user;
	}

	/**
	 * A user's profile; a signed-in user reads only those of the companies he can access.
	 *
	 * @throws NotFoundUserException when there is no such user
	 * @throws UnauthorizedException when the user belongs to a company the session user cannot access
	 */
	public UserProfileModel getProfile(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundUserException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		Long actorId = sessionContext.getSessionUserId();
		if (actorId != null && !getAccessibleCompanyIds(actorId).contains(user.getCompanyId())) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return fillProfile(new UserProfileModel(), user);
	}

	public UserProfileModel getProfileByEmpno(String employeeNumber, Long companyId) {
		return toFoundProfile(userService.getByEmployeeNumber(employeeNumber, companyId));
	}

	/**
	 * The user whose email address is the id at the company's mail domain.
	 */
	public UserProfileModel getProfileByEmailId(String emailId, Long companyId) {
		Company company = companyWebService.getCompanyEntity(companyId);
		return toFoundProfile(userService.getByEmail(emailId + "@" + company.getDomainName(), companyId));
	}

	private UserProfileModel toFoundProfile(User user) {
		if (user == null || user.getStatus() == User.Status.DELETED) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		UserProfileModel model = fillProfile(new UserProfileModel(), user);
		model.setPassword(null);
		return model;
	}

	/**
	 * The user updates his own profile, when his site lets users edit profiles: only the items it
	 * lets them change; an item sent as null stays as it is, an empty one is cleared.
	 *
	 * @param serverRootUrl the server's root URL; a picture URL under it is kept as a local path
	 * @throws UnauthorizedException for another user's profile, or a change of an item the site keeps
	 */
	@Transactional
	public UserProfileModel updateProfile(UserProfileModel model, Long userId, String serverRootUrl) throws IOException {
		if (!Objects.equals(userId, sessionContext.getSessionUserId())) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		User user = getUser(userId);
		if (!configWebService.searchByCompany(user.getCompanyId(), null).isProfileEdit()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		ProfileConfigModel config = companyWebService.getProfileConfig(user.getCompanyId());

		String thumbnail = model.getThumbnail();
		if (thumbnail != null && serverRootUrl != null && thumbnail.startsWith(serverRootUrl)) {
			thumbnail = thumbnail.substring(serverRootUrl.length());
			String contextPath = ContextPathHolder.getContextPath();
			if (StringUtil.isNotEmpty(contextPath) && thumbnail.startsWith(contextPath + "/")) {
				thumbnail = thumbnail.substring(contextPath.length() + 1);
			}
		}
		user.setThumbnail(change(config, "thumbnail", user.getThumbnail(), thumbnail));
		user.setMobileNo(change(config, "mobileNo", user.getMobileNo(), model.getMobileNo()));
		user.setDirectTel(change(config, "directTel", user.getDirectTel(), model.getDirectTel()));
		user.setJob(change(config, "job", user.getJob(), model.getJob()));
		user.setLocation(change(config, "location", user.getLocation(), model.getLocation()));
		user.setSelfInfo(change(config, "selfInfo", user.getSelfInfo(), model.getSelfInfo()));
		String birthday = change(config, "birthday", formatDate(user.getBirthday()), model.getBirthday());
		user.setBirthday(parseDate(birthday));
		user.touch();
		userService.save(user);
		sessionContext.setSessionUser(user);
		return fillProfile(new UserProfileModel(), user);
	}

	/** The new value of a profile item, or the current one; a change the site does not allow is refused. */
	private String change(ProfileConfigModel config, String item, String current, String sent) {
		if (sent == null || sent.equals(current == null ? "" : current)) {
			return current;
		}
		ProfileConfigModel.Item itemConfig = config.getItem(item);
		if (itemConfig == null || !itemConfig.isEditable()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return sent.isEmpty() ? null : sent;
	}

	private static String formatDate(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static Date parseDate(String text) {
		if (StringUtil.isEmpty(text)) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			return format.parse(text);
		} catch (ParseException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	private <T extends UserProfileModel> T fillProfile(T model, User user) {
		model.setId(user.getId());
		model.setCompanyId(user.getCompanyId());
		model.setLoginId(user.getLoginId());
		model.setName(user.getName());
		model.setEmail(user.getEmail());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setPosition(user.getPosition());
		model.setThumbnail(user.getThumbnail());
		model.setThumbSmall(thumbnailUrl(user.getThumbnail()));
		model.setStatus(user.getStatus() == null ? null : user.getStatus().getValue());
		model.setLocale(user.getLocale());
		model.setMobileNo(user.getMobileNo());
		model.setDirectTel(user.getDirectTel());
		model.setBirthday(formatDate(user.getBirthday()));
		model.setJob(user.getJob());
		model.setLocation(user.getLocation());
		model.setSelfInfo(user.getSelfInfo());
		Department dept = getRepresentativeDepartment(user.getId());
		if (dept != null) {
			model.setDeptId(dept.getId());
			model.setDeptName(dept.getName());
		}
		return model;
	}

	private static String thumbnailUrl(String thumbnail) {
		if (StringUtil.isEmpty(thumbnail)) {
			return ContextPathHolder.buildContextPath(DEFAULT_THUMB_SMALL);
		}
		if (thumbnail.startsWith("http://") || thumbnail.startsWith("https://")) {
			return thumbnail;
		}
		return ContextPathHolder.buildContextPath(thumbnail);
	}

	/**
	 * A colleague in detail: his profile, departments, grade and duties.
	 *
	 * @throws NotFoundException when there is no such user
	 * @throws UnauthorizedException when he belongs to a company the actor cannot access
	 */
	public UserDetailModel get(SessionUser actor, Long userId) {
		User user = getUser(userId);
		if (!getAccessibleCompanyIds(actor.getId()).contains(user.getCompanyId())) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		UserDetailModel model = fillProfile(new UserDetailModel(), user);
		for (DeptMember member : getMemberships(userId)) {
			Department dept = member.getDepartment();
			SimpleDeptModel deptModel = new SimpleDeptModel(dept.getId(), dept.getName());
			deptModel.setCompanyId(dept.getCompanyId());
			deptModel.setParentId(dept.getParentId());
			deptModel.setCode(dept.getCode());
			deptModel.setEmail(dept.getEmail());
			deptModel.setSortOrder(dept.getSortOrder());
			model.getDepartments().add(deptModel);
			DomainCode duty = member.getDutyId() == null ? null : domainCodeRepository.findOne(member.getDutyId());
			if (duty != null) {
				model.getDuties().add(duty.getName());
			}
		}
		for (UserDomainCode code : userDomainCodeRepository.findByUserId(userId)) {
			if (code.getDomainCode() != null && code.getDomainCode().getCodeType() == DomainCode.CodeType.GRADE) {
				model.setGrade(code.getDomainCode().getName());
			}
		}
		return model;
	}

	/** The user's memberships of departments not deleted, the representative one first, then in department order. */
	private List<DeptMember> getMemberships(Long userId) {
		return deptMemberRepository.findLiveByUserId(userId);
	}

	private Department getRepresentativeDepartment(Long userId) {
		List<DeptMember> memberships = getMemberships(userId);
		return memberships.isEmpty() ? null : memberships.get(0).getDepartment();
	}

	/**
	 * The user's representative department, else his first one; null when he has none.
	 */
	public SimpleDeptModel getRepresentativeDept(Long userId) {
		Department dept = getRepresentativeDepartment(userId);
		if (dept == null) {
			return null;
		}
		SimpleDeptModel model = new SimpleDeptModel(dept.getId(), dept.getName());
		model.setCompanyId(dept.getCompanyId());
		model.setParentId(dept.getParentId());
		model.setCode(dept.getCode());
		model.setEmail(dept.getEmail());
		model.setSortOrder(dept.getSortOrder());
		return model;
	}

	/**
	 * The addresses the user may send from: his own, then those of his departments.
	 */
	public List<UserAvaliableEmailsModel> getUserAvaliableEmails(Long userId) {
		User user = getUser(userId);
		List<UserAvaliableEmailsModel> emails = new ArrayList<>();
		if (StringUtil.isNotEmpty(user.getEmail())) {
			emails.add(new UserAvaliableEmailsModel("user", user.getId(), user.getName(), user.getEmail()));
		}
		for (DeptMember member : getMemberships(userId)) {
			Department dept = member.getDepartment();
			if (StringUtil.isNotEmpty(dept.getEmail())) {
				emails.add(new UserAvaliableEmailsModel("department", dept.getId(), dept.getName(), dept.getEmail()));
			}
		}
		return emails;
	}

	/**
	 * @throws PasswordNotMatchException when the password is not the user's current one
	 */
	public void checkCurrentPassword(String password, Long userId) {
		User user = getUser(userId);
		if (password == null || user.getPassword() == null || !passwordEncoder.passwordsMatch(password, user.getPassword())) {
			throw new PasswordNotMatchException();
		}
	}

	/**
	 * Changes the user's password once the current one is confirmed; the new one must differ.
	 */
	@Transactional
	public void updatePassword(UserPasswordModel model, Long userId) {
		checkCurrentPassword(model.getCurrentPassword(), userId);
		User user = getUser(userId);
		if (passwordEncoder.passwordsMatch(model.getNewPassword(), user.getPassword())) {
			throw new BadRequestException(ExceptionMessageKey.PWD_SAME_AS_CURRENT);
		}
		user.setPassword(passwordEncoder.encryptPassword(model.getNewPassword()));
		user.setPasswordChangedAt(new Date());
		user.setPasswordChangeForced(false);
		user.setPasswordInitRequired(false);
		userService.save(user);
		sessionContext.setPassedPasswordChange(true);
	}

	/**
	 * "Change later" on an expired password: the expiry counts again from now. Not allowed when
	 * the change is forced.
	 */
	@Transactional
	public void delayPasswordChange(Long userId) {
		User user = getUser(userId);
		if (user.isPasswordChangeForced() || user.isPasswordInitRequired()
				|| passwordInquiryService.checkChangeForcedWhenPasswordExpired(user.getCompanyId())) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		user.setPasswordChangedAt(new Date());
		userService.save(user);
		sessionContext.setPassedPasswordChange(true);
	}

	/**
	 * Sets the account status (0: active, 1: dormant) of users: the actor's own, or, for a site
	 * admin, those of his company.
	 */
	@Transactional
	public void changeStatusByUserIds(List<Long> userIds, Long statusId) {
		User.Status status;
		if (Objects.equals(statusId, STATUS_ONLINE)) {
			status = User.Status.ONLINE;
		} else if (Objects.equals(statusId, STATUS_DORMANT)) {
			status = User.Status.SLEEP;
		} else {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		SessionUser actor = sessionContext.getSessionUser();
		for (Long userId : userIds == null ? Collections.<Long>emptyList() : userIds) {
			User user = userService.get(userId);
			if (user == null) {
				throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_USER);
			}
			boolean own = user.getId().equals(actor.getId());
			if (!own && !(actor.isSiteAdmin() && user.getCompanyId().equals(actor.getCompanyId()))) {
				throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
			}
			if (user.isNotActiveUser()) {
				throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
			}
			user.setStatus(status);
			user.touch();
			userService.save(user);
		}
	}

	public UserConfigModel getConfig(SessionUser sessionUser) {
		User user = getUser(sessionUser.getId());
		UserConfigModel model = new UserConfigModel();
		model.setLocale(user.getLocale());
		model.setTimeZone(StringUtil.nvl(user.getUserTimeZone(), java.util.TimeZone.getDefault().getID()));
		model.setTheme(user.getTheme());
		return model;
	}

	/**
	 * Saves the settings sent (null ones stay); the time zone must be a known one.
	 */
	@Transactional
	public UserConfigModel updateConfig(UserConfigModel model, SessionUser sessionUser) {
		User user = getUser(sessionUser.getId());
		if (model.getTimeZone() != null) {
			if (!Arrays.asList(java.util.TimeZone.getAvailableIDs()).contains(model.getTimeZone())) {
				throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
			}
			user.setUserTimeZone(model.getTimeZone());
		}
		if (StringUtil.isNotEmpty(model.getLocale())) {
			user.setLocale(model.getLocale());
		}
		if (model.getTheme() != null) {
			user.setTheme(model.getTheme());
		}
		userService.save(user);
		sessionContext.setSessionUser(user);
		return getConfig(sessionUser);
	}

	public boolean isReadedGuide(GoClientInfo clientInfo, String key) {
		return userReadGuideRepository.existsByUserIdAndGuideKey(clientInfo.getUserId(), key);
	}

	@Transactional
	public void readedGuide(GoClientInfo clientInfo, String key) {
		if (!isReadedGuide(clientInfo, key)) {
			userReadGuideRepository.save(new UserReadGuide(clientInfo.getUserId(), key));
		}
	}

	/** The user's favourite colleagues, deleted ones left out, in the order they were added. */
	public List<UserFavoriteModel> getFavorites(Long userId) {
		getUser(userId);
		List<UserFavorite> favorites = userFavoriteRepository.findByUserIdOrderByCreatedAtAscIdAsc(userId);
		Map<Long, User> users = userService.getActiveUsersByIds(favorites.stream().map(UserFavorite::getFavoriteUserId)
				.collect(Collectors.toList())).stream().collect(Collectors.toMap(User::getId, Function.identity()));
		List<UserFavoriteModel> models = new ArrayList<>();
		for (UserFavorite favorite : favorites) {
			User user = users.get(favorite.getFavoriteUserId());
			if (user == null) {
				continue;
			}
			UserFavoriteModel model = new UserFavoriteModel();
			model.setId(user.getId());
			model.setName(user.getName());
			model.setEmail(user.getEmail());
			model.setPosition(user.getPosition());
			model.setThumbnail(thumbnailUrl(user.getThumbnail()));
			model.setStatus(user.getStatus().getValue());
			Department dept = getRepresentativeDepartment(user.getId());
			model.setDeptName(dept == null ? null : dept.getName());
			model.setCreatedAt(favorite.getCreatedAt());
			models.add(model);
		}
		return models;
	}

	/**
	 * Adds colleagues to the actor's favourites (those already there, and himself, are skipped).
	 *
	 * @throws NotFoundUserException for an unknown user
	 * @throws UnauthorizedException for a user of a company the actor cannot access
	 */
	@Transactional
	public List<UserFavoriteModel> addFavorites(SessionUser actor, List<Long> userIds) {
		Set<Long> companyIds = getAccessibleCompanyIds(actor.getId());
		for (Long userId : new LinkedHashSet<>(userIds == null ? Collections.<Long>emptyList() : userIds)) {
			User user = userService.get(userId);
			if (user == null || user.getStatus() == User.Status.DELETED) {
				throw new NotFoundUserException(ExceptionMessageKey.NOT_FOUND_USER);
			}
			if (!companyIds.contains(user.getCompanyId())) {
				throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
			}
			if (!userId.equals(actor.getId()) && userFavoriteRepository.findByUserIdAndFavoriteUserId(actor.getId(), userId) == null) {
				userFavoriteRepository.save(new UserFavorite(actor.getId(), userId));
			}
		}
		return getFavorites(actor.getId());
	}

	/**
	 * @throws NotFoundUserException for an unknown user
	 */
	@Transactional
	public void removeFavorites(SessionUser actor, List<Long> userIds) {
		if (userIds == null || userIds.isEmpty()) {
			return;
		}
		for (Long userId : userIds) {
			if (userService.get(userId) == null) {
				throw new NotFoundUserException(ExceptionMessageKey.NOT_FOUND_USER);
			}
		}
		userFavoriteRepository.deleteByUserIdAndFavoriteUserIdIn(actor.getId(), userIds);
	}

	/**
	 * The user's company and those of his integrated accounts.
	 */
	private Set<Long> getAccessibleCompanyIds(Long userId) {
		Set<Long> companyIds = new LinkedHashSet<>();
		User user = userService.get(userId);
		if (user != null) {
			companyIds.add(user.getCompanyId());
			companyIds.addAll(userIntegrationService.getCompaniesOfIntegrated(userId).stream().map(Company::getId).collect(Collectors.toList()));
		}
		return companyIds;
	}

	/**
	 * Users of a company changed after the revision date (all when null), by id; the company must
	 * be one the session user can access.
	 */
	public PageModel<UserMobileAlterationModel> getMobileChangedList(Date revision, int page, int offset, Long companyId) {
		if (!getAccessibleCompanyIds(sessionContext.getSessionUserId()).contains(companyId)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return getChanged(Collections.singleton(companyId), revision, new PageRequest(page, offset, new Sort(Sort.Direction.ASC, "id")));
	}

	/**
	 * Users of the companies the user can access changed after the revision date (all when null).
	 */
	public PageModel<UserMobileAlterationModel> getChangedUsersByRevisionInCompanyGroup(Long userId, Date revision, Pageable pageable) {
		return getChanged(getAccessibleCompanyIds(userId), revision, pageable);
	}

	private PageModel<UserMobileAlterationModel> getChanged(Collection<Long> companyIds, Date revision, Pageable pageable) {
		Page<User> users = revision == null ? userRepository.findByCompanyIdIn(companyIds, pageable)
				: userRepository.findChanged(companyIds, revision, pageable);
		List<Long> ids = users.getContent().stream().map(User::getId).collect(Collectors.toList());
		Map<Long, List<Long>> deptIds = new HashMap<>();
		if (!ids.isEmpty()) {
			for (DeptMember member : deptMemberRepository.findByUserIdIn(ids)) {
				deptIds.computeIfAbsent(member.getUserId(), id -> new ArrayList<>()).add(member.getDeptId());
			}
		}
		List<UserMobileAlterationModel> models = new ArrayList<>();
		for (User user : users.getContent()) {
			UserMobileAlterationModel model = new UserMobileAlterationModel();
			model.setId(user.getId());
			model.setCompanyId(user.getCompanyId());
			model.setLoginId(user.getLoginId());
			model.setName(user.getName());
			model.setEmail(user.getEmail());
			model.setEmployeeNumber(user.getEmployeeNumber());
			model.setPosition(user.getPosition());
			model.setThumbnail(thumbnailUrl(user.getThumbnail()));
			model.setMobileNo(user.getMobileNo());
			model.setDirectTel(user.getDirectTel());
			model.setStatus(user.getStatus().getValue());
			model.setDeptIds(deptIds.getOrDefault(user.getId(), new ArrayList<>()));
			model.setRevision(user.getRevision());
			models.add(model);
		}
		return toPageModel(models, users.getNumber(), users.getSize(), users.getTotalElements());
	}

	/**
	 * Users of the companies in org order (position, then name): of the node (a department, with
	 * its sub-departments for scope "subdept", and the included departments; or a company), else
	 * of all the companies; the companies must be ones the user can access.
	 */
	public PageModel<NodeSearchModel> getSortList(Long userId, List<Long> companyIds, Long nodeId, String nodeType,
			boolean useApprReception, String scope, List<Long> includeDeptIds, String keyword, Pageable pageable) {
		Set<Long> accessible = getAccessibleCompanyIds(userId);
		if (companyIds == null || companyIds.isEmpty() || !accessible.containsAll(companyIds)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return findNodes(new LinkedHashSet<>(companyIds), nodeId, nodeType, SCOPE_SUBDEPT.equals(scope), includeDeptIds, keyword,
				null, pageable.getPageNumber(), pageable.getPageSize());
	}

	/**
	 * Like getSortList over all the companies the user can access, sub-departments included.
	 */
	public PageModel<NodeSearchModel> getOrgSortList(Long userId, Long nodeId, String nodeType, boolean useApprReception,
			String keyword, Pageable pageable) {
		return findNodes(getAccessibleCompanyIds(userId), nodeId, nodeType, true, null, keyword, null,
				pageable.getPageNumber(), pageable.getPageSize());
	}

	/**
	 * Like getSortList in the user's company, limited to users holding one of the codes (position,
	 * grade, user group, or a duty in a department).
	 */
	public PageModel<NodeSearchModel> getSortListByDomainCodeIds(SessionUser actor, int page, int offset, Long nodeId,
			String nodeType, String keyword, List<Long> domainCodeIds) {
		return findNodes(Collections.singleton(actor.getCompanyId()), nodeId, nodeType, true, null, keyword,
				domainCodeIds == null ? null : usersWithCodes(domainCodeIds), page, offset);
	}

	/**
	 * Users of the actor's company who are among the given users, or members of the given
	 * departments (with their sub-departments), or hold one of the codes; all when nothing is given.
	 */
	public PageModel<NodeSearchModel> getFilteredListByDomainCodesIdsAndDeptIdsAndUserIds(SessionUser actor, int page, int offset,
			List<Long> userIds, List<String> deptIds, List<Long> domainCodeIds, String keyword) {
		Set<Long> companyIds = Collections.singleton(actor.getCompanyId());
		Set<Long> selected = null;
		if (userIds != null || deptIds != null || domainCodeIds != null) {
			selected = new HashSet<>();
			if (userIds != null) {
				selected.addAll(userIds);
			}
			if (deptIds != null) {
				List<Long> ids = new ArrayList<>();
				for (String deptId : deptIds) {
					ids.add(Long.valueOf(deptId.trim()));
				}
				selected.addAll(membersOf(departmentsWithSubs(ids, true, companyIds)));
			}
			if (domainCodeIds != null) {
				selected.addAll(usersWithCodes(domainCodeIds));
			}
		}
		return findNodes(companyIds, null, null, true, null, keyword, selected, page, offset);
	}

	/**
	 * Active users of the actor's company whose name, login id, email, employee number or
	 * position holds the keyword, by name.
	 */
	public PageModel<NodeSearchModel> searchUsers(SessionUser actor, int page, int offset, String keyword) {
		String pattern = "%" + (keyword == null ? "" : keyword.trim().toLowerCase()) + "%";
		Page<User> users = userRepository.search(Collections.singleton(actor.getCompanyId()), UserService.ACTIVE_STATUSES, pattern,
				new PageRequest(page, offset));
		List<NodeSearchModel> nodes = toNodes(users.getContent(), Collections.<Long>emptySet());
		return toPageModel(nodes, page, offset, users.getTotalElements());
	}

	private PageModel<NodeSearchModel> findNodes(Set<Long> companyIds, Long nodeId, String nodeType, boolean withSubDepts,
			List<Long> includeDeptIds, String keyword, Set<Long> selectedUserIds, int page, int offset) {
		List<User> users;
		Set<Long> nodeDeptIds = Collections.emptySet();
		if (NODE_DEPARTMENT.equals(nodeType) && nodeId != null) {
			List<Long> roots = new ArrayList<>();
			roots.add(nodeId);
			if (includeDeptIds != null) {
				roots.addAll(includeDeptIds);
			}
			nodeDeptIds = departmentsWithSubs(roots, withSubDepts, companyIds);
			users = userService.getActiveUsersByIds(membersOf(nodeDeptIds));
		} else if (NODE_COMPANY.equals(nodeType) && nodeId != null) {
			if (!companyIds.contains(nodeId)) {
				throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
			}
			users = userService.getActiveUsers(Collections.singleton(nodeId));
		} else {
			users = userService.getActiveUsers(companyIds);
		}
		String word = keyword == null ? "" : keyword.trim();
		List<User> matched = users.stream()
				.filter(user -> companyIds.contains(user.getCompanyId()))
				.filter(user -> selectedUserIds == null || selectedUserIds.contains(user.getId()))
				.filter(user -> word.isEmpty() || StringUtil.containsIgnoreCase(user.getName(), word)
						|| StringUtil.containsIgnoreCase(user.getLoginId(), word) || StringUtil.containsIgnoreCase(user.getEmail(), word)
						|| StringUtil.containsIgnoreCase(user.getEmployeeNumber(), word) || StringUtil.containsIgnoreCase(user.getPosition(), word))
				.collect(Collectors.toList());
		Map<Long, Integer> positionOrder = getPositionOrder(matched);
		matched.sort(Comparator.comparing((User user) -> positionOrder.getOrDefault(user.getId(), Integer.MAX_VALUE))
				.thenComparing(User::getName, Comparator.nullsLast(String::compareTo)).thenComparing(User::getId));
		int from = Math.min(page * offset, matched.size());
		int to = Math.min(from + offset, matched.size());
		return toPageModel(toNodes(matched.subList(from, to), nodeDeptIds), page, offset, matched.size());
	}

	/** Sort order of each user's position code. */
	private Map<Long, Integer> getPositionOrder(List<User> users) {
		Map<Long, Integer> order = new HashMap<>();
		if (users.isEmpty()) {
			return order;
		}
		for (UserDomainCode code : userDomainCodeRepository.findByUserIdIn(users.stream().map(User::getId).collect(Collectors.toList()))) {
			DomainCode domainCode = code.getDomainCode();
			if (domainCode != null && domainCode.getCodeType() == DomainCode.CodeType.POSITION) {
				order.merge(code.getUserId(), domainCode.getSortOrder(), Math::min);
			}
		}
		return order;
	}

	/** The departments, not deleted, of the companies, with all their descendants when asked. */
	private Set<Long> departmentsWithSubs(Collection<Long> deptIds, boolean withSubDepts, Set<Long> companyIds) {
		Set<Long> result = new LinkedHashSet<>();
		List<Department> queue = new ArrayList<>(departmentRepository.findAll(deptIds));
		while (!queue.isEmpty()) {
			Department dept = queue.remove(0);
			if (dept.isDeleted()) {
				continue;
			}
			if (!companyIds.contains(dept.getCompanyId())) {
				throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
			}
			if (result.add(dept.getId()) && withSubDepts) {
				queue.addAll(departmentRepository.findByParentIdAndDeletedFalseOrderBySortOrderAscNameAsc(dept.getId()));
			}
		}
		return result;
	}

	private Set<Long> membersOf(Collection<Long> deptIds) {
		if (deptIds.isEmpty()) {
			return Collections.emptySet();
		}
		return deptMemberRepository.findByDeptIdsAndUserStatus(deptIds, UserService.ACTIVE_STATUSES, new Sort("id")).stream()
				.map(DeptMember::getUserId).collect(Collectors.toSet());
	}

	/** Users holding one of the codes, or a duty among them in a department. */
	private Set<Long> usersWithCodes(Collection<Long> domainCodeIds) {
		Set<Long> userIds = new HashSet<>();
		if (domainCodeIds.isEmpty()) {
			return userIds;
		}
		userDomainCodeRepository.findByDomainCodeIdIn(domainCodeIds).forEach(code -> userIds.add(code.getUserId()));
		entityManager.createQuery("select m.userId from DeptMember m where m.dutyId in :ids", Long.class)
				.setParameter("ids", domainCodeIds).getResultList().forEach(userIds::add);
		return userIds;
	}

	/**
	 * Users as result nodes, each with his department among the node's departments, else his
	 * representative one, and his duty there.
	 */
	private List<NodeSearchModel> toNodes(List<User> users, Set<Long> nodeDeptIds) {
		List<NodeSearchModel> nodes = new ArrayList<>();
		for (User user : users) {
			NodeSearchModel node = new NodeSearchModel();
			node.setId(user.getId());
			node.setNodeType(NodeSearchModel.TYPE_USER);
			node.setCompanyId(user.getCompanyId());
			node.setCompanyName(user.getCompany() == null ? null : user.getCompany().getName());
			node.setName(user.getName());
			node.setEmail(user.getEmail());
			node.setEmployeeNumber(user.getEmployeeNumber());
			node.setPosition(user.getPosition());
			node.setThumbnail(thumbnailUrl(user.getThumbnail()));
			List<DeptMember> memberships = getMemberships(user.getId());
			DeptMember shown = memberships.stream().filter(member -> nodeDeptIds.contains(member.getDeptId())).findFirst()
					.orElse(memberships.isEmpty() ? null : memberships.get(0));
			if (shown != null) {
				node.setDeptId(shown.getDeptId());
				node.setDeptName(shown.getDepartment().getName());
				DomainCode duty = shown.getDutyId() == null ? null : domainCodeRepository.findOne(shown.getDutyId());
				node.setDuty(duty == null ? null : duty.getName());
			}
			nodes.add(node);
		}
		return nodes;
	}

	private static <T> PageModel<T> toPageModel(List<T> content, int page, int offset, long total) {
		PageModel<T> model = new PageModel<>();
		model.setContent(content);
		PageInfo pageInfo = new PageInfo();
		pageInfo.setPage(page);
		pageInfo.setOffset(offset);
		pageInfo.setTotal(total);
		model.setPageInfo(pageInfo);
		return model;
	}

	/**
	 * Active users of the company born on the date's day (type "day"), else in its month, by day;
	 * none when the company hides birthdays.
	 *
	 * @param date yyyy-MM-dd, yyyyMMdd or MM-dd
	 */
	public PageModel<BirthdayModel> getBirthdayPages(Long companyId, String date, int page, int offset, String type) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parseMonthDay(date));
		if (!configWebService.searchByCompany(companyId, null).isBirthdayDisplay()) {
			return toPageModel(new ArrayList<BirthdayModel>(), page, offset, 0);
		}
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = BIRTHDAY_DAY.equals(type) ? calendar.get(Calendar.DAY_OF_MONTH) : 0;
		Page<User> users = userRepository.findBirthdays(companyId, UserService.ACTIVE_STATUSES, month, day, new PageRequest(page, offset));
		return toPageModel(toBirthdays(users.getContent()), page, offset, users.getTotalElements());
	}

	private static Date parseMonthDay(String date) {
		for (String pattern : new String[] { "yyyy-MM-dd", "yyyyMMdd", "MM-dd" }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				if (date != null && date.length() == pattern.length()) {
					return format.parse(date);
				}
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
	}

	private List<BirthdayModel> toBirthdays(List<User> users) {
		List<BirthdayModel> models = new ArrayList<>();
		for (User user : users) {
			BirthdayModel model = new BirthdayModel();
			model.setId(user.getId());
			model.setName(user.getName());
			model.setEmail(user.getEmail());
			model.setPosition(user.getPosition());
			model.setThumbnail(thumbnailUrl(user.getThumbnail()));
			Department dept = getRepresentativeDepartment(user.getId());
			model.setDeptName(dept == null ? null : dept.getName());
			model.setBirthday(new SimpleDateFormat("MM-dd").format(user.getBirthday()));
			models.add(model);
		}
		return models;
	}

	/**
	 * What is new for the user today. "noticeCount": the notices that began today and still run.
	 */
	public TodayBadgeModel getTodayBadge(Long userId) {
		getUser(userId);
		Date now = new Date();
		Long noticeCount = entityManager.createQuery(
				"select count(n) from Notice n where n.startTime >= :today and n.startTime <= :now and n.endTime > :now", Long.class)
				.setParameter("today", startOfToday())
				.setParameter("now", now)
				.getSingleResult();

		TodayBadgeModel badge = new TodayBadgeModel();
		badge.getSummaries().put("noticeCount", noticeCount);
		return badge;
	}

	private static Date startOfToday() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today.getTime();
	}

	/**
	 * The today gadget: the date, the colleagues born today (unless the company hides birthdays)
	 * and the today counts.
	 */
	public TodayGadgetModel getTodayGadget(Long userId) {
		User user = getUser(userId);
		Date today = startOfToday();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);
		TodayGadgetModel model = new TodayGadgetModel();
		model.setDate(formatDate(today));
		if (configWebService.searchByCompany(user.getCompanyId(), null).isBirthdayDisplay()) {
			model.setBirthdays(toBirthdays(userRepository.findBirthdays(user.getCompanyId(), UserService.ACTIVE_STATUSES,
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), new PageRequest(0, TODAY_BIRTHDAYS)).getContent()));
		}
		model.setSummaries(getTodayBadge(userId).getSummaries());
		return model;
	}

	public UserPushSettingModel getPushSetting(Long userId) {
		return userPushSettingService.get(userId, null, null);
	}

	public UserPushSettingModel getEventPushSetting(Long userId, String category) {
		return userPushSettingService.get(userId, category, null);
	}

	public UserPushSettingModel getResourcePushSetting(Long userId, String category, String resource) {
		return userPushSettingService.get(userId, category, resource);
	}

	@Transactional
	public UserPushSettingModel setPushSetting(Long userId, UserPushSettingModel model) {
		return userPushSettingService.save(userId, model);
	}
}
