package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A transition of the process: a document in the status fromStatusId may move to toStatusId.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletActionModel {

	private Long id;

	private String name;

	private Long fromStatusId;

	private Long toStatusId;
}
