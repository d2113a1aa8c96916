package com.evladex.go.board.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's board settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class BoardConfigModel implements com.evladex.go.core.domain.model.AppConfigModel {

	/** Users may create boards. */
	private boolean boardCreate;
	/** Largest attachment of a post, in MB. */
	private int attachMaxSize;
	/** Posts may be written without the writer's name. */
	private boolean anonymousPost;
}
