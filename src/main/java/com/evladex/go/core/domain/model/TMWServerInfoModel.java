package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A TMW (mail security) server the install works with.
 */
@Getter
@Setter
@NoArgsConstructor
public class TMWServerInfoModel {

	private String name;

	private String host;

	private int port;
}
