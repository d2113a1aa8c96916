package com.evladex.go.channel.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A notification an add-on channel sends to users of a company that uses it: the channel's
 * token (signed with the DAGS key), the receivers (login ids or e-mail addresses), the text and
 * the link it opens.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChannelModel {

	private String accessToken;

	private String companyUuid;

	private String channelCode;

	private String senderName;

	private String message;

	private String linkUrl;

	private List<String> receivers = new ArrayList<>();
}
