package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A node of a Gantt view: a group (type GROUP) or a document (DOC) with its dates, under a group
 * (parentId) or at the root.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletGanttNodeModel {

	private Long id;

	private String type;

	private String name;

	private Long parentId;

	private Long docId;

	private String start;

	private String end;

	private List<AppletGanttNodeModel> children = new ArrayList<>();
}
