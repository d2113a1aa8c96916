/*
 * Builds the Shiro filter that guards web requests. authFilter() joins the injected security
 * manager with a bean named aaaFilterChainDefinitionMap, which maps URL patterns to
 * comma-separated filter names, and with a registry that binds each custom name to a filter bean.
 * The nested configurations decide which map exists: running mode gets an ordered user or admin
 * table by profile, and testing mode gets an empty one. Shiro tries patterns in insertion order
 * and the first match picks the chain, so where an entry sits in a table matters as much as its
 * value.
 */
package com.evladex.go.config.web;

import com.evladex.go.common.annotation.RunningMode;
import com.evladex.go.common.annotation.TestingMode;
import com.evladex.go.config.servlet.filter.shiro.AllianceSystemApiAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.CertAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.DagsEventApiAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.GoAuthenticationFilter;
import com.evladex.go.config.servlet.filter.shiro.GoRoleAuthorizationFilter;
import com.evladex.go.config.servlet.filter.shiro.GoServiceAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.HiddenPageAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.InstallConfirmFilter;
import com.evladex.go.config.servlet.filter.shiro.LoginConfirmFilter;
import com.evladex.go.config.servlet.filter.shiro.OAuthSystemApiAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.OTPAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.OauthClientAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.OauthResourceAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.OpenApiAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.OtpAdminAccessFilter;
import com.evladex.go.config.servlet.filter.shiro.PasswordChangeFilter;
import com.evladex.go.config.servlet.filter.shiro.PasswordInitFilter;
import com.evladex.go.config.servlet.filter.shiro.QueryParamFilter;
import com.evladex.go.config.servlet.filter.shiro.SessionValidationFilter;
import com.evladex.go.config.servlet.filter.shiro.SystemRoleFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * 인가를 담당하는 AuthFilter Configuration을 정의
 */
@Configuration
public class AuthFilterConfig {

	/**
	 * The factory copies the login and success URLs into registered filters that expose those
	 * properties and have no value of their own; the unauthorized URL is set only on the role
	 * filter below.
	 */
	private static final String LOGIN_URL = "/login";
	private static final String SUCCESS_URL = "/home";
	private static final String UNAUTHORIZED_URL = "/unauthorized";

	@Autowired
	org.apache.shiro.mgt.SecurityManager securityManager;
	/**
	 * SpEL resolves this by bean name, so the field holds whichever profile- or mode-specific map
	 * was created under exactly this name.
	 */
	@Value("#{aaaFilterChainDefinitionMap}")
	Map<String, String> aaaFilterChainDefinitionMap;

	@Bean
	public ShiroFilterFactoryBean authFilter() {
		final ShiroFilterFactoryBean authFilter = new ShiroFilterFactoryBean();
		authFilter.setSecurityManager(securityManager);

		authFilter.setLoginUrl(LOGIN_URL);
		authFilter.setSuccessUrl(SUCCESS_URL);

		// With a null map the factory's chain definitions are left unset, so no path is bound to
		// these filters.
		if(aaaFilterChainDefinitionMap != null) {
			authFilter.setFilterChainDefinitionMap(aaaFilterChainDefinitionMap);
		}

		// Keys are the names the chain strings use; every name in a chain must be registered here
		// or be a Shiro built-in such as anon. Two entries are keyed by their bean names
		// (oauthClientAccessFilter, dagsEventApiAccessFilter), and the chains must spell them that
		// way.
		final Map<String, Filter> map = new HashMap<String, Filter>();

		// Calls to @Bean methods inside a @Configuration class go through its proxy, so each entry
		// is the container's single instance of that filter, not a new object.
		map.put("authc", goAuthenticationFilter());
		map.put("authzRole", goRoleAuthorizationFilter());
		map.put("access", serviceAccessFilter());
		map.put("systemRole", systemRoleFilter());
		map.put("sessionValidation", sessionValidationFilter());
		map.put("passwordInit", passwordInitFilter());
		map.put("passwordChange", passwordChangeFilter());
		map.put("otpAccess", otpAccessFilter());
		map.put("certAccess", certAccessFilter());
		map.put("openApiAccess", openApiAccessFilter());
		map.put("oauthResourceAccess", oauthResourceAccessFilter());
		map.put("oauthClientAccessFilter", oauthClientAccessFilter());
		map.put("loginConfirm", loginConfirmFilter());
		map.put("installConfirm", installConfirmFilter());
		map.put("hiddenPageAccess", hiddenPageAccessFilter());
		map.put("allianceSystemApiAccess", allianceSystemApiAccessFilter());
		map.put("oauthSystemApiAccess", oauthSystemApiAccessFilter());
		map.put("otpAdminAccess", otpAdminAccessFilter());
		map.put("queryParam", queryParamFilter());
		map.put("dagsEventApiAccessFilter", dagsEventApiAccessFilter());
		// An empty global list puts no filter in front of every chain, so only the filters named
		// for a pattern run.
		authFilter.setGlobalFilters(new ArrayList<String>());
		authFilter.setFilters(map);

		return authFilter;
	}

	@Bean
	public Filter passwordChangeFilter() {
		return new PasswordChangeFilter();
	}

	@Bean
	public Filter loginConfirmFilter() {
		return new LoginConfirmFilter();
	}

	@Bean
	public Filter passwordInitFilter() {
		return new PasswordInitFilter();
	}

	@Bean
	public GoAuthenticationFilter goAuthenticationFilter() {
		return new GoAuthenticationFilter();
	}

	@Bean
	public GoServiceAccessFilter serviceAccessFilter() {
		return new GoServiceAccessFilter();
	}

	@Bean
	public GoRoleAuthorizationFilter goRoleAuthorizationFilter() {
		final GoRoleAuthorizationFilter filter = new GoRoleAuthorizationFilter();
		// Only this filter receives the unauthorized URL; the other filters are created with their
		// defaults.
		filter.setUnauthorizedUrl(UNAUTHORIZED_URL);
		return filter;
	}

	@Bean
	public Filter sessionValidationFilter() { return new SessionValidationFilter(); }

	@Bean
	public SystemRoleFilter systemRoleFilter() {
		return new SystemRoleFilter();
	}

	@Bean
	public Filter otpAccessFilter() {
		return new OTPAccessFilter();
	}

	@Bean
	public Filter openApiAccessFilter() {
		return new OpenApiAccessFilter();
	}

	@Bean
	public Filter oauthResourceAccessFilter() {
		return new OauthResourceAccessFilter();
	}

	@Bean
	public Filter oauthClientAccessFilter() {
		return new OauthClientAccessFilter();
	}

	@Bean
	public Filter certAccessFilter() {
		return new CertAccessFilter();
	}

	@Bean
	public Filter installConfirmFilter() {
		return new InstallConfirmFilter();
	}

	@Bean
	public Filter hiddenPageAccessFilter() {
		return new HiddenPageAccessFilter();
	}

	@Bean
	public Filter allianceSystemApiAccessFilter() {
		return new AllianceSystemApiAccessFilter();
	}

	@Bean
	public Filter oauthSystemApiAccessFilter() {
		return new OAuthSystemApiAccessFilter();
	}

	@Bean
	public Filter dagsEventApiAccessFilter() {
		return new DagsEventApiAccessFilter();
	}

	@Bean
	public Filter otpAdminAccessFilter() {
		return new OtpAdminAccessFilter();
	}

	@Bean
	public Filter queryParamFilter() {
		return new QueryParamFilter();
	}

	/**
	 * Active only in running mode; the nested profile classes then pick the user or admin table,
	 * and with neither profile active no map comes from here.
	 */
	@Configuration
	@RunningMode
	static class RunningModeAuthFilterConfig {

		@Configuration
		@Profile("user")
		static class UserAuthFilterConfig {

			@Bean
			public Map<String, String> aaaFilterChainDefinitionMap() {
				final Map<String, String> filterChainDefinitionMap = new LinkedHashMap<String, String>();

				filterChainDefinitionMap.put("/api/login/config", "anon");
				filterChainDefinitionMap.put("/api/login/company/expiration/config", "anon");
				filterChainDefinitionMap.put("/api/captcha", "anon");
				filterChainDefinitionMap.put("/api/login", "anon");
				filterChainDefinitionMap.put("/api/tokenlogin", "anon");
				filterChainDefinitionMap.put("/api/otp/code", "anon");

				//회사정보
				filterChainDefinitionMap.put("/api/companies", "anon");

				filterChainDefinitionMap.put("/api/device/version/check", "anon");
				filterChainDefinitionMap.put("/api/device/package/download", "anon");
				filterChainDefinitionMap.put("/api/device/package/download/*", "anon");
				filterChainDefinitionMap.put("/api/electron/messenger.exe", "anon");
				filterChainDefinitionMap.put("/api/electron/messenger.zip", "anon");
				filterChainDefinitionMap.put("/api/device/electron/latest.yml", "anon");
				filterChainDefinitionMap.put("/api/device/electron/latest-mac.yml", "anon");

				filterChainDefinitionMap.put("/api/email/hint", "anon");
				filterChainDefinitionMap.put("/api/email/password", "anon");

				filterChainDefinitionMap.put("/api/channel/noti", "anon");

				filterChainDefinitionMap.put("/api/mail/message/mdn/receive", "anon");

				filterChainDefinitionMap.put("/app/mail/bigattach/download", "anon");

				filterChainDefinitionMap.put("/api/mobile/access", "anon");
				filterChainDefinitionMap.put("/api/mobile/access/**", "anon");

				filterChainDefinitionMap.put("/api/home/noti", "sessionValidation, authc, authzRole, otpAccess, certAccess, loginConfirm");
				filterChainDefinitionMap.put("/api/home/noti/count", "sessionValidation, authc, authzRole, otpAccess, certAccess, loginConfirm");
				filterChainDefinitionMap.put("/api/calendar/user/me/event/daily", "sessionValidation, authc, authzRole");

				// Password endpoints run only session validation and authentication, so an
				// authenticated user reaches them without the role, OTP, certificate or confirm
				// steps.
				filterChainDefinitionMap.put("/api/passwordInit", "sessionValidation, authc");

				filterChainDefinitionMap.put("/api/otpLogin", "sessionValidation, access, authc, authzRole");
				filterChainDefinitionMap.put("/api/otp/regist/**", "sessionValidation, access, authc, authzRole");
				filterChainDefinitionMap.put("/api/otp/timesync", "sessionValidation, access, authc, authzRole");
				filterChainDefinitionMap.put("/api/otp/device", "sessionValidation, access, authc, authzRole");
				filterChainDefinitionMap.put("/api/otp/device/**", "sessionValidation, access, authc, authzRole");

				filterChainDefinitionMap.put("/api/certLogin", "sessionValidation, access, authc, authzRole");
				filterChainDefinitionMap.put("/api/check/cert", "sessionValidation, access, authc, authzRole");

				filterChainDefinitionMap.put("/api/user/password", "sessionValidation, authc");
				filterChainDefinitionMap.put("/api/user/passwordcheck", "sessionValidation, authc");

				filterChainDefinitionMap.put("/api/payment/login", "anon");
				// 연합계정 인증 요청 api
				filterChainDefinitionMap.put("/api/alliance/system/config", "anon");
				// 원격검색
				filterChainDefinitionMap.put("/api/search/companies", "anon");

				// API catch-all: for example /api/user/profile matches no earlier key and gets all
				// seven filters, while /api/login already matched its own anon entry.
				filterChainDefinitionMap.put("/api/**",  "sessionValidation, access, authc, authzRole, otpAccess, certAccess, loginConfirm");

				filterChainDefinitionMap.put("/openapi/meeting/**", "anon");

				filterChainDefinitionMap.put("/openapi/**", "openApiAccess");
				filterChainDefinitionMap.put("/doas/**", "allianceSystemApiAccess");
				filterChainDefinitionMap.put("/oauth-access", "oauthResourceAccess");
				filterChainDefinitionMap.put("/oauth/rs/**", "oauthResourceAccess");
				filterChainDefinitionMap.put("/oauth/client/rs/**", "oauthClientAccessFilter");
				filterChainDefinitionMap.put("/oauth/**", "anon");

				filterChainDefinitionMap.put("/app/gate", "anon");
				filterChainDefinitionMap.put("/app/mail/secure/message/read", "anon");
				filterChainDefinitionMap.put("/app/mail/secure/attach/download", "anon");
				filterChainDefinitionMap.put("/app/**", "sessionValidation, access, authc, passwordInit, passwordChange, otpAccess, certAccess, loginConfirm");

				filterChainDefinitionMap.put("/go/otpLogin/reset", "anon");
				filterChainDefinitionMap.put("/accessConfirm", "sessionValidation, access, authc, passwordInit, passwordChange, otpAccess, certAccess, loginConfirm");
				// These pages use authc alone, so they skip the password, OTP and certificate
				// checks that the catch-all chains apply.
				filterChainDefinitionMap.put("/passwordInit", "authc");
				filterChainDefinitionMap.put("/passwordChange", "authc");
				filterChainDefinitionMap.put("/otpLogin", "authc");
				filterChainDefinitionMap.put("/otpPreRegist", "authc");
				filterChainDefinitionMap.put("/otpRegist", "authc");
				filterChainDefinitionMap.put("/otpPostRegist", "authc");
				filterChainDefinitionMap.put("/certRegist", "authc");
				filterChainDefinitionMap.put("/certReRegist", "authc");
				filterChainDefinitionMap.put("/certExpireRegist", "authc");
				filterChainDefinitionMap.put("/email/confirm/**", "authc");

				filterChainDefinitionMap.put("/oauth-gateway",
						"sessionValidation, access, authc, passwordInit, passwordChange, otpAccess, certAccess, loginConfirm");
				filterChainDefinitionMap.put(LOGIN_URL, "queryParam");
				//간편로그인 링크를 위한 URL입니다.
				filterChainDefinitionMap.put("/simplelogin", "anon");
				filterChainDefinitionMap.put("/common/sso", "anon");
				filterChainDefinitionMap.put("/zoom/accesstoken", "anon");
				filterChainDefinitionMap.put("/resources/**", "anon");
				filterChainDefinitionMap.put("/thumb/**", "anon");

				// 에러페이지
				filterChainDefinitionMap.put("/error/**", "anon");
				// 헬프페이지는 로그인이 필요합니다.
				filterChainDefinitionMap.put("/help/**", "authc");

				// 암호메일 예외처리
				filterChainDefinitionMap.put("/mail/mail/downloadBigAttach.do", "anon");
				filterChainDefinitionMap.put("/mail/mail/readSecureMessage.do", "anon");
				filterChainDefinitionMap.put("/mail/mail/downloadAttachSecure.do", "anon");


				return filterChainDefinitionMap;
			}
		}

		@Configuration
		@Profile("admin")
		static class AdminAuthFilterConfig {

			@Bean
			public Map<String, String> aaaFilterChainDefinitionMap() {
				final Map<String, String> filterChainDefinitionMap = new LinkedHashMap<String, String>();

				filterChainDefinitionMap.put("/ad/api/event/**", "dagsEventApiAccessFilter");
				filterChainDefinitionMap.put("/ad/api/login/config", "anon");
				filterChainDefinitionMap.put("/ad/api/login", "anon");
				filterChainDefinitionMap.put("/ad/api/oauth/**", "oauthSystemApiAccess");
				filterChainDefinitionMap.put("/ad/api/system/device/**", "sessionValidation, authc, systemRole");
				filterChainDefinitionMap.put("/ad/api/cache/**", "sessionValidation, authc, systemRole");
				filterChainDefinitionMap.put("/ad/api/scheduler/**", "sessionValidation, authc, systemRole");
				filterChainDefinitionMap.put("/ad/api/system/vacation/**", "sessionValidation, authc, systemRole");
				filterChainDefinitionMap.put("/ad/api/**",  "sessionValidation, authc, otpAdminAccess");
				filterChainDefinitionMap.put("/otpLogin/reset", "anon");
				filterChainDefinitionMap.put("/hiddenPageLogin", "authc");
				filterChainDefinitionMap.put("/install/**", "installConfirm, authc");
				filterChainDefinitionMap.put("/admin/passwordInit", "authc");
				filterChainDefinitionMap.put("/admin/system/extension/**", "sessionValidation, authc, hiddenPageAccess");
				filterChainDefinitionMap.put("/admin/system/**", "sessionValidation, authc, systemRole, otpAdminAccess");
				filterChainDefinitionMap.put("/admin/**", "sessionValidation, authc, installConfirm, otpAdminAccess");

				// 헬프페이지는 로그인이 필요합니다.
				filterChainDefinitionMap.put("/help/**", "authc");
				filterChainDefinitionMap.put("/resources/**", "anon");
				filterChainDefinitionMap.put("/thumb/**", "anon");
				filterChainDefinitionMap.put("/public/**", "anon");
				filterChainDefinitionMap.put("/oauth/access", "oauthResourceAccess");

				filterChainDefinitionMap.put("/accessConfirm", "sessionValidation, authc");
				filterChainDefinitionMap.put("/login", "anon");

				return filterChainDefinitionMap;
			}
		}
	}

	@Configuration
	@TestingMode
	static class TestingModeAAAConfig {

		@Bean
		public Map<String, String> aaaFilterChainDefinitionMap() {
			// Empty map under the same bean name: the factory gets no chains, and no request runs
			// these filters. Order is irrelevant, so a plain HashMap is enough.
			final Map<String, String> filterChainDefinitionMap = new HashMap<String, String>();

			return filterChainDefinitionMap;
		}
	}
}
