package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A group of companies: its name and its companies (as ids when saved, in short when read).
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyGroupModel {

	private Long id;

	private String name;

	private String description;

	private List<Long> companyIds = new ArrayList<>();

	private List<CompanySimpleModel> companies = new ArrayList<>();

	private Date createdAt;

	private Date updatedAt;
}
