package com.evladex.go.todo.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The days of a burn-up chart and the categories that count as done.
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoBurnupRequestModel {

	private Date fromDate;

	private Date toDate;

	private List<Long> doneCategoryIds = new ArrayList<>();
}
