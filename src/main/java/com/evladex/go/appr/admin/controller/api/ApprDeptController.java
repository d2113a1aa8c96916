/*
 * Reads and updates the per-department approval settings of the session's company through
 * DepartmentApprWebService, and returns the settings list wrapped by buildResponse in both cases.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.domain.model.DepartmentApprSettingModel;
import com.evladex.go.appr.service.DepartmentApprWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprDeptController extends ApiController {

    @Autowired
    private DepartmentApprWebService departmentApprWebService;

    @ResponseBody
    @RequestMapping(value = "/approval/deptsetting", method = RequestMethod.GET)
    public ResponseWrapper<List<DepartmentApprSettingModel>> getDeptApprSettingList() {
        // Scoped by the session company id alone.
        List<DepartmentApprSettingModel> deptList = departmentApprWebService.getDeptApprSettingList(getSessionCompanyId());
        return buildResponse(deptList);
    }

    /**
     * This PUT handler passes the whole body list to updateDepartmentApprSetting in one call and
     * sends back the list that call returns. No session user or company id is passed along, so
     * each setting is identified only by what the body carries.
     */
    @ResponseBody
    @RequestMapping(value = "/approval/deptsetting", method = RequestMethod.PUT)
    public ResponseWrapper<List<DepartmentApprSettingModel>> getApprInfo(
            @RequestBody List<DepartmentApprSettingModel> settings) {
        List<DepartmentApprSettingModel> deptList = departmentApprWebService.updateDepartmentApprSetting(settings);
        return buildResponse(deptList);
    }
}
