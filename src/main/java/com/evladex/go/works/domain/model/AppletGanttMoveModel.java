package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Moves a group (nodeId) or a document (docId) under the group parentId (none: the root), at
 * index.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletGanttMoveModel {

	private Long nodeId;

	private Long docId;

	private Long parentId;

	private int index;
}
