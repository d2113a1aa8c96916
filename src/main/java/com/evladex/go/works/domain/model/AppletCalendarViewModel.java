/*
 * Names a calendar view and lists its periods; periods starts empty, so JSON without them still
 * yields a list.
 */
package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet's calendar view.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletCalendarViewModel {

	private String name;

	private List<AppletCalendarViewPeriodModel> periods = new ArrayList<>();
}
