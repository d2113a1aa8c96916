/*
 * Flattens a MailDomain entity and a company count into a plain object; the no-arg constructor and
 * setters also let it be filled field by field.
 */
package com.evladex.go.mail.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.mail.domain.MailDomain;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A mail domain, its alias domains and how many companies use it.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailDomainModel {

	private Long id;
	private String mailDomain;
	/**
	 * Starts as an empty list, so a model built field by field has a list before any setter runs.
	 */
	private List<String> virtualDomains = new ArrayList<>();
	private String description;
	private long companyCount;
	private Date createdAt;

	/**
	 * The count comes from the caller, not the entity; the entity's virtual domain list replaces
	 * the starting empty list.
	 */
	public MailDomainModel(MailDomain domain, long companyCount) {
		this.id = domain.getId();
		this.mailDomain = domain.getMailDomain();
		this.virtualDomains = domain.getVirtualDomainList();
		this.description = domain.getDescription();
		this.companyCount = companyCount;
		this.createdAt = domain.getCreatedAt();
	}
}
