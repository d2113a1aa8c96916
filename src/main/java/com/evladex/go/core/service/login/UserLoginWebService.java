/*
 * Handles the user site's sign-in endpoints on top of UserLoginService and decides where the
 * client goes next. Password and token sign-in open a session; OTP and certificate sign-in then
 * set their own session flags. Each path that returns a LoginResponse passes through describe,
 * which reads the password, OTP and certificate state and picks the redirect. The first-password
 * and wake-up paths save the user and then adjust session flags.
 */
package com.evladex.go.core.service.login;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.UnauthenticatedException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.secure.AESEncryptor;
import com.evladex.go.core.domain.CertUser;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CertForm;
import com.evladex.go.core.domain.model.CertModel;
import com.evladex.go.core.domain.model.CompanyExpirationConfigModel;
import com.evladex.go.core.domain.model.LoginForm;
import com.evladex.go.core.domain.model.LoginResponse;
import com.evladex.go.core.domain.model.OTPLoginResponse;
import com.evladex.go.core.domain.model.OTPRequest;
import com.evladex.go.core.domain.model.PasswordInitRequest;
import com.evladex.go.core.domain.model.PasswordInitResponse;
import com.evladex.go.core.domain.model.SystemLoginoutConfigModel;
import com.evladex.go.core.domain.type.SiteType;
import com.evladex.go.core.repository.CertUserRepository;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.service.CertUserWebService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.OTPDeviceService;
import com.evladex.go.core.service.OTPLoginService;
import com.evladex.go.core.service.UserPasswordInquiryService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;

/**
 * The user side's sign-in requests: password, OTP, certificate and token sign-in, the first-login
 * password, waking a sleeping account.
 */
@Service
public class UserLoginWebService {

	@Autowired
	private UserLoginService userLoginService;

	@Autowired
	private UserService userService;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private UserPasswordInquiryService passwordService;

	@Autowired
	private OTPLoginService otpLoginService;

	@Autowired
	private OTPDeviceService otpDeviceService;

	@Autowired
	private CertUserWebService certUserWebService;

	@Autowired
	private CertUserRepository certUserRepository;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private ConfigProvider configProvider;


	public LoginResponse login(LoginForm form, Locale locale, HttpServletRequest request, HttpServletResponse response) {
		return describe(userLoginService.login(form, locale, request, SiteType.USER));
	}

	private LoginResponse describe(User user) {
		LoginResponse response = userLoginService.toResponse(user);
		// Password state is looked up by user and company on each call rather than taken from the
		// session.
		response.setPasswordInitRequired(passwordService.checkPasswordInitRequired(user.getId(), user.getCompanyId()));
		// A forced change and a lapsed password both surface as passwordExpired; neither changes
		// the redirect chosen below.
		response.setPasswordExpired(passwordService.checkPasswordChangeForced(user.getId(), user.getCompanyId())
				|| passwordService.checkPasswordExpired(user.getId(), user.getCompanyId()));
		// Required means the session has not yet passed that step, as OTPLoginService and
		// CertUserWebService report it.
		response.setOtpRequired(!otpLoginService.isOTPLogined());
		response.setCertRequired(!certUserWebService.isCertValid());
		// Redirect precedence is password init first, then OTP, then certificate, else home; for
		// example, a user needing both OTP and a certificate goes to /otpLogin and reaches
		// /certRegist only after OTP is passed.
		response.setRedirectUrl(response.isPasswordInitRequired() ? ContextPathHolder.buildContextPath("/passwordInit") : response.isOtpRequired() ? ContextPathHolder.buildContextPath("/otpLogin")
				: response.isCertRequired() ? ContextPathHolder.buildContextPath("/certRegist") : ContextPathHolder.buildContextPath("/app/home"));
		return response;
	}

	public User tryLogin(LoginForm form, HttpServletRequest request) {
		return userLoginService.tryLogin(form, request);
	}

	public void logout() {
		userLoginService.logout();
	}

	public SystemLoginoutConfigModel getLoginConfigList() {
		return userLoginService.getLoginConfig();
	}

	public OTPLoginResponse loginWithOTP(Long userId, Long companyId, OTPRequest otpRequest, HttpServletRequest request) {
		// Only the code is checked; a wrong code throws without changing any session flag.
		if (!otpDeviceService.checkCode(userId, otpRequest.getOtp())) {
			throw new UnauthenticatedException(ExceptionMessageKey.UNAUTHENTICATED);
		}
		// Marks the OTP step as passed for this session, the state describe reads to decide
		// whether /otpLogin is still needed.
		sessionContext.setOtpLogined(true);
		return new OTPLoginResponse(true, ContextPathHolder.buildContextPath("/app/home"));
	}

	/**
	 * The certificate must be valid now and be the one the user registered.
	 */
	public LoginResponse loginWithCert(Long companyId, Long userId, CertForm form, HttpServletRequest request) {
		// Parses and time-checks the certificate before any lookup, so an expired or malformed one
		// fails without a repository read.
		X509Certificate certificate = parseCertificate(form.getCertificate());
		CertModel model = new CertModel();
		model.setSubjectDn(certificate.getSubjectX500Principal().getName());
		// The serial is compared as lower-case hex text; for example, a serial of 255 becomes ff,
		// so the registered value must be in the same form.
		model.setSerialNumber(certificate.getSerialNumber().toString(16));
		if (!checkCertInfo(userId, model)) {
			throw new UnauthenticatedException(ExceptionMessageKey.UNAUTHENTICATED);
		}
		sessionContext.setCertValid(true);
		return describe(userService.get(userId));
	}

	private X509Certificate parseCertificate(String text) {
		if (StringUtil.isEmpty(text)) {
			throw new InvalidParameterException(ExceptionMessageKey.BAD_REQUEST);
		}
		try {
			// Accepts PEM or bare Base64: armour lines such as -----BEGIN CERTIFICATE----- and all
			// whitespace, including line breaks, are removed before decoding.
			String base64 = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
			X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
			// Throws a CertificateException subtype when the current time is outside the
			// certificate's validity period.
			certificate.checkValidity();
			return certificate;
		} catch (CertificateException | IllegalArgumentException e) {
			throw new UnauthenticatedException(ExceptionMessageKey.UNAUTHENTICATED);
		}
	}

	/**
	 * True only when a registration exists for the user, the subject DN and hex serial equal the
	 * registered ones, and the registration's expiry is unset or still in the future.
	 */
	public boolean checkCertInfo(Long userId, CertModel model) {
		CertUser certUser = certUserRepository.findByUserId(userId);
		return certUser != null && model != null
				&& StringUtil.equals(certUser.getSubjectDn(), model.getSubjectDn())
				&& StringUtil.equals(certUser.getSerialNumber(), model.getSerialNumber())
				&& (certUser.getExpiredAt() == null || certUser.getExpiredAt().after(new Date()));
	}

	/**
	 * A sign-in token is "loginId|companyId|expiresAtMillis", AES-encrypted with the system's
	 * login token key.
	 */
	public LoginResponse loginWithToken(HttpServletRequest request, String token, Long companyId) {
		// An unset key makes every token fail, as does any decryption error below.
		String key = configProvider.getServiceConfig("login_token_key");
		String[] parts;
		try {
			parts = StringUtil.isEmpty(key) ? new String[0] : AESEncryptor.decrypt(key, token).split("\\|");
		} catch (RuntimeException e) {
			parts = new String[0];
		}
		// Accepts exactly three fields, the company field equal to the requested company's id as
		// text (company 7 needs 7), and an expiry in milliseconds that is not earlier than now.
		if (parts.length != 3 || !companyId.toString().equals(parts[1]) || Long.parseLong(parts[2]) < System.currentTimeMillis()) {
			throw new BadRequestException(ExceptionMessageKey.UNAUTHENTICATED);
		}
		// The login id from the token must name an account of the requested company.
		User user = userService.getByLoginId(parts[0], companyId);
		if (user == null) {
			throw new BadRequestException(ExceptionMessageKey.UNAUTHENTICATED);
		}
		// Signs in through signOn, which fills the session without a password check.
		userLoginService.signOn(user, request);
		return describe(user);
	}

	/**
	 * Sets the first password; the new one must meet the company's rule and differ from the old.
	 */
	@Transactional
	public PasswordInitResponse forceInitPassword(Long companyId, Long userId, PasswordInitRequest command, HttpServletRequest request) {
		User user = userService.get(userId);
		userLoginService.initPassword(user, companyId, command);
		// Clears the forced-change flag here alongside initPassword's own changes, so a later
		// check of checkPasswordChangeForced has nothing pending for this user.
		user.setPasswordChangeForced(false);
		userService.save(user);
		// Records in the session that the first-password step has been passed, alongside the saved
		// change.
		sessionContext.setPassedPasswordInit(true);
		return new PasswordInitResponse(true, ContextPathHolder.buildContextPath("/app/home"));
	}

	/**
	 * A sleeping (dormant) account becomes active again.
	 */
	@Transactional
	public LoginResponse wakeUp(Long companyId, Long userId, HttpServletRequest request) {
		User user = userService.get(userId);
		// Only a sleeping account is saved; an already active one skips the write.
		if (user.isSleeping()) {
			user.setStatus(User.Status.ONLINE);
			userService.save(user);
		}
		// The session flag is cleared either way, so the session no longer treats the user as
		// sleeping.
		sessionContext.setSleepingUser(false);
		return describe(user);
	}

	/**
	 * The company's service end date (site setting "expiration_date", yyyy-MM-dd); an expiry
	 * check, so an expired company stays expired.
	 */
	public CompanyExpirationConfigModel getCompanyExpirationConfig(LoginForm form, HttpServletRequest request) {
		// Uses the same company resolution as login, so the form's company id or the host name
		// decides.
		Long companyId = userLoginService.resolveCompanyId(form, request);
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE, "expiration_date");
		Date expirationDate = null;
		if (config != null && StringUtil.isNotEmpty(config.getConfigValue())) {
			try {
				// A yyyy-MM-dd value parses to midnight at the start of that day in the server's
				// default time zone; text that does not parse is refused.
				expirationDate = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(config.getConfigValue());
			} catch (java.text.ParseException e) {
				throw new InvalidParameterException(ExceptionMessageKey.BAD_REQUEST);
			}
		}
		// A company is expired once now is past that midnight, so it already counts as expired
		// during the named day itself; an unset date is never expired.
		return new CompanyExpirationConfigModel(companyId, expirationDate, expirationDate != null && expirationDate.before(new Date()));
	}
}
