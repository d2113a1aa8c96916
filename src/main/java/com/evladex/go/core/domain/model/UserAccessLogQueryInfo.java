package com.evladex.go.core.domain.model;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Filters of the access log, each optional: the sign-in result (loginEvent SUCCESS or FAIL), the
 * client (a ClientType name), the address kind (accuracy INTERNAL or EXTERNAL), the side (siteType
 * USER or ADMIN), a keyword in the login id or address, and the days (yyyy-MM-dd, both ends in).
 */
@Getter
@Setter
@NoArgsConstructor
@ToString
public class UserAccessLogQueryInfo {

	private String loginEvent;
	private String clientType;
	private String accuracy;
	private String siteType;
	private String keyword;
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date startDate;
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date endDate;
}
