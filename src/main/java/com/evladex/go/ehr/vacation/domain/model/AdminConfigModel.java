package com.evladex.go.ehr.vacation.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The admin's vacation settings of a company: its vacation masters, who manage everyone's vacations.
 */
@Getter
@Setter
@NoArgsConstructor
public class AdminConfigModel {

	private List<Long> masterIds = new ArrayList<>();
}
