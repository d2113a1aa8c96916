/*
 * Makes, lists, downloads and removes a member's text backups of a room. backup checks membership,
 * saves a ChatBackup first to get its id, writes one line per message in the date range, stores
 * the text as an attachment owned by that backup id, and links the attachment back to the row.
 * download and cancel find a backup only by id, room and owner together, so a request id alone
 * reaches no other user's backup. The list and the returned model each read the backup's
 * attachment for its file name and size.
 */
package com.evladex.go.chat.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.chat.domain.ChatBackup;
import com.evladex.go.chat.domain.ChatMessage;
import com.evladex.go.chat.domain.model.ChatBackupModel;
import com.evladex.go.chat.domain.model.ChatBackupRequestModel;
import com.evladex.go.chat.domain.model.ChatMessageHistoryModel;
import com.evladex.go.chat.domain.model.converter.ChatModelConverter;
import com.evladex.go.chat.repository.ChatBackupRepository;
import com.evladex.go.chat.repository.ChatMessageRepository;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;

/**
 * Backups a member makes of a room's messages (all, or those of the days asked): a text file, a
 * line a message, kept as an attachment of owner type "CHAT_BACKUP" for him to download until he
 * cancels (removes) it.
 */
@Service
@Transactional
public class ChatBackupWebService {

	static final String OWNER_TYPE = "CHAT_BACKUP";

	@Autowired private ChatRoomService chatRoomService;
	@Autowired private ChatMessageRepository chatMessageRepository;
	@Autowired private ChatBackupRepository chatBackupRepository;
	@Autowired private ChatModelConverter chatModelConverter;
	@Autowired private AttachFileHelper attachFileHelper;

	public ChatBackupModel backup(Long roomSeq, Long userId, ChatBackupRequestModel model) {
		// Called only for its membership check, before anything is saved; the result is unused.
		chatRoomService.getMember(roomSeq, userId);
		ChatBackup backup = new ChatBackup();
		backup.setRoomId(roomSeq);
		backup.setUserId(userId);
		backup.setStartDate(model == null ? null : model.getStartDate());
		backup.setEndDate(model == null ? null : model.getEndDate());
		// Saved before the file so the generated id can serve as the attachment's owner id; the
		// entity stays managed, so the later setAttachId is written within this transaction.
		chatBackupRepository.save(backup);

		// SimpleDateFormat is not thread-safe, so each call makes its own.
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder text = new StringBuilder();
		// A missing end becomes the epoch or the largest Date, so no dates gives every message,
		// and only a start date gives every message from it on; between includes both ends.
		for (ChatMessage message : chatMessageRepository.findByRoomIdAndCreatedAtBetweenOrderByIdAsc(roomSeq,
				backup.getStartDate() == null ? new Date(0) : backup.getStartDate(),
				backup.getEndDate() == null ? new Date(Long.MAX_VALUE) : backup.getEndDate())) {
			ChatMessageHistoryModel line = chatModelConverter.toHistoryModel(message, new ChatMessageHistoryModel());
			// Each line reads "[time] name: text", plus the file name in parentheses for a file
			// message; a null text prints as empty, and a null sender name prints as "null".
			text.append('[').append(time.format(line.getCreatedAt())).append("] ").append(line.getSenderName()).append(": ")
					.append(line.getMessage() == null ? "" : line.getMessage()).append(line.getAttach() == null ? "" : " (" + line.getAttach().getName() + ")")
					.append('\n');
		}
		try {
			// The text is encoded as UTF-8 and staged as a temp file before it is saved as an
			// attachment.
			String tempPath = attachFileHelper.saveTempFile(new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8)));
			// The file name joins the room id and the backup's creation time to the second, e.g.
			// room 7 gives chat-7- followed by yyyyMMddHHmmss and .txt.
			AttachFile file = attachFileHelper.saveAttachFile(attachFileHelper.getTempFile(null, tempPath),
					"chat-" + roomSeq + "-" + new SimpleDateFormat("yyyyMMddHHmmss").format(backup.getCreatedAt()) + ".txt", OWNER_TYPE, backup.getId(), userId);
			backup.setAttachId(file.getId());
		} catch (IOException e) {
			// Rethrown unchecked so the transaction rolls back, which also drops the ChatBackup
			// row saved above.
			throw new UncheckedIOException(e);
		}
		return toModel(backup);
	}

	public void download(Long roomSeq, Long requestId, Long userId, HttpServletRequest request, HttpServletResponse response) {
		try {
			attachFileHelper.downloadAttachFile(attachFileHelper.getAttachFile(getBackup(roomSeq, requestId, userId).getAttachId()), request, response);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void cancel(Long roomSeq, Long requestId, Long userId) {
		ChatBackup backup = getBackup(roomSeq, requestId, userId);
		// Removes the backup's attachments by owner type and backup id before the row itself.
		attachFileHelper.deleteAttachFiles(OWNER_TYPE, backup.getId());
		chatBackupRepository.delete(backup);
	}

	@Transactional(readOnly = true)
	public List<ChatBackupModel> getBackupRequests(Long userId) {
		// Every backup of the user across all rooms, newest id first.
		return chatBackupRepository.findByUserIdOrderByIdDesc(userId).stream().map(this::toModel).collect(Collectors.toList());
	}

	private ChatBackup getBackup(Long roomSeq, Long requestId, Long userId) {
		ChatBackup backup = chatBackupRepository.findByIdAndRoomIdAndUserId(requestId, roomSeq, userId);
		// A missing id and a backup of another room or user give the same NotFoundException.
		if (backup == null) {
			throw new NotFoundException("no backup " + requestId + " of room " + roomSeq + " by user " + userId);
		}
		return backup;
	}

	private ChatBackupModel toModel(ChatBackup backup) {
		// One attachment lookup per backup, so listing n backups makes n lookups.
		AttachFile file = attachFileHelper.getAttachFile(backup.getAttachId());
		ChatBackupModel model = new ChatBackupModel();
		model.setRequestId(backup.getId());
		model.setRoomSeq(backup.getRoomId());
		model.setFileName(file.getName());
		model.setFileSize(file.getSize());
		model.setStartDate(backup.getStartDate());
		model.setEndDate(backup.getEndDate());
		model.setCreatedAt(backup.getCreatedAt());
		return model;
	}
}
