package com.evladex.go.core.service;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.domain.model.DeviceVersionModel;

/**
 * Releases app versions that another node or the build server sends through /internal.
 */
@Service
public class InternalDeviceUploadService {

	@Autowired
	private DeviceVersionWebService deviceVersionWebService;

	/** Releases the version as the admin would; DuplicatedException when the device has it already. */
	public DeviceVersionModel uploadDevice(DeviceVersionModel model) {
		try {
			return deviceVersionWebService.create(model);
		} catch (IOException e) {
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}
	}
}
