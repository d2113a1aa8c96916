package com.evladex.go.appr.domain.model;

import lombok.NoArgsConstructor;

/**
 * A sender of the company's official documents.
 */
@NoArgsConstructor
public class OfficialSenderModel extends OfficialItemModel {
}
