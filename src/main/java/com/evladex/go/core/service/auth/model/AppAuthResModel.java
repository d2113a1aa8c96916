package com.evladex.go.core.service.auth.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.service.auth.type.AppAuthType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user who manages apps of his site, with the apps.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppAuthResModel {

	private Long userId;
	private String name;
	private String email;
	private String position;
	private String deptName;
	private List<AppAuthType> appAuthTypes = new ArrayList<>();
}
