package com.evladex.go.core.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.shiro.SecurityUtils;
import org.springframework.stereotype.Component;

/**
 * Draws login captchas. The answer is kept in the Shiro session under CAPTCHA_SESSION_KEY, the
 * image goes to the client as PNG in base64.
 */
@Component
public class CaptchaGenerator {

	/** Session attribute holding the text of the captcha last drawn for the session. */
	public static final String CAPTCHA_SESSION_KEY = "captchaAnswer";

	/** Letters and digits that are not easily taken for one another (no 0/O, 1/I/L). */
	private static final char[] LETTERS = "ABCDEFGHJKMNPRSTUVWXYZ23456789".toCharArray();
	private static final int LENGTH = 5;
	private static final int WIDTH = 160;
	private static final int HEIGHT = 50;

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private final SecureRandom random = new SecureRandom();

	public String getBase64EncodedCaptchaImage() {
		StringBuilder answer = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			answer.append(LETTERS[random.nextInt(LETTERS.length)]);
		}
		byte[] png = draw(answer.toString());
		SecurityUtils.getSubject().getSession().setAttribute(CAPTCHA_SESSION_KEY, answer.toString());
		return Base64.getEncoder().encodeToString(png);
	}

	/**
	 * Whether the text is the answer of the captcha last drawn in this session; an answer counts
	 * once.
	 */
	public boolean matches(String text) {
		org.apache.shiro.session.Session session = SecurityUtils.getSubject().getSession(false);
		Object answer = session == null ? null : session.removeAttribute(CAPTCHA_SESSION_KEY);
		return answer != null && text != null && answer.toString().equalsIgnoreCase(text.trim());
	}

	private byte[] draw(String text) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(new Color(245, 245, 240));
			g.fillRect(0, 0, WIDTH, HEIGHT);

			g.setStroke(new BasicStroke(1.5f));
			for (int i = 0; i < 8; i++) {
				g.setColor(randomColor(130, 210));
				g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
			}

			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
			int step = (WIDTH - 20) / text.length();
			for (int i = 0; i < text.length(); i++) {
				AffineTransform saved = g.getTransform();
				g.translate(12 + i * step + random.nextInt(6), 34 + random.nextInt(8));
				g.rotate((random.nextDouble() - 0.5) * 0.7);
				g.setColor(randomColor(10, 110));
				g.drawString(String.valueOf(text.charAt(i)), 0, 0);
				g.setTransform(saved);
			}

			for (int i = 0; i < 120; i++) {
				image.setRGB(random.nextInt(WIDTH), random.nextInt(HEIGHT), randomColor(60, 200).getRGB());
			}
		} finally {
			g.dispose();
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException("captcha image not written", e);
		}
		return out.toByteArray();
	}

	private Color randomColor(int min, int max) {
		return new Color(min + random.nextInt(max - min), min + random.nextInt(max - min), min + random.nextInt(max - min));
	}
}
