package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether a password change may be copied to the user's integrated accounts, and their sites.
 */
@Getter
@Setter
@NoArgsConstructor
public class IntegratedUserSyncPwConfigModel {

	private boolean syncPwUsable;
	private List<String> companyNames = new ArrayList<>();
}
