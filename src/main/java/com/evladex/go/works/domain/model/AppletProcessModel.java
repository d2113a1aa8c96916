package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet's process: its statuses (a new document gets the first) and the transitions between
 * them.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletProcessModel {

	private List<AppletStatusModel> statuses = new ArrayList<>();

	private List<AppletActionModel> transitions = new ArrayList<>();

	/** The status of the id; null for none. */
	public AppletStatusModel status(Long id) {
		return statuses.stream().filter(status -> status.getId().equals(id)).findFirst().orElse(null);
	}
}
