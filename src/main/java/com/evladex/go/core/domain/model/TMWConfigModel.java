package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How mail checked by the TMW (mail security) servers is shown: its folders, their labels in each
 * language, and the servers.
 */
@Getter
@Setter
@NoArgsConstructor
public class TMWConfigModel {

	private boolean useTMWFolder;

	private boolean useSpamFolder;

	private String koLabel;

	private String enLabel;

	private String jaLabel;

	private String zhcnLabel;

	private String zhtwLabel;

	private List<TMWServerInfoModel> serverInfos = new ArrayList<>();
}
