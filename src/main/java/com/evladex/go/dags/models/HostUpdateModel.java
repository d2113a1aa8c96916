package com.evladex.go.dags.models;

import com.evladex.go.common.util.StringUtil;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where DAGS answers: its host name, port and scheme (http or https).
 */
@Getter
@Setter
@NoArgsConstructor
public class HostUpdateModel {

	private String host;

	private Integer port;

	private String scheme;

	/** A host without scheme, path or spaces, a port from 1 to 65535, and http or https. */
	public boolean checkDataValid() {
		return StringUtil.isNotEmpty(host) && host.matches("[A-Za-z0-9.\\-]+")
				&& port != null && port > 0 && port <= 65535
				&& ("http".equals(scheme) || "https".equals(scheme));
	}
}
