/*
 * Serves admin endpoints for database connection configurations: listing, creating, updating and
 * deleting them through SystemService, listing supported vendors, and refreshing
 * JdbcTemplateFactory. Create and update share saveDBConfig, which receives null as the id for a
 * create and the path id for an update. Saving and refreshing are separate calls; no handler here
 * refreshes the factory after a save.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.component.db.JdbcTemplateFactory;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.JdbcTemplateConfigModel;
import com.evladex.go.core.service.SystemService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * DB 연결 설정과 관련된 컨트롤러
 * </p>
 * 
 */
@Controller
public class DatabaseController extends ApiController {
	@Autowired
	private JdbcTemplateFactory jdbcTemplateFactory;
	@Autowired
	private SystemService systemService;
	
	@RequestMapping(value = "/system/dbconfig/refresh", method = RequestMethod.GET)	
	@ResponseBody
	public Response refreshFactory() throws IOException{				
		// An IOException from refresh is declared and propagates out of the handler as is; it is
		// not rewrapped.
		jdbcTemplateFactory.refresh();
		return buildOkResponse(); 
	}
	
	@RequestMapping(value = "/system/dbconfig/{configId}", method = RequestMethod.PUT)	
	@ResponseBody
	public ResponseWrapper<JdbcTemplateConfigModel> updateConfig(@PathVariable("configId") Long configId, @RequestBody JdbcTemplateConfigModel model){		
		// The path configId selects which saved configuration the model replaces.
		return buildResponse(systemService.saveDBConfig(configId, model));
	}
	
	@RequestMapping(value = "/system/dbconfig", method = RequestMethod.POST)	
	@ResponseBody
	public ResponseWrapper<JdbcTemplateConfigModel> createConfig(@RequestBody JdbcTemplateConfigModel model){
		// Passing null as the id is what makes this shared save create a new configuration.
		final JdbcTemplateConfigModel jdbcTemplateConfigModel = systemService.saveDBConfig(null, model);
		return buildResponse(jdbcTemplateConfigModel); 
	}
	
	@RequestMapping(value = "/system/dbconfig", method = RequestMethod.DELETE)	
	@ResponseBody
	public Response deleteConfig(@RequestParam("ids") Long[] ids){		
		// The ids come from the query string, so ?ids=3&ids=5 and ?ids=3,5 both bind to a
		// two-element array [3, 5].
		systemService.removeDBConfig(ids);		
		return buildOkResponse(); 
	}
	
	@RequestMapping(value = "/system/dbconfig", method = RequestMethod.GET)	
	@ResponseBody
	public ResponseWrapper<List<JdbcTemplateConfigModel>> getConfigList(){		
		// This returns every stored configuration with no paging.
		return buildResponse(systemService.getDBConfigs());
	}
	
	@RequestMapping(value = "/system/dbconfig/venders", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<Map<String, String>>> getVenders(){
		// Each vendor is returned as a map of string keys to string values, built by the service.
		return buildResponse(systemService.getVendors());
	}
}
