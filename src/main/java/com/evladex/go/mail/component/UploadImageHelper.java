package com.evladex.go.mail.component;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.ServiceEnvironmentHolder;

/** Images put into a message being written: kept in the temp folder and shown through /api/mail/image/view. */
@Component
public class UploadImageHelper {

	@Autowired
	private AttachFileHelper attachFileHelper;

	/** Keeps the image in the temp folder; its path there. */
	public String makeTempImage(InputStream in) throws IOException {
		return attachFileHelper.saveTempFile(in);
	}

	/** The address the editor shows the temp image at. */
	public String makeTempImageUrl(String imagePath, String imageName) throws UnsupportedEncodingException {
		return ContextPathHolder.getContextPath() + "/api/mail/image/view/" + ServiceEnvironmentHolder.getHostId() + "?path="
				+ URLEncoder.encode(imagePath, "UTF-8") + "&name=" + URLEncoder.encode(imageName, "UTF-8");
	}

	/** The same address, for the DEXT5 editor's upload. */
	public String makeDext5ImageUrl(String imagePath, String imageName) throws UnsupportedEncodingException {
		return makeTempImageUrl(imagePath, imageName);
	}
}
