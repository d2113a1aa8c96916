package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A colleague whose birthday falls in the asked period.
 */
@Getter
@Setter
@NoArgsConstructor
public class BirthdayModel {

	private Long id;

	private String name;

	private String email;

	private String position;

	private String thumbnail;

	private String deptName;

	/** MM-dd */
	private String birthday;
}
