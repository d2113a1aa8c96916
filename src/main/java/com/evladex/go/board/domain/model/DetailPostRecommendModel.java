package com.evladex.go.board.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A post's recommendations after a recommendation or its cancelling.
 */
@Getter
@Setter
@NoArgsConstructor
public class DetailPostRecommendModel {

	private Long postId;

	private int recommendCount;

	private boolean recommended;
}
