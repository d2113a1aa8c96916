/*
 * Manages admins' one-time passwords, kept per user in two records. OTPDevice holds the key, the
 * media type, the OTP mail address, the last accepted time step and the in-use flag; OTPMailAuth
 * holds the address being proven and the hash of the mailed code. Mail enrolment runs
 * sendOtpAuthMail and then mailAuthVerify. App enrolment confirms, through generateOtpSecretKey, a
 * key that OTPDeviceService left in the Shiro session. validateCode checks login codes through
 * matchStep and totp, then records the matched step so a code cannot pass twice. Reset links carry
 * the user id and an expiry, encrypted with AES-GCM under a key kept as a system setting;
 * doOtpResetWithModel decrypts them and deletes both records. The methods named OtpAdmin… first
 * require the actor to be a system admin.
 */
package com.evladex.go.core.service;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.MessagingException;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.binary.Hex;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.SystemMailSender;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.DomainAdmin;
import com.evladex.go.core.domain.OTPDevice;
import com.evladex.go.core.domain.OTPMailAuth;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.OtpAdminDetailsMode;
import com.evladex.go.core.domain.model.OtpAdminSearchRequestModel;
import com.evladex.go.core.domain.model.OtpAdminUserListModel;
import com.evladex.go.core.domain.model.OtpAuthTypeModel;
import com.evladex.go.core.domain.model.OtpCodeModel;
import com.evladex.go.core.domain.model.OtpMailAuthRequestModel;
import com.evladex.go.core.domain.model.OtpMailAuthResponseModel;
import com.evladex.go.core.domain.model.OtpMailVerifyRequestModel;
import com.evladex.go.core.domain.model.OtpRegisteredStatusModel;
import com.evladex.go.core.domain.model.OtpResponseModel;
import com.evladex.go.core.domain.model.OtpSyncResponseModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.type.OTPMediaType;
import com.evladex.go.core.repository.DomainAdminRepository;
import com.evladex.go.core.repository.OTPDeviceRepository;
import com.evladex.go.core.repository.OTPMailAuthRepository;
import com.evladex.go.core.repository.OTPUserRepository;

/**
 * Admin OTP: checks codes of a user's registered OTP key (TOTP, RFC 6238: HMAC-SHA1, 30 second
 * steps, 6 digits, one step of clock drift either way); an admin's enrolment by a proven mail
 * address (codes then come by mail) or by an authenticator app; reset links; and the system
 * admin's control of every admin's OTP. Admin OTP is on when the system setting "admin_otp_use" is
 * "on".
 */
@Service
@Transactional(readOnly = true)
public class OtpAdminService {

	private static final Logger log = LoggerFactory.getLogger(OtpAdminService.class);

	/**
	 * System setting holding the AES key (base64, 16, 24 or 32 bytes) of the reset links.
	 */
	public static final String OTP_RESET_KEY = "otp_reset_key";

	/**
	 * isServiceOn compares this setting with "on", ignoring case.
	 */
	public static final String ADMIN_OTP_USE = "admin_otp_use";

	/**
	 * One TOTP time step is 30 seconds; a step number is the epoch millis divided by this.
	 */
	private static final long TIME_STEP_MILLIS = 30_000L;
	private static final int DIGITS = 6;
	/**
	 * Must equal ten to the power DIGITS: 1_000_000 leaves six decimal digits.
	 */
	private static final int DIGITS_MODULUS = 1_000_000;
	/**
	 * One step either side means three steps are tried (now - 1, now, now + 1), so a code can pass
	 * for up to about 90 seconds.
	 */
	private static final int ALLOWED_DRIFT_STEPS = 1;
	/**
	 * The reset link's payload begins with this many IV bytes; encryptQuery and decryptQuery both
	 * rely on the length.
	 */
	private static final int GCM_IV_LENGTH = 12;
	private static final int GCM_TAG_BITS = 128;
	/**
	 * A reset key drawn here is 16 bytes, that is AES-128.
	 */
	private static final int AES_KEY_BYTES = 16;
	/**
	 * 10 minutes, which is 600,000 ms.
	 */
	private static final long MAIL_CODE_MILLIS = 10 * 60_000L;
	/**
	 * One day, which is 86,400,000 ms.
	 */
	private static final long RESET_LINK_MILLIS = 24 * 60 * 60_000L;
	/**
	 * After five wrong codes the pending code is treated as expired until sendOtpAuthMail issues a
	 * new one and resets the count.
	 */
	private static final int MAIL_CODE_TRIES = 5;
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	@Autowired
	private OTPDeviceRepository otpDeviceRepository;

	@Autowired
	private OTPMailAuthRepository otpMailAuthRepository;

	@Autowired
	private OTPUserRepository otpUserRepository;

	@Autowired
	private DomainAdminRepository domainAdminRepository;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private UserService userService;

	@Autowired
	private SystemMailSender mailSender;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/**
	 * One SecureRandom serves mailed codes, keys and IVs.
	 */
	private final SecureRandom random = new SecureRandom();

	/**
	 * Admin OTP is a system setting; it holds for the admins of every company.
	 */
	public boolean isServiceOn(Long companyId) {
		// A missing setting compares as false, so admin OTP stays off unless the setting is
		// explicitly "on".
		return "on".equalsIgnoreCase(configProvider.getServiceConfig(ADMIN_OTP_USE));
	}

	/**
	 * An admin whose OTP a system admin turned off passes without it.
	 */
	public boolean isAdminUserInWhitelist(Long userId) {
		// A user with no device is never whitelisted; only an existing device that is not in use
		// counts.
		OTPDevice device = userId == null ? null : otpDeviceRepository.findByUserId(userId);
		return device != null && !device.isInUse();
	}

	public OtpRegisteredStatusModel checkOtpRegisteredStatus(Long userId) {
		OtpRegisteredStatusModel model = new OtpRegisteredStatusModel();
		// The device fields are filled only when a device exists; otherwise the model keeps its
		// defaults.
		model.setServiceOn(isServiceOn(null));
		OTPDevice device = otpDeviceRepository.findByUserId(userId);
		OTPMailAuth mailAuth = otpMailAuthRepository.findByUserId(userId);
		model.setRegistered(device != null);
		model.setMailVerified(mailAuth != null && mailAuth.isVerified());
		if (device != null) {
			model.setWhitelisted(!device.isInUse());
			model.setMediaType(device.getMediaTypeOrDefault());
			model.setAuthEmail(device.getAuthEmail());
			model.setAppRegistered(device.isAppRegistered());
		}
		return model;
	}

	/**
	 * Mails a six digit code (good for ten minutes) that proves the address; the code is kept
	 * hashed until verified.
	 */
	@Transactional
	public OtpMailAuthResponseModel sendOtpAuthMail(Long userId, Long companyId, OtpMailAuthRequestModel request) {
		// A null request or null address becomes "", which fails the pattern and returns
		// BAD_REQUEST.
		String email = request == null || request.getEmail() == null ? "" : request.getEmail().trim();
		if (!EMAIL.matcher(email).matches()) {
			return new OtpMailAuthResponseModel(HttpStatus.BAD_REQUEST, email, null, messageSourceHelper.getMessage("otp.auth.invalid.mail.addr"));
		}
		// nextInt gives 0..999999, and %06d pads it, so 4821 is sent as "004821".
		String code = String.format("%06d", random.nextInt(DIGITS_MODULUS));
		// The user's single row is reused, so a new send replaces the old code, restarts the ten
		// minutes and the try count, and clears any earlier proof.
		OTPMailAuth mailAuth = otpMailAuthRepository.findByUserId(userId);
		if (mailAuth == null) {
			mailAuth = new OTPMailAuth();
			mailAuth.setUserId(userId);
		}
		mailAuth.setEmail(email);
		// Only a hash of the code is stored, salted with the user id through hashCode.
		mailAuth.setCodeHash(hashCode(userId, code));
		mailAuth.setExpiresAt(new Date(System.currentTimeMillis() + MAIL_CODE_MILLIS));
		mailAuth.setFailCount(0);
		mailAuth.setVerified(false);
		// The row is saved before mailing, so if the mail fails the old code is already replaced.
		otpMailAuthRepository.save(mailAuth);
		if (!mail(email, "otp.mail.auth.subject", "otp.mail.auth.text", code)) {
			return new OtpMailAuthResponseModel(HttpStatus.INTERNAL_SERVER_ERROR, email, null, messageSourceHelper.getMessage("otp.mail.send.fail"));
		}
		return new OtpMailAuthResponseModel(HttpStatus.OK, email, mailAuth.getExpiresAt(), messageSourceHelper.getMessage("otp.auth.confirmation.mail.sent"));
	}

	/**
	 * Checks the mailed code. Once it passes, the address is the admin's OTP address: an admin
	 * without a key gets one, and his codes come by mail.
	 */
	@Transactional
	public OtpResponseModel mailAuthVerify(Long userId, OtpMailVerifyRequestModel request) {
		OTPMailAuth mailAuth = otpMailAuthRepository.findByUserId(userId);
		String code = request == null || request.getCode() == null ? "" : request.getCode().trim();
		// No pending code means no row, an address already proven, a cleared hash, or a request
		// address that differs, ignoring case, from the one mailed. A null request address skips
		// that last check.
		if (mailAuth == null || mailAuth.isVerified() || mailAuth.getCodeHash() == null
				|| (request.getEmail() != null && !request.getEmail().trim().equalsIgnoreCase(mailAuth.getEmail()))) {
			return new OtpResponseModel(HttpStatus.NOT_FOUND, messageSourceHelper.getMessage("otp.mail.auth.not_requested"));
		}
		// An expired code and a code with its tries used up both answer GONE.
		if (mailAuth.getExpiresAt().before(new Date()) || mailAuth.getFailCount() >= MAIL_CODE_TRIES) {
			return new OtpResponseModel(HttpStatus.GONE, messageSourceHelper.getMessage("otp.mail.auth.expired"));
		}
		// Hashes are compared in constant time. A wrong code raises the fail count and saves it;
		// the method's own write transaction keeps that change.
		if (!MessageDigest.isEqual(hashCode(userId, code).getBytes(StandardCharsets.US_ASCII), mailAuth.getCodeHash().getBytes(StandardCharsets.US_ASCII))) {
			mailAuth.setFailCount(mailAuth.getFailCount() + 1);
			otpMailAuthRepository.save(mailAuth);
			return new OtpResponseModel(HttpStatus.BAD_REQUEST, messageSourceHelper.getMessage("otp.auth.invalid.authcode"));
		}
		mailAuth.setVerified(true);
		// Clearing the hash makes the code single use: a second verify finds no hash and answers
		// NOT_FOUND.
		mailAuth.setCodeHash(null);
		otpMailAuthRepository.save(mailAuth);
		OTPDevice device = otpDeviceRepository.findByUserId(userId);
		// An existing device keeps its key and media type and only gains the address. A new device
		// gets a fresh key and receives its codes by mail.
		if (device == null) {
			device = new OTPDevice();
			device.setUserId(userId);
			device.setSecretKey(newSecret());
			device.setMediaType(OTPMediaType.MAIL);
		}
		device.setAuthEmail(mailAuth.getEmail());
		otpDeviceRepository.save(device);
		return new OtpResponseModel(HttpStatus.OK, messageSourceHelper.getMessage("otp.auth.verification.completed"));
	}

	/**
	 * Registers the key drawn for this session (GET /otp/regist/code) for an authenticator app,
	 * once the app's code proves it was entered; codes then come from the app.
	 */
	@Transactional
	public OtpResponseModel generateOtpSecretKey(Long userId, String userCode) {
		// The pending key is held in the session as "userId:secret". The prefix check ties it to
		// this user: "42:…" starts with "42:" but not with "4:".
		Session session = SecurityUtils.getSubject().getSession();
		Object pending = session.getAttribute(OTPDeviceService.REGIST_KEY);
		if (pending == null || !pending.toString().startsWith(userId + ":")) {
			return new OtpResponseModel(HttpStatus.NOT_FOUND, messageSourceHelper.getMessage("otp.message.not_registered"));
		}
		// The secret is everything after the first colon.
		String secret = pending.toString().substring(pending.toString().indexOf(':') + 1);
		String code = userCode == null ? "" : userCode.trim();
		// Only exactly six digits go on to matchStep; anything else counts as a wrong code.
		Long step = code.matches("\\d{" + DIGITS + "}") ? matchStep(secret, code) : null;
		if (step == null) {
			return new OtpResponseModel(HttpStatus.BAD_REQUEST, messageSourceHelper.getMessage("otp.auth.invalid.authcode"));
		}
		// The pending key is removed only on success, so a wrong code can be retried against the
		// same key.
		session.removeAttribute(OTPDeviceService.REGIST_KEY);
		OTPDevice device = otpDeviceRepository.findByUserId(userId);
		if (device == null) {
			device = new OTPDevice();
			device.setUserId(userId);
		}
		device.setSecretKey(secret);
		// Each app registration gets a new random device id.
		device.setDeviceId(UUID.randomUUID().toString());
		device.setMediaType(OTPMediaType.APP);
		// The step that proved the key is stored as used, so that same code is refused later at
		// validateCode.
		device.setLastUsedStep(step);
		otpDeviceRepository.save(device);
		return new OtpResponseModel(HttpStatus.OK, messageSourceHelper.getMessage("otp.auth.registration.complete"));
	}

	/**
	 * Mails the admin his current code (for mail OTP), with the server's time.
	 */
	public OtpSyncResponseModel syncOtp(Long userId) {
		OTPDevice device = otpDeviceRepository.findByUserId(userId);
		if (device == null || StringUtil.isEmpty(device.getAuthEmail())) {
			throw new NotFoundException(messageSourceHelper.getMessage("otp.message.not_registered"));
		}
		OtpSyncResponseModel model = new OtpSyncResponseModel();
		model.setEmail(device.getAuthEmail());
		model.setServerTime(System.currentTimeMillis());
		// The code is that of the current step only. validateCode still accepts it during the next
		// step because of the one-step drift.
		String code = totp(new Base32().decode(device.getSecretKey()), System.currentTimeMillis() / TIME_STEP_MILLIS);
		model.setSent(mail(device.getAuthEmail(), "otp.mail.code.subject", "otp.mail.code.text", code));
		return model;
	}

	/**
	 * Accepts the code when it matches the user's key now or one step before or after, and no code
	 * of that step or a later one passed before. Returns the model marked valid.
	 *
	 * @throws BadRequestException when the user has no key or the code does not pass; it changes
	 *         nothing, so it does not mark a surrounding transaction for rollback
	 */
	@Transactional(noRollbackFor = BadRequestException.class)
	public OtpCodeModel validateCode(Long userId, OtpCodeModel otpCodeModel) {
		String invalid = messageSourceHelper.getMessage("otpLogin.message.invalid_otp");
		// A null model or null code becomes "", which fails the six-digit check.
		String code = otpCodeModel == null || otpCodeModel.getUserCode() == null ? "" : otpCodeModel.getUserCode().trim();
		if (userId == null || !code.matches("\\d{" + DIGITS + "}")) {
			throw new BadRequestException(invalid);
		}
		OTPDevice device = otpDeviceRepository.findByUserId(userId);
		if (device == null || StringUtil.isEmpty(device.getSecretKey())) {
			throw new BadRequestException(messageSourceHelper.getMessage("otp.message.not_registered"));
		}

		// matchStep returns the latest step in the window whose code matches.
		Long matched = matchStep(device.getSecretKey(), code);
		// Replay guard: a step at or below the last accepted one is refused. With last step 1000,
		// a code matching step 1000 fails and one matching 1001 passes; after a code of step n,
		// codes of step n - 1 also fail.
		if (matched == null || (device.getLastUsedStep() != null && matched <= device.getLastUsedStep())) {
			throw new BadRequestException(invalid);
		}
		device.setLastUsedStep(matched);
		// The accepted step is saved before the result is returned. Failures throw before any
		// write, and noRollbackFor keeps a caller's transaction from being marked for rollback.
		otpDeviceRepository.save(device);

		OtpCodeModel result = new OtpCodeModel();
		result.setValid(true);
		return result;
	}

	/**
	 * Switches how the admin gets codes: mail needs a proven address, the app a registered app.
	 */
	@Transactional
	public OtpResponseModel changeMediaType(Long userId, OtpAuthTypeModel model) {
		// A null model gives a null media type, which changeMedia rejects whenever a device
		// exists.
		return changeMedia(otpDeviceRepository.findByUserId(userId), model == null ? null : model.getMediaType());
	}

	public OtpAuthTypeModel getMediaType(Long userId) {
		OTPDevice device = otpDeviceRepository.findByUserId(userId);
		return new OtpAuthTypeModel(device == null ? null : device.getMediaTypeOrDefault());
	}

	/**
	 * Mails the admin a link (good for a day) that resets his OTP key: to his OTP address, else his
	 * account's address. The link opens /otpLogin/reset on the side the request came to.
	 */
	@Transactional
	public OtpMailAuthResponseModel sendOtpResetMail(Long userId, String serverRootUrl, int port, boolean admin) {
		User user = userService.get(userId);
		OTPDevice device = otpDeviceRepository.findByUserId(userId);
		if (user == null || device == null) {
			return new OtpMailAuthResponseModel(HttpStatus.NOT_FOUND, null, null, messageSourceHelper.getMessage("otp.message.not_registered"));
		}
		// The OTP address is used first, then the account's address.
		String email = StringUtil.nvl(device.getAuthEmail(), user.getEmail());
		Date expiresAt = new Date(System.currentTimeMillis() + RESET_LINK_MILLIS);
		// The expiry travels inside the encrypted link; nothing about the link is stored on the
		// server except the key.
		String query = encryptQuery("userId=" + userId + "&expiresAt=" + expiresAt.getTime());
		String link = withPort(serverRootUrl, port) + ContextPathHolder.buildContextPath("otpLogin/reset") + "?encryptedQuery=" + query;
		// A missing address and a failed send both answer INTERNAL_SERVER_ERROR, without sending a
		// link.
		if (StringUtil.isEmpty(email) || !mail(email, "otp.mail.reset.subject", "otp.mail.reset.text", link)) {
			return new OtpMailAuthResponseModel(HttpStatus.INTERNAL_SERVER_ERROR, email, null, messageSourceHelper.getMessage("otp.mail.send.fail"));
		}
		return new OtpMailAuthResponseModel(HttpStatus.OK, email, expiresAt, messageSourceHelper.getMessage("otp.auth.link.sent"));
	}

	/**
	 * Drops the admin's proven mail address, so that he proves one again.
	 */
	@Transactional
	public OtpResponseModel resetOtpAuthMailAuth(Long userId) {
		OTPMailAuth mailAuth = otpMailAuthRepository.findByUserId(userId);
		OTPDevice device = otpDeviceRepository.findByUserId(userId);
		// NOT_FOUND only when there is neither a mail-proof row nor an address on the device.
		if (mailAuth == null && (device == null || device.getAuthEmail() == null)) {
			return new OtpResponseModel(HttpStatus.NOT_FOUND, messageSourceHelper.getMessage("otp.mail.auth.not_requested"));
		}
		if (mailAuth != null) {
			otpMailAuthRepository.delete(mailAuth);
		}
		if (device != null) {
			// A device on mail media with no app registered is deleted outright. Any other device
			// loses its address and is switched to APP media.
			if (device.getMediaTypeOrDefault() == OTPMediaType.MAIL && !device.isAppRegistered()) {
				otpDeviceRepository.delete(device);
			} else {
				device.setAuthEmail(null);
				device.setMediaType(OTPMediaType.APP);
				otpDeviceRepository.save(device);
			}
		}
		return new OtpResponseModel(HttpStatus.OK, messageSourceHelper.getMessage("otp.auth.reset.complete"));
	}

	/**
	 * Mails the admin the links to the authenticator app.
	 */
	public OtpMailAuthResponseModel sendAppDownloadMail(Long userId, String serverRootUrl) {
		User user = userService.get(userId);
		OTPDevice device = otpDeviceRepository.findByUserId(userId);
		// Either record may be absent; when neither gives an address the answer is NOT_FOUND.
		String email = StringUtil.nvl(device == null ? null : device.getAuthEmail(), user == null ? null : user.getEmail());
		if (StringUtil.isEmpty(email)) {
			return new OtpMailAuthResponseModel(HttpStatus.NOT_FOUND, null, null, messageSourceHelper.getMessage("otp.auth.invalid.mail.addr"));
		}
		// Configured store links take precedence over paths under the server root. Both links,
		// separated by a newline, fill the text's single argument.
		String links = StringUtil.nvl(configProvider.getServiceConfig("otp_app_android_url"), serverRootUrl + ContextPathHolder.buildContextPath("resources/app/android/go.apk"))
				+ "\n" + StringUtil.nvl(configProvider.getServiceConfig("otp_app_ios_url"), serverRootUrl + ContextPathHolder.buildContextPath("resources/app/ios"));
		if (!mail(email, "otp.mail.app.subject", "otp.mail.app.text", links)) {
			return new OtpMailAuthResponseModel(HttpStatus.INTERNAL_SERVER_ERROR, email, null, messageSourceHelper.getMessage("otp.mail.send.fail"));
		}
		return new OtpMailAuthResponseModel(HttpStatus.OK, email, null, messageSourceHelper.getMessage("otp.auth.send.appdown.mail.complete"));
	}

	/**
	 * Resets (deletes) the OTP key of the user a reset link names, so that the user registers a new
	 * one. The link's query is base64url(iv[12] + AES/GCM ciphertext) of
	 * "userId=&lt;id&gt;&amp;expiresAt=&lt;epoch millis&gt;" under the key in OTP_RESET_KEY. Puts
	 * "otpResetSuccess" (boolean) and "message" into the model.
	 */
	@Transactional
	public void doOtpResetWithModel(String encryptedQuery, Model model) {
		boolean success = false;
		String messageKey;
		// decryptQuery gives null for any unreadable or tampered query, and then both values are
		// null and the link counts as invalid.
		Map<String, String> query = decryptQuery(encryptedQuery);
		Long userId = query == null ? null : parseLong(query.get("userId"));
		Long expiresAt = query == null ? null : parseLong(query.get("expiresAt"));
		if (userId == null || expiresAt == null) {
			messageKey = "otp.reset.message.invalid";
		} else if (expiresAt < System.currentTimeMillis()) {
			messageKey = "otp.reset.message.expired";
		} else {
			OTPDevice device = otpDeviceRepository.findByUserId(userId);
			if (device == null) {
				messageKey = "otp.reset.message.not_registered";
			} else {
				// Both records are deleted, so the user enrols from scratch. The link stays valid
				// until it expires, but later uses find no device and report not_registered.
				otpDeviceRepository.delete(device);
				OTPMailAuth mailAuth = otpMailAuthRepository.findByUserId(userId);
				if (mailAuth != null) {
					otpMailAuthRepository.delete(mailAuth);
				}
				success = true;
				messageKey = "otp.reset.message.success";
				log.info("OTP key of user {} reset by link", userId);
			}
		}
		// The three attributes are always set, whatever the outcome.
		model.addAttribute("otpResetSuccess", success);
		model.addAttribute("title", messageSourceHelper.getMessage("otp.reset.title"));
		model.addAttribute("message", messageSourceHelper.getMessage(messageKey));
	}

	/**
	 * One page (size 20) of the admins of every company with their OTP state; system admins only.
	 */
	public OtpAdminUserListModel OtpAdminUserListRequest(Long actorId, int page) {
		OtpAdminSearchRequestModel search = new OtpAdminSearchRequestModel();
		search.setPage(page);
		return searchAdminUsers(actorId, search);
	}

	public OtpAdminUserListModel searchAdminUsers(Long actorId, OtpAdminSearchRequestModel search) {
		checkSystemAdmin(actorId);
		String keyword = search.getKeyword();
		// A negative page becomes 0, an offset of zero or less becomes a page size of 20, and
		// results are ordered by id.
		PageRequest pageable = new PageRequest(Math.max(search.getPage(), 0), search.getOffset() > 0 ? search.getOffset() : 20, new Sort(Sort.Direction.ASC, "id"));
		Page<User> admins = otpUserRepository.findAll(OTPUserRepository.admins(keyword), pageable);
		List<OtpAdminDetailsMode> content = new ArrayList<>();
		for (User admin : admins.getContent()) {
			content.add(toDetails(admin));
		}
		return new OtpAdminUserListModel(content, new PageInfo(admins.getNumber(), admins.getSize(), admins.getTotalElements()));
	}

	public OtpAdminDetailsMode OtpAdminModelRequest(Long actorId, Long uid) {
		return toDetails(getAdmin(actorId, uid));
	}

	/**
	 * Removes the admin's authenticator app: with a proven address his codes come by mail, else
	 * his OTP is gone.
	 */
	@Transactional
	public OtpResponseModel OtpAdminDeleteDevice(Long actorId, Long uid) {
		// getAdmin throws unless the actor is a system admin and the target an admin; its return
		// value is not needed here.
		getAdmin(actorId, uid);
		OTPDevice device = otpDeviceRepository.findByUserId(uid);
		// An admin with no app registered answers NOT_FOUND, even when a mail device exists.
		if (device == null || !device.isAppRegistered()) {
			return new OtpResponseModel(HttpStatus.NOT_FOUND, messageSourceHelper.getMessage("otp.message.not_registered"));
		}
		// Without an address nothing else can deliver codes, so the whole device goes.
		if (StringUtil.isEmpty(device.getAuthEmail())) {
			otpDeviceRepository.delete(device);
		} else {
			// The app data is cleared and a fresh key is drawn, so codes from the old app stop
			// matching. The last step is cleared because it belonged to the old key.
			device.setDeviceId(null);
			device.setDeviceName(null);
			device.setSecretKey(newSecret());
			device.setLastUsedStep(null);
			device.setMediaType(OTPMediaType.MAIL);
			otpDeviceRepository.save(device);
		}
		return new OtpResponseModel(HttpStatus.OK, messageSourceHelper.getMessage("otp.auth.delete.device"));
	}

	/**
	 * Removes all of the admin's OTP: key, app and proven address.
	 */
	@Transactional
	public OtpResponseModel OtpAdminDeleteOtp(Long actorId, Long uid) {
		getAdmin(actorId, uid);
		OTPDevice device = otpDeviceRepository.findByUserId(uid);
		OTPMailAuth mailAuth = otpMailAuthRepository.findByUserId(uid);
		// NOT_FOUND only when neither record exists; otherwise whichever records exist are
		// deleted.
		if (device == null && mailAuth == null) {
			return new OtpResponseModel(HttpStatus.NOT_FOUND, messageSourceHelper.getMessage("otp.message.not_registered"));
		}
		if (device != null) {
			otpDeviceRepository.delete(device);
		}
		if (mailAuth != null) {
			otpMailAuthRepository.delete(mailAuth);
		}
		return new OtpResponseModel(HttpStatus.OK, messageSourceHelper.getMessage("otp.auth.reset.complete"));
	}

	/**
	 * Turns the admin's OTP on ("on", "true") or off ("off", "false"); off puts him in the
	 * whitelist.
	 */
	@Transactional
	public OtpResponseModel OtpAdminChangeUsage(Long actorId, Long uid, String changeTo) {
		getAdmin(actorId, uid);
		// Accepts on/true or off/false in any case; any other value maps to null and answers
		// BAD_REQUEST.
		Boolean used = "on".equalsIgnoreCase(changeTo) || "true".equalsIgnoreCase(changeTo) ? Boolean.TRUE
				: "off".equalsIgnoreCase(changeTo) || "false".equalsIgnoreCase(changeTo) ? Boolean.FALSE : null;
		if (used == null) {
			return new OtpResponseModel(HttpStatus.BAD_REQUEST, messageSourceHelper.getMessage("common.bad.request"));
		}
		OTPDevice device = otpDeviceRepository.findByUserId(uid);
		if (device == null) {
			return new OtpResponseModel(HttpStatus.NOT_FOUND, messageSourceHelper.getMessage("otp.message.not_registered"));
		}
		device.setUsed(used);
		otpDeviceRepository.save(device);
		return new OtpResponseModel(HttpStatus.OK, null);
	}

	@Transactional
	public OtpResponseModel OtpAdminChangeMediaType(Long actorId, Long uid, OTPMediaType changeTo) {
		getAdmin(actorId, uid);
		return changeMedia(otpDeviceRepository.findByUserId(uid), changeTo);
	}

	/**
	 * Sets the admin's OTP address on the system admin's word (no mailed proof).
	 */
	@Transactional
	public OtpResponseModel OtpAdminChangeAuthMail(Long actorId, Long uid, String email) {
		getAdmin(actorId, uid);
		String address = email == null ? "" : email.trim();
		if (!EMAIL.matcher(address).matches()) {
			return new OtpResponseModel(HttpStatus.BAD_REQUEST, messageSourceHelper.getMessage("otp.auth.invalid.mail.addr"));
		}
		OTPDevice device = otpDeviceRepository.findByUserId(uid);
		// A new device gets a fresh key and mail media. An existing device keeps its key and media
		// and only gets the new address.
		if (device == null) {
			device = new OTPDevice();
			device.setUserId(uid);
			device.setSecretKey(newSecret());
			device.setMediaType(OTPMediaType.MAIL);
		}
		device.setAuthEmail(address);
		otpDeviceRepository.save(device);
		OTPMailAuth mailAuth = otpMailAuthRepository.findByUserId(uid);
		if (mailAuth == null) {
			mailAuth = new OTPMailAuth();
			mailAuth.setUserId(uid);
		}
		mailAuth.setEmail(address);
		// The mail-proof row is marked proven with no code, so status checks report this address
		// as verified.
		mailAuth.setCodeHash(null);
		mailAuth.setVerified(true);
		otpMailAuthRepository.save(mailAuth);
		return new OtpResponseModel(HttpStatus.OK, null);
	}

	private OtpResponseModel changeMedia(OTPDevice device, OTPMediaType mediaType) {
		if (device == null) {
			return new OtpResponseModel(HttpStatus.NOT_FOUND, messageSourceHelper.getMessage("otp.message.not_registered"));
		}
		// Null is refused. MAIL needs an address on the device and APP needs a registered app;
		// otherwise the media type is left unchanged.
		if (mediaType == null || (mediaType == OTPMediaType.MAIL && StringUtil.isEmpty(device.getAuthEmail()))
				|| (mediaType == OTPMediaType.APP && !device.isAppRegistered())) {
			return new OtpResponseModel(HttpStatus.BAD_REQUEST, messageSourceHelper.getMessage("otp.media.not_ready"));
		}
		device.setMediaType(mediaType);
		otpDeviceRepository.save(device);
		return new OtpResponseModel(HttpStatus.OK, null);
	}

	private void checkSystemAdmin(Long actorId) {
		// A null actor is refused the same way as one without the system admin role.
		if (actorId == null || !userService.hasRole(actorId, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
	}

	/** The admin the system admin acts on. */
	private User getAdmin(Long actorId, Long uid) {
		checkSystemAdmin(actorId);
		User user = uid == null ? null : userService.get(uid);
		// A target counts as an admin through the system admin role, the domain admin role, or a
		// DomainAdmin row; a missing user or a null uid answers NOT_FOUND.
		if (user == null || (!user.hasRole(Constants.ROLE_NAME_SYSTEM_ADMIN) && !user.hasRole(Constants.ROLE_NAME_DOMAIN_ADMIN)
				&& domainAdminRepository.findByUserId(uid) == null)) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		return user;
	}

	private OtpAdminDetailsMode toDetails(User user) {
		OtpAdminDetailsMode model = new OtpAdminDetailsMode();
		model.setUserId(user.getId());
		model.setCompanyId(user.getCompanyId());
		model.setCompanyName(user.getCompany() == null ? null : user.getCompany().getName());
		model.setName(user.getName());
		model.setLoginId(user.getLoginId());
		model.setEmail(user.getEmail());
		DomainAdmin domainAdmin = domainAdminRepository.findByUserId(user.getId());
		// The system admin role comes first, then the type on the DomainAdmin row, and
		// DOMAIN_ADMIN is the fallback.
		model.setAdminType(user.hasRole(Constants.ROLE_NAME_SYSTEM_ADMIN) ? DomainAdmin.AdminType.SYSTEM_ADMIN.name()
				: domainAdmin != null && domainAdmin.getAdminType() != null ? domainAdmin.getAdminType().name() : DomainAdmin.AdminType.DOMAIN_ADMIN.name());
		OTPDevice device = otpDeviceRepository.findByUserId(user.getId());
		// Admins with no device keep the model's unregistered defaults.
		if (device != null) {
			model.setRegistered(true);
			model.setMediaType(device.getMediaTypeOrDefault());
			model.setAuthEmail(device.getAuthEmail());
			model.setUsed(device.isInUse());
			model.setAppRegistered(device.isAppRegistered());
			model.setDeviceName(device.getDeviceName());
			model.setRegisteredAt(device.getCreatedAt());
		}
		return model;
	}

	/** Sends the mail; false when the mail server did not take it. */
	private boolean mail(String to, String subjectKey, String textKey, String value) {
		try {
			// The value fills the single placeholder of the text message.
			mailSender.send(to, messageSourceHelper.getMessage(subjectKey), messageSourceHelper.getMessage(textKey, new Object[] {value}));
			return true;
		} catch (MessagingException | RuntimeException e) {
			log.warn("OTP mail to {} not sent: {}", to, e.getMessage());
			return false;
		}
	}

	private String newSecret() {
		byte[] key = new byte[OTPDeviceService.KEY_BYTES];
		random.nextBytes(key);
		// The Base32 padding is stripped; matchStep decodes the key without it.
		return new Base32().encodeAsString(key).replace("=", "");
	}

	private static String hashCode(Long userId, String code) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// The hex SHA-256 of "userId:code" is stored, so the same code hashes differently for
			// different users. Every Java platform must provide SHA-256.
			return Hex.encodeHexString(digest.digest((userId + ":" + code).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String withPort(String serverRootUrl, int port) {
		String root = serverRootUrl == null ? "" : serverRootUrl.replaceAll("/+$", "");
		return port <= 0 || root.matches(".*:\\d+$") ? root : root + ":" + port;
	}

	/**
	 * The time step (now, or one before or after) whose code under the Base32 key is the given
	 * code, else null.
	 */
	static Long matchStep(String secretKey, String code) {
		// Spaces are removed and letters uppercased, so keys entered in groups or in lower case
		// still decode.
		byte[] key = new Base32().decode(secretKey.replace(" ", "").toUpperCase());
		long now = System.currentTimeMillis() / TIME_STEP_MILLIS;
		Long matched = null;
		// All three steps are tried without stopping early, so when several match the latest one
		// wins.
		for (long step = now - ALLOWED_DRIFT_STEPS; step <= now + ALLOWED_DRIFT_STEPS; step++) {
			if (MessageDigest.isEqual(totp(key, step).getBytes(StandardCharsets.US_ASCII), code.getBytes(StandardCharsets.US_ASCII))) {
				matched = step;
			}
		}
		return matched;
	}

	static String totp(byte[] key, long step) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			// The step is the 8-byte big-endian counter, ByteBuffer's default byte order.
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
			// Dynamic truncation: the low 4 bits of the last byte choose an offset of 0 to 15, and
			// the 20-byte SHA-1 result always has four bytes from there. Masking the top bit keeps
			// the 31-bit number positive.
			int offset = hash[hash.length - 1] & 0x0f;
			int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
			// The number is reduced mod one million and zero-padded: 1000012 gives "000012".
			return String.format("%0" + DIGITS + "d", binary % DIGITS_MODULUS);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The reset key, drawn and stored on first use.
	 */
	private byte[] getResetKey() {
		// The first link ever made stores 16 random bytes here. Every later link, and every
		// decryption, uses the stored value, so changing the setting makes all outstanding links
		// unreadable.
		String keyValue = configProvider.getServiceConfig(OTP_RESET_KEY);
		if (StringUtil.isEmpty(keyValue)) {
			byte[] key = new byte[AES_KEY_BYTES];
			random.nextBytes(key);
			keyValue = Base64.getEncoder().encodeToString(key);
			configProvider.saveServiceConfig(OTP_RESET_KEY, keyValue);
		}
		return Base64.getDecoder().decode(keyValue.trim());
	}

	private String encryptQuery(String plain) {
		try {
			byte[] iv = new byte[GCM_IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getResetKey(), "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			// The output is the IV followed by the ciphertext with its GCM tag, in URL-safe base64
			// without padding.
			return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The query's parameters, or null when it cannot be read with the reset key.
	 */
	private Map<String, String> decryptQuery(String encryptedQuery) {
		String keyValue = configProvider.getServiceConfig(OTP_RESET_KEY);
		// With no stored key no link was ever made, so any query is unreadable.
		if (StringUtil.isEmpty(encryptedQuery) || StringUtil.isEmpty(keyValue)) {
			return null;
		}
		try {
			byte[] data = Base64.getUrlDecoder().decode(encryptedQuery.trim());
			// The data must be longer than the IV to hold any ciphertext.
			if (data.length <= GCM_IV_LENGTH) {
				return null;
			}
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The IV is taken from the first 12 bytes. Any change to the link makes GCM's tag
			// check fail with a GeneralSecurityException, which yields null.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(keyValue.trim()), "AES"),
					new GCMParameterSpec(GCM_TAG_BITS, data, 0, GCM_IV_LENGTH));
			String plain = new String(cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
			Map<String, String> params = new HashMap<>();
			// Each pair is split at its first "="; pairs with an empty name or no "=" are skipped.
			for (String pair : plain.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			return params;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			log.debug("unreadable OTP reset query", e);
			return null;
		}
	}

	private Long parseLong(String value) {
		try {
			// Text that is not a number gives null, just as a missing value does.
			return value == null ? null : Long.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
