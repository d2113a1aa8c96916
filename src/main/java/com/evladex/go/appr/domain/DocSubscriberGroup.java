package com.evladex.go.appr.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A receiver group a user saved under a title: its items (receiving departments), as JSON.
 */
@Entity
@Table(name = "go_appr_subscriber_groups")
@Getter
@Setter
@NoArgsConstructor
public class DocSubscriberGroup {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long ownerId;

	private String title;

	private int seq;

	@Lob
	private String items;

	private Date createdAt = new Date();
}
