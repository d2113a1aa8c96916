package com.evladex.go.calendar.openapi2.model;

import lombok.NoArgsConstructor;

/**
 * A company calendar as read.
 */
@NoArgsConstructor
public class CompanyCalendarV1Model extends CalendarV1Model {
}
