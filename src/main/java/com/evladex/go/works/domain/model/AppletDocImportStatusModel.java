package com.evladex.go.works.domain.model;

import com.evladex.go.core.domain.AdminJob;
import com.evladex.go.core.domain.model.AdminJobStatusModel;

import lombok.NoArgsConstructor;

/**
 * A user's latest CSV import of documents into an applet and how it went (no state: none yet).
 */
@NoArgsConstructor
public class AppletDocImportStatusModel extends AdminJobStatusModel {

	public AppletDocImportStatusModel(AdminJob job) {
		super(job);
	}
}
