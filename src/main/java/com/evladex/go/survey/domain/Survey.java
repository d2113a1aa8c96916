package com.evladex.go.survey.domain;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.Table;

import com.evladex.go.common.exception.BadRequestException;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A survey of a company: asked of its targets (of the whole company when there are none); it
 * takes answers only while in progress.
 */
@Entity
@Table(name = "go_surveys")
@Getter
@Setter
@NoArgsConstructor
public class Survey {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private Long creatorId;

	private String title;

	@Lob
	private String content;

	@Enumerated(EnumType.STRING)
	private Status status = Status.READY;

	/** Results and the Excel download do not name the respondents. */
	private boolean anonymous;

	@ElementCollection
	@CollectionTable(name = "go_survey_targets", joinColumns = @JoinColumn(name = "survey_id"))
	@Column(name = "user_id")
	private Set<Long> targetIds = new LinkedHashSet<>();

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	/** READY: made, not started yet. */
	public enum Status {
		READY("ready"), PROGRESS("progress"), STOP("stop"), FINISHED("finished");

		private final String value;

		Status(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/** The state of the value; BadRequestException for none. */
		public static Status of(String value) {
			for (Status status : values()) {
				if (status.value.equals(value)) {
					return status;
				}
			}
			throw new BadRequestException("unknown survey state: " + value);
		}
	}
}
