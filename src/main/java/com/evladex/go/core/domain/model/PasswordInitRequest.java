package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class PasswordInitRequest {

	private String currentPassword;
	private String newPassword;
	private String newPasswordConfirm;
	/** Also set the new password on the user's integrated accounts. */
	private boolean useSyncPw;
}
