/*
 * Reply holding one redirect address; the all-args constructor sets it, while the no-args one
 * leaves it null.
 */
package com.evladex.go.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ConfirmAndRedirectResponse {

	private String redirectUrl;
}
