package com.evladex.go.core.outbound.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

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
 * An outbound definition: which events of a spec go out through which gateway, to which target.
 */
@Entity
@Table(name = "go_outbounds")
@Getter
@Setter
@NoArgsConstructor
public class Outbound {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private String name;

	private String specName;

	/** Event names, comma separated. */
	@Column(length = 1000)
	private String eventNames;

	private String gatewayName;

	/** Where the gateway sends to: a URL (http) or a mail address (mail). */
	@Column(length = 1000)
	private String target;

	private boolean enabled = true;

	private String description;

	private Date createdAt = new Date();

	private Date updatedAt;

	public List<String> getEventNameList() {
		return eventNames == null || eventNames.isEmpty() ? new ArrayList<>() : Arrays.asList(eventNames.split(","));
	}

	public void setEventNameList(List<String> names) {
		this.eventNames = names == null ? null : names.stream().collect(Collectors.joining(","));
	}
}
