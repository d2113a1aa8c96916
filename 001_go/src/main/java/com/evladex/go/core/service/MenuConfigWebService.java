package com.evladex.go.core.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.converter.MenuConfigConverter;
import com.evladex.go.core.repository.MenuConfigRepository;

/**
 * Puts menus into page models.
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
}
