/*
 * Keeps each user's approval settings in a UserApprConfig row keyed by user id, and his deputies
 * in UserApprDeputy rows. config() returns the stored row or a fresh unsaved one, so reads work
 * for a user who never saved settings; the writers save it. Password checks and hashing go through
 * ApprovalWebService, and signature images go through AttachFileHelper under SIGN_ATTACH_OWNER and
 * the user's id. Deputy writes pass through set(), which accepts only another user of the same
 * company, and own(), which accepts only the owner's rows.
 */
package com.evladex.go.appr.service;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.UserApprConfig;
import com.evladex.go.appr.domain.UserApprDeputy;
import com.evladex.go.appr.domain.model.UserApprDeputyModel;
import com.evladex.go.appr.domain.model.UserApprSettingModel;
import com.evladex.go.appr.repository.UserApprConfigRepository;
import com.evladex.go.appr.repository.UserApprDeputyRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UserPostModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserWebService;

/**
 * A user's approval settings: his approval password, signature image and autosave time, and
 * the deputies who act on his approvals while he is away.
 */
@Service
@Transactional
public class UserApprWebService {

	/** The owner type of signature images. */
	public static final String SIGN_ATTACH_OWNER = "APPR_SIGN";

	@Autowired private UserApprConfigRepository userConfigRepository;
	@Autowired private UserApprDeputyRepository deputyRepository;
	@Autowired private DocumentService documentService;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private UserWebService userWebService;

	public UserApprSettingModel getUserApprSetting(Long userId) {
		UserApprConfig config = config(userId);
		UserApprSettingModel model = new UserApprSettingModel();
		// Only whether a password is set is returned, as a boolean, never the stored value.
		model.setUseApprPasswd(config.getApprPasswd() != null);
		model.setAutoSaveTime(config.getAutoSaveTime());
		// Sign stays null when the user has no signature image.
		model.setSign(config.getSignAttachId() == null ? null : new AttachModel(attachFileHelper.getAttachFile(config.getSignAttachId())));
		return model;
	}

	/** Refuses a password that is not the user's approval password. */
	public void validateUserApprPassword(Long userId, String password) {
		documentService.user(userId);
		ApprovalWebService.checkPassword(config(userId), password);
	}

	/** Keeps a new signature image (a temp file) and the autosave time given. */
	public void saveUserApprSetting(Long userId, UserApprSettingModel model) {
		UserApprConfig config = config(userId);
		// The image is replaced only when a new temp file path is given; otherwise the stored
		// signature is kept.
		if (model.getSign() != null && model.getSign().getPath() != null) {
			// The user's earlier signature files are deleted before the new one is saved, so the
			// new one replaces them.
			attachFileHelper.deleteAttachFiles(SIGN_ATTACH_OWNER, userId);
			try {
				config.setSignAttachId(attachFileHelper.saveAttachFile(attachFileHelper.getTempFile(model.getSign().getHostId(), model.getSign().getPath()),
						model.getSign().getName(), SIGN_ATTACH_OWNER, userId, userId).getId());
			} catch (IOException e) {
				// A file error reaches the caller as a BadRequestException with the IOException as
				// its cause.
				throw new BadRequestException("signature not saved", e);
			}
		}
		// A null autosave time keeps the stored one.
		if (model.getAutoSaveTime() != null) {
			config.setAutoSaveTime(model.getAutoSaveTime());
		}
		userConfigRepository.save(config);
	}

	/** Sets the approval password; one set already is changed only with it. */
	public void saveUserApprPassword(Long userId, String oldPassword, String password) {
		UserApprConfig config = config(userId);
		// The old password is checked before the new one, so a wrong old password fails even when
		// the new one is empty.
		ApprovalWebService.checkPassword(config, oldPassword);
		if (password == null || password.isEmpty()) {
			throw new BadRequestException("apprPasswd is required");
		}
		// What is stored is PASSWORDS.encryptPassword's output, never the password as given.
		config.setApprPasswd(ApprovalWebService.PASSWORDS.encryptPassword(password));
		userConfigRepository.save(config);
	}

	public void saveAutoSaveTime(Long userId, Integer autoSaveTime) {
		UserApprSettingModel model = new UserApprSettingModel();
		// Null becomes 0 here, unlike saveUserApprSetting, where null keeps the stored time. The
		// sign is left null, so the image is not touched.
		model.setAutoSaveTime(autoSaveTime == null ? 0 : autoSaveTime);
		saveUserApprSetting(userId, model);
	}

	private UserApprConfig config(Long userId) {
		UserApprConfig config = userConfigRepository.findOne(userId);
		// A fresh config is not saved by this method.
		return config == null ? new UserApprConfig(userId) : config;
	}

	public PageModel<UserApprDeputyModel> getUserDeputyList(Long userId, Pageable pageable) {
		return OrgReader.toPageModel(deputyRepository.findByUserId(userId, pageable), deputies -> deputies.stream().map(this::toModel)
				.collect(Collectors.toList()));
	}

	public UserApprDeputyModel createUserDeputy(Long userId, Long deputyUserId, String title, String absenceContent, Date startAt, Date endAt) {
		UserApprDeputy deputy = new UserApprDeputy();
		deputy.setUserId(userId);
		// A new deputy is always created in use.
		return set(deputy, deputyUserId, title, absenceContent, startAt, endAt, Boolean.TRUE);
	}

	public UserApprDeputyModel updateUserDeputy(Long userId, long deputyId, Long deputyUserId, String title, String absenceContent, Date startAt,
			Date endAt, Boolean useFlag) {
		// own() confirms that the deputy row belongs to userId before set() changes it.
		return set(own(userId, deputyId), deputyUserId, title, absenceContent, startAt, endAt, useFlag);
	}

	/** The deputy, of the user's company, acts for him from startAt to endAt while used. */
	private UserApprDeputyModel set(UserApprDeputy deputy, Long deputyUserId, String title, String absenceContent, Date startAt, Date endAt,
			Boolean useFlag) {
		// Refused when no deputy is given, when the user names himself (user 5 naming 5), or when
		// the deputy's company differs from the user's.
		if (deputyUserId == null || deputyUserId.equals(deputy.getUserId())
				|| !documentService.user(deputyUserId).getCompanyId().equals(documentService.user(deputy.getUserId()).getCompanyId())) {
			throw new BadRequestException("not a deputy: " + deputyUserId);
		}
		deputy.setDeputyUserId(deputyUserId);
		deputy.setTitle(title);
		deputy.setAbsenceContent(absenceContent);
		deputy.setStartAt(startAt);
		deputy.setEndAt(endAt);
		// A null useFlag turns the deputy on.
		deputy.setUseFlag(useFlag == null ? Boolean.TRUE : useFlag);
		return toModel(deputyRepository.save(deputy));
	}

	public UserApprDeputyModel getUserDeputy(long deputyId) {
		UserApprDeputy deputy = deputyRepository.findOne(deputyId);
		// The row is compared with the session user. Another user's deputy is reported as not
		// found, whereas own() throws UnauthorizedException.
		if (deputy == null || !deputy.getUserId().equals(documentService.sessionUserId())) {
			throw new NotFoundException("deputy not found: " + deputyId);
		}
		return toModel(deputy);
	}

	public void deleteUserDeputy(Long userId, List<Long> ids) {
		// Each id must belong to userId; the first foreign id throws.
		ids.forEach(id -> deputyRepository.delete(own(userId, id)));
	}

	private UserApprDeputy own(Long userId, Long deputyId) {
		UserApprDeputy deputy = deputyRepository.findOne(deputyId);
		if (deputy == null || !deputy.getUserId().equals(userId)) {
			throw new UnauthorizedException("deputy " + deputyId + " is not of user " + userId);
		}
		return deputy;
	}

	private UserApprDeputyModel toModel(UserApprDeputy deputy) {
		UserApprDeputyModel model = new UserApprDeputyModel();
		BeanUtils.copyProperties(deputy, model);
		// The deputy's name is looked up once for each row.
		model.setDeputyUserName(documentService.userName(deputy.getDeputyUserId()));
		return model;
	}

	/** The user as the admin's user page shows him. */
	public UserPostModel getApprInfo(Long userId) {
		return userWebService.getMailUserInfo(userId);
	}
}
