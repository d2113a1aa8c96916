package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's single sign-on from a partner system: the cookie that carries the signed-in user's id, encrypted with the algorithm and key.
 */
@Getter
@Setter
@NoArgsConstructor
public class SsoConfigModel {

	private boolean use;

	private String cookieName;

	private String cryptoAlgorithm;

	private String cryptoKey;
}
