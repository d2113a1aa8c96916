package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A Gantt view with its nodes as a tree.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletGanttRootNodeModel {

	private AppletGanttViewModel view;

	private List<AppletGanttNodeModel> nodes = new ArrayList<>();
}
