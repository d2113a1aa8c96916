package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Fields (cids) whose values only the applet's managers and the viewers see.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletBlindConfigModel {

	private List<String> cids = new ArrayList<>();

	private List<Long> viewerIds = new ArrayList<>();
}
