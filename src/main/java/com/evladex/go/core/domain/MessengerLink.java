package com.evladex.go.core.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A link of a company's messenger link bar, in the order of seq.
 */
@Entity
@Table(name = "go_messenger_links")
@Getter
@Setter
@NoArgsConstructor
public class MessengerLink {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	/** A path inside the site or an absolute http(s) URL. */
	private String url;

	private int seq;

	/** The link shows in the messenger. */
	private boolean useQuickLink = true;
}
