package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A list of strings a request acts on (e.g. domain names).
 */
@Getter
@Setter
@NoArgsConstructor
public class StringsModel {

	private List<String> strs = new ArrayList<>();
}
