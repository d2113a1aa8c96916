package com.evladex.go.chat.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.chat.domain.ChatMessageAttach;
import com.evladex.go.chat.repository.ChatMessageRepository;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.core.exception.NotFoundAttachFileException;
import com.evladex.go.core.service.PreviewWebService;
import com.evladex.go.core.service.UserIntegrationService;

/**
 * Files of chat messages, kept as attachments of owner type "CHAT" (owner id: the company). The
 * clients name a file by an encrypted text (AttachFileHelper.encryptAttachId for the audience
 * "chat"); a user reaches a file sent in one of his rooms, or one of his company not sent yet.
 */
@Service
@Transactional
public class ChatFileService {

	public static final String OWNER_TYPE = "CHAT";
	static final String CRYPT_AUDIENCE = "chat";

	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private ChatRoomService chatRoomService;
	@Autowired private ChatMessageRepository chatMessageRepository;
	@Autowired private PreviewWebService previewWebService;
	@Autowired private UserIntegrationService userIntegrationService;

	public ChatMessageAttach upload(String fileName, InputStream inputStream, Long companyId) throws IOException {
		String tempPath = attachFileHelper.saveTempFile(inputStream);
		AttachFile attach = attachFileHelper.saveAttachFile(attachFileHelper.getTempFile(null, tempPath), fileName, OWNER_TYPE, companyId, null);
		return new ChatMessageAttach(attach, encrypt(attach.getId()));
	}

	public String encrypt(Long attachId) {
		return attachFileHelper.encryptAttachId(attachId, CRYPT_AUDIENCE);
	}

	public AttachFile download(Long sessionUserId, Long userSeq, String cryptAttachText) {
		return getAttach(userIntegrationService.getActingUserId(sessionUserId, userSeq), cryptAttachText);
	}

	/** The URL of the file's preview page. */
	public StringModel getPreviewAccessURL(Long sessionUserId, String cryptAttachText) {
		getAttach(sessionUserId, cryptAttachText);
		return new StringModel(previewWebService.convert(cryptAttachText, CRYPT_AUDIENCE));
	}

	/** The file the text names, if the user may reach it; NotFoundAttachFileException otherwise. */
	public AttachFile getAttach(Long userId, String cryptAttachText) {
		AttachFile attach;
		try {
			attach = attachFileHelper.getAttachFileByEncryptedId(cryptAttachText, CRYPT_AUDIENCE);
		} catch (NotFoundException e) {
			throw new NotFoundAttachFileException("not a chat file: " + cryptAttachText);
		}
		List<Long> roomIds = chatRoomService.getRoomIds(userId);
		boolean reachable = chatMessageRepository.existsByAttachId(attach.getId())
				? !roomIds.isEmpty() && chatMessageRepository.existsByAttachIdAndRoomIdIn(attach.getId(), roomIds)
				: Objects.equals(attach.getOwnerId(), chatRoomService.getUser(userId).getCompanyId());
		if (!OWNER_TYPE.equals(attach.getOwnerType()) || !reachable) {
			throw new NotFoundAttachFileException("chat file " + attach.getId() + " is not the user's " + userId);
		}
		return attach;
	}
}
