package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's list view of an applet: the columns (cids) in order, the ones shown, and the query it
 * lists with.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletPersonalViewModel {

	private Long id;

	private Long appletId;

	private String name;

	private List<String> columns = new ArrayList<>();

	private List<String> visibleColumns = new ArrayList<>();

	private String query;
}
