package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Which documents and columns to export: those of q, as a sub-form or a personal view shows them.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletExportRequestModel {

	private Long subFormId;

	private Long personalViewId;

	private String q;
}
