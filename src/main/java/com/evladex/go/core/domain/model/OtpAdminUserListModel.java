/*
 * Pairs one page of admin rows with its PageInfo; the constructor keeps the given list itself,
 * replacing the empty default.
 */
package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One page of admins with their OTP state.
 */
@Getter
@Setter
@NoArgsConstructor
public class OtpAdminUserListModel {

	private List<OtpAdminDetailsMode> content = new ArrayList<>();
	private PageInfo pageInfo;

	public OtpAdminUserListModel(List<OtpAdminDetailsMode> content, PageInfo pageInfo) {
		this.content = content;
		this.pageInfo = pageInfo;
	}
}
