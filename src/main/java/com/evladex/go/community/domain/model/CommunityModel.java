package com.evladex.go.community.domain.model;

import java.util.Date;

import com.evladex.go.community.domain.Community;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A community as lists show it: its online members and its (first) master.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityModel {

	private Long id;
	private String name;
	private String description;
	private Community.CommunityStatus status;
	private String masterName;
	private long memberCount;
	private Date createdAt;
}
