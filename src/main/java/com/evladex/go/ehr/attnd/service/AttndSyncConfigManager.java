package com.evladex.go.ehr.attnd.service;

import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.domain.model.AttndSyncConfigModel;
import com.evladex.go.core.service.ConfigProvider;

/**
 * When attendance records are synced from the attendance devices: the system settings
 * "attnd_sync_use" and "attnd_sync_time" (HH:mm, daily) the attendance sync job is scheduled by.
 */
@Service
@Transactional(readOnly = true)
public class AttndSyncConfigManager {

	static final String USE = "attnd_sync_use";
	static final String TIME = "attnd_sync_time";

	@Autowired
	private ConfigProvider configProvider;

	public AttndSyncConfigModel getAttndSyncConfigModel() throws SchedulerException {
		AttndSyncConfigModel model = new AttndSyncConfigModel();
		model.setUse("on".equalsIgnoreCase(configProvider.getServiceConfig(USE)));
		model.setSyncTime(configProvider.getServiceConfig(TIME));
		return model;
	}

	/** Keeps when the sync runs; on needs a daily time HH:mm. */
	@Transactional
	public void handleAttndSyncQuartz(AttndSyncConfigModel model) throws SchedulerException {
		if (model == null || (model.isUse() && (model.getSyncTime() == null || !model.getSyncTime().matches("([01]\\d|2[0-3]):[0-5]\\d")))) {
			throw new BadRequestException("a sync needs a daily time HH:mm");
		}
		configProvider.saveServiceConfig(USE, model.isUse() ? "on" : "off");
		if (model.getSyncTime() != null) {
			configProvider.saveServiceConfig(TIME, model.getSyncTime());
		}
	}
}
