/*
 * Exposes one read-only endpoint that returns the Data Backup settings, looked up through
 * CompanyDataBackupManager by the session user's id.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CompanyDataBackupConfigModel;
import com.evladex.go.core.service.CompanyDataBackupManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 사이트 관리 - Data backup 설정 컨트롤러
 * </pre>
 */
@RestController
public class CompanyDataBackupController extends ApiController{

    /**
     * Package-private and injected into the field rather than through the constructor.
     */
    @Autowired
    CompanyDataBackupManager dataBackupManager;

    /**
     * 회사의 Data Backup 설정을 불러온다.
     *
     * @return CompanyDataBackupConfigModel
     */
    @GetMapping(value = "/company/databackup/config")
    public ResponseWrapper<CompanyDataBackupConfigModel> getCompanyDataBackupConfig() {

        // Takes no request parameters, so the result depends only on the logged-in user.
        return buildResponse(dataBackupManager.getDataBackupConfig(getSessionUserId()));
    }

}
