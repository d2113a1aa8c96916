package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Applets to move into a folder (none: back to the root).
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletFolderRequestModel {

	private Long folderId;

	private List<Long> appletIds = new ArrayList<>();
}
