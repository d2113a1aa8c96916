package com.evladex.go.core.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A list of ids and one more id that applies to them (e.g. a status).
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsModel {

	private List<Long> ids;

	private Long id;
}
