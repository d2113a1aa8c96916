/*
 * Lets an admin reset registered applications by name. At startup every AppInitializable bean is
 * indexed by its appName. A DELETE request then lists app names, and each one is initialized in
 * turn, with a per-app status string collected into the response map.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.component.AppInitializable;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppInitController extends ApiController {
	private static final Logger log = LoggerFactory.getLogger(AppInitController.class);

	@Autowired(required = false)
	private List<AppInitializable> initializableApps;

	private Map<String, AppInitializable> initializableAppsMap;

	@PostConstruct
	void init() {
		// The map is created even when no beans were injected, so later lookups return null and
		// report "Not supported." instead of throwing.
		initializableAppsMap = Maps.newHashMap();
		if (initializableApps == null) {
			return;
		}

		for (AppInitializable i : initializableApps) {
			// If two beans share an appName, only the later one stays in the map.
			initializableAppsMap.put(i.appName(), i);
		}
	}

	@RequestMapping(value = "initialize", method = RequestMethod.DELETE)
	public
	@ResponseBody
	ResponseWrapper<Map<String, String>> initialize(@RequestParam("app") String[] apps) {
		Map<String, String> resultMap = new HashMap<>();
		ResponseWrapper<Map<String, String>> result = new ResponseWrapper<>();
		result.setData(resultMap);

		// The app parameter can repeat, as in app=a&app=b. A name given twice is initialized
		// twice, and its map entry keeps the last result.
		for (String app : apps) {
			AppInitializable appInitializer = initializableAppsMap.get(app);
			if (appInitializer == null) {
				resultMap.put(app, "Not supported.");
				continue;
			}

			// A failure is logged and recorded as "ERR: " plus its message, and the loop goes on
			// with the remaining apps.
			try {
				appInitializer.initialize();
				resultMap.put(app, "Initialized.");
			} catch (Exception e) {
				log.error("Failure to initialize " + app, e);
				resultMap.put(app, "ERR: " + e.getMessage());
			}
		}

		return result;
	}
}
