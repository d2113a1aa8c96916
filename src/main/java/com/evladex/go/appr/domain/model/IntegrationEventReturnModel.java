package com.evladex.go.appr.domain.model;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What a form's integration event query read: its rows, each a map of column to value.
 */
@Getter
@AllArgsConstructor
public class IntegrationEventReturnModel {

	private String formCode;

	private String eventName;

	private List<Map<String, Object>> rows;
}
