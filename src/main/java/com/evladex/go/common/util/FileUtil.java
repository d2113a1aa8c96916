package com.evladex.go.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * File name helpers.
 */
public final class FileUtil {

	private static final Set<String> IMAGE_TYPES = new HashSet<>(Arrays.asList("png", "jpg", "jpeg", "gif", "bmp"));

	private FileUtil() {
	}

	/** The extension of the file name in lower case, without the dot; "" when it has none. */
	public static String extractFileExtension(String fileName) {
		return fileName == null ? "" : FilenameUtils.getExtension(FilenameUtils.getName(fileName)).toLowerCase(Locale.ROOT);
	}

	/** True for the extensions of the image types the program reads (png, jpg, jpeg, gif, bmp). */
	public static boolean isImageType(String fileExt) {
		return fileExt != null && IMAGE_TYPES.contains(fileExt.toLowerCase(Locale.ROOT));
	}

	/** True for a file name with an image type's extension. */
	public static boolean isImageFile(String fileName) {
		return isImageType(extractFileExtension(fileName));
	}

	/** True for a file name with the extension (in any case). */
	public static boolean isFileType(String fileName, String fileExt) {
		return extractFileExtension(fileName).equalsIgnoreCase(fileExt);
	}
}
