package com.evladex.go.community.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Why a community is deleted.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityDeleteModel {

	private String description;
}
