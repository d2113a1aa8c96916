package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's works settings: its works admins, who manage every applet.
 */
@Getter
@Setter
@NoArgsConstructor
public class WorksAdminModel {

	private List<Long> adminIds = new ArrayList<>();
}
