package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Items of an admin job run to retry (ids as text) and, optionally, new data for them in the same
 * order.
 */
@Getter
@Setter
@NoArgsConstructor
public class AdminJobDataSetModel {

	private List<String> itemIds = new ArrayList<>();
	private List<String> data;
}
