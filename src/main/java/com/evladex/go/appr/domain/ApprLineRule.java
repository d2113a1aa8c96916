package com.evladex.go.appr.domain;

import javax.persistence.Column;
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
 * A company rule: documents of the forms it names get its approval line (activity groups, as
 * JSON); the first rule in order wins.
 */
@Entity
@Table(name = "go_appr_line_rules")
@Getter
@Setter
@NoArgsConstructor
public class ApprLineRule {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String name;

	private int sortOrder;

	/** Form ids, comma separated. */
	@Column(length = 4000)
	private String formIds;

	@Lob
	private String activityGroups;
}
