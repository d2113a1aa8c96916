package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A node of the program's cluster, as it registered itself: its host id, host name and the
 * address other nodes reach its /internal servlet at.
 */
@Entity
@Table(name = "go_hosts")
@Getter
@Setter
@NoArgsConstructor
public class Host {

	@Id
	private String hostId;

	private String hostName;

	private String address;

	private Date updatedAt = new Date();

	public Host(String hostId, String hostName, String address) {
		this.hostId = hostId;
		this.hostName = hostName;
		this.address = address;
	}
}
