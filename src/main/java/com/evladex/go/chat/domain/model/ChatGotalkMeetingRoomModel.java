package com.evladex.go.chat.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A video meeting room of a company at the meeting server; free rooms come with the service, the others are the company's count.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatGotalkMeetingRoomModel {

	private Long id;

	private String name;

	private boolean free;
}
