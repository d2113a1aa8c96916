package com.evladex.go.chat.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The state the Zoom sign-in hands back: the room and user the meeting is made for.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatZoomAccessModel {

	private Long roomSeq;

	private Long userSeq;

	private String resource;
}
