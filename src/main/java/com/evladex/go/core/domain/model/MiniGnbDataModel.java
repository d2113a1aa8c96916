package com.evladex.go.core.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the mini GNB (a header other apps embed) shows of the user.
 */
@Getter
@Setter
@NoArgsConstructor
public class MiniGnbDataModel {

	private String email;

	private String name;

	private String locale;

	private String profileImageUrl;

	private boolean siteAdmin;

	private boolean systemAdmin;

	private List<String> channelCodes;
}
