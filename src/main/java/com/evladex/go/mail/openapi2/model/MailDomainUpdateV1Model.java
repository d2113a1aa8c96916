package com.evladex.go.mail.openapi2.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A changed mail domain; alias domains not sent are removed.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailDomainUpdateV1Model {

	private String mailDomain;

	private List<String> virtualDomains = new ArrayList<>();

	private String description;
}
