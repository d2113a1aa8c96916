/*
 * Lombok bean with an ActionCopyForm's fields except companyId.
 */
package com.evladex.go.appr.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An action copy template.
 */
@Getter
@Setter
@NoArgsConstructor
public class ActionCopyFormModel {

	private Long id;

	private String name;

	private String content;

	private Long creatorId;

	private Date createdAt;

	private Date updatedAt;
}
