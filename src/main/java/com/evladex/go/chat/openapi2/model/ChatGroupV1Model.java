package com.evladex.go.chat.openapi2.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The receivers of a group or pub-sub send.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatGroupV1Model {

	private List<Long> receiverIds;
}
