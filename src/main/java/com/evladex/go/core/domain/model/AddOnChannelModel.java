package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How a company uses an add-on channel, known by its code; a null switch leaves it as it is.
 */
@Getter
@Setter
@NoArgsConstructor
public class AddOnChannelModel {

	private String code;

	private String name;

	private Boolean used;

	private Boolean useMiniGnb;

	private Boolean useMobileApp;

	private Boolean orgSync;
}
