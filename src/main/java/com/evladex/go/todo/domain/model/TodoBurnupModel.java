package com.evladex.go.todo.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One day of a burn-up chart: the items there were by its end, and how many of them were done.
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoBurnupModel {

	private Date date;

	private long total;

	private long done;

	public TodoBurnupModel(Date date, long total, long done) {
		this.date = date;
		this.total = total;
		this.done = done;
	}
}
