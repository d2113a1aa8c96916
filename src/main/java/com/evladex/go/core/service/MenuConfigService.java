package com.evladex.go.core.service;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.MenuConfig;
import com.evladex.go.core.domain.model.IdListModel;
import com.evladex.go.core.domain.model.MenuConfigModel;
import com.evladex.go.core.domain.model.converter.MenuConfigConverter;
import com.evladex.go.core.exception.DonotSetInitialMenuException;
import com.evladex.go.core.exception.InvalidSetInitialMenuException;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.exception.NotFoundMenuException;
import com.evladex.go.core.repository.MenuConfigRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * The menus of a company's site: apps the system provides and links the admin adds, in their
 * order; a menu may sit under another (a submenu), and one may be the page users land on.
 */
@Service
@Transactional(readOnly = true)
public class MenuConfigService {

	/** The home page: on mobile the menu launcher, on the PC the app's start page. */
	private static final String HOME_URL = "app/home";

	@Autowired
	private MenuConfigRepository menuConfigRepository;

	@Autowired
	private MenuConfigConverter menuConfigConverter;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * Where a user lands after login, with the context path. On mobile it is the home page that
	 * lists the menus; on the PC it is the company's initial menu, else its first menu, else the home
	 * page.
	 */
	public String getInitMenuUrl(Long companyId, Long userId, boolean mobile) {
		if (mobile || companyId == null) {
			return ContextPathHolder.buildContextPath(HOME_URL);
		}
		MenuConfig menu = menuConfigRepository.findFirstByCompanyIdAndUsedTrueAndInitMenuTrue(companyId);
		if (menu == null) {
			menu = menuConfigRepository.findFirstByCompanyIdAndUsedTrueOrderBySeqAsc(companyId);
		}
		return menu == null ? ContextPathHolder.buildContextPath(HOME_URL) : menuConfigConverter.toUrl(menu);
	}

	/** The URLs of the company's link menus in use (menus of no app), in their order; pages open them in a new window. */
	public List<String> getNewLinkMenuUrlList(Long companyId) {
		return menuConfigRepository.findByCompanyIdAndUsedTrueAndAppNameIsNullOrderBySeqAsc(companyId).stream().map(menuConfigConverter::toUrl)
				.collect(Collectors.toList());
	}

	/** The company's menus in their order. */
	public List<MenuConfigModel> getMenuConfigByCompany(Long companyId) {
		checkCompany(companyId);
		return menuConfigRepository.findByCompanyIdOrderBySeqAsc(companyId).stream().map(MenuConfigModel::new).collect(Collectors.toList());
	}

	/** The company's app menus that are on. */
	public List<MenuConfigModel> searchByCompanyAndSystemMenuOn(Long companyId) {
		return menuConfigRepository.findByCompanyIdAndSystemMenuTrueAndUsedTrueOrderBySeqAsc(companyId).stream().map(MenuConfigModel::new)
				.collect(Collectors.toList());
	}

	/** The menus a submenu may go under: the top menus (only those on, when usedOnly). */
	public List<MenuConfigModel> searchByMenuForSubMenu(Long companyId, boolean usedOnly) {
		return menuConfigRepository.findByCompanyIdAndParentIdIsNullOrderBySeqAsc(companyId).stream().filter(menu -> !usedOnly || menu.isUsed())
				.map(MenuConfigModel::new).collect(Collectors.toList());
	}

	public MenuConfigModel getMenu(Long menuId) {
		return new MenuConfigModel(findMenu(menuId));
	}

	/** Adds a link (or app) menu at the end of the company's menus. */
	@Transactional
	public MenuConfigModel createMenu(Long companyId, MenuConfigModel model) {
		checkCompany(companyId);
		MenuConfig menu = new MenuConfig();
		menu.setCompanyId(companyId);
		menu.setSeq(menuConfigRepository.findByCompanyIdOrderBySeqAsc(companyId).stream().mapToInt(MenuConfig::getSeq).max().orElse(0) + 1);
		apply(companyId, menu, model);
		return new MenuConfigModel(menuConfigRepository.save(menu));
	}

	@Transactional
	public MenuConfigModel updateMenu(Long companyId, Long menuId, MenuConfigModel model) {
		MenuConfig menu = findMenu(companyId, menuId);
		apply(companyId, menu, model);
		if (!menu.isUsed() && menu.isInitMenu()) {
			menu.setInitMenu(false);
		}
		return new MenuConfigModel(menuConfigRepository.save(menu));
	}

	/**
	 * Deletes the menus (of the session user's company, not the system's app menus); their
	 * submenus move to the top.
	 */
	@Transactional
	public void deleteMenu(IdListModel idListModel) {
		if (idListModel == null || idListModel.getIds() == null || idListModel.getIds().isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		for (Long id : idListModel.getIds()) {
			delete(findMenu(sessionContext.getSessionUser().getCompanyId(), id));
		}
	}

	/** Deletes the menu, not one of the system's app menus; its submenus move to the top. */
	@Transactional
	public void delete(MenuConfig menu) {
		if (menu.isSystemMenu()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		for (MenuConfig child : menuConfigRepository.findByParentId(menu.getId())) {
			child.setParentId(null);
			menuConfigRepository.save(child);
		}
		menuConfigRepository.delete(menu);
	}

	/**
	 * Puts the company's menus in the order of the ids, which must list each of them once.
	 */
	@Transactional
	public List<MenuConfigModel> orderBySeq(Long companyId, IdListModel idListModel) {
		checkCompany(companyId);
		List<MenuConfig> menus = menuConfigRepository.findByCompanyIdOrderBySeqAsc(companyId);
		List<Long> ids = idListModel == null || idListModel.getIds() == null ? java.util.Collections.<Long>emptyList() : idListModel.getIds();
		if (ids.size() != menus.size() || !new HashSet<>(ids).equals(menus.stream().map(MenuConfig::getId).collect(Collectors.toSet()))) {
			throw new InvalidParameterException(ExceptionMessageKey.BAD_REQUEST);
		}
		for (MenuConfig menu : menus) {
			menu.setSeq(ids.indexOf(menu.getId()) + 1);
			menuConfigRepository.save(menu);
		}
		return getMenuConfigByCompany(companyId);
	}

	/**
	 * Makes the menu the page users land on: it must be on, open a page of the site and have no
	 * submenus.
	 */
	@Transactional
	public void changeInitMenu(Long companyId, Long menuId) {
		checkCompany(companyId);
		MenuConfig menu = findMenu(companyId, menuId);
		String url = menu.getUrl() == null ? "" : menu.getUrl().trim();
		if (!menu.isUsed() || url.startsWith("http://") || url.startsWith("https://")) {
			throw new DonotSetInitialMenuException("menu " + menuId + " may not be the initial menu");
		}
		if (!menuConfigRepository.findByParentId(menuId).isEmpty()) {
			throw new InvalidSetInitialMenuException("menu " + menuId + " has submenus");
		}
		for (MenuConfig other : menuConfigRepository.findByCompanyIdOrderBySeqAsc(companyId)) {
			if (other.isInitMenu() != other.getId().equals(menuId)) {
				other.setInitMenu(other.getId().equals(menuId));
				menuConfigRepository.save(other);
			}
		}
	}

	/** Moves a submenu to the top. */
	@Transactional
	public void leaveParent(Long companyId, Long menuId) {
		MenuConfig menu = findMenu(companyId, menuId);
		if (menu.getParentId() == null) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		menu.setParentId(null);
		menuConfigRepository.save(menu);
	}

	private void apply(Long companyId, MenuConfig menu, MenuConfigModel model) {
		if (model.getParentId() != null) {
			MenuConfig parent = findMenu(companyId, model.getParentId());
			if (parent.getId().equals(menu.getId()) || parent.getParentId() != null || (menu.getId() != null && !menuConfigRepository.findByParentId(menu.getId()).isEmpty())) {
				throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
			}
		}
		menu.setName(model.getName().trim());
		if (!menu.isSystemMenu()) {
			menu.setAppName(StringUtil.isEmpty(model.getAppName()) ? null : model.getAppName());
			menu.setUrl(model.getUrl() == null ? null : model.getUrl().trim());
		}
		menu.setMobileUse(model.isMobileUse());
		menu.setUsed(model.isUsed());
		menu.setParentId(model.getParentId());
	}

	private MenuConfig findMenu(Long menuId) {
		MenuConfig menu = menuId == null ? null : menuConfigRepository.findOne(menuId);
		if (menu == null) {
			throw new NotFoundMenuException("menu not found: " + menuId);
		}
		return menu;
	}

	private MenuConfig findMenu(Long companyId, Long menuId) {
		MenuConfig menu = findMenu(menuId);
		if (!menu.getCompanyId().equals(companyId)) {
			throw new NotFoundMenuException("menu not found: " + menuId);
		}
		return menu;
	}

	private void checkCompany(Long companyId) {
		if (companyId == null || companyService.getCompany(companyId) == null) {
			throw new NotFoundCompanyException("company not found: " + companyId);
		}
	}
}
