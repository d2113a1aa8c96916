package com.evladex.go.payment.service;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.UnauthorizedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.UnauthenticatedException;
import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.LoginForm;
import com.evladex.go.core.domain.type.SiteType;
import com.evladex.go.core.exception.LoginLockedException;
import com.evladex.go.core.service.login.UserLoginService;
import com.evladex.go.payment.domain.model.MetaModel;

/**
 * Signs an admin in from the payment page (like the login page, with its failure count and lock)
 * and answers the page's data. Errors are the ones the payment page's controller answers.
 */
@Service
public class PaymentLoginService {

	@Autowired
	private UserLoginService userLoginService;

	@Autowired
	private PaymentService paymentService;

	/**
	 * @throws com.evladex.go.common.exception.v2.UnauthenticatedException when the password is wrong or the account locked
	 * @throws UnauthorizedException when the user signed in is not an admin; the session is then ended
	 */
	public MetaModel login(LoginForm loginForm, HttpServletRequest request) {
		User user;
		try {
			user = userLoginService.login(loginForm, LocaleContextHolder.getLocale(), request, SiteType.USER);
		} catch (UnauthenticatedException | LoginLockedException e) {
			throw new com.evladex.go.common.exception.v2.UnauthenticatedException(e.getMessage());
		} catch (InvalidParameterException e) {
			throw new InvalidArgumentException(e.getMessage());
		}
		try {
			return paymentService.getMetaDataModel(user.getId());
		} catch (UnauthorizedException e) {
			userLoginService.logout();
			throw e;
		}
	}
}
