package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether an applet's Open API is in use, with its token.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletOpenApiConfigModel extends AppletOpenApiTokenModel {

	private boolean use;
}
