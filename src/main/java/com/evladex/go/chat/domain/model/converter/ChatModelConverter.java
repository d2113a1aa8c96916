/*
 * Builds the client models from ChatMessage rows and uploaded files. toHistoryModel fills any
 * subtype of ChatMessageHistoryModel with the message's fields, the sender's name looked up
 * through UserService and, for a file message, an attachment model whose encrypted text comes from
 * ChatFileService.encrypt. convertChatMessageAttachFileModel does the same for a fresh
 * ChatMessageAttach, which already carries its encrypted text. Both go through toAttachModel, so
 * name, extension and size are copied the same way in each path.
 */
package com.evladex.go.chat.domain.model.converter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.chat.domain.ChatMessage;
import com.evladex.go.chat.domain.ChatMessageAttach;
import com.evladex.go.chat.domain.model.ChatMessageAttachFileModel;
import com.evladex.go.chat.domain.model.ChatMessageHistoryModel;
import com.evladex.go.chat.service.ChatFileService;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;

/**
 * Turns chat messages and their files into the models the clients get.
 */
@Component
public class ChatModelConverter {

	@Autowired private UserService userService;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private ChatFileService chatFileService;

	public ChatMessageAttachFileModel convertChatMessageAttachFileModel(ChatMessageAttach attach) {
		return toAttachModel(attach.getAttachFile(), attach.getCryptAttachText());
	}

	/** Fills the model with the message, its sender's name and its file. */
	public <T extends ChatMessageHistoryModel> T toHistoryModel(ChatMessage message, T model) {
		// If the lookup gives null, senderName is left null instead of failing the whole model.
		User sender = userService.get(message.getSenderId());
		model.setMessageId(message.getId());
		model.setRoomSeq(message.getRoomId());
		model.setSenderSeq(message.getSenderId());
		model.setSenderName(sender == null ? null : sender.getName());
		model.setMessage(message.getContent());
		model.setMessageType(message.getMessageType());
		model.setCmid(message.getCmid());
		model.setCreatedAt(message.getCreatedAt());
		if (message.getAttachId() != null) {
			// The encrypted text is made anew from the attachId on every call, for the chat
			// audience, so history and upload name a file the same way.
			model.setAttach(toAttachModel(attachFileHelper.getAttachFile(message.getAttachId()), chatFileService.encrypt(message.getAttachId())));
		}
		return model;
	}

	private static ChatMessageAttachFileModel toAttachModel(AttachFile file, String cryptAttachText) {
		ChatMessageAttachFileModel model = new ChatMessageAttachFileModel();
		model.setCryptAttachText(cryptAttachText);
		model.setName(file.getName());
		model.setExtension(file.getExtension());
		model.setSize(file.getSize());
		return model;
	}
}
