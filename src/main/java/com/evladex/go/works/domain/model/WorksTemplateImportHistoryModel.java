package com.evladex.go.works.domain.model;

/**
 * A template a user imported.
 */
public class WorksTemplateImportHistoryModel extends WorksTemplateBaseModel {
}
