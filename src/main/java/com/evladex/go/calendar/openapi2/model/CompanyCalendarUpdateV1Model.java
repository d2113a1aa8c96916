package com.evladex.go.calendar.openapi2.model;

import lombok.NoArgsConstructor;

/**
 * A company calendar as written.
 */
@NoArgsConstructor
public class CompanyCalendarUpdateV1Model extends CalendarUpdateV1Model {
}
