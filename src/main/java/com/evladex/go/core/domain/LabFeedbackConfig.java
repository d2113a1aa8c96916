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
 * A feedback request on a lab (trial) feature. The newest one in use is shown to users.
 */
@Entity
@Table(name = "go_lab_feedback_configs")
@Getter
@Setter
@NoArgsConstructor
public class LabFeedbackConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String title;

	@Column(length = 4000)
	private String content;

	private boolean used;

	private Date createdAt = new Date();
}
