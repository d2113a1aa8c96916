package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The Open API token of an applet and the day it expires (yyyy-MM-dd).
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletOpenApiTokenModel {

	private Long appletId;

	private String token;

	private String expireDate;
}
