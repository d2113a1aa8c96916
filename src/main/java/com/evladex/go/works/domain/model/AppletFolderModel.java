/*
 * Holds a folder's id, its name, the ids of the applets filed in it and when it was last accessed;
 * appletIds starts empty, not null.
 */
package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's folder of applets.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletFolderModel {

	private Long id;

	private String name;

	private List<Long> appletIds = new ArrayList<>();

	private Date accessedAt;
}
