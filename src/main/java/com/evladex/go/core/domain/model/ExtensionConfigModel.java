package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The file extensions attachments may not have (system-wide), lower case, without the dot.
 */
@Getter
@Setter
@NoArgsConstructor
public class ExtensionConfigModel {

	private boolean used;
	private List<String> extensions = new ArrayList<>();
}
