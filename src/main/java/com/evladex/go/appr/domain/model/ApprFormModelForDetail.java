package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approval form with its template, default line and receiving departments (receivers,
 * by deptId).
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprFormModelForDetail extends ApprFormModelForSimple {

	private String content;

	private String description;

	private List<ApprActivityGroupModel> activityGroups = new ArrayList<>();

	private List<ApprUserModel> receivers = new ArrayList<>();

	private String integrationName;

	private Date updatedAt;
}
