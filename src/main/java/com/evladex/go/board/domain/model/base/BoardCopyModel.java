package com.evladex.go.board.domain.model.base;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Posts to copy and the boards to copy them to.
 */
@Getter
@Setter
@NoArgsConstructor
public class BoardCopyModel {

	private List<Long> postIds;

	private List<Long> boards;
}
