package com.evladex.go.ehr.common.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The HR menus the company has on ("attnd", "timeline", "vacation", "hrcard", "welfare"), in the side's order.
 */
@Getter
@Setter
@NoArgsConstructor
public class EhrMenuActiveModel {

	private List<String> menus = new ArrayList<>();

	public EhrMenuActiveModel(EhrBasicConfigModel config) {
		boolean[] on = { config.isAttnd(), config.isTimeline(), config.isVacation(), config.isHrcard(), config.isWelfare() };
		String[] names = { "attnd", "timeline", "vacation", "hrcard", "welfare" };
		for (int i = 0; i < on.length; i++) {
			if (on[i]) {
				menus.add(names[i]);
			}
		}
	}
}
