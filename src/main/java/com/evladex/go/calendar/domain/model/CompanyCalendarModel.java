package com.evladex.go.calendar.domain.model;

import lombok.NoArgsConstructor;

/**
 * A company calendar, which every user of the company reads.
 */
@NoArgsConstructor
public class CompanyCalendarModel extends CalendarModel {
}
