package com.evladex.go.board.domain.model.base;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A board in short, as menus and lists show it.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleBoardModel {

	private Long id;

	private String name;

	/** Board.Type by name (or as a download labels it). */
	private String type;

	/** Board.Status by name (or as a download labels it). */
	private String status;

	/** A company board whose notices the home page shows. */
	private boolean homeExposure;
}
