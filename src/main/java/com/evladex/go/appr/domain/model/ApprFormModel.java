/*
 * Lombok getter/setter bean that ApprFormModelForSimple extends, and ApprFormModelForDetail
 * through it, so fields added here reach both.
 */
package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approval form in short.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprFormModel {

	private Long id;

	private String name;

	private String code;

	private Long folderId;

	private String state;

	private int sortOrder;
}
