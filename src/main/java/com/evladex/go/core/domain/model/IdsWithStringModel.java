package com.evladex.go.core.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A list of ids and one text value that applies to them (e.g. a mail group's name).
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsWithStringModel {

	private List<Long> ids;

	private String stringId;
}
