package com.evladex.go.board.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A header posts of a board may be filed under.
 */
@Getter
@Setter
@NoArgsConstructor
public class PostHeaderModel {

	private Long id;

	private String name;
}
