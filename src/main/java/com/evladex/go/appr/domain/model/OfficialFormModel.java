package com.evladex.go.appr.domain.model;

import lombok.NoArgsConstructor;

/**
 * A form of the company's official documents.
 */
@NoArgsConstructor
public class OfficialFormModel extends OfficialItemModel {
}
