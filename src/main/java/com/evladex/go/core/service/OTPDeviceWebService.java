package com.evladex.go.core.service;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.OTPDevice;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.OTPDeviceModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.type.OTPMediaType;
import com.evladex.go.core.repository.OTPDeviceRepository;
import com.evladex.go.core.repository.OTPUserRepository;

/**
 * OTP devices as the API shows them, and a company's users by OTP state for its admin. The states:
 * "all", "registered", "unregistered", "use" and "nouse" (OTP of a registered user on or off),
 * "app" and "mail" (how a registered user gets codes). A list takes any of them; an update takes
 * use, nouse, app or mail.
 */
@Service
@Transactional(readOnly = true)
public class OTPDeviceWebService {

	@Autowired
	private OTPDeviceService otpDeviceService;

	@Autowired
	private OTPDeviceRepository otpDeviceRepository;

	@Autowired
	private OTPUserRepository otpUserRepository;

	@Autowired
	private UserService userService;

	/**
	 * Null when the user registered none.
	 */
	public OTPDeviceModel getOTPDevice(Long userId) {
		OTPDevice device = otpDeviceService.getByUserId(userId);
		return device == null ? null : new OTPDeviceModel(device);
	}

	/**
	 * One page of the company's users in the state; searchType is name, loginId (or email) or
	 * employeeNumber, any field when absent.
	 */
	public PageModel<OTPDeviceModel> getOTPUsers(Long companyId, String state, String searchType, String keyword, int page, int offset,
			String property, String direction) {
		Specification<User> spec;
		switch (state == null ? "" : state.toLowerCase(Locale.ROOT)) {
		case "all":
			spec = OTPUserRepository.ofCompany(companyId, field(searchType), keyword, null, null);
			break;
		case "registered":
			spec = OTPUserRepository.ofCompany(companyId, field(searchType), keyword, true, null);
			break;
		case "unregistered":
			spec = OTPUserRepository.ofCompany(companyId, field(searchType), keyword, false, null);
			break;
		case "use":
			spec = OTPUserRepository.ofCompany(companyId, field(searchType), keyword, true, (d, cb) -> cb.or(cb.isNull(d.get("used")), cb.isTrue(d.get("used"))));
			break;
		case "nouse":
			spec = OTPUserRepository.ofCompany(companyId, field(searchType), keyword, true, (d, cb) -> cb.isFalse(d.get("used")));
			break;
		case "app":
			spec = OTPUserRepository.ofCompany(companyId, field(searchType), keyword, true,
					(d, cb) -> cb.or(cb.isNull(d.get("mediaType")), cb.equal(d.get("mediaType"), OTPMediaType.APP)));
			break;
		case "mail":
			spec = OTPUserRepository.ofCompany(companyId, field(searchType), keyword, true, (d, cb) -> cb.equal(d.get("mediaType"), OTPMediaType.MAIL));
			break;
		default:
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		Page<User> users = otpUserRepository.findAll(spec, PageUtil.createPage(page, offset, direction, property));
		List<Long> ids = users.getContent().stream().map(User::getId).collect(Collectors.toList());
		Map<Long, OTPDevice> devices = ids.isEmpty() ? java.util.Collections.emptyMap()
				: otpDeviceRepository.findByUserIdIn(ids).stream().collect(Collectors.toMap(OTPDevice::getUserId, Function.identity()));
		List<OTPDeviceModel> content = users.getContent().stream().map(user -> new OTPDeviceModel(user, devices.get(user.getId()))).collect(Collectors.toList());
		return new PageModel<>(content, new PageInfo(users.getNumber(), users.getSize(), users.getTotalElements()));
	}

	/**
	 * Puts the registered users (of the actor's company) into the state; a user who cannot take it
	 * (mail without an OTP address, app without a registered app) refuses the whole update.
	 */
	@Transactional
	public void updateOTPUsers(Long actorId, List<Long> userIds, String state) {
		String target = state == null ? "" : state.toLowerCase(Locale.ROOT);
		if (!target.matches("use|nouse|app|mail")) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		for (OTPDevice device : getCompanyDevices(actorId, userIds)) {
			if ("use".equals(target) || "nouse".equals(target)) {
				device.setUsed("use".equals(target));
			} else if ("mail".equals(target)) {
				if (StringUtil.isEmpty(device.getAuthEmail())) {
					throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
				}
				device.setMediaType(OTPMediaType.MAIL);
			} else {
				if (!device.isAppRegistered()) {
					throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
				}
				device.setMediaType(OTPMediaType.APP);
			}
			otpDeviceRepository.save(device);
		}
	}

	/**
	 * Removes the OTP devices of the users (of the actor's company); they register again.
	 */
	@Transactional
	public void deleteOTPDevices(Long actorId, List<Long> userIds) {
		otpDeviceRepository.delete(getCompanyDevices(actorId, userIds));
	}

	private List<OTPDevice> getCompanyDevices(Long actorId, List<Long> userIds) {
		User actor = userService.get(actorId);
		if (actor == null || userIds == null || userIds.isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		List<User> users = otpUserRepository.findAll(userIds);
		if (users.size() != userIds.size() || users.stream().anyMatch(user -> !actor.getCompanyId().equals(user.getCompanyId()))) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		List<OTPDevice> devices = otpDeviceRepository.findByUserIdIn(userIds);
		if (devices.size() != userIds.size()) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return devices;
	}

	private static String field(String searchType) {
		if (StringUtil.isEmpty(searchType)) {
			return null;
		}
		switch (searchType) {
		case "name":
			return "name";
		case "email":
		case "loginId":
			return "loginId";
		case "employeeNumber":
			return "employeeNumber";
		default:
			return null;
		}
	}
}
