package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A change of a profile: the items given change (an empty one is cleared); birthday is "yyyy-MM-dd".
 */
@Getter
@Setter
@NoArgsConstructor
public class UserProfileUpdateV1Model {

	private String mobileNo;

	private String directTel;

	private String birthday;

	private String job;

	private String location;

	private String selfInfo;
}
