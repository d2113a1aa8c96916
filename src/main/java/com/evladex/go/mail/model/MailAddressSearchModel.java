/*
 * Sorts each searched keyword into one of three buckets; the caller picks the add method by how
 * many addresses the keyword found.
 */
package com.evladex.go.mail.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/** What each searched name found: no address, one, or several to choose from. */
@Getter
public class MailAddressSearchModel {

	/**
	 * A list, so a keyword added twice shows up twice.
	 */
	private final List<String> emptyAddressList = new ArrayList<>();
	/**
	 * Linked maps keep keywords in the order they were added; adding the same keyword again
	 * replaces its earlier entry.
	 */
	private final Map<String, String> singleAddressList = new LinkedHashMap<>();
	private final Map<String, List<String>> multiAddressList = new LinkedHashMap<>();

	public void addEmptyAddressList(String keyword) {
		emptyAddressList.add(keyword);
	}

	public void addSingleAddressList(String keyword, String address) {
		singleAddressList.put(keyword, address);
	}

	public void addMultiAddressList(String keyword, List<String> addresses) {
		multiAddressList.put(keyword, addresses);
	}
}
