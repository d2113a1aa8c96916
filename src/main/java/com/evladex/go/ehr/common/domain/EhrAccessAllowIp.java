package com.evladex.go.ehr.common.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.evladex.go.core.domain.BaseEntity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An address attendance may be kept from (no workplace), or a timeline workplace's address: an
 * address or a prefix ending with '*'.
 */
@Entity
@Table(name = "go_ehr_access_ips")
@Getter
@Setter
@NoArgsConstructor
public class EhrAccessAllowIp extends BaseEntity {

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private Long workPlaceId;

	private String ip;

	private String description;

	private Date createdAt = new Date();
}
