/*
 * Keeps the devices users register, one record per user and device id. Users reach only their own
 * devices. With the admin flag, getDevice instead checks that the device belongs to the acting
 * user's company. The same NotFoundException is thrown whether a device is missing or out of
 * reach. Lists come back as PageModel pages, and the company list goes through
 * MobileDeviceAdminRepository with sort names mapped to query aliases.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.UserMobileDevice;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UserMobileDeviceModel;
import com.evladex.go.core.repository.MobileDeviceAdminRepository;
import com.evladex.go.core.repository.UserMobileDeviceRepository;

/**
 * The mobile devices users registered. A user lists, names and removes their own; an admin (the
 * admin flag) any of the admin's company.
 */
@Service
@Transactional(readOnly = true)
public class UserMobileDeviceWebService {

	@Autowired
	private UserMobileDeviceRepository userMobileDeviceRepository;

	@Autowired
	private UserService userService;

	/** Registers the device for the user; registering it again updates what it reports. */
	@Transactional
	public UserMobileDeviceModel regist(Long userId, UserMobileDeviceModel model) {
		// This check runs before the user lookup, so an empty device id fails as a bad request
		// even for an unknown user.
		if (StringUtil.isEmpty(model.getDeviceId())) {
			throw new BadRequestException("a device id is needed");
		}
		User user = getUser(userId);
		// The device is looked up by user and device id together, so the same device id under two
		// users makes two records.
		UserMobileDevice device = userMobileDeviceRepository.findByUserIdAndDeviceId(userId, model.getDeviceId());
		if (device == null) {
			device = new UserMobileDevice();
			device.setUserId(userId);
			device.setCompanyId(user.getCompanyId());
			device.setDeviceId(model.getDeviceId());
			// The name is set only when the record is created, and falls back to the device model
			// when none is given; registering again keeps a name set by update.
			device.setName(StringUtil.isEmpty(model.getName()) ? model.getDeviceModel() : model.getName());
		}
		// These reported fields are overwritten on every registration.
		device.setDeviceModel(model.getDeviceModel());
		device.setOsType(model.getOsType());
		device.setAppVersion(model.getAppVersion());
		device.setUpdatedAt(new Date());
		return new UserMobileDeviceModel(userMobileDeviceRepository.save(device));
	}

	/** The user's devices; searchType "name", "deviceModel" or "osType" with keyword narrows them. */
	public PageModel<UserMobileDeviceModel> getListOfUser(Long userId, String searchType, String keyword, Pageable pageable) {
		Page<UserMobileDevice> page;
		// With no keyword, searchType is ignored. Otherwise searchType is compared ignoring case,
		// and an unknown type searches names.
		if (StringUtil.isEmpty(keyword)) {
			page = userMobileDeviceRepository.findByUserId(userId, pageable);
		} else if ("deviceModel".equalsIgnoreCase(searchType)) {
			page = userMobileDeviceRepository.findByUserIdAndDeviceModelContainingIgnoreCase(userId, keyword, pageable);
		} else if ("osType".equalsIgnoreCase(searchType)) {
			page = userMobileDeviceRepository.findByUserIdAndOsTypeContainingIgnoreCase(userId, keyword, pageable);
		} else {
			page = userMobileDeviceRepository.findByUserIdAndNameContainingIgnoreCase(userId, keyword, pageable);
		}
		List<UserMobileDeviceModel> content = page.getContent().stream().map(UserMobileDeviceModel::new).collect(Collectors.toList());
		return new PageModel<>(content, new PageInfo(page.getNumber(), page.getSize(), page.getTotalElements()));
	}

	/** Renames the device. */
	@Transactional
	public UserMobileDeviceModel update(Long userId, Long deviceId, UserMobileDeviceModel model, boolean admin) {
		UserMobileDevice device = getDevice(userId, deviceId, admin);
		// getDevice runs first, so a missing or foreign device gives NotFoundException before an
		// empty name gives a bad request.
		if (StringUtil.isEmpty(model.getName())) {
			throw new BadRequestException("a device name is needed");
		}
		// There is no save call: the device was loaded in this transaction, so JPA writes the
		// change at commit.
		device.setName(model.getName());
		device.setUpdatedAt(new Date());
		return new UserMobileDeviceModel(device);
	}

	@Transactional
	public void delete(Long userId, Long deviceId, boolean admin) {
		userMobileDeviceRepository.delete(getDevice(userId, deviceId, admin));
	}

	/** Removes all the devices, or none when one of them may not be removed. */
	@Transactional
	public void bulkDelete(Long userId, List<Long> deviceIds, boolean admin) {
		if (deviceIds == null || deviceIds.isEmpty()) {
			throw new BadRequestException("no device ids");
		}
		// Every device is checked before any is deleted; one NotFoundException stops the whole
		// call, and the transaction leaves all devices in place.
		List<UserMobileDevice> devices = deviceIds.stream().map(id -> getDevice(userId, id, admin)).collect(Collectors.toList());
		userMobileDeviceRepository.delete(devices);
	}

	private UserMobileDevice getDevice(Long userId, Long deviceId, boolean admin) {
		UserMobileDevice device = deviceId == null ? null : userMobileDeviceRepository.findOne(deviceId);
		// Admins pass when the device's company equals their own; others pass only when they own
		// the device. A missing device and a forbidden one give the same error.
		boolean allowed = device != null && (admin ? getUser(userId).getCompanyId().equals(device.getCompanyId()) : userId.equals(device.getUserId()));
		if (!allowed) {
			throw new NotFoundException("device not found: " + deviceId);
		}
		return device;
	}

	private User getUser(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundException("user not found: " + userId);
		}
		return user;
	}

	// --- the company admin's list (admin MobileDeviceController) ---

	@Autowired
	private MobileDeviceAdminRepository mobileDeviceAdminRepository;

	/**
	 * The company's registered devices; searchType userName, name, deviceModel or osType with the
	 * keyword narrows them; the sort may name userName (the user's name) or a device field.
	 */
	public PageModel<UserMobileDeviceModel> getListOfCompany(Long companyId, String searchType, String keyword, Pageable pageable) {
		List<Sort.Order> orders = new ArrayList<>();
		if (pageable.getSort() != null) {
			for (Sort.Order order : pageable.getSort()) {
				// Each sort name is mapped to a query alias: userName to u.name, and a listed
				// device field to d.<field>. matches needs the whole name to fit, so "nameX" is
				// rejected. For example, userName descending becomes DESC on u.name.
				String property = "userName".equals(order.getProperty()) ? "u.name"
						: order.getProperty().matches("name|deviceModel|osType|appVersion|createdAt|updatedAt") ? "d." + order.getProperty() : null;
				if (property == null) {
					throw new BadRequestException("cannot sort by " + order.getProperty());
				}
				orders.add(new Sort.Order(order.getDirection(), property));
			}
		}
		// Unlike in getListOfUser, searchType is compared case-sensitively here, and any other
		// value means name.
		String field = "userName".equals(searchType) || "deviceModel".equals(searchType) || "osType".equals(searchType) ? searchType : "name";
		// Example: the keyword "  iPhone " becomes "%iphone%"; an empty keyword gives null.
		String pattern = StringUtil.isEmpty(keyword) ? null : "%" + keyword.trim().toLowerCase() + "%";
		Page<UserMobileDevice> page = mobileDeviceAdminRepository.findRegistered(companyId, field, pattern,
				new PageRequest(pageable.getPageNumber(), pageable.getPageSize(), orders.isEmpty() ? null : new Sort(orders)));
		List<UserMobileDeviceModel> content = page.getContent().stream().map(UserMobileDeviceModel::new).collect(Collectors.toList());
		return new PageModel<>(content, new PageInfo(page.getNumber(), page.getSize(), page.getTotalElements()));
	}
}
