package com.evladex.go.appr.openapi2.model;

import com.evladex.go.appr.domain.model.ApprDocumentModel;

import lombok.NoArgsConstructor;

/**
 * A document as Open API v2 reads it.
 */
@NoArgsConstructor
public class DocumentV1Model extends ApprDocumentModel {
}
