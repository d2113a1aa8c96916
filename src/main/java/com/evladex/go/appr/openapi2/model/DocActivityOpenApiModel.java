package com.evladex.go.appr.openapi2.model;

import com.evladex.go.doas.domain.model.AllianceApprActivityModel;

import lombok.NoArgsConstructor;

/**
 * A document's state and its line's steps, as Open API v2 reads them.
 */
@NoArgsConstructor
public class DocActivityOpenApiModel extends AllianceApprActivityModel {
}
