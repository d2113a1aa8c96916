package com.evladex.go.appr.openapi2.model;

import com.evladex.go.appr.domain.model.DocListModel;

import lombok.NoArgsConstructor;

/**
 * A document of a list as Open API v2 lists it.
 */
@NoArgsConstructor
public class DocListV1Model extends DocListModel {
}
