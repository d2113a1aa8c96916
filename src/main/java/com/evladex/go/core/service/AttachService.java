package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;

/**
 * Finds attachments by id for the services that name them so (device packages, ...).
 */
@Service
public class AttachService {

	@Autowired
	private AttachFileHelper attachFileHelper;

	/** The attachment attachId; NotFoundException if there is none. */
	public AttachFile getAttachFile(Long attachId) {
		return attachFileHelper.getAttachFile(attachId);
	}
}
