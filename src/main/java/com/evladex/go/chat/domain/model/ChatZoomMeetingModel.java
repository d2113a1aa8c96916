package com.evladex.go.chat.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A Zoom meeting made: its id, topic and the links to join and start it.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatZoomMeetingModel {

	private Long id;

	private String topic;

	private String joinUrl;

	private String startUrl;

	private String password;
}
