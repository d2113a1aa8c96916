package com.evladex.go.core.domain;

import java.util.Date;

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
 * An add-on service (channel) a company uses beside the groupware, known by its code; it may show
 * in the mini GNB, have a mobile app, and sync the org chart.
 */
@Entity
@Table(name = "go_addon_channels")
@Getter
@Setter
@NoArgsConstructor
public class AddOnChannel {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "channel_code", nullable = false)
	private String code;

	private String name;

	private boolean used;

	private boolean useMiniGnb;

	private boolean useMobileApp;

	private boolean orgSync;

	private Date createdAt = new Date();
}
