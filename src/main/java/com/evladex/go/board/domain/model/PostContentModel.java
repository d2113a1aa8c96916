package com.evladex.go.board.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The content of a post.
 */
@Getter
@Setter
@NoArgsConstructor
public class PostContentModel {

	private Long id;

	private String content;
}
