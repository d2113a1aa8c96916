package com.evladex.go.dags.models;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * DAGS's new public key, with a token signed by its private key to prove DAGS holds it.
 */
@Getter
@Setter
@NoArgsConstructor
public class PublicKeyUpdateModel {

	private String publicKey;

	private String accessToken;
}
