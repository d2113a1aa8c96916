package com.evladex.go.core.service;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.mail.MessagingException;

import org.apache.commons.codec.binary.Hex;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.SystemMailSender;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.UserExternalEmail;
import com.evladex.go.core.repository.UserExternalEmailRepository;

/**
 * A user's external mail address: the hint of it and the temporary password sent to it when the
 * password is forgotten (both before sign-in, the account named on the site the request came to),
 * and its confirmation by a link mailed to it. Mail goes out through SystemMailSender.
 */
@Service
@Transactional(readOnly = true)
public class UserExternalEmailService {

	static final long CONFIRM_HOURS = 24;
	private static final int TEMP_PASSWORD_LENGTH = 12;
	private static final String PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	@Autowired
	private UserExternalEmailRepository externalEmailRepository;

	@Autowired
	private UserService userService;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private UserPasswordInquiryService passwordService;

	@Autowired
	private SystemMailSender mailSender;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	private final DefaultPasswordService passwordEncoder = new DefaultPasswordService();

	/** The account's confirmed external address with most of it masked ("al***@e******.org"). */
	public String findExternalEmailHint(String host, String userAccount) {
		return mask(getConfirmedEmail(findUser(host, userAccount)).getEmail());
	}

	/**
	 * Mails a new temporary password to the account's confirmed external address, when the
	 * address given is that one; the user must set a new password after signing in with it.
	 */
	@Transactional
	public void issueTempPassword(String host, String userAccount, String externalEmail) {
		User user = findUser(host, userAccount);
		UserExternalEmail email = getConfirmedEmail(user);
		if (externalEmail == null || !email.getEmail().equalsIgnoreCase(externalEmail.trim())) {
			throw new InvalidParameterException(messageSourceHelper.getMessage("externalemail.not.match"));
		}
		StringBuilder password = new StringBuilder();
		for (int i = Math.max(TEMP_PASSWORD_LENGTH, passwordService.getMinLength(user.getCompanyId())); i > 0; i--) {
			password.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
		}
		user.setPassword(passwordEncoder.encryptPassword(password.toString()));
		user.setPasswordInitRequired(true);
		user.setLoginFailCount(0);
		user.setPasswordChangedAt(new Date());
		userService.save(user);
		send(email.getEmail(), messageSourceHelper.getMessage("externalemail.mail.temp.password.subject"),
				messageSourceHelper.getMessage("externalemail.mail.temp.password.text", user.getName(), user.getLoginId(), password.toString()));
	}

	/** Mails the user a new link that confirms the (not yet confirmed) external address; serverRootUrl is scheme://host[:port]. */
	@Transactional
	public void reissueConfirmMail(Long userId, String serverRootUrl) {
		UserExternalEmail email = externalEmailRepository.findByUserId(userId);
		if (email == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		if (email.isConfirmed()) {
			throw new InvalidParameterException(messageSourceHelper.getMessage("externalemail.already.confirmed"));
		}
		String authKey = UUID.randomUUID().toString().replace("-", "");
		email.setAuthKeyHash(hash(authKey));
		email.setAuthKeyExpiresAt(new Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(CONFIRM_HOURS)));
		email.setUpdatedAt(new Date());
		externalEmailRepository.save(email);
		String link = serverRootUrl + ContextPathHolder.buildContextPath("/email/confirm/" + authKey);
		send(email.getEmail(), messageSourceHelper.getMessage("externalemail.mail.confirm.subject"),
				messageSourceHelper.getMessage("externalemail.mail.confirm.text", link, CONFIRM_HOURS));
	}

	/** Confirms the user's external address when authKey is the one of the last link and not expired. */
	@Transactional
	public boolean verify(Long userId, String authKey) {
		UserExternalEmail email = externalEmailRepository.findByUserId(userId);
		if (email == null || email.isConfirmed() || email.getAuthKeyHash() == null || authKey == null
				|| !MessageDigest.isEqual(email.getAuthKeyHash().getBytes(StandardCharsets.US_ASCII), hash(authKey).getBytes(StandardCharsets.US_ASCII))
				|| email.getAuthKeyExpiresAt().before(new Date())) {
			return false;
		}
		email.setConfirmed(true);
		email.setAuthKeyHash(null);
		email.setAuthKeyExpiresAt(null);
		email.setUpdatedAt(new Date());
		externalEmailRepository.save(email);
		return true;
	}

	/** The active user of the account on the site at host; NotFoundException if none. */
	private User findUser(String host, String userAccount) {
		List<Company> companies = companyService.getCompaniesBySiteUrl(host == null ? null : host.toLowerCase());
		if (companies.isEmpty()) {
			companies = companyService.getAllCompanies();
		}
		User user = companies.size() == 1 && StringUtil.isNotEmpty(userAccount) ? userService.getByLoginId(userAccount.trim(), companies.get(0).getId()) : null;
		if (user == null || user.isNotActiveUser()) {
			throw new NotFoundException(messageSourceHelper.getMessage("login.message.external.empty"));
		}
		return user;
	}

	private UserExternalEmail getConfirmedEmail(User user) {
		UserExternalEmail email = externalEmailRepository.findByUserId(user.getId());
		if (email == null || !email.isConfirmed()) {
			throw new NotFoundException(messageSourceHelper.getMessage("login.message.external.empty"));
		}
		return email;
	}

	private void send(String to, String subject, String text) {
		try {
			mailSender.send(to, subject, text);
		} catch (MessagingException e) {
			throw new InternalServerErrorException("mail to the external address not sent", e);
		}
	}

	/** Keeps the first two letters of the name and the first of the domain, and the domain's last part. */
	static String mask(String email) {
		int at = email.indexOf('@');
		int dot = email.lastIndexOf('.');
		String name = email.substring(0, at);
		String domain = dot > at ? email.substring(at + 1, dot) : email.substring(at + 1);
		int shown = name.length() > 2 ? 2 : 1;
		return name.substring(0, shown) + stars(name.length() - shown) + "@" + domain.charAt(0) + stars(domain.length() - 1)
				+ (dot > at ? email.substring(dot) : "");
	}

	private static String stars(int count) {
		StringBuilder stars = new StringBuilder();
		for (int i = 0; i < Math.max(count, 1); i++) {
			stars.append('*');
		}
		return stars.toString();
	}

	private static String hash(String key) {
		try {
			return Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
