package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A certificate sign-in: the client certificate, PEM or base64 DER.
 */
@Getter
@Setter
@NoArgsConstructor
public class CertForm {

	private String certificate;
}
