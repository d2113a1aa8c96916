package com.evladex.go.core.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How many deleted departments a company keeps, and how many of them still hold attached files.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptTotalCountModel {

	private long deletedCount;

	private long withAttachCount;

	private long attachCount;
}
