package com.evladex.go.works.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Which field of the source applet fills which of the target (target cid to source cid) when a
 * document is made from another.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletFieldMappingModel {

	private Long sourceAppletId;

	private Long targetAppletId;

	private Map<String, String> mappings = new LinkedHashMap<>();
}
