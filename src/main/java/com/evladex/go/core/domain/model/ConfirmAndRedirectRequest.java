/*
 * Request body holding a password and a return address, both bound through setters.
 */
package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfirmAndRedirectRequest {

	private String password;
	private String returnUrl;
}
