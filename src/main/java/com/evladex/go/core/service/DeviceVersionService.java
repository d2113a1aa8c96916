/*
 * Deletes released app versions as one batch: every id is looked up first, so a null or unknown id
 * throws NotFoundException before any row or file is removed, and only then are the versions and
 * their attached package files deleted.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.DeviceVersion;
import com.evladex.go.core.domain.model.IdListModel;
import com.evladex.go.core.repository.DeviceVersionRepository;

/**
 * Removes released app versions.
 */
@Service
@Transactional
public class DeviceVersionService {

	@Autowired
	private DeviceVersionRepository deviceVersionRepository;

	@Autowired
	private AttachFileHelper attachFileHelper;

	/** Removes the versions and their packages; NotFoundException, removing none, if one is unknown. */
	public void delete(IdListModel idListModel) {
		List<DeviceVersion> versions = new ArrayList<>();
		for (Long id : idListModel.getIds()) {
			DeviceVersion deviceVersion = id == null ? null : deviceVersionRepository.findOne(id);
			if (deviceVersion == null) {
				throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
			}
			versions.add(deviceVersion);
		}
		for (DeviceVersion deviceVersion : versions) {
			deviceVersionRepository.delete(deviceVersion);
			// Versions with no attached file skip the file removal. Saving a version as a URL link
			// clears its attachment, so those versions land here.
			if (deviceVersion.getDeviceVersionAttach() != null) {
				attachFileHelper.deleteAttachFile(deviceVersion.getDeviceVersionAttach());
			}
		}
	}
}
