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
 * An approval line a user saved under a title: its activity groups, as JSON.
 */
@Entity
@Table(name = "go_appr_lines")
@Getter
@Setter
@NoArgsConstructor
public class ApprLine {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long ownerId;

	private String title;

	private boolean useParallelAgreement;

	@Lob
	private String activityGroups;

	private Date createdAt = new Date();
}
