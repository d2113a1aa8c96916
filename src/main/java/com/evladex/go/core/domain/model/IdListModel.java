package com.evladex.go.core.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A list of ids a request acts on.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdListModel {

	private List<Long> ids;
}
