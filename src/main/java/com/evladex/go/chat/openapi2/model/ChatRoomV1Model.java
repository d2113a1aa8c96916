package com.evladex.go.chat.openapi2.model;

import com.evladex.go.chat.domain.model.ChatBuddyModel;

/**
 * A room of the token user's chat list.
 */
public class ChatRoomV1Model extends ChatBuddyModel {
}
