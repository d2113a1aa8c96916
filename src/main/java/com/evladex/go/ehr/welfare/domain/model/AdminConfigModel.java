package com.evladex.go.ehr.welfare.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The admin's welfare settings of a company: its welfare masters, who manage everyone's points.
 */
@Getter
@Setter
@NoArgsConstructor
public class AdminConfigModel {

	private List<Long> masterIds = new ArrayList<>();
}
