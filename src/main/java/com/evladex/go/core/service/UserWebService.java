/*
 * Serves users to the pages and to admins: a user reads and edits his own profile, password and
 * settings, looks colleagues up and pages through them, keeps favourites, and clients pull changed
 * users by revision; the admin side lists, creates, changes, imports and deletes a company's
 * users. Reach is decided from the session: getAccessibleCompanyIds (his company plus those of his
 * integrated accounts) bounds what a user may see, and getCompanyUsers demands a site admin and
 * users of his company. Creation, change and import all go through write, which checks everything,
 * saves the user, then his codes and departments, then brings the mail server in line. Lists come
 * back as PageModel through toPageModel, from database pages or sorted and sliced in memory.
 */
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
import org.springframework.validation.BindException;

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
import com.evladex.go.core.domain.DeletedUser;
import com.evladex.go.core.domain.model.AllianceUserModel;
import com.evladex.go.core.domain.model.BirthdayModel;
import com.evladex.go.core.domain.model.DeleteUserModel;
import com.evladex.go.core.domain.model.PasswordConfigModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.domain.model.UserBaseModel;
import com.evladex.go.core.domain.model.UserCSVModel;
import com.evladex.go.core.domain.model.UserPhotoModel;
import com.evladex.go.core.domain.model.UserPostModel;
import com.evladex.go.core.domain.model.UserRowModel;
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
import com.evladex.go.core.domain.model.UserAlterationModel;
import com.evladex.go.core.domain.model.UserMobileAlterationModel;
import com.evladex.go.core.domain.model.UserPasswordModel;
import com.evladex.go.core.domain.model.UserProfileModel;
import com.evladex.go.core.domain.model.UserPushSettingModel;
import com.evladex.go.core.component.AdminUserManager;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.exception.PasswordNotMatchException;
import com.evladex.go.core.repository.AppAuthRepository;
import com.evladex.go.core.repository.DeletedUserRepository;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.repository.UserDomainCodeRepository;
import com.evladex.go.core.repository.UserFavoriteRepository;
import com.evladex.go.core.repository.UserReadGuideRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.core.validator.ProfilePasswordValidator;
import com.evladex.go.mail.domain.model.MailDomainUserVirtualDomainModel;
import com.evladex.go.mail.domain.model.MailDomainVirtualDomainModel;
import com.evladex.go.mail.service.MailUserSyncer;
import com.evladex.go.mail.service.UserMailAccountSyncer;

/**
 * A user as the pages show it: own profile, password and settings, colleagues looked up, sorted
 * and searched, favourites and the clients' sync by revision date.
 */
@Service
@Transactional(readOnly = true)
public class UserWebService {

	/**
	 * The picture shown when a user has none; thumbnailUrl puts it under the context path.
	 */
	private static final String DEFAULT_THUMB_SMALL = "resources/images/photo_profile_small.jpg";

	/**
	 * Node types and the scope value that findNodes and getSortList compare against the request's
	 * strings.
	 */
	private static final String NODE_DEPARTMENT = "department";
	private static final String NODE_COMPANY = "company";
	private static final String SCOPE_SUBDEPT = "subdept";

	/** Status ids of PUT /user/status. */
	private static final long STATUS_ONLINE = 0L;
	/**
	 * Maps to User.Status.SLEEP in changeStatusByUserIds; 0 maps to ONLINE and STATUS_STOP (2) to
	 * STOP.
	 */
	private static final long STATUS_DORMANT = 1L;

	/**
	 * A birthday query of this type asks for the exact day; any other type asks for the whole
	 * month.
	 */
	private static final String BIRTHDAY_DAY = "day";
	/**
	 * The most birthdays the today gadget shows: it reads only the first page of this size.
	 */
	private static final int TODAY_BIRTHDAYS = 50;

	/**
	 * Passwords are stored as this service's hash output, so checks must go through passwordsMatch
	 * and never compare strings directly.
	 */
	private final DefaultPasswordService passwordEncoder = new DefaultPasswordService();

	@Autowired
	private UserService userService;

	@Autowired
	private UserRepository userRepository;

	/**
	 * Supplies the companies of a user's integrated accounts, which widen what he may see.
	 */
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

	/**
	 * Holds the signed-in user; profile, settings and password changes write back into it so the
	 * running session matches the database.
	 */
	@Autowired
	private SessionContext sessionContext;

	/**
	 * Used for JPQL that the repositories do not offer: the admin list with its optional
	 * conditions, duty lookups and the notice count.
	 */
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * @throws NotFoundException when there is no such user
	 */
	public User getUser(Long userId) {
		User user = userService.get(userId);
		// Most methods rely on this to turn a missing user into NotFoundException instead of a
		// null.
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
		// With no session user the company check is skipped; with one, a user outside his own and
		// integrated companies is refused.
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
		// The address is built from the id and the company's domain; the lookup ignores case.
		return toFoundProfile(userService.getByEmail(emailId + "@" + company.getDomainName(), companyId));
	}

	private UserProfileModel toFoundProfile(User user) {
		// A deleted user counts as not found, even though his row still exists.
		if (user == null || user.getStatus() == User.Status.DELETED) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		UserProfileModel model = fillProfile(new UserProfileModel(), user);
		// The password field is blanked before the model leaves, for lookups by employee number or
		// address.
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
		// A user may change only his own profile, whatever he sends as userId.
		if (!Objects.equals(userId, sessionContext.getSessionUserId())) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		User user = getUser(userId);
		// The site-wide switch comes first; with it off nothing is changed, not even items the
		// profile config marks editable.
		if (!configWebService.searchByCompany(user.getCompanyId(), null).isProfileEdit()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		ProfileConfigModel config = companyWebService.getProfileConfig(user.getCompanyId());

		String thumbnail = model.getThumbnail();
		// A picture sent as a full URL under this server is stored as a path relative to the
		// context. With root R and context path "/ctx", "R/ctx/thumb/a.jpg" becomes "thumb/a.jpg",
		// which thumbnailUrl later rebuilds into a URL.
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
		// The birthday is compared in its yyyy-MM-dd text, so sending the stored date again is no
		// change and needs no edit right; the result is parsed back, an empty value clearing it.
		String birthday = change(config, "birthday", formatDate(user.getBirthday()), model.getBirthday());
		user.setBirthday(parseDate(birthday));
		user.touch();
		userService.save(user);
		// The session copy is replaced so pages read from the session show the new profile at
		// once.
		sessionContext.setSessionUser(user);
		return fillProfile(new UserProfileModel(), user);
	}

	/** The new value of a profile item, or the current one; a change the site does not allow is refused. */
	private String change(ProfileConfigModel config, String item, String current, String sent) {
		// No value, or the same value, keeps the current one without looking at the config; a
		// missing current value counts as "", so sending "" where nothing is stored is no change
		// either.
		if (sent == null || sent.equals(current == null ? "" : current)) {
			return current;
		}
		ProfileConfigModel.Item itemConfig = config.getItem(item);
		// Only a real change needs the item to be editable; an item absent from the config counts
		// as not editable.
		if (itemConfig == null || !itemConfig.isEditable()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		// An empty string clears the item.
		return sent.isEmpty() ? null : sent;
	}

	private static String formatDate(Date date) {
		// A new formatter on each call, because SimpleDateFormat must not be shared between
		// threads.
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static Date parseDate(String text) {
		if (StringUtil.isEmpty(text)) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Strict parsing turns values such as a 13th month or a 31st day of a 30-day month
			// into ParseException instead of rolling them into the next month.
			format.setLenient(false);
			return format.parse(text);
		} catch (ParseException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	/**
	 * Generic so the subclasses of UserProfileModel (the detail model) get the same base fields
	 * and can add their own.
	 */
	private <T extends UserProfileModel> T fillProfile(T model, User user) {
		model.setId(user.getId());
		model.setCompanyId(user.getCompanyId());
		model.setLoginId(user.getLoginId());
		model.setName(user.getName());
		model.setEmail(user.getEmail());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setPosition(user.getPosition());
		model.setThumbnail(user.getThumbnail());
		// thumbnail keeps the stored path as it is; thumbSmall is the usable URL, the default
		// picture when none is set.
		model.setThumbSmall(thumbnailUrl(user.getThumbnail()));
		model.setStatus(user.getStatus() == null ? null : user.getStatus().getValue());
		model.setLocale(user.getLocale());
		model.setMobileNo(user.getMobileNo());
		model.setDirectTel(user.getDirectTel());
		model.setBirthday(formatDate(user.getBirthday()));
		model.setJob(user.getJob());
		model.setLocation(user.getLocation());
		model.setSelfInfo(user.getSelfInfo());
		// The representative membership's department, or none, leaving the department fields null.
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
		// Pictures stored as absolute URLs are used as they are; any other path gets the context
		// path in front.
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
		// The same reach rule as getProfile, but here an actor is always required.
		if (!getAccessibleCompanyIds(actor.getId()).contains(user.getCompanyId())) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		UserDetailModel model = fillProfile(new UserDetailModel(), user);
		// The admin form's fields (codes, departments, mail group and addresses) are filled in as
		// well.
		fillPostModel(model, user);
		for (DeptMember member : getMemberships(userId)) {
			Department dept = member.getDepartment();
			SimpleDeptModel deptModel = new SimpleDeptModel(dept.getId(), dept.getName());
			deptModel.setCompanyId(dept.getCompanyId());
			deptModel.setParentId(dept.getParentId());
			deptModel.setCode(dept.getCode());
			deptModel.setEmail(dept.getEmail());
			deptModel.setSortOrder(dept.getSortOrder());
			model.getDepartments().add(deptModel);
			// A membership without a duty adds a department but no duty, so departments and duties
			// need not line up one to one.
			DomainCode duty = member.getDutyId() == null ? null : domainCodeRepository.findOne(member.getDutyId());
			if (duty != null) {
				model.getDuties().add(duty.getName());
			}
		}
		for (UserDomainCode code : userDomainCodeRepository.findByUserId(userId)) {
			// Each grade code overwrites the last, so with several grades the last one returned
			// wins.
			if (code.getDomainCode() != null && code.getDomainCode().getCodeType() == DomainCode.CodeType.GRADE) {
				model.setGrade(code.getDomainCode().getName());
			}
		}
		return model;
	}

	/** The user's memberships of departments not deleted, the representative one first, then in department order. */
	private List<DeptMember> getMemberships(Long userId) {
		// Each call is a query; toNodes and the representative-department lookups call this once
		// per user.
		return deptMemberRepository.findLiveByUserId(userId);
	}

	private Department getRepresentativeDepartment(Long userId) {
		List<DeptMember> memberships = getMemberships(userId);
		// The first membership is the representative one by the repository's order; no memberships
		// gives null.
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
		// Users and departments without an address are left out, so the list may be empty.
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
		// A null password, or a user with no stored password (deleted users have none), counts as
		// a mismatch.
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
		// Sending the current password as the new one is refused; the check runs against the
		// stored hash.
		if (passwordEncoder.passwordsMatch(model.getNewPassword(), user.getPassword())) {
			throw new BadRequestException(ExceptionMessageKey.PWD_SAME_AS_CURRENT);
		}
		user.setPassword(passwordEncoder.encryptPassword(model.getNewPassword()));
		user.setPasswordChangedAt(new Date());
		// A successful change clears both the forced-change and first-login flags that
		// UserPasswordInquiryService reports.
		user.setPasswordChangeForced(false);
		user.setPasswordInitRequired(false);
		userService.save(user);
		// Marks the password gate as passed for this session.
		sessionContext.setPassedPasswordChange(true);
	}

	/**
	 * "Change later" on an expired password: the expiry counts again from now. Not allowed when
	 * the change is forced.
	 */
	@Transactional
	public void delayPasswordChange(Long userId) {
		User user = getUser(userId);
		// Postponing is refused when the user must change now: a forced change, a first-login
		// setup, or a company policy of forced change on expiry.
		if (user.isPasswordChangeForced() || user.isPasswordInitRequired()
				|| passwordInquiryService.checkChangeForcedWhenPasswordExpired(user.getCompanyId())) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// checkPasswordExpired counts from passwordChangedAt, so resetting it restarts the full
		// expiry period: with expire_days 90 the password counts as valid for another 90 days.
		user.setPasswordChangedAt(new Date());
		userService.save(user);
		sessionContext.setPassedPasswordChange(true);
	}

	/**
	 * Sets the account status (0: active, 1: dormant, 2: stopped) of users: the actor's own (active
	 * or dormant), or, for a site admin, those of his company (a stopped one may be made active
	 * again; he cannot stop himself).
	 */
	@Transactional
	public List<UserDetailModel> changeStatusByUserIds(List<Long> userIds, Long statusId) {
		User.Status status;
		// A null or unknown id matches none of the three and is refused.
		if (Objects.equals(statusId, STATUS_ONLINE)) {
			status = User.Status.ONLINE;
		} else if (Objects.equals(statusId, STATUS_DORMANT)) {
			status = User.Status.SLEEP;
		} else if (Objects.equals(statusId, STATUS_STOP)) {
			status = User.Status.STOP;
		} else {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		SessionUser actor = sessionContext.getSessionUser();
		List<UserDetailModel> changed = new ArrayList<>();
		// A null list changes nothing and returns an empty list.
		for (Long userId : userIds == null ? Collections.<Long>emptyList() : userIds) {
			User user = userService.get(userId);
			if (user == null) {
				throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_USER);
			}
			// own: the actor's own account; admin: a site admin acting on a user of his own
			// company. One of the two is needed.
			boolean own = user.getId().equals(actor.getId());
			boolean admin = actor.isSiteAdmin() && user.getCompanyId().equals(actor.getCompanyId());
			if (!own && !admin) {
				throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
			}
			// A deleted user is never changed; a stopped one only by an admin; and stopping needs
			// an admin acting on someone else. So a site admin cannot stop himself, while any user
			// may switch himself between active and dormant.
			if (user.getStatus() == User.Status.DELETED || (user.getStatus() == User.Status.STOP && !admin)
					|| (status == User.Status.STOP && (own || !admin))) {
				throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
			}
			user.setStatus(status);
			user.touch();
			userService.save(user);
			// The answer is re-read through get, which also applies the actor's reach.
			changed.add(get(actor, userId));
		}
		return changed;
	}

	public UserConfigModel getConfig(SessionUser sessionUser) {
		User user = getUser(sessionUser.getId());
		UserConfigModel model = new UserConfigModel();
		model.setLocale(user.getLocale());
		// With no zone of his own the user sees the server's default zone id.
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
			// Only ids the JVM knows are accepted.
			if (!Arrays.asList(java.util.TimeZone.getAvailableIDs()).contains(model.getTimeZone())) {
				throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
			}
			user.setUserTimeZone(model.getTimeZone());
		}
		// An empty locale is ignored, so the locale cannot be cleared here; an empty theme, unlike
		// null, is stored.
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
		// Read before write, so repeated calls record the guide once.
		if (!isReadedGuide(clientInfo, key)) {
			userReadGuideRepository.save(new UserReadGuide(clientInfo.getUserId(), key));
		}
	}

	/** The user's favourite colleagues, deleted ones left out, in the order they were added. */
	public List<UserFavoriteModel> getFavorites(Long userId) {
		// Only for the NotFoundException when the user does not exist.
		getUser(userId);
		List<UserFavorite> favorites = userFavoriteRepository.findByUserIdOrderByCreatedAtAscIdAsc(userId);
		// One query for all favourite users; only ONLINE and SLEEP users come back, so stopped as
		// well as deleted favourites drop out below.
		Map<Long, User> users = userService.getActiveUsersByIds(favorites.stream().map(UserFavorite::getFavoriteUserId)
				.collect(Collectors.toList())).stream().collect(Collectors.toMap(User::getId, Function.identity()));
		List<UserFavoriteModel> models = new ArrayList<>();
		for (UserFavorite favorite : favorites) {
			User user = users.get(favorite.getFavoriteUserId());
			// Favourites whose user was not returned are skipped without removing their rows.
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
		// Computed once for the whole list.
		Set<Long> companyIds = getAccessibleCompanyIds(actor.getId());
		// The set drops repeated ids and keeps their order; a null list adds nothing and just
		// returns the current favourites.
		for (Long userId : new LinkedHashSet<>(userIds == null ? Collections.<Long>emptyList() : userIds)) {
			User user = userService.get(userId);
			if (user == null || user.getStatus() == User.Status.DELETED) {
				throw new NotFoundUserException(ExceptionMessageKey.NOT_FOUND_USER);
			}
			if (!companyIds.contains(user.getCompanyId())) {
				throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
			}
			// The actor himself and users already in his favourites are skipped without error.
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
		// All ids are checked before any delete, so one unknown id removes nothing; ids that are
		// not favourites are simply not matched.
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
		// An unknown user gives an empty set, so every reach check against it fails.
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
		// With no session user the set is empty, so the request is refused.
		if (!getAccessibleCompanyIds(sessionContext.getSessionUserId()).contains(companyId)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		// offset is the page size here: page 2 with offset 50 gives users 100 to 149 in id order.
		return getChanged(Collections.singleton(companyId), revision, new PageRequest(page, offset, new Sort(Sort.Direction.ASC, "id")));
	}

	/**
	 * Users of the companies the user can access changed after the revision date (all when null).
	 */
	public PageModel<UserMobileAlterationModel> getChangedUsersByRevisionInCompanyGroup(Long userId, Date revision, Pageable pageable) {
		return getChanged(getAccessibleCompanyIds(userId), revision, pageable);
	}

	/**
	 * A company's users changed after the revision date (all when null), by id, for the public
	 * feed (guarded by the public address list, not by a session).
	 */
	public PageModel<UserAlterationModel> getChangedList(Date revision, int page, int offset, Long companyId) {
		// No reach check here, unlike getMobileChangedList.
		PageModel<UserMobileAlterationModel> changed = getChanged(Collections.singleton(companyId), revision,
				new PageRequest(page, offset, new Sort(Sort.Direction.ASC, "id")));
		List<UserAlterationModel> models = new ArrayList<>();
		for (UserMobileAlterationModel user : changed.getContent()) {
			UserAlterationModel model = new UserAlterationModel();
			// Copies the properties the two models share by name.
			org.springframework.beans.BeanUtils.copyProperties(user, model);
			models.add(model);
		}
		return new PageModel<>(models, changed.getPageInfo());
	}

	/** The user of that id. */
	public User getUserByEntity(long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return user;
	}

	private PageModel<UserMobileAlterationModel> getChanged(Collection<Long> companyIds, Date revision, Pageable pageable) {
		// No revision means every user of the companies; the repository query is given no status
		// here, and each row carries the user's status.
		Page<User> users = revision == null ? userRepository.findByCompanyIdIn(companyIds, pageable)
				: userRepository.findChanged(companyIds, revision, pageable);
		List<Long> ids = users.getContent().stream().map(User::getId).collect(Collectors.toList());
		Map<Long, List<Long>> deptIds = new HashMap<>();
		// Department ids of the whole page come from one query grouped by user; an empty page
		// skips it.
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
			// A user in no department gets an empty list rather than null.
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
		// A null or empty company list is refused, as is one naming any company outside the user's
		// reach.
		if (companyIds == null || companyIds.isEmpty() || !accessible.containsAll(companyIds)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		// Only the scope value "subdept" brings sub-departments in.
		return findNodes(new LinkedHashSet<>(companyIds), nodeId, nodeType, SCOPE_SUBDEPT.equals(scope), includeDeptIds, keyword,
				null, pageable.getPageNumber(), pageable.getPageSize());
	}

	/**
	 * Like getSortList over all the companies the user can access, sub-departments included.
	 */
	public PageModel<NodeSearchModel> getOrgSortList(Long userId, Long nodeId, String nodeType, boolean useApprReception,
			String keyword, Pageable pageable) {
		// Always with sub-departments, and without included departments.
		return findNodes(getAccessibleCompanyIds(userId), nodeId, nodeType, true, null, keyword, null,
				pageable.getPageNumber(), pageable.getPageSize());
	}

	/**
	 * Like getSortList in the user's company, limited to users holding one of the codes (position,
	 * grade, user group, or a duty in a department).
	 */
	public PageModel<NodeSearchModel> getSortListByDomainCodeIds(SessionUser actor, int page, int offset, Long nodeId,
			String nodeType, String keyword, List<Long> domainCodeIds) {
		// A null list means no code filter; an empty list gives an empty set of users, so nothing
		// matches.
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
		// Any list given, even an empty one, turns on the filter, and the users it admits are the
		// union of the three. userIds [5] with deptIds ["12"] admits user 5 and the active members
		// of department 12 and its sub-departments.
		if (userIds != null || deptIds != null || domainCodeIds != null) {
			selected = new HashSet<>();
			if (userIds != null) {
				selected.addAll(userIds);
			}
			if (deptIds != null) {
				List<Long> ids = new ArrayList<>();
				for (String deptId : deptIds) {
					// Department ids come as text; one that is not a number fails in Long.valueOf.
					ids.add(Long.valueOf(deptId.trim()));
				}
				// Departments of another company raise UnauthorizedException inside
				// departmentsWithSubs.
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
		// Lower-cased and wrapped for a LIKE; no keyword gives "%%", which matches every user.
		String pattern = "%" + (keyword == null ? "" : keyword.trim().toLowerCase()) + "%";
		Page<User> users = userRepository.search(Collections.singleton(actor.getCompanyId()), UserService.ACTIVE_STATUSES, pattern,
				new PageRequest(page, offset));
		// No node departments, so each result shows the user's representative department.
		List<NodeSearchModel> nodes = toNodes(users.getContent(), Collections.<Long>emptySet());
		return toPageModel(nodes, page, offset, users.getTotalElements());
	}

	/**
	 * Collects the candidate users for the node, filters them, sorts them in memory and cuts out
	 * the page, so every call loads all candidates of the node or the companies.
	 */
	private PageModel<NodeSearchModel> findNodes(Set<Long> companyIds, Long nodeId, String nodeType, boolean withSubDepts,
			List<Long> includeDeptIds, String keyword, Set<Long> selectedUserIds, int page, int offset) {
		List<User> users;
		Set<Long> nodeDeptIds = Collections.emptySet();
		// A department node takes its own department and the included ones as roots, expanded to
		// their live descendants when asked.
		if (NODE_DEPARTMENT.equals(nodeType) && nodeId != null) {
			List<Long> roots = new ArrayList<>();
			roots.add(nodeId);
			if (includeDeptIds != null) {
				roots.addAll(includeDeptIds);
			}
			nodeDeptIds = departmentsWithSubs(roots, withSubDepts, companyIds);
			// Members whose status is active, then loaded as active users.
			users = userService.getActiveUsersByIds(membersOf(nodeDeptIds));
		} else if (NODE_COMPANY.equals(nodeType) && nodeId != null) {
			// A company node must be one of the allowed companies.
			if (!companyIds.contains(nodeId)) {
				throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
			}
			users = userService.getActiveUsers(Collections.singleton(nodeId));
		} else {
			users = userService.getActiveUsers(companyIds);
		}
		String word = keyword == null ? "" : keyword.trim();
		// The company filter keeps every branch inside companyIds; the keyword matches any of the
		// five fields, ignoring case.
		List<User> matched = users.stream()
				.filter(user -> companyIds.contains(user.getCompanyId()))
				.filter(user -> selectedUserIds == null || selectedUserIds.contains(user.getId()))
				.filter(user -> word.isEmpty() || StringUtil.containsIgnoreCase(user.getName(), word)
						|| StringUtil.containsIgnoreCase(user.getLoginId(), word) || StringUtil.containsIgnoreCase(user.getEmail(), word)
						|| StringUtil.containsIgnoreCase(user.getEmployeeNumber(), word) || StringUtil.containsIgnoreCase(user.getPosition(), word))
				.collect(Collectors.toList());
		Map<Long, Integer> positionOrder = getPositionOrder(matched);
		// Lowest position sort order first, users without a position code last; then name, null
		// names last; then id, which makes the order total so pages do not overlap between calls.
		matched.sort(Comparator.comparing((User user) -> positionOrder.getOrDefault(user.getId(), Integer.MAX_VALUE))
				.thenComparing(User::getName, Comparator.nullsLast(String::compareTo)).thenComparing(User::getId));
		// 23 matches with offset 10: page 2 is rows 20 to 22, and page 3 starts and ends at 23, an
		// empty page.
		int from = Math.min(page * offset, matched.size());
		int to = Math.min(from + offset, matched.size());
		// The total is the count after filtering, not the page length.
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
				// A user with several position codes is ranked by the smallest sort order.
				order.merge(code.getUserId(), domainCode.getSortOrder(), Math::min);
			}
		}
		return order;
	}

	/** The departments, not deleted, of the companies, with all their descendants when asked. */
	private Set<Long> departmentsWithSubs(Collection<Long> deptIds, boolean withSubDepts, Set<Long> companyIds) {
		Set<Long> result = new LinkedHashSet<>();
		// Ids without a department are dropped by findAll; the queue then walks breadth first.
		List<Department> queue = new ArrayList<>(departmentRepository.findAll(deptIds));
		while (!queue.isEmpty()) {
			Department dept = queue.remove(0);
			// A deleted department is skipped along with its whole subtree, since its children are
			// never queued.
			if (dept.isDeleted()) {
				continue;
			}
			// One department outside the allowed companies refuses the whole request.
			if (!companyIds.contains(dept.getCompanyId())) {
				throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
			}
			// A department reached twice, such as an included department that is also a child of
			// the node, is added and expanded only once.
			if (result.add(dept.getId()) && withSubDepts) {
				queue.addAll(departmentRepository.findByParentIdAndDeletedFalseOrderBySortOrderAscNameAsc(dept.getId()));
			}
		}
		return result;
	}

	private Set<Long> membersOf(Collection<Long> deptIds) {
		// No departments means no members, without a query.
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
		// Users holding one of the codes directly, plus, from the query below, users holding one
		// as a duty in some department.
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
			// The first membership inside the node's departments is shown; failing that, the first
			// membership, which is the representative one.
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

	/**
	 * Echoes page and offset as given, with the total the caller counted.
	 */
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
		// The date is parsed first, so a bad date is refused even when the company hides
		// birthdays.
		calendar.setTime(parseMonthDay(date));
		// Birthdays hidden: an empty page with total 0.
		if (!configWebService.searchByCompany(companyId, null).isBirthdayDisplay()) {
			return toPageModel(new ArrayList<BirthdayModel>(), page, offset, 0);
		}
		// Calendar months count from 0, so 1 is added.
		int month = calendar.get(Calendar.MONTH) + 1;
		// Only type "day" sends a day of month; any other type sends 0.
		int day = BIRTHDAY_DAY.equals(type) ? calendar.get(Calendar.DAY_OF_MONTH) : 0;
		Page<User> users = userRepository.findBirthdays(companyId, UserService.ACTIVE_STATUSES, month, day, new PageRequest(page, offset));
		return toPageModel(toBirthdays(users.getContent()), page, offset, users.getTotalElements());
	}

	private static Date parseMonthDay(String date) {
		for (String pattern : new String[] { "yyyy-MM-dd", "yyyyMMdd", "MM-dd" }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				// SimpleDateFormat.parse(String) accepts trailing text, so the length must match
				// the pattern: 10 characters try yyyy-MM-dd, 8 yyyyMMdd, 5 MM-dd. In the MM-dd
				// case only month and day are used later.
				if (date != null && date.length() == pattern.length()) {
					return format.parse(date);
				}
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		// Null, or a value no pattern fits, is refused.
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
			// Only month and day go out.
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
		// Counts notices that started between local midnight and now and have not ended; one that
		// started yesterday and still runs is not counted.
		Long noticeCount = entityManager.createQuery(
				"select count(n) from Notice n where n.startTime >= :today and n.startTime <= :now and n.endTime > :now", Long.class)
				.setParameter("today", startOfToday())
				.setParameter("now", now)
				.getSingleResult();

		TodayBadgeModel badge = new TodayBadgeModel();
		badge.getSummaries().put("noticeCount", noticeCount);
		return badge;
	}

	/**
	 * Midnight in the server's default time zone, since the Calendar uses it.
	 */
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
			// Today's month and day, first page only, at most TODAY_BIRTHDAYS users.
			model.setBirthdays(toBirthdays(userRepository.findBirthdays(user.getCompanyId(), UserService.ACTIVE_STATUSES,
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), new PageRequest(0, TODAY_BIRTHDAYS)).getContent()));
		}
		// The counts come from getTodayBadge, which looks the user up again.
		model.setSummaries(getTodayBadge(userId).getSummaries());
		return model;
	}

	/**
	 * The top level: category and resource both null.
	 */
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

	// ---- users as a site admin manages them (admin side) ----

	/** Status ids of PUT /user/status (besides 0 and 1): a stopped account, which cannot sign in. */
	private static final long STATUS_STOP = 2L;

	/** The largest page of the on-screen user list; a download takes more. */
	static final int MAX_LIST_SIZE = 1000;

	/**
	 * property is pasted into the JPQL order clause, so only these names are used; anything else
	 * falls back to name.
	 */
	private static final List<String> SORTABLE = Arrays.asList("name", "loginId", "email", "employeeNumber", "position", "status",
			"createdAt", "lastLoginedAt");

	/**
	 * These names are pasted into the JPQL text as u.<field>, so a searchType must be one of them.
	 */
	private static final List<String> SEARCH_FIELDS = Arrays.asList("name", "loginId", "email", "employeeNumber", "position");

	/**
	 * One letter or digit, then up to 63 of letters, digits, dots, underscores and hyphens, 1 to
	 * 64 characters in all: "a.b-c" fits, ".abc" does not. write lower-cases before matching, so
	 * capitals never reach it.
	 */
	private static final java.util.regex.Pattern LOGIN_ID = java.util.regex.Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]{0,63}");

	/**
	 * Compared with the file's extension lower-cased.
	 */
	private static final List<String> PHOTO_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");

	/** The system setting naming the account the install signed in with (its user id). */
	static final String INSTALL_USER_ID = "install_user_id";

	/**
	 * Asked by write whether a new address is already taken on the mail server.
	 */
	@Autowired
	private MailUserSyncer mailUserSyncer;

	/**
	 * Carries account, alias and mail group changes to the mail server, and resolves addresses and
	 * domains.
	 */
	@Autowired
	private UserMailAccountSyncer userMailAccountSyncer;

	@Autowired
	private DeletedUserRepository deletedUserRepository;

	@Autowired
	private AppAuthRepository appAuthRepository;

	@Autowired
	private AdminUserManager adminUserManager;

	/**
	 * Supplies the switch for shared employee numbers and the service settings such as
	 * INSTALL_USER_ID.
	 */
	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private SystemService systemService;

	public boolean hasRole(Long userId, String roleName) {
		return userService.hasRole(userId, roleName);
	}

	/**
	 * The company's users (deleted ones left out) holding the codes, in the state and mail group,
	 * whose field (searchType; any of name, login id, email, employee number and position when
	 * none) holds the keyword, sorted by property. The on-screen list takes at most MAX_LIST_SIZE
	 * a page, a download more.
	 */
	public PageModel<UserRowModel> gets(Long companyId, int page, int offset, Long positionFilter, Long gradeFilter, Long userGroupFilter,
			String statusFilter, String mailGroupFilter, String searchType, String keyword, String direction, String property,
			boolean download) {
		// A negative page or a page size under 1 is refused; the on-screen list also caps the size
		// at MAX_LIST_SIZE, a download does not.
		if (page < 0 || offset < 1 || (!download && offset > MAX_LIST_SIZE)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		StringBuilder where = new StringBuilder(" from User u where u.companyId = :companyId and u.status <> :deleted");
		Map<String, Object> params = new HashMap<>();
		params.put("companyId", companyId);
		params.put("deleted", User.Status.DELETED);
		Long[] codes = { positionFilter, gradeFilter, userGroupFilter };
		for (int i = 0; i < codes.length; i++) {
			// Each given code adds its own EXISTS with its own parameter, so all given codes must
			// be held: position 7 and user group 9 give code0 = 7 and code2 = 9.
			if (codes[i] != null) {
				where.append(" and exists (select c.id from UserDomainCode c where c.userId = u.id and c.domainCodeId = :code").append(i).append(')');
				params.put("code" + i, codes[i]);
			}
		}
		if (StringUtil.isNotEmpty(statusFilter)) {
			where.append(" and u.status = :status");
			// DELETED is never accepted, so the list cannot be turned to deleted users.
			params.put("status", parseStatus(statusFilter));
		}
		if (StringUtil.isNotEmpty(mailGroupFilter)) {
			where.append(" and lower(u.mailGroup) = :mailGroup");
			// The mail group must match in full, ignoring case.
			params.put("mailGroup", mailGroupFilter.trim().toLowerCase());
		}
		if (StringUtil.isNotEmpty(keyword)) {
			// With a searchType only that field is searched; without one all five are joined with
			// or. searchType "email" and keyword " Ab " give lower(u.email) like "%ab%".
			List<String> fields = StringUtil.isEmpty(searchType) ? SEARCH_FIELDS : Collections.singletonList(searchType);
			if (!SEARCH_FIELDS.containsAll(fields)) {
				throw new BadRequestException("unknown search type: " + searchType);
			}
			where.append(fields.stream().map(field -> "lower(u." + field + ") like :pattern").collect(Collectors.joining(" or ", " and (", ")")));
			params.put("pattern", "%" + keyword.trim().toLowerCase() + "%");
		}
		// Ties are broken by id so pages stay stable.
		String order = " order by u." + (SORTABLE.contains(property) ? property : "name") + ("desc".equalsIgnoreCase(direction) ? " desc" : " asc")
				+ ", u.id asc";
		// List and count share the where clause and parameters, so the total matches the filter.
		javax.persistence.TypedQuery<User> query = entityManager.createQuery("select u" + where + order, User.class);
		javax.persistence.TypedQuery<Long> count = entityManager.createQuery("select count(u)" + where, Long.class);
		params.forEach((name, value) -> {
			query.setParameter(name, value);
			count.setParameter(name, value);
		});
		// Rows from page times offset, at most offset of them.
		List<User> users = query.setFirstResult(page * offset).setMaxResults(offset).getResultList();
		return toPageModel(toRows(users), page, offset, count.getSingleResult());
	}

	private static User.Status parseStatus(String value) {
		for (User.Status status : User.Status.values()) {
			// Accepts the status value or the enum name, ignoring case.
			if (status != User.Status.DELETED && (status.getValue().equalsIgnoreCase(value) || status.name().equalsIgnoreCase(value))) {
				return status;
			}
		}
		throw new BadRequestException("unknown status: " + value);
	}

	private List<UserRowModel> toRows(List<User> users) {
		List<Long> ids = users.stream().map(User::getId).collect(Collectors.toList());
		// Codes and departments of the whole page come from one query each.
		Map<Long, List<DomainCode>> codes = codesOf(ids);
		Map<Long, List<Department>> depts = departmentsOf(ids);
		List<UserRowModel> rows = new ArrayList<>();
		for (User user : users) {
			UserRowModel row = new UserRowModel();
			row.setId(user.getId());
			row.setName(user.getName());
			row.setLoginId(user.getLoginId());
			row.setEmail(user.getEmail());
			row.setEmployeeNumber(user.getEmployeeNumber());
			row.setPosition(user.getPosition());
			List<DomainCode> userCodes = codes.getOrDefault(user.getId(), Collections.<DomainCode>emptyList());
			row.setGrade(names(userCodes, DomainCode.CodeType.GRADE));
			row.setUserGroups(names(userCodes, DomainCode.CodeType.USERGROUP));
			String deptNames = depts.getOrDefault(user.getId(), Collections.<Department>emptyList()).stream().map(Department::getName)
					.collect(Collectors.joining(","));
			// A user in no department shows null rather than "".
			row.setDeptNames(deptNames.isEmpty() ? null : deptNames);
			row.setStatus(user.getStatus().getValue());
			row.setMailGroup(user.getMailGroup());
			row.setCreatedAt(user.getCreatedAt());
			row.setLastLoginedAt(user.getLastLoginedAt());
			rows.add(row);
		}
		return rows;
	}

	/** Each user's codes, by code order. */
	private Map<Long, List<DomainCode>> codesOf(List<Long> userIds) {
		Map<Long, List<DomainCode>> codes = new HashMap<>();
		if (!userIds.isEmpty()) {
			for (UserDomainCode code : userDomainCodeRepository.findByUserIdIn(userIds)) {
				if (code.getDomainCode() != null) {
					codes.computeIfAbsent(code.getUserId(), id -> new ArrayList<>()).add(code.getDomainCode());
				}
			}
			// Codes of each user ordered by sort order, then id, so the first of a type is the
			// lowest-ranked one.
			codes.values().forEach(list -> list.sort(Comparator.comparing(DomainCode::getSortOrder).thenComparing(DomainCode::getId)));
		}
		return codes;
	}

	/** Each user's departments not deleted, the representative one first. */
	private Map<Long, List<Department>> departmentsOf(List<Long> userIds) {
		Map<Long, List<DeptMember>> members = new HashMap<>();
		if (!userIds.isEmpty()) {
			for (DeptMember member : deptMemberRepository.findByUserIdIn(userIds)) {
				if (member.getDepartment() != null && !member.getDepartment().isDeleted()) {
					members.computeIfAbsent(member.getUserId(), id -> new ArrayList<>()).add(member);
				}
			}
		}
		Map<Long, List<Department>> depts = new HashMap<>();
		members.forEach((userId, list) -> {
			// Sorting on the negated flag puts the representative membership first (false sorts
			// before true), then department sort order, then membership id.
			list.sort(Comparator.comparing((DeptMember member) -> !member.isRepresentative()).thenComparing(member -> member.getDepartment().getSortOrder())
					.thenComparing(DeptMember::getId));
			depts.put(userId, list.stream().map(DeptMember::getDepartment).collect(Collectors.toList()));
		});
		return depts;
	}

	private static String names(List<DomainCode> codes, DomainCode.CodeType type) {
		// Names are joined with ",", for display.
		String names = codes.stream().filter(code -> code.getCodeType() == type).map(DomainCode::getName).collect(Collectors.joining(","));
		return names.isEmpty() ? null : names;
	}

	private static String codes(List<DomainCode> codes, DomainCode.CodeType type) {
		// Codes are joined with ";", the separator split reads on import, so an exported line can
		// be imported back.
		String values = codes.stream().filter(code -> code.getCodeType() == type).map(DomainCode::getCode).collect(Collectors.joining(";"));
		return values.isEmpty() ? null : values;
	}

	/**
	 * The actor's company's users (deleted ones left out) as lines of the user CSV import, without
	 * passwords.
	 */
	public PageModel<UserCSVModel> gets(SessionUser actor, int page, int offset, String property, String direction) {
		// The chosen property, or name, then id as tie-breaker.
		Sort sort = new Sort("desc".equalsIgnoreCase(direction) ? Sort.Direction.DESC : Sort.Direction.ASC,
				SORTABLE.contains(property) ? property : "name").and(new Sort("id"));
		// All live users of the company are loaded and the page is cut in memory; the total is the
		// full count.
		List<User> users = userRepository.findByCompanyIdAndStatusNot(actor.getCompanyId(), User.Status.DELETED, sort);
		List<User> pageUsers = users.subList(Math.min(page * offset, users.size()), Math.min(page * offset + offset, users.size()));
		List<Long> ids = pageUsers.stream().map(User::getId).collect(Collectors.toList());
		Map<Long, List<DomainCode>> codes = codesOf(ids);
		Map<Long, List<Department>> depts = departmentsOf(ids);
		List<UserCSVModel> lines = new ArrayList<>();
		for (User user : pageUsers) {
			List<DomainCode> userCodes = codes.getOrDefault(user.getId(), Collections.<DomainCode>emptyList());
			UserCSVModel line = new UserCSVModel();
			line.setLoginId(user.getLoginId());
			line.setName(user.getName());
			line.setEmployeeNumber(user.getEmployeeNumber());
			line.setPositionCode(codes(userCodes, DomainCode.CodeType.POSITION));
			line.setGradeCode(codes(userCodes, DomainCode.CodeType.GRADE));
			line.setUserGroupCodes(codes(userCodes, DomainCode.CodeType.USERGROUP));
			String deptCodes = depts.getOrDefault(user.getId(), Collections.<Department>emptyList()).stream().map(Department::getCode)
					.filter(StringUtil::isNotEmpty).collect(Collectors.joining(";"));
			line.setDeptCodes(deptCodes.isEmpty() ? null : deptCodes);
			line.setMobileNo(user.getMobileNo());
			line.setDirectTel(user.getDirectTel());
			lines.add(line);
		}
		return toPageModel(lines, page, offset, users.size());
	}

	/** A sample line of the user CSV import. */
	public UserCSVModel getUserCsvFormat() {
		return UserCSVModel.of(new String[] { "jdoe", "John Doe", "Change-me-1!", "E1001", "P01", "G1", "ENG;DSN", "U1", "010-1234-5678",
				"02-123-4567" });
	}

	/**
	 * Creates a user of the company: his account (login id unique in the company, his address at
	 * the company's domain free on the mail server), password (by the company's policy), codes,
	 * departments, and his mail account, more addresses and mail group on the mail server.
	 */
	@Transactional
	public UserBaseModel create(Long companyId, UserPostModel model) {
		return toBase(write(companyId, model, null));
	}

	/**
	 * Changes a user of the company (the one model.id names); what the model leaves null stays.
	 */
	@Transactional
	public UserBaseModel update(Long companyId, UserPostModel model) {
		// An update must name the user.
		if (model == null || model.getId() == null) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// Only a live user of the same company can be updated.
		return toBase(write(companyId, model, getCompanyUser(companyId, model.getId())));
	}

	/** A user of the company, not deleted; NotFoundException otherwise. */
	private User getCompanyUser(Long companyId, Long userId) {
		User user = userService.get(userId);
		if (user == null || !user.getCompanyId().equals(companyId) || user.getStatus() == User.Status.DELETED) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return user;
	}

	private User write(Long companyId, UserPostModel model, User user) {
		Company company = companyService.getCompany(companyId);
		// The company's domain is needed for the user's address.
		if (company == null || StringUtil.isEmpty(company.getDomainName())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		boolean create = user == null;
		// Login ids are stored trimmed and lower-cased; a missing one on update keeps the current
		// login id and address.
		String loginId = StringUtil.isEmpty(model.getLoginId()) ? null : model.getLoginId().trim().toLowerCase();
		String name = model.getName() == null ? null : model.getName().trim();
		// A new user needs a login id, a name and a password.
		if (create && (loginId == null || StringUtil.isEmpty(name) || StringUtil.isEmpty(model.getPassword()))) {
			throw new BadRequestException("login id, name and password are required");
		}
		if (!create && name != null && name.isEmpty()) {
			throw new BadRequestException("the name cannot be cleared");
		}
		String oldEmail = create ? null : user.getEmail();
		// The address follows the login id: " AbC " becomes "abc" and the address "abc@" plus the
		// domain in lower case.
		String email = loginId == null ? oldEmail : loginId + "@" + company.getDomainName().toLowerCase();
		// Format and uniqueness are checked only for a new user or a changed login id.
		if (loginId != null && (create || !loginId.equals(user.getLoginId()))) {
			if (!LOGIN_ID.matcher(loginId).matches()) {
				throw new BadRequestException("not a login id: " + loginId);
			}
			User sameId = userRepository.findByLoginIdAndCompanyId(loginId, companyId);
			// Refused when another user of the company holds the login id, or when the address is
			// new to this user and the mail server already has it.
			if ((sameId != null && (user == null || !sameId.getId().equals(user.getId()))) || (!email.equalsIgnoreCase(oldEmail) && mailUserSyncer.isDuplicatedEmail(loginId, companyId))) {
				throw new BadRequestException(ExceptionMessageKey.DUPLICATED_LOGIN_ID);
			}
		}
		String employeeNumber = model.getEmployeeNumber() == null ? null : model.getEmployeeNumber().trim();
		// Checked against other live users of the company; the user being updated may keep his own
		// number.
		if (StringUtil.isNotEmpty(employeeNumber) && !validateEmployeeNumberDuplication(companyId, employeeNumber, create ? null : user.getId())) {
			throw new BadRequestException(ExceptionMessageKey.DUPLICATED_EMPNO);
		}
		// Codes, departments and mail group are all checked before anything is changed, so a bad
		// one refuses the whole request.
		DomainCode position = model.getPositionId() == null ? null : getCode(companyId, DomainCode.CodeType.POSITION, model.getPositionId());
		DomainCode grade = model.getGradeId() == null ? null : getCode(companyId, DomainCode.CodeType.GRADE, model.getGradeId());
		List<DomainCode> userGroups = model.getUserGroupIds() == null ? null : model.getUserGroupIds().stream()
				.map(id -> getCode(companyId, DomainCode.CodeType.USERGROUP, id)).collect(Collectors.toList());
		List<Department> depts = model.getDeptIds() == null ? null : getDepartments(companyId, model.getDeptIds());
		String mailGroup = model.getMailGroup() == null ? null : model.getMailGroup().trim();
		if (StringUtil.isNotEmpty(mailGroup)) {
			checkMailGroup(mailGroup, companyId);
		}
		// Values before the change, handed to the mail syncer below.
		String beforeName = create ? null : user.getName();
		List<String> beforeAliases = create ? Collections.<String>emptyList() : user.getAlternateEmailList();
		String beforeGroup = create ? null : user.getMailGroup();
		List<String> aliases = model.getAlternateEmails() == null ? null : toAlternateEmails(model.getAlternateEmails(), companyId, email, beforeAliases);
		// An empty birthday parses to null and clears the stored one.
		Date birthday = model.getBirthday() == null ? null : parseDate(model.getBirthday());

		// New users start active, with the company's locale.
		if (create) {
			user = new User();
			user.setCompanyId(companyId);
			user.setCompany(company);
			user.setStatus(User.Status.ONLINE);
			user.setLocale(company.getLocale());
		}
		// The policy sees the login id and name the user will have after this request.
		if (model.getPassword() != null) {
			checkPasswordPolicy(companyId, StringUtil.nvl(loginId, user.getLoginId()), StringUtil.nvl(name, user.getName()),
					model.getPassword(), model.getPassword());
			setPassword(user, model.getPassword(), false);
		}
		if (loginId != null) {
			user.setLoginId(loginId);
			user.setEmail(email);
		}
		if (name != null) {
			user.setName(name);
		}
		if (model.getEmployeeNumber() != null) {
			// A blank number clears the stored one.
			user.setEmployeeNumber(employeeNumber.isEmpty() ? null : employeeNumber);
		}
		if (model.getMobileNo() != null) {
			user.setMobileNo(emptyToNull(model.getMobileNo()));
		}
		if (model.getDirectTel() != null) {
			user.setDirectTel(emptyToNull(model.getDirectTel()));
		}
		if (model.getBirthday() != null) {
			user.setBirthday(birthday);
		}
		if (model.getJob() != null) {
			user.setJob(emptyToNull(model.getJob()));
		}
		if (model.getLocation() != null) {
			user.setLocation(emptyToNull(model.getLocation()));
		}
		if (StringUtil.isNotEmpty(model.getLocale())) {
			user.setLocale(model.getLocale());
		}
		if (mailGroup != null) {
			user.setMailGroup(mailGroup.isEmpty() ? null : mailGroup);
		}
		if (aliases != null) {
			user.setAlternateEmailList(aliases);
		}
		user.touch();
		// The save yields the stored user with his id, which the code and department rows below
		// need.
		user = userRepository.save(user);
		// On create the position is always set, so a new user without one gets none and an empty
		// position name; the grade changes only when given.
		if (model.getPositionId() != null || create) {
			setCode(user, DomainCode.CodeType.POSITION, position);
		}
		if (model.getGradeId() != null) {
			setCode(user, DomainCode.CodeType.GRADE, grade);
		}
		if (userGroups != null) {
			setUserGroups(user, userGroups, true);
		}
		if (depts != null) {
			setDepartments(user, depts);
		}

		// Mail account: a new user gets one; a changed address moves it; otherwise a changed name
		// refreshes it.
		if (create) {
			userMailAccountSyncer.syncAccount(user);
		} else if (!Objects.equals(oldEmail, user.getEmail())) {
			userMailAccountSyncer.moveAccount(user, oldEmail);
		} else if (!Objects.equals(beforeName, user.getName())) {
			userMailAccountSyncer.syncAccount(user);
		}
		// Addresses are resent when given, or when the main address moved.
		if (aliases != null || !Objects.equals(oldEmail, user.getEmail())) {
			userMailAccountSyncer.syncAlternateEmails(user, beforeAliases);
		}
		// Called on every write with the previous group.
		userMailAccountSyncer.changeMailGroup(user, beforeGroup);
		return user;
	}

	private static String emptyToNull(String value) {
		// Trims as well; blank becomes null.
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	/** A code of the company and the type; BadRequestException otherwise. */
	private DomainCode getCode(Long companyId, DomainCode.CodeType type, Long codeId) {
		DomainCode code = codeId == null ? null : domainCodeRepository.findOne(codeId);
		// A code of another company or of another type is refused.
		if (code == null || !code.getCompanyId().equals(companyId) || code.getCodeType() != type) {
			throw new BadRequestException("no " + type.getValue() + " code " + codeId);
		}
		return code;
	}

	private List<Department> getDepartments(Long companyId, List<Long> deptIds) {
		List<Department> depts = new ArrayList<>();
		// Repeated ids are dropped in first-seen order, so the first id stays the representative
		// department.
		for (Long deptId : new LinkedHashSet<>(deptIds)) {
			Department dept = deptId == null ? null : departmentRepository.findOne(deptId);
			if (dept == null || dept.isDeleted() || !dept.getCompanyId().equals(companyId)) {
				throw new BadRequestException("no department " + deptId);
			}
			depts.add(dept);
		}
		return depts;
	}

	private void checkMailGroup(String mailGroup, Long companyId) {
		try {
			userMailAccountSyncer.groupAddress(mailGroup, companyId);
		} catch (NotFoundException e) {
			// An unknown group is reported as a bad request.
			throw new BadRequestException("no mail group " + mailGroup, e);
		}
	}

	/** The more addresses as whole addresses: each at the company's domains, not his own, and free unless he had it. */
	private List<String> toAlternateEmails(List<String> values, Long companyId, String ownEmail, List<String> before) {
		List<String> addresses = new ArrayList<>();
		for (String value : values) {
			String address = userMailAccountSyncer.toAddress(value, companyId);
			// Refused when it is the user's own address, or taken on the mail server and not among
			// his previous addresses.
			if (address.equalsIgnoreCase(ownEmail) || (!before.contains(address) && userMailAccountSyncer.isTaken(address))) {
				throw new BadRequestException(ExceptionMessageKey.DUPLICATED_LOGIN_ID);
			}
			// Repeats are dropped, keeping the first.
			if (!addresses.contains(address)) {
				addresses.add(address);
			}
		}
		return addresses;
	}

	/** Gives the user the code in place of his code of the type (none when null); a position is also his position's name. */
	private void setCode(User user, DomainCode.CodeType type, DomainCode code) {
		for (UserDomainCode each : userDomainCodeRepository.findByUserId(user.getId())) {
			if (each.getDomainCode() != null && each.getDomainCode().getCodeType() == type) {
				userDomainCodeRepository.delete(each);
			}
		}
		// The deletes are flushed before the insert, because Hibernate otherwise runs inserts
		// ahead of deletes at flush time.
		userDomainCodeRepository.flush();
		if (code != null) {
			userDomainCodeRepository.save(new UserDomainCode(user.getId(), code.getId()));
		}
		// The position's name is copied to the user, so the plain position field follows the code.
		if (type == DomainCode.CodeType.POSITION) {
			user.setPosition(code == null ? null : code.getName());
			user.touch();
			userRepository.save(user);
		}
	}

	/** Gives the user the user groups, in place of his (replace) or besides them. */
	private void setUserGroups(User user, List<DomainCode> groups, boolean replace) {
		Set<Long> held = new HashSet<>();
		for (UserDomainCode each : userDomainCodeRepository.findByUserId(user.getId())) {
			if (each.getDomainCode() != null && each.getDomainCode().getCodeType() == DomainCode.CodeType.USERGROUP) {
				// Holding 4 and 6 and given 6 and 8: with replace, 4 is removed, 6 kept, 8 added;
				// without replace, 4 and 6 stay and 8 is added.
				if (replace && groups.stream().noneMatch(group -> group.getId().equals(each.getDomainCodeId()))) {
					userDomainCodeRepository.delete(each);
				} else {
					held.add(each.getDomainCodeId());
				}
			}
		}
		userDomainCodeRepository.flush();
		for (DomainCode group : groups) {
			// add returns false for a group already held or listed twice, so no duplicate row is
			// written.
			if (held.add(group.getId())) {
				userDomainCodeRepository.save(new UserDomainCode(user.getId(), group.getId()));
			}
		}
	}

	/** Makes the user a member of the departments only, the first one his representative department. */
	private void setDepartments(User user, List<Department> depts) {
		Set<Long> deptIds = depts.stream().map(Department::getId).collect(Collectors.toSet());
		Map<Long, DeptMember> current = new HashMap<>();
		// Memberships in departments not listed are removed and their departments marked changed;
		// an empty list removes them all.
		for (DeptMember member : deptMemberRepository.findByUserId(user.getId())) {
			if (deptIds.contains(member.getDeptId())) {
				current.put(member.getDeptId(), member);
			} else {
				deptMemberRepository.delete(member);
				touchDepartment(member.getDeptId());
			}
		}
		deptMemberRepository.flush();
		for (int i = 0; i < depts.size(); i++) {
			Department dept = depts.get(i);
			DeptMember member = current.get(dept.getId());
			if (member == null) {
				member = new DeptMember(dept.getId(), user.getId());
				// New members go to the end of the department: existing orders 1, 2 and 5 give 6,
				// an empty department gives 1.
				member.setSortOrder(deptMemberRepository.findByDeptId(dept.getId()).stream().mapToInt(DeptMember::getSortOrder).max().orElse(0) + 1);
				member.setDepartment(dept);
				member.setUser(user);
				touchDepartment(dept.getId());
			}
			// Only the first listed department becomes the representative one; existing
			// memberships are updated to match.
			member.setRepresentative(i == 0);
			deptMemberRepository.save(member);
		}
	}

	private void touchDepartment(Long deptId) {
		Department dept = deptId == null ? null : departmentRepository.findOne(deptId);
		if (dept != null) {
			// Stamps the department as changed.
			dept.setUpdatedAt(new Date());
			departmentRepository.save(dept);
		}
	}

	private void checkPasswordPolicy(Long companyId, String loginId, String name, String password, String confirm) {
		// Throwaway models feed the validator the login id and name it compares the password with.
		UserPostModel user = new UserPostModel();
		user.setLoginId(loginId);
		user.setName(name);
		UserPasswordModel passwordModel = new UserPasswordModel();
		passwordModel.setNewPassword(password);
		passwordModel.setNewPasswordConfirm(confirm);
		PasswordConfigModel config = configWebService.getByCompany(companyId);
		ProfilePasswordValidator validator = new ProfilePasswordValidator(user, config, passwordInquiryService.getPasswordLengthValidation(companyId),
				passwordInquiryService.getPasswordIncludeValidation(companyId));
		BindException errors = new BindException(config, "passwordConfigModel");
		validator.validate(passwordModel, errors);
		if (errors.hasErrors()) {
			// The first field error's code becomes the exception's message key.
			throw new BadRequestException(ExceptionMessageKey.valueOf(errors.getFieldError().getCode()), errors);
		}
	}

	/** Sets a new password; initRequired makes the user set his own at the next sign-in. The lock of failed sign-ins goes. */
	private void setPassword(User user, String password, boolean initRequired) {
		user.setPassword(passwordEncoder.encryptPassword(password));
		user.setPasswordChangedAt(new Date());
		user.setPasswordInitRequired(initRequired);
		user.setPasswordChangeForced(false);
		// A new password also clears the count of failed sign-ins.
		user.setLoginFailCount(0);
	}

	private UserBaseModel toBase(User user) {
		UserBaseModel model = new UserBaseModel();
		model.setId(user.getId());
		model.setCompanyId(user.getCompanyId());
		model.setLoginId(user.getLoginId());
		model.setName(user.getName());
		model.setEmail(user.getEmail());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setPosition(user.getPosition());
		model.setThumbnail(user.getThumbnail());
		model.setStatus(user.getStatus() == null ? null : user.getStatus().getValue());
		return model;
	}

	/** A user in short; NotFoundException when there is none. */
	public UserBaseModel get(Long userId) {
		return toBase(getUser(userId));
	}

	/** A user of the session admin's company with his codes, departments and mail settings, as the edit form shows him. */
	public UserPostModel getMailUserInfo(Long userId) {
		SessionUser actor = sessionContext.getSessionUser();
		// Refuses users outside the session admin's company before the detail is read.
		getCompanyUser(actor.getCompanyId(), userId);
		return get(actor, userId);
	}

	/** The fields of the admin's edit form: codes, departments and mail settings. */
	private void fillPostModel(UserPostModel model, User user) {
		List<DomainCode> userCodes = codesOf(Collections.singletonList(user.getId())).getOrDefault(user.getId(), Collections.<DomainCode>emptyList());
		// With several, the first by code order is taken.
		userCodes.stream().filter(code -> code.getCodeType() == DomainCode.CodeType.POSITION).findFirst().ifPresent(code -> model.setPositionId(code.getId()));
		userCodes.stream().filter(code -> code.getCodeType() == DomainCode.CodeType.GRADE).findFirst().ifPresent(code -> model.setGradeId(code.getId()));
		model.setUserGroupIds(userCodes.stream().filter(code -> code.getCodeType() == DomainCode.CodeType.USERGROUP).map(DomainCode::getId)
				.collect(Collectors.toList()));
		model.setDeptIds(getMemberships(user.getId()).stream().map(DeptMember::getDeptId).collect(Collectors.toList()));
		model.setMailGroup(user.getMailGroup());
		model.setAlternateEmails(user.getAlternateEmailList());
	}

	/**
	 * Deletes users of the actor's company (not himself): each is kept as a deleted user, loses his
	 * departments, codes, admin roles, app authorities and favourites, and his mail account; his
	 * account stays marked deleted, its login id and address set free.
	 */
	@Transactional
	public List<UserBaseModel> delete(SessionUser actor, List<Long> userIds) {
		// Refused for an empty list or one that includes the actor.
		if (userIds == null || userIds.isEmpty() || userIds.contains(actor.getId())) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// Every user is checked before any change, so one unknown, foreign or deleted id deletes
		// no one.
		List<User> users = userIds.stream().map(id -> getCompanyUser(actor.getCompanyId(), id)).collect(Collectors.toList());
		List<UserBaseModel> deleted = new ArrayList<>();
		for (User user : users) {
			// The summary is taken before the account fields are cleared below.
			deleted.add(toBase(user));
			DeletedUser record = new DeletedUser();
			record.setCompanyId(user.getCompanyId());
			record.setUserId(user.getId());
			record.setLoginId(user.getLoginId());
			record.setName(user.getName());
			record.setEmail(user.getEmail());
			record.setEmployeeNumber(user.getEmployeeNumber());
			record.setPosition(user.getPosition());
			// Department names are kept as text, since the memberships are removed next.
			String deptNames = getMemberships(user.getId()).stream().map(member -> member.getDepartment().getName()).collect(Collectors.joining(","));
			record.setDeptNames(deptNames.isEmpty() ? null : deptNames);
			record.setDeletedById(actor.getId());
			record.setDeletedByName(actor.getName());
			deletedUserRepository.save(record);

			setDepartments(user, Collections.<Department>emptyList());
			userDomainCodeRepository.delete(userDomainCodeRepository.findByUserId(user.getId()));
			adminUserManager.removeAdmin(user);
			appAuthRepository.delete(appAuthRepository.findByUserId(user.getId()));
			// Favourites in both directions go: his own, and his place in others'.
			userFavoriteRepository.delete(userFavoriteRepository.findByUserIdOrFavoriteUserId(user.getId(), user.getId()));
			userMailAccountSyncer.deleteAccount(user);

			user.setStatus(User.Status.DELETED);
			// Suffixing the id frees the login id: "abc" of user 42 becomes "abc#42". "#" fails
			// the LOGIN_ID pattern, so no live login id can equal it.
			user.setLoginId(user.getLoginId() + "#" + user.getId());
			user.setEmail(null);
			user.setPassword(null);
			user.setMailGroup(null);
			user.setAlternateEmails(null);
			user.touch();
			userRepository.save(user);
		}
		return deleted;
	}

	/**
	 * The company's deleted users whose field (searchType "name", "loginId", "email" or
	 * "employeeNumber"; any when none) holds the keyword, sorted by property ("createdAt" is when
	 * they were deleted).
	 */
	public PageModel<DeleteUserModel> getDeleteUsers(SessionUser actor, int page, int offset, String searchType, String keyword,
			String direction, String property) {
		// Only these names are used for sorting; anything else falls back to name.
		List<String> sortable = Arrays.asList("name", "loginId", "email", "employeeNumber", "position", "createdAt");
		PageRequest pageable = new PageRequest(page, offset, new Sort("desc".equalsIgnoreCase(direction) ? Sort.Direction.DESC : Sort.Direction.ASC,
				sortable.contains(property) ? property : "name").and(new Sort("id")));
		Page<DeletedUser> users;
		if (StringUtil.isEmpty(keyword)) {
			users = deletedUserRepository.findByCompanyId(actor.getCompanyId(), pageable);
		} else {
			String type = StringUtil.isEmpty(searchType) ? "all" : searchType;
			// An unknown search type is refused.
			if (!Arrays.asList("all", "name", "loginId", "email", "employeeNumber").contains(type)) {
				throw new BadRequestException("unknown search type: " + searchType);
			}
			users = deletedUserRepository.search(actor.getCompanyId(), type, "%" + keyword.trim().toLowerCase() + "%", pageable);
		}
		List<DeleteUserModel> models = new ArrayList<>();
		for (DeletedUser user : users.getContent()) {
			DeleteUserModel model = new DeleteUserModel();
			model.setId(user.getId());
			model.setUserId(user.getUserId());
			model.setName(user.getName());
			model.setLoginId(user.getLoginId());
			model.setEmail(user.getEmail());
			model.setEmployeeNumber(user.getEmployeeNumber());
			model.setPosition(user.getPosition());
			model.setDeptNames(user.getDeptNames());
			model.setDeletedBy(user.getDeletedByName());
			model.setDeletedDate(user.getCreatedAt());
			models.add(model);
		}
		return toPageModel(models, page, offset, users.getTotalElements());
	}

	/**
	 * Gives users of the session admin's company the code of the type (none when codeId is null):
	 * a position, grade or duty (in each of his departments) in place of theirs, a user group in
	 * place of all theirs.
	 */
	@Transactional
	public List<SimpleUserModel> changeDomainCodeByUsers(DomainCode.CodeType type, List<Long> userIds, Long codeId) {
		SessionUser actor = sessionContext.getSessionUser();
		// A null codeId clears the type; otherwise the code must be of the admin's company and
		// this type.
		DomainCode code = codeId == null ? null : getCode(actor.getCompanyId(), type, codeId);
		List<User> users = getCompanyUsers(actor, userIds);
		for (User user : users) {
			// A duty is set on every membership of the user; a user in no department is refused.
			if (type == DomainCode.CodeType.DUTY) {
				List<DeptMember> memberships = getMemberships(user.getId());
				if (memberships.isEmpty()) {
					throw new BadRequestException("user " + user.getId() + " belongs to no department");
				}
				for (DeptMember member : memberships) {
					member.setDutyId(code == null ? null : code.getId());
					deptMemberRepository.save(member);
					touchDepartment(member.getDeptId());
				}
			} else if (type == DomainCode.CodeType.USERGROUP) {
				// A user group replaces all of the user's groups; none when the code is null.
				setUserGroups(user, code == null ? Collections.<DomainCode>emptyList() : Collections.singletonList(code), true);
			} else {
				setCode(user, type, code);
			}
			user.touch();
			userRepository.save(user);
		}
		return users.stream().map(this::toSimple).collect(Collectors.toList());
	}

	/** Adds the user group to users of the session admin's company (those who have it keep it). */
	@Transactional
	public List<SimpleUserModel> addUserGroupByUsers(List<Long> userIds, Long codeId) {
		SessionUser actor = sessionContext.getSessionUser();
		// A null codeId is refused inside getCode.
		DomainCode code = getCode(actor.getCompanyId(), DomainCode.CodeType.USERGROUP, codeId);
		List<User> users = getCompanyUsers(actor, userIds);
		for (User user : users) {
			setUserGroups(user, Collections.singletonList(code), false);
			user.touch();
			userRepository.save(user);
		}
		return users.stream().map(this::toSimple).collect(Collectors.toList());
	}

	/** Moves users of the session admin's company into the mail server's group (out of any when empty). */
	@Transactional
	public void changeMailGroupByUsers(List<Long> userIds, String groupName) {
		SessionUser actor = sessionContext.getSessionUser();
		// Trimmed; blank means no group.
		String group = emptyToNull(groupName);
		if (group != null) {
			checkMailGroup(group, actor.getCompanyId());
		}
		for (User user : getCompanyUsers(actor, userIds)) {
			String before = user.getMailGroup();
			user.setMailGroup(group);
			userRepository.save(user);
			// Each user's previous group goes to the syncer.
			userMailAccountSyncer.changeMailGroup(user, before);
		}
	}

	private List<User> getCompanyUsers(SessionUser actor, List<Long> userIds) {
		// Only site admins; the users must be of his company.
		if (actor == null || !actor.isSiteAdmin()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		if (userIds == null || userIds.isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// Repeated ids are dropped in order; each must be a live user of the admin's company.
		return new LinkedHashSet<>(userIds).stream().map(id -> getCompanyUser(actor.getCompanyId(), id)).collect(Collectors.toList());
	}

	private SimpleUserModel toSimple(User user) {
		SimpleUserModel model = new SimpleUserModel(user.getId(), user.getName());
		model.setCompanyId(user.getCompanyId());
		model.setEmail(user.getEmail());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setPosition(user.getPosition());
		model.setThumbnail(thumbnailUrl(user.getThumbnail()));
		Department dept = getRepresentativeDepartment(user.getId());
		model.setDeptName(dept == null ? null : dept.getName());
		return model;
	}

	/**
	 * Whether the employee number is free in the company (always, when the system lets users share
	 * one): no other user but userId, deleted ones left out, has it.
	 */
	public boolean validateEmployeeNumberDuplication(Long companyId, String employeeNumber, Long userId) {
		// A blank number, or the system switch set to "on", always passes.
		if (StringUtil.isEmpty(employeeNumber) || "on".equalsIgnoreCase(configProvider.getAllowDuplicateEmpNum())) {
			return true;
		}
		// Trimmed and compared ignoring case; with a null userId, as on create, any live holder is
		// a clash.
		return userRepository.findByCompanyIdAndEmployeeNumberIgnoreCaseAndStatusNot(companyId, employeeNumber.trim(), User.Status.DELETED).stream()
				.allMatch(user -> user.getId().equals(userId));
	}

	/** The session admin sets a user's password (checked by the company's policy). */
	@Transactional
	public void updatePasswordByAdmin(UserPasswordModel model, Long userId) {
		SessionUser actor = sessionContext.getSessionUser();
		// Checks the admin and the user's company before anything else.
		User user = getCompanyUsers(actor, Collections.singletonList(userId)).get(0);
		if (model == null) {
			throw new BadRequestException(ExceptionMessageKey.PWD_EMPTY);
		}
		// The new password and its confirmation go through the company's policy.
		checkPasswordPolicy(user.getCompanyId(), user.getLoginId(), user.getName(), model.getNewPassword(), model.getNewPasswordConfirm());
		setPassword(user, model.getNewPassword(), false);
		userRepository.save(user);
	}

	/**
	 * Sets the passwords of users of the company to its reset password (a password setting); each
	 * must set his own at his next sign-in.
	 */
	@Transactional
	public void resetPasswordByAdmin(Long companyId, List<Long> userIds) {
		// The company's reset password is set as it stands.
		String resetPassword = configWebService.getByCompany(companyId).getResetPassword();
		if (StringUtil.isEmpty(resetPassword)) {
			throw new BadRequestException("the site has no reset password");
		}
		for (User user : getCompanyUsers(sessionContext.getSessionUser(), userIds)) {
			// The user must also be of the company named in the request.
			if (!user.getCompanyId().equals(companyId)) {
				throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
			}
			// initRequired true makes checkPasswordInitRequired report the user at his next
			// sign-in.
			setPassword(user, resetPassword, true);
			userRepository.save(user);
		}
	}

	/** The alias domains of the company's mail domain. */
	public List<MailDomainVirtualDomainModel> getVirtualDomains(Long companyId) {
		List<String> domains = userMailAccountSyncer.getDomains(companyId);
		// The first domain is the company's own; each later one becomes an alias of it.
		return domains.subList(1, domains.size()).stream().map(domain -> new MailDomainVirtualDomainModel(domains.get(0), domain))
				.collect(Collectors.toList());
	}

	/** The domains a user's address may be at: the company's own, then its alias domains. */
	public List<MailDomainUserVirtualDomainModel> getUserVirtualDomains(Long companyId) {
		List<String> domains = userMailAccountSyncer.getDomains(companyId);
		List<MailDomainUserVirtualDomainModel> models = new ArrayList<>();
		for (int i = 0; i < domains.size(); i++) {
			// Only the first domain is flagged as the main one.
			models.add(new MailDomainUserVirtualDomainModel(domains.get(i), i == 0));
		}
		return models;
	}

	/**
	 * A system admin deletes the account the install signed in with (the user the system setting
	 * "install_user_id" names) once the system is installed.
	 */
	@Transactional
	public void deleteInstallUser() {
		SessionUser actor = sessionContext.getSessionUser();
		// Only a system admin.
		if (actor == null || !actor.isSystemAdmin()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		String installUserId = configProvider.getServiceConfig(INSTALL_USER_ID);
		// Refused before the install is done, or when no install account is recorded.
		if (!systemService.installed() || StringUtil.isEmpty(installUserId)) {
			throw new BadRequestException("no install account to delete");
		}
		User user = getUser(Long.valueOf(installUserId.trim()));
		// The signed-in account cannot delete itself.
		if (user.getId().equals(actor.getId())) {
			throw new BadRequestException("the install account is signed in");
		}
		if (user.getStatus() != User.Status.DELETED) {
			SessionUser site = new SessionUser();
			site.setId(actor.getId());
			site.setName(actor.getName());
			site.setCompanyId(user.getCompanyId());
			delete(site, Collections.singletonList(user.getId()));
		}
		// The setting is cleared even when the account was already deleted.
		configProvider.saveServiceConfig(INSTALL_USER_ID, null);
	}

	/**
	 * Gives users of the company the pictures of an uploaded zip: each picture (jpg, png, gif or
	 * bmp) named after a user's login id, else his employee number, becomes his profile picture.
	 */
	@Transactional
	public List<UserPhotoModel> savePhotoZip(Long actorId, Long companyId, UploadAttachModel model) {
		User actor = getUser(actorId);
		// The actor must belong to the company and be a system or site admin.
		if (!actor.getCompanyId().equals(companyId) || !userService.isAdmin(actor)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		if (model == null || model.getFilePath() == null) {
			throw new BadRequestException("no uploaded file");
		}
		// Used in the stored picture path; "local" when no host is given.
		String hostId = StringUtil.nvl(model.getHostId(), "local");
		List<UserPhotoModel> photos = new ArrayList<>();
		try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream(
				attachFileHelper.getTempFile(model.getHostId(), model.getFilePath())))) {
			for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				if (entry.isDirectory()) {
					continue;
				}
				// Folders in the entry name are dropped: "pics/abc.png" gives "abc.png".
				String fileName = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
				UserPhotoModel photo = new UserPhotoModel(fileName);
				photos.add(photo);
				int dot = fileName.lastIndexOf('.');
				// No dot, a leading dot as in ".png", or an extension not listed marks the file as
				// not a picture.
				if (dot <= 0 || !PHOTO_TYPES.contains(fileName.substring(dot + 1).toLowerCase())) {
					photo.setMessage("not a picture");
					continue;
				}
				String key = fileName.substring(0, dot);
				// The name without extension is tried as a login id, lower-cased.
				User user = userRepository.findByLoginIdAndCompanyId(key.toLowerCase(), companyId);
				if (user == null || user.getStatus() == User.Status.DELETED) {
					// The employee number is the fallback, used only when exactly one live user
					// has it.
					List<User> byNumber = userRepository.findByCompanyIdAndEmployeeNumberIgnoreCaseAndStatusNot(companyId, key, User.Status.DELETED);
					user = byNumber.size() == 1 ? byNumber.get(0) : null;
				}
				if (user == null) {
					photo.setMessage("no user of login id or employee number " + key);
					continue;
				}
				// The shield stops saveTempFile from closing the zip stream, which still has
				// entries to read.
				String path = attachFileHelper.saveTempFile(new org.apache.commons.io.input.CloseShieldInputStream(zip));
				user.setThumbnail("thumb/temp/" + hostId + "/small" + path);
				user.touch();
				userRepository.save(user);
				photo.setUserId(user.getId());
				photo.setName(user.getName());
				photo.setThumbnail(user.getThumbnail());
				photo.setSuccess(true);
			}
		} catch (IOException e) {
			throw new BadRequestException("not a readable zip file", e);
		}
		// An empty zip is refused; per-file problems are reported in the list instead.
		if (photos.isEmpty()) {
			throw new BadRequestException("not a zip file of pictures");
		}
		return photos;
	}

	/**
	 * Writes one line of a user import (see UserCSVModel; its password, kept apart, given as
	 * password) in a transaction of its own: the user of the login id is changed (blank cells
	 * stay), else made (a password is needed then).
	 */
	@Transactional(propagation = org.springframework.transaction.annotation.Propagation.REQUIRES_NEW)
	public void importUserRow(Long companyId, String[] row, String password) {
		UserCSVModel line = UserCSVModel.of(row);
		if (line.getLoginId() == null) {
			throw new BadRequestException("the login id is required");
		}
		UserPostModel model = new UserPostModel();
		model.setLoginId(line.getLoginId());
		model.setName(line.getName());
		// A blank password becomes null, which write accepts only for an existing user.
		model.setPassword(StringUtil.isEmpty(password) ? null : password.trim());
		model.setEmployeeNumber(line.getEmployeeNumber());
		model.setMobileNo(line.getMobileNo());
		model.setDirectTel(line.getDirectTel());
		if (line.getPositionCode() != null) {
			model.setPositionId(getCodeByCode(companyId, DomainCode.CodeType.POSITION, line.getPositionCode()).getId());
		}
		if (line.getGradeCode() != null) {
			model.setGradeId(getCodeByCode(companyId, DomainCode.CodeType.GRADE, line.getGradeCode()).getId());
		}
		if (line.getUserGroupCodes() != null) {
			model.setUserGroupIds(split(line.getUserGroupCodes()).stream().map(code -> getCodeByCode(companyId, DomainCode.CodeType.USERGROUP, code).getId())
					.collect(Collectors.toList()));
		}
		if (line.getDeptCodes() != null) {
			// Department codes are matched, ignoring case, against the company's live departments.
			List<Department> depts = departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId);
			model.setDeptIds(split(line.getDeptCodes()).stream().map(code -> depts.stream().filter(dept -> code.equalsIgnoreCase(dept.getCode()))
					.findFirst().orElseThrow(() -> new BadRequestException("no department of code " + code)).getId()).collect(Collectors.toList()));
		}
		// Looked up lower-cased, as login ids are stored.
		User user = userRepository.findByLoginIdAndCompanyId(line.getLoginId().toLowerCase(), companyId);
		if (user == null) {
			write(companyId, model, null);
		} else {
			// Clearing the login id makes write keep the existing login id and address.
			model.setLoginId(null);
			write(companyId, model, user);
		}
	}

	private DomainCode getCodeByCode(Long companyId, DomainCode.CodeType type, String code) {
		DomainCode found = domainCodeRepository.findByCompanyIdAndCodeTypeAndCode(companyId, type, code);
		if (found == null) {
			throw new BadRequestException("no " + type.getValue() + " of code " + code);
		}
		return found;
	}

	private static List<String> split(String codes) {
		// Splits on ";" and drops blanks: "A; ;B" gives [A, B].
		return Arrays.stream(codes.split(";")).map(String::trim).filter(code -> !code.isEmpty()).collect(Collectors.toList());
	}

	/**
	 * Deletes the user as the admin delete does; a null actor is the directory sync client (no
	 * permission check), any other must be the site admin of the user's company.
	 */
	@Transactional
	public void delete(SessionUser actor, Long userId) {
		SessionUser by = actor;
		// A null actor becomes a "system" actor of the user's company with no id, so the self
		// check in delete never fires.
		if (by == null) {
			by = new SessionUser();
			by.setCompanyId(getUser(userId).getCompanyId());
			by.setName("system");
		} else if (!by.isSiteAdmin()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		delete(by, Collections.singletonList(userId));
	}

	/** The user at uid@domain in the one site of the domain; NotFoundException when none. */
	public SimpleUserModel getByUidAndDomain(String uid, String domain) {
		List<Company> companies = companyService.getCompaniesByDomainName(domain);
		// The user is found only when exactly one company has the domain.
		User user = companies.size() != 1 ? null : userService.getByEmailId(companies.get(0), uid);
		if (user == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return toSimple(user);
	}

	/** The company's users (deleted ones left out) by id, for a directory sync client. */
	public List<SimpleUserModel> gets(Long companyId, int page, int offset) {
		// Pages in id order, so a client can walk them in turn.
		return userRepository.findByCompanyIdAndStatusNot(companyId, User.Status.DELETED, new PageRequest(page, offset, new Sort("id")))
				.getContent().stream().map(this::toSimple).collect(Collectors.toList());
	}

	/** The company's users (deleted ones left out) by id, as a partner system reads them. */
	public List<AllianceUserModel> getAllUsers(Long companyId) {
		List<User> users = userRepository.findByCompanyIdAndStatusNot(companyId, User.Status.DELETED, new Sort("id"));
		// No users means no code query.
		if (users.isEmpty()) {
			return new ArrayList<>();
		}
		Map<Long, List<UserDomainCode>> codes = userDomainCodeRepository.findByUserIdIn(users.stream().map(User::getId).collect(Collectors.toList()))
				.stream().collect(Collectors.groupingBy(UserDomainCode::getUserId));
		return users.stream().map(user -> toAllianceUser(user, codes.getOrDefault(user.getId(), Collections.emptyList())))
				.collect(Collectors.toList());
	}

	/** The user (not deleted) of the mail address, as a partner system reads him. */
	public AllianceUserModel getUserByEmail(String email) {
		User user = userRepository.findFirstByEmailIgnoreCase(email);
		if (user == null || user.getStatus() == User.Status.DELETED) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return toAllianceUser(user, userDomainCodeRepository.findByUserId(user.getId()));
	}

	private AllianceUserModel toAllianceUser(User user, List<UserDomainCode> codes) {
		AllianceUserModel model = new AllianceUserModel();
		model.setId(user.getId());
		model.setCompanyId(user.getCompanyId());
		model.setLoginId(user.getLoginId());
		model.setEmail(user.getEmail());
		model.setName(user.getName());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setStatus(user.getStatus().getValue());
		model.setMobileNo(user.getMobileNo());
		model.setDirectTel(user.getDirectTel());
		model.setUpdatedAt(user.getUpdatedAt());
		// With several codes of a type, the last one seen wins.
		for (UserDomainCode code : codes) {
			if (code.getDomainCode().getCodeType() == DomainCode.CodeType.POSITION) {
				model.setPositionCode(code.getDomainCode().getCode());
			} else if (code.getDomainCode().getCodeType() == DomainCode.CodeType.GRADE) {
				model.setGradeCode(code.getDomainCode().getCode());
			}
		}
		return model;
	}
}
