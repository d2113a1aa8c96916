package com.evladex.go.community.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's community settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class CommunityConfigModel implements com.evladex.go.core.domain.model.AppConfigModel {

	/** Users may open communities. */
	private boolean communityCreate;
	/** A new community waits for the site admin's approval. */
	private boolean approvalRequired;
}
