package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the home page's today gadget shows: the date, today's birthdays and the today counts.
 */
@Getter
@Setter
@NoArgsConstructor
public class TodayGadgetModel {

	/** yyyy-MM-dd */
	private String date;

	private List<BirthdayModel> birthdays = new ArrayList<>();

	private Map<String, Long> summaries = new LinkedHashMap<>();
}
