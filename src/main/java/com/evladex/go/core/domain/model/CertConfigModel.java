package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's certificate sign-in setting.
 */
@Getter
@Setter
@NoArgsConstructor
public class CertConfigModel {

	private boolean certLogin;
}
