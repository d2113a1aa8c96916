package com.evladex.go.contact.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How many contacts a company's address books hold, by kind of book.
 */
@Getter
@Setter
@NoArgsConstructor
public class ContactStatCountModel {

	private long personalCount;

	private long deptCount;

	private long companyCount;
}
