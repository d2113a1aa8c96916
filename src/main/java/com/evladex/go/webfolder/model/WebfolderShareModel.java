package com.evladex.go.webfolder.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A folder of the user's web folder (its path) and who it is shared with; none: it is shared no more. */
@Getter
@Setter
public class WebfolderShareModel {

	private String path;
	private List<Reader> readerList;

	/** A reader and what he may do: read ("r") or edit too ("e"). */
	@Getter
	@Setter
	public static class Reader {

		private Long userId;
		private String auth = "r";
	}
}
