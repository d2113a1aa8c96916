package com.evladex.go.board.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A post read alone, with whether the reader may change it.
 */
@Getter
@Setter
@NoArgsConstructor
public class DetailPostModel extends StreamPostModel {

	private boolean editable;
}
