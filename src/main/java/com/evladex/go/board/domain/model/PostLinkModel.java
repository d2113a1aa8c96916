package com.evladex.go.board.domain.model;

import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a linked page tells of itself (HtmlParseHelper): its address, title, description and image.
 */
@Getter
@Setter
@NoArgsConstructor
public class PostLinkModel {

	private String url;

	private String title;

	private String description;

	private String image;

	public PostLinkModel(Map<String, String> meta) {
		this.url = meta.get("url");
		this.title = meta.get("title");
		this.description = meta.get("description");
		this.image = meta.get("image");
	}
}
