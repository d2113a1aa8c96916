package com.evladex.go.asset.domain.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.evladex.go.core.domain.model.AttachModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An asset with who keeps and who uses it (none named: all of the company); as written, its new files
 * (uploaded to the temp folder) go to its attachments.
 */
@Getter
@Setter
@NoArgsConstructor
public class AssetModel extends AssetSimpleModel {

	private String description;

	private int sortOrder;

	private Set<Long> managerIds = new HashSet<>();

	private Set<Long> userIds = new HashSet<>();

	private List<AttachModel> attaches = new ArrayList<>();
}
