package com.evladex.go.mail.openapi2.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A mail domain with its alias domains and the number of sites using it.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailDomainViewV1Model {

	private Long id;

	private String mailDomain;

	private List<String> virtualDomains = new ArrayList<>();

	private String description;

	private long companyCount;

	private Date createdAt;
}
