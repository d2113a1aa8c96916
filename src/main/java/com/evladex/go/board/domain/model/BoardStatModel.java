package com.evladex.go.board.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Counts of a company's boards, posts, comments and attachments.
 */
@Getter
@Setter
@NoArgsConstructor
public class BoardStatModel {

	private long boardCount;

	private long activeCount;

	private long closedCount;

	private long postCount;

	private long commentCount;

	private long attachCount;

	private long attachSize;
}
