package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet's Gantt view: the fields (cids) of the bars' start, end and title, and where its
 * groups and documents stand.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletGanttViewModel {

	private String name;

	private String startCid;

	private String endCid;

	private String titleCid;

	private List<AppletGanttNodeModel> nodes = new ArrayList<>();
}
