package com.evladex.go.ehr.hrcard.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The admin's HR card setting of a company: its HR card masters, who read and write every card.
 */
@Getter
@Setter
@NoArgsConstructor
public class HRCardMasterModel {

	private List<Long> masterIds = new ArrayList<>();
}
