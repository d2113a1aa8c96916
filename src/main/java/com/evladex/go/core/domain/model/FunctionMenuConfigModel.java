package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.FunctionMenu;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A function whose use a company limits: on or off, open to all or only to the member users and
 * departments.
 */
@Getter
@Setter
@NoArgsConstructor
public class FunctionMenuConfigModel {

	private Long id;
	private Long companyId;
	private FunctionMenu.NAME menuName;
	private boolean used = true;
	private boolean restricted;
	private List<Long> userIds = new ArrayList<>();
	private List<Long> deptIds = new ArrayList<>();
}
