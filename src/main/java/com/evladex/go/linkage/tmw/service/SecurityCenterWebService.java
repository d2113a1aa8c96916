/*
 * Asks the mail security centre which folders hold a user's mail. It looks up the user's email,
 * calls /v1/mailfolders with it, and maps each returned object's id, name and count into a model,
 * in the order received. The base URL is read from the system settings on each call, with the
 * default as fallback. A failed call becomes a BaseException that carries the client's message.
 */
package com.evladex.go.linkage.tmw.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserService;
import com.evladex.go.linkage.tmw.model.SecurityMailFolderInfoModel;

/**
 * The mail security centre (system setting "security_center_url", by default one on this
 * machine): the folders in which it holds a user's mail.
 */
@Service
public class SecurityCenterWebService {

	public static final String SECURITY_CENTER_URL = "security_center_url";
	public static final String DEFAULT_SECURITY_CENTER_URL = "http://localhost:18096";

	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired
	private UserService userService;
	@Autowired
	private ConfigProvider configProvider;

	@SuppressWarnings("unchecked")
	public List<SecurityMailFolderInfoModel> getSecurityMailFolders(Long userId) {
		User user = userService.get(userId);
		List<Map<String, Object>> folders;
		try {
			// RestTemplate fills the {email} placeholder from the third argument.
			folders = restTemplate.getForObject(StringUtil.nvl(configProvider.getServiceConfig(SECURITY_CENTER_URL), DEFAULT_SECURITY_CENTER_URL)
					+ "/v1/mailfolders?email={email}", List.class, user.getEmail());
		} catch (RestClientException e) {
			throw new BaseException("the security centre did not answer: " + e.getMessage(), e);
		}
		List<SecurityMailFolderInfoModel> models = new ArrayList<>();
		for (Map<String, Object> folder : folders) {
			SecurityMailFolderInfoModel model = new SecurityMailFolderInfoModel();
			model.setFolderId((String) folder.get("id"));
			model.setName((String) folder.get("name"));
			// The count may be any JSON number type after parsing, hence the Number cast; a
			// missing count fails with NullPointerException.
			model.setCount(((Number) folder.get("count")).longValue());
			models.add(model);
		}
		return models;
	}
}
