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
 * A system notice. A front notice is shown on the login page while the current time lies in its
 * period.
 */
@Entity
@Table(name = "go_notices")
@Getter
@Setter
@NoArgsConstructor
public class Notice {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String title;

	@Column(length = 4000)
	private String content;

	private boolean frontNotice;

	private Date startTime;

	private Date endTime;
}
