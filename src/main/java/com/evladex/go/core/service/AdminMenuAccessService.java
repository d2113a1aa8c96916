/*
 * Keeps one AdminMenuAccess row per user and admin menu key, holding a favorite flag, an access
 * count and the last access time. Both write methods go through getOrNew. It rejects keys that
 * fail KEY_PATTERN and, when no row exists, builds an unsaved one stamped with the user's company.
 * Reads turn rows into AdminMenuModel. getMenu answers an unknown key with a blank, unsaved row
 * rather than null, and saves nothing.
 */
package com.evladex.go.core.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.domain.AdminMenuAccess;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AdminMenuModel;
import com.evladex.go.core.repository.AdminMenuAccessRepository;

/**
 * An admin's favorite and recently opened admin console menus (menu keys of the console, at
 * most 100 characters of letters, digits, '.', '_', '-' and '/').
 */
@Service
@Transactional(readOnly = true)
public class AdminMenuAccessService {

	/**
	 * String.matches needs the whole key to fit: "admin/users" passes, while an empty key, a key
	 * with a space or a 101-character key fails.
	 */
	private static final String KEY_PATTERN = "[A-Za-z0-9._/-]{1,100}";

	@Autowired
	private AdminMenuAccessRepository repository;

	@Autowired
	private UserService userService;

	public List<AdminMenuModel> getFavoriteMenus(Long userId) {
		return repository.findByUserIdAndFavoriteTrueOrderByAdminMenuKeyAsc(userId).stream().map(AdminMenuModel::new).collect(Collectors.toList());
	}

	/** The ten menus the admin opened last, in the company. */
	public List<AdminMenuModel> getRecentMenus(Long userId, Long companyId) {
		// Only rows with a last access time count, so a row that was only ever marked as a
		// favorite does not appear. Rows are limited to the given company and ordered newest
		// first.
		return repository.findTop10ByUserIdAndCompanyIdAndLastAccessedAtIsNotNullOrderByLastAccessedAtDesc(userId, companyId).stream()
				.map(AdminMenuModel::new).collect(Collectors.toList());
	}

	@Transactional
	public AdminMenuModel updateFavoriteMenu(Long userId, AdminMenuModel model) {
		AdminMenuAccess access = getOrNew(userId, model == null ? null : model.getAdminMenuKey());
		access.setFavorite(model.isFavorite());
		return new AdminMenuModel(repository.save(access));
	}

	/** Records that the admin opened the menu now. */
	@Transactional
	public AdminMenuModel accessMenu(Long userId, String adminMenuKey) {
		AdminMenuAccess access = getOrNew(userId, adminMenuKey);
		// The count is read, raised by one and saved inside this transaction, so it grows by one
		// per call.
		access.setAccessCount(access.getAccessCount() + 1);
		access.setLastAccessedAt(new Date());
		return new AdminMenuModel(repository.save(access));
	}

	public AdminMenuModel getMenu(Long userId, String adminMenuKey) {
		// This method does no key check and saves nothing. For an unknown key the model is built
		// from a fresh row that carries only the key.
		AdminMenuAccess access = repository.findByUserIdAndAdminMenuKey(userId, adminMenuKey);
		if (access == null) {
			access = new AdminMenuAccess();
			access.setAdminMenuKey(adminMenuKey);
		}
		return new AdminMenuModel(access);
	}

	private AdminMenuAccess getOrNew(Long userId, String adminMenuKey) {
		// The key is checked before any lookup, so a bad or null key neither reaches the
		// repository nor creates a row.
		if (adminMenuKey == null || !adminMenuKey.matches(KEY_PATTERN)) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		AdminMenuAccess access = repository.findByUserIdAndAdminMenuKey(userId, adminMenuKey);
		if (access == null) {
			User user = userService.get(userId);
			access = new AdminMenuAccess();
			access.setUserId(userId);
			// The company is copied from the user only when the row is first created. A missing
			// user leaves it null.
			access.setCompanyId(user == null ? null : user.getCompanyId());
			access.setAdminMenuKey(adminMenuKey);
		}
		return access;
	}
}
