package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether the open API is on for the install.
 */
@Getter
@Setter
@NoArgsConstructor
public class OpenApiConfigModel {

	private boolean openApiUse;
}
