package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's data backup: whether it runs, every how many days, and how many backups are kept.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyDataBackupConfigModel {

	private Long companyId;

	private boolean use;

	private int periodDays;

	private int keepCount;
}
