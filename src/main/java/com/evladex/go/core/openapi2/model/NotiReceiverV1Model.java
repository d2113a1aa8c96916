package com.evladex.go.core.openapi2.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The users a notification reached (those who turned its category off are left out).
 */
@Getter
@Setter
@NoArgsConstructor
public class NotiReceiverV1Model {

	private List<Long> receiverIds = new ArrayList<>();

	private int count;
}
