package com.evladex.go.core.validator.self;

import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.core.exception.AttachSizeException;

/**
 * Checks an uploaded file before it is kept; controllers that take uploads implement it.
 */
public interface FileValidator {

	/** True for a missing or empty (zero byte) file. */
	default boolean isAttachSizeZero(MultipartFile file) {
		return file == null || file.getSize() == 0;
	}

	/** Refuses a missing or empty file with AttachSizeException (answered with 400). */
	default void checkAttachSizeZeroThenException(MultipartFile file) {
		if (isAttachSizeZero(file)) {
			throw new AttachSizeException("file.size.zero");
		}
	}

	/**
	 * Refuses with InvalidParameterException (400) path parts from a request that could leave the
	 * folder they are meant for: missing ones, ".." segments, backslashes and NUL characters.
	 */
	default void validatePath(String[] pathParts) {
		for (String part : pathParts) {
			if (part == null || part.contains("\\") || part.indexOf('\0') >= 0 || ("/" + part + "/").contains("/../")) {
				throw new InvalidParameterException("invalid path: " + part);
			}
		}
	}
}
