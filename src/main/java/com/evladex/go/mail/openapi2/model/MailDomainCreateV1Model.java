package com.evladex.go.mail.openapi2.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new mail domain with its alias (virtual) domains.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailDomainCreateV1Model {

	private String mailDomain;

	private List<String> virtualDomains = new ArrayList<>();

	private String description;
}
