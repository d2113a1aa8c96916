package com.evladex.go.core.shiro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.evladex.go.core.domain.DataResource;

import lombok.Getter;
import lombok.ToString;

/**
 * The permission a request on a community, calendar or board data set needs:
 * "{type}:{id}:{read|write}". Other requests need no permission.
 */
@Getter
@ToString
public class RequestRole {

	private static final Pattern DATA_SET = Pattern.compile("^/api/(community|calendar|board)/(\\d+)(/.*)?$");

	private final String uri;
	private final String method;
	private DataResource.ResourceType resourceType;
	private Long dataSetId;
	private String permission;

	public RequestRole(String uri, String method) {
		this.uri = uri;
		this.method = method;
	}

	/**
	 * Null when the request touches no data set.
	 */
	public RequestRole build() {
		Matcher matcher = uri == null ? null : DATA_SET.matcher(uri);
		if (matcher == null || !matcher.matches()) {
			return null;
		}
		resourceType = DataResource.ResourceType.valueOf(matcher.group(1).toUpperCase());
		dataSetId = Long.valueOf(matcher.group(2));
		permission = matcher.group(1) + ":" + dataSetId + ":" + ("GET".equalsIgnoreCase(method) ? "read" : "write");
		return this;
	}
}
