package com.evladex.go.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the session user may do with something: read it, and change it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AuthModel {

	private boolean read;

	private boolean write;
}
