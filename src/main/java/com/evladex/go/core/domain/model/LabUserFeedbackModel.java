package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's feedback on a lab feature.
 */
@Getter
@Setter
@NoArgsConstructor
public class LabUserFeedbackModel {

	private Long configId;

	private boolean like;
}
