package com.evladex.go.chat.domain.model;

/**
 * A circle message opened (which marks it read).
 */
public class ChatPubsubCircleMessageModel extends ChatPubsubCircleMessageHistoryModel {
}
