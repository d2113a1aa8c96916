package com.evladex.go.community.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The users a request on a community's members is about.
 */
@Getter
@Setter
@NoArgsConstructor
public class MemberIdModel {

	private List<Long> userIds;
}
