package com.evladex.go.core.service;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.authz.UnauthorizedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.chat.repository.ChatMessageRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.domain.model.StoragePeriodModel;
import com.evladex.go.core.session.SessionContext;

import lombok.extern.slf4j.Slf4j;

/**
 * The system-wide storage period of chat messages (system settings "storage_period_used" and
 * "storage_period_chat_days") and the deletion of the messages older than it.
 */
@Slf4j
@Service
public class SystemStoragePeriodService {

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private ChatMessageRepository chatMessageRepository;

	@Autowired
	private SessionContext sessionContext;

	public StoragePeriodModel getStoragePeriod() {
		StoragePeriodModel model = new StoragePeriodModel();
		model.setUsed("true".equals(configProvider.getServiceConfig("storage_period_used")));
		String days = configProvider.getServiceConfig("storage_period_chat_days");
		model.setChatKeepDays(days == null ? 0 : Integer.parseInt(days));
		return model;
	}

	/** A system admin's work; a used period keeps messages one day at least. */
	@Transactional
	public StoragePeriodModel saveStoragePeriod(StoragePeriodModel model) {
		checkSystemAdmin();
		if (model.getChatKeepDays() < 0 || model.isUsed() && model.getChatKeepDays() < 1) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		configProvider.saveServiceConfig("storage_period_used", String.valueOf(model.isUsed()));
		configProvider.saveServiceConfig("storage_period_chat_days", String.valueOf(model.getChatKeepDays()));
		return getStoragePeriod();
	}

	/** Deletes the chat messages older than the storage period; none when it is not used. */
	@Transactional
	public void deleteChatsByStoragePeriod() {
		checkSystemAdmin();
		StoragePeriodModel period = getStoragePeriod();
		if (period.isUsed()) {
			int deleted = chatMessageRepository.deleteByCreatedAtBefore(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(period.getChatKeepDays())));
			log.info("{} chat messages older than {} days deleted", deleted, period.getChatKeepDays());
		}
	}

	private void checkSystemAdmin() {
		if (!sessionContext.isSystemAdmin()) {
			throw new UnauthorizedException("system admins only");
		}
	}
}
