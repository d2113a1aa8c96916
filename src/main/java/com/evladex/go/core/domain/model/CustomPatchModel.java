package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A custom patch file uploaded before: the host whose temp folder holds it and its path there.
 */
@Getter
@Setter
@NoArgsConstructor
public class CustomPatchModel {

	private String hostId;
	private String path;
}
