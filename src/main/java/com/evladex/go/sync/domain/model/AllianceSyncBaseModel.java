package com.evladex.go.sync.domain.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Data the partner (alliance) system pushes into a company: rows of one kind (syncType, a
 * SyncQuery.QueryType name: POSITION, GRADE, DUTY, USERGROUP, DEPARTMENT, ACCOUNT or
 * DEPT_MEMBER), with the columns that kind names, and the partner's batch job id.
 */
@Getter
@Setter
@NoArgsConstructor
public class AllianceSyncBaseModel {

	private Long companyId;

	private String syncType;

	private String syncBatchJobId;

	private List<Map<String, Object>> data = new ArrayList<>();
}
