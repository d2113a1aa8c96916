package com.evladex.go.core.emoticon.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An emoticon group with its emoticons, their images as URLs.
 */
@Getter
@Setter
@NoArgsConstructor
public class EmoticonGroupModel {

	private Long id;
	private String name;
	private String iconUrl;
	private List<EmoticonModel> emoticons = new ArrayList<>();

	/**
	 * One emoticon.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	public static class EmoticonModel {

		private Long id;
		private String name;
		private String url;
	}
}
