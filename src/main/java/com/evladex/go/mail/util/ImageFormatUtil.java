package com.evladex.go.mail.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Reads which image format a stream holds from its bytes (not its name). */
public final class ImageFormatUtil {

	private ImageFormatUtil() {
	}

	/** The format's name in lower case ("png", "jpeg", "gif", "bmp"), or null when the bytes are no image. */
	public static String getFormatFromStream(InputStream in) throws IOException {
		try (InputStream source = in; ImageInputStream image = ImageIO.createImageInputStream(source)) {
			Iterator<ImageReader> readers = image == null ? null : ImageIO.getImageReaders(image);
			return readers == null || !readers.hasNext() ? null : readers.next().getFormatName().toLowerCase(Locale.ROOT);
		}
	}
}
