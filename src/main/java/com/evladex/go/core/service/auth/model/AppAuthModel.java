package com.evladex.go.core.service.auth.model;

import java.util.Date;

import com.evladex.go.core.service.auth.type.AppAuthType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A manager of an app: who he is and since when.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppAuthModel {

	private Long id;
	private Long userId;
	private String name;
	private String email;
	private String position;
	private String deptName;
	private AppAuthType appAuthType;
	private Date createdAt;
}
