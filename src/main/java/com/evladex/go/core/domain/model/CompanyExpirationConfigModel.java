package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * When a company's service ends, and whether it has.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CompanyExpirationConfigModel {

	private Long companyId;
	private Date expirationDate;
	private boolean expired;
}
