package com.evladex.go.ehr.attnd.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import com.evladex.go.core.domain.BaseEntity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A status a company's users may have on a day (vacation, business trip...).
 */
@Entity
@Table(name = "go_attnd_company_statuses")
@Getter
@Setter
@NoArgsConstructor
public class AttndCompanyStatus extends BaseEntity {

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	@Column(name = "in_use")
	private boolean use = true;

	private int sortOrder;
}
