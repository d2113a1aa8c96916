package com.evladex.go.core.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A search of admins by name, login id or mail address.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpAdminSearchRequestModel {

	private String keyword;
	private int page;
	private int offset = 20;
}
