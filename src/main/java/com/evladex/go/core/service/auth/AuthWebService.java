/*
 * Lists and changes which users of a company manage which apps; each grant is one AppAuth row
 * holding a company, a user and an app type. Both listings go through matching, which validates
 * the search, drops grants of missing or deleted users and of users not matching the keyword, and
 * sorts by user name, then app type. findAll then folds those rows into one entry per user before
 * paging. Every change first requires the client to be an admin and the target user to be a
 * non-deleted user of the admin's company.
 */
package com.evladex.go.core.service.auth;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.AppAuth;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.repository.AppAuthRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.core.service.auth.model.AppAuthModel;
import com.evladex.go.core.service.auth.model.AppAuthRequestModel;
import com.evladex.go.core.service.auth.model.AppAuthResModel;
import com.evladex.go.core.service.auth.model.AppAuthSearchModel;
import com.evladex.go.core.service.auth.type.AppAuthType;

/**
 * The app managers a site admin names: a user of the site given the management of an app.
 */
@Service
@Transactional(readOnly = true)
public class AuthWebService {

	@Autowired
	private AppAuthRepository appAuthRepository;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private UserService userService;

	@Autowired
	private UserWebService userWebService;

	/** The company's app managers whose name, email or position holds the keyword, by name, each with his apps; paged. */
	public List<AppAuthResModel> findAll(AppAuthSearchModel search) {
		// Insertion order keeps the name order from matching, so a user's first row decides his
		// place in the list; his later rows only add their app type.
		Map<Long, AppAuthResModel> managers = new LinkedHashMap<>();
		for (AppAuthModel auth : matching(search, null)) {
			AppAuthResModel manager = managers.computeIfAbsent(auth.getUserId(), id -> {
				AppAuthResModel model = new AppAuthResModel();
				model.setUserId(auth.getUserId());
				model.setName(auth.getName());
				model.setEmail(auth.getEmail());
				model.setPosition(auth.getPosition());
				model.setDeptName(auth.getDeptName());
				return model;
			});
			manager.getAppAuthTypes().add(auth.getAppAuthType());
		}
		List<AppAuthResModel> all = new ArrayList<>(managers.values());
		// Pages count users, not grants: page 2 with offset 20 starts at the 41st user. A page
		// past the end is clamped to the list size and gives an empty list.
		int from = Math.min(search.getPage() * search.getOffset(), all.size());
		// The result is a subList view of all, and no total count is returned.
		return all.subList(from, Math.min(from + search.getOffset(), all.size()));
	}

	/** The managers of an app of the company whose name, email or position holds the keyword, by name. */
	public PageModel<AppAuthModel> findAuth(AppAuthSearchModel search, AppAuthType appAuthType) {
		List<AppAuthModel> all = matching(search, appAuthType);
		// Here pages count grant rows. The slice is copied out, and the PageInfo carries the total
		// number of matching rows.
		int from = Math.min(search.getPage() * search.getOffset(), all.size());
		return new PageModel<>(new ArrayList<>(all.subList(from, Math.min(from + search.getOffset(), all.size()))),
				new PageInfo(search.getPage(), search.getOffset(), all.size()));
	}

	private List<AppAuthModel> matching(AppAuthSearchModel search, AppAuthType type) {
		// Checked here so that both listings reject a missing company, a negative page or an
		// offset below 1 before any query runs.
		if (search.getCompanyId() == null || search.getPage() < 0 || search.getOffset() < 1) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// All of the company's grants are loaded, and the app type is filtered in memory; a null
		// type keeps every type.
		List<AppAuth> auths = appAuthRepository.findByCompanyIdOrderByIdAsc(search.getCompanyId()).stream()
				.filter(auth -> type == null || auth.getAppAuthType() == type).collect(Collectors.toList());
		// A single lookup fetches each distinct user once, and the map keys them by id for the
		// loop below.
		Map<Long, User> users = userRepository.findAll(auths.stream().map(AppAuth::getUserId).distinct().collect(Collectors.toList())).stream()
				.collect(Collectors.toMap(User::getId, Function.identity()));
		String keyword = search.getKeyword() == null ? "" : search.getKeyword().trim();
		List<AppAuthModel> models = new ArrayList<>();
		for (AppAuth auth : auths) {
			User user = users.get(auth.getUserId());
			// A row is kept only when its user exists and is not deleted. With a non-blank
			// keyword, the user's name, email or position must also contain it, ignoring case.
			if (user == null || user.getStatus() == User.Status.DELETED || (!keyword.isEmpty() && !StringUtil.containsIgnoreCase(user.getName(), keyword)
					&& !StringUtil.containsIgnoreCase(user.getEmail(), keyword) && !StringUtil.containsIgnoreCase(user.getPosition(), keyword))) {
				continue;
			}
			AppAuthModel model = new AppAuthModel();
			model.setId(auth.getId());
			model.setUserId(user.getId());
			model.setName(user.getName());
			model.setEmail(user.getEmail());
			model.setPosition(user.getPosition());
			// The department is looked up once per kept row, so a user holding three grants is
			// looked up three times.
			SimpleDeptModel dept = userWebService.getRepresentativeDept(user.getId());
			model.setDeptName(dept == null ? null : dept.getName());
			model.setAppAuthType(auth.getAppAuthType());
			model.setCreatedAt(auth.getCreatedAt());
			models.add(model);
		}
		// Users with a null name sort last. Ties go by AppAuthType's declaration order, so APPR
		// comes before BOARD.
		models.sort(Comparator.comparing(AppAuthModel::getName, Comparator.nullsLast(String::compareTo)).thenComparing(AppAuthModel::getAppAuthType));
		return models;
	}

	/** Makes a user of the admin's company manager of an app (again is no change). */
	@Transactional
	public void saveUser(GoClientInfo client, AppAuthRequestModel request) {
		User user = check(client, request);
		// Granting the same app twice leaves the one existing row. A new row records the user's
		// company and, as its creator, the id of the client who granted it.
		if (appAuthRepository.findByUserIdAndAppAuthType(user.getId(), request.getAppAuthType()) == null) {
			appAuthRepository.save(new AppAuth(user.getCompanyId(), user.getId(), request.getAppAuthType(), client.getUserId()));
		}
	}

	@Transactional
	public void saveUsers(GoClientInfo client, List<AppAuthRequestModel> requests) {
		// A null or empty list is refused. Otherwise each request runs inside this one
		// transaction, and the first request that throws stops the rest.
		checkList(requests).forEach(request -> saveUser(client, request));
	}

	/** Takes an app's management from a user of the admin's company (none held is no change). */
	@Transactional
	public void removeUser(GoClientInfo client, AppAuthRequestModel request) {
		User user = check(client, request);
		AppAuth auth = appAuthRepository.findByUserIdAndAppAuthType(user.getId(), request.getAppAuthType());
		if (auth != null) {
			appAuthRepository.delete(auth);
		}
	}

	@Transactional
	public void removeUsers(GoClientInfo client, List<AppAuthRequestModel> requests) {
		checkList(requests).forEach(request -> removeUser(client, request));
	}

	/** Takes every app's management from a user of the admin's company. */
	@Transactional
	public void removeUser(GoClientInfo client, Long userId) {
		User user = getCompanyUser(client, userId);
		// Deletes every grant the user holds, across all app types.
		appAuthRepository.delete(appAuthRepository.findByUserId(user.getId()));
	}

	private static List<AppAuthRequestModel> checkList(List<AppAuthRequestModel> requests) {
		if (requests == null || requests.isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		return requests;
	}

	private User check(GoClientInfo client, AppAuthRequestModel request) {
		// The request is checked before the admin, so a malformed request is refused as bad even
		// when the client is not an admin.
		if (request == null || request.getAppAuthType() == null) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		return getCompanyUser(client, request.getUserId());
	}

	/** A user, not deleted, of the company of the admin the client is. */
	private User getCompanyUser(GoClientInfo client, Long userId) {
		// A null client, or one whose user is not an admin, is unauthorized.
		User admin = client == null ? null : userService.get(client.getUserId());
		if (admin == null || !userService.isAdmin(admin)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		User user = userId == null ? null : userRepository.findOne(userId);
		// A user of another company is reported as not found, the same as a missing or deleted
		// user.
		if (user == null || !user.getCompanyId().equals(admin.getCompanyId()) || user.getStatus() == User.Status.DELETED) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return user;
	}
}
