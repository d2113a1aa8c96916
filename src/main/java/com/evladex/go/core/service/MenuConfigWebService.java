package com.evladex.go.core.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.MenuConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AllianceMenuConfigModel;
import com.evladex.go.core.domain.model.MenuConfigModel;
import com.evladex.go.core.domain.model.converter.MenuConfigConverter;
import com.evladex.go.core.repository.MenuConfigRepository;

/**
 * Puts menus into page models; a partner system adds, changes and deletes link menus.
 */
@Service
@Transactional(readOnly = true)
public class MenuConfigWebService {

	@Autowired
	private MenuConfigRepository menuConfigRepository;

	@Autowired
	private MenuConfigConverter menuConfigConverter;

	@Autowired
	private UserService userService;

	@Autowired
	private MenuConfigService menuConfigService;

	/**
	 * "menus": the menus of the user's company shown on mobile, in their order, each with id, name,
	 * appName and url.
	 */
	public void setMobileMenus(Model model, Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundException("user not found: " + userId);
		}
		List<Map<String, Object>> menus = menuConfigRepository.findByCompanyIdAndUsedTrueAndMobileUseTrueOrderBySeqAsc(user.getCompanyId())
				.stream().map(menuConfigConverter::toMap).collect(Collectors.toList());
		model.addAttribute("menus", menus);
	}

	/** Adds the partner's link menu at the end of the company's menus. */
	@Transactional
	public MenuConfigModel createMenu(AllianceMenuConfigModel model) {
		return menuConfigService.createMenu(model.getCompanyId(), toLinkMenu(model, new MenuConfigModel()));
	}

	/** Changes a menu of the company the partner names: its name, address and switches. */
	@Transactional
	public MenuConfigModel updateMenu(Long menuId, AllianceMenuConfigModel model) {
		MenuConfig menu = findMenu(menuId);
		if (!menu.getCompanyId().equals(model.getCompanyId())) {
			throw new NotFoundException("menu not found: " + menuId);
		}
		return menuConfigService.updateMenu(model.getCompanyId(), menuId, toLinkMenu(model, new MenuConfigModel(menu)));
	}

	/** Deletes a menu that is not one of the system's app menus; its submenus move to the top. */
	@Transactional
	public void deleteMenu(Long menuId) {
		menuConfigService.delete(findMenu(menuId));
	}

	private MenuConfig findMenu(Long menuId) {
		MenuConfig menu = menuId == null ? null : menuConfigRepository.findOne(menuId);
		if (menu == null) {
			throw new NotFoundException("menu not found: " + menuId);
		}
		return menu;
	}

	private static MenuConfigModel toLinkMenu(AllianceMenuConfigModel model, MenuConfigModel menu) {
		menu.setName(model.getName());
		menu.setUrl(model.getUrl());
		menu.setUsed(model.isUsed());
		menu.setMobileUse(model.isMobileUse());
		return menu;
	}
}
