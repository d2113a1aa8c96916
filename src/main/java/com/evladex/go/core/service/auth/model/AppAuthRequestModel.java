package com.evladex.go.core.service.auth.model;

import com.evladex.go.core.service.auth.type.AppAuthType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user to be made (or no longer be) manager of an app.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppAuthRequestModel {

	private Long userId;

	private AppAuthType appAuthType;
}
