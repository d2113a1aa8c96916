package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A security level documents of the company may carry.
 */
@Getter
@Setter
@NoArgsConstructor
public class SecurityLevelModel {

	private String name;

	private String description;

	private boolean easyAuth;

	private int seq;
}
