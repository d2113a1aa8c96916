package com.evladex.go.docs.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How many documents a list holds.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class DocsCountModel {

	private long count;
}
