/*
 * Holds immutable reindex settings: the index type, whether to clear Solr, whether attachments are
 * indexable, and an applet id with a from-to date window.
 */
package com.evladex.go.works.domain.model;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What a works reindex rewrites (see WorksIndexImportService.execute).
 */
@Getter
@AllArgsConstructor
public class WorksReIndexModel {

	private String indexType;

	private boolean clearSolr;

	private boolean attachIndexable;

	private Long appletId;

	private Date from;

	private Date to;
}
