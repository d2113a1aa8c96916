package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A lab feature users are asked to give feedback on.
 */
@Getter
@Setter
@NoArgsConstructor
public class LabFeedbackConfigModel {

	private Long id;

	private String title;

	private String content;

	/** It is the one shown to users. */
	private boolean used;

	private java.util.Date createdAt;
}
