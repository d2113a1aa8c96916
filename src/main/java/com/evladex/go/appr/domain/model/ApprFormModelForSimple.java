package com.evladex.go.appr.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approval form as lists show it; pathSeq orders forms as the folder tree does.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprFormModelForSimple extends ApprFormModel {

	private String folderName;

	private String pathSeq;

	private String creatorName;

	private boolean integrationActive;

	private Date createdAt;
}
