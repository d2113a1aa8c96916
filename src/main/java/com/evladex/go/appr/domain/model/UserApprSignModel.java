package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A signature image the admin registered for a user.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserApprSignModel {

	private Long userId;

	private String userName;

	private String loginId;

	private String fileName;

	private Long signId;
}
