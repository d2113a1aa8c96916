/*
 * Admin-user endpoints that create, update and delete admin roles, read and edit the signed-in
 * admin's own profile, and check whether an email belongs to an admin. The role-write endpoints
 * turn the role name in the body into a DomainAdmin.AdminType and pass it, with the session user,
 * to AdminUserManager. Reading the profile also stores the admin's saved locale in the session
 * through SessionLocaleResolver, so later requests in that session use it.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.component.AdminUserManager;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AdminUser;
import com.evladex.go.core.domain.DomainAdmin;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PostUserRoleBySystemModel;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionLocaleResolver;
import com.evladex.go.mail.domain.MailAdmin;
import com.evladex.go.mail.domain.model.MailAdminModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AdminUserController extends ApiController {
	private static final Logger log = LoggerFactory.getLogger(AdminUserController.class);

	@Autowired
	private UserService userService;

	@Autowired
	private AdminUserManager adminUserManager;

	@Autowired
	private SessionLocaleResolver sessionLocaleResolver;

	@RequestMapping(value = "/system/adminrole", method = RequestMethod.PUT)
	public
	@ResponseBody
	Response putAdminRoleUser(@RequestBody PostUserRoleBySystemModel postUserRoleModel) {
		// PUT calls saveAdmin, while the POST below calls createNewAdmin. Both resolve the admin
		// type from the same roleName field of the body.
		adminUserManager.saveAdmin(getSessionUser(), postUserRoleModel, DomainAdmin.AdminType.getByRoleName(postUserRoleModel.getRoleName()));

		return new Response();
	}

	@RequestMapping(value = "/system/adminrole", method = RequestMethod.POST)
	public
	@ResponseBody
	Response postAdminRoleUser(@RequestBody PostUserRoleBySystemModel postUserRoleModel) {
		adminUserManager.createNewAdmin(getSessionUser(), postUserRoleModel, DomainAdmin.AdminType.getByRoleName(postUserRoleModel.getRoleName()));

		return new Response();
	}

	@RequestMapping(value = "/system/adminrole", method = RequestMethod.DELETE, consumes = {"application/xml", "application/json"})
	public
	@ResponseBody
	Response deleteAdminUserBySystemAdmin(@RequestBody IdsModel ids) {
		// The mapping accepts only XML or JSON request bodies, and the whole id list goes to the
		// manager in a single call.
		adminUserManager.deleteAdminsIfExist(ids.getIds());

		return new Response();
	}

	@RequestMapping(value = "/adminprofile", method = RequestMethod.GET)
	public
	@ResponseBody
	ResponseWrapper<MailAdminModel> getMyAdminProfile() {
		User user = userService.getById(getSessionUserId());

		// If there is no admin record, or its mail admin is null, Optional.map leaves the Optional
		// empty and the request ends with BadRequestException.
		MailAdmin mailAdmin = adminUserManager.getAdminUser(getSessionUserId()).map(AdminUser::getMailAdmin)
				.orElseThrow(BadRequestException::new);

		if (mailAdmin != null) {
			// Reading the profile has a side effect: it switches the session locale to the admin's
			// stored locale.
			sessionLocaleResolver.setSessionLocale(mailAdmin.locale());
		}

		// The thumbnail comes from the User entity loaded above, not from the mail admin record.
		return buildResponse(new MailAdminModel(mailAdmin).updateThumbnail(user.getThumbLarge()));
	}

	@RequestMapping(value = "/adminprofile", method = RequestMethod.POST)
	public
	@ResponseBody
	Response updateAdminBaseProfile(@RequestBody MailAdminModel mailAdminModel) {
		adminUserManager.updateMailadmProfile(getSessionUser(), mailAdminModel);

		return new Response();
	}

	@RequestMapping(value = "/admincheck", method = RequestMethod.GET)
	public
	@ResponseBody
	ResponseWrapper<Boolean> adminCheckByEmail(@RequestParam("email") String email) {
		// An unknown email yields false instead of an error, so the reply doesn't separate a
		// missing user from a non-admin.
		boolean isAdmin = false;
		User user = userService.getByEmail(email);
		if (user != null) {
			isAdmin = userService.isAdmin(user);
		}
		return buildResponse(isAdmin);
	}
}
