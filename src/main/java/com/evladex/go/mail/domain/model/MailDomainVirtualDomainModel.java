package com.evladex.go.mail.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An alias (virtual) domain of a site's mail domain.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MailDomainVirtualDomainModel {

	private String mailDomain;

	private String virtualDomain;
}
