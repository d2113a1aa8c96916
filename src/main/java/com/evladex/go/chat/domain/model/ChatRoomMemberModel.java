package com.evladex.go.chat.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A member of a chat room.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatRoomMemberModel {

	private Long userSeq;

	private String name;

	private String loginId;

	private String position;
}
