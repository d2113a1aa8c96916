package com.evladex.go.core.component;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The folders the program keeps files in, all under the one the setting go.attach.dir names
 * (default ./data/attach): the attachments themselves, temp/ for uploads not attached yet and
 * preview/ for converted previews.
 */
@Component
public class DirectoryHelper {

	private final File root;

	public DirectoryHelper(@Value("${go.attach.dir:./data/attach}") String attachDir) {
		this.root = new File(attachDir).getAbsoluteFile();
	}

	public File getAttachDirectory() {
		return root;
	}

	/** The temp folder's path, without a trailing separator (a temp file path starts with "/"). */
	public String getTempDirectory() {
		return new File(root, "temp").getPath();
	}

	public File getPreviewDirectory() {
		return new File(root, "preview");
	}
}
