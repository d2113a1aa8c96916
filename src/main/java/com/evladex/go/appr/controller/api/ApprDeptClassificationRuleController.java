/*
 * Manages department-level classification rules. Handlers read and save a department's rule owner
 * record, and create, read, list, update, delete and reorder the rules under that department.
 * Every handler delegates to ApprDeptClassificationRuleWebService. Create and update also pass the
 * session user, and reorder turns the service's argument error into a 400. Most handlers return
 * the service models directly instead of wrapping them in the ResponseWrapper envelope.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.ApprClassificationRuleModel;
import com.evladex.go.appr.domain.model.ApprClassificationRuleOwnerModel;
import com.evladex.go.appr.service.ApprDeptClassificationRuleWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdListModel;
import com.evladex.go.core.exception.InvalidReorderArgumentException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprDeptClassificationRuleController extends ApiController {
    @Autowired
    private ApprDeptClassificationRuleWebService webService;

    //------------------------------------------------------------------------
    // 규칙 소유자 정보 조회 및 저장
    //------------------------------------------------------------------------
    @ResponseBody
    @RequestMapping(value="/approval/classify/dept/owner/{deptId}", method= RequestMethod.GET)
    public ApprClassificationRuleOwnerModel getDeptRuleOwner(@PathVariable("deptId") Long deptId) {
        return webService.getDeptRuleOwner(deptId);
    }

    @RequestMapping(value="/approval/classify/dept/owner/{ownerId}", method= RequestMethod.PUT)
    @ResponseBody
    public ApprClassificationRuleOwnerModel saveDeptRuleOwner(@PathVariable("ownerId")Long ownerId, @RequestBody ApprClassificationRuleOwnerModel model) {
        return webService.saveDeptRuleOwner(model);
    }

    //------------------------------------------------------------------------
    // Dept별 수신조건 분류 규칙  CRUD
    //------------------------------------------------------------------------
    @ResponseBody
    @RequestMapping(value = "/approval/classify/dept/{deptId}/rule", method = RequestMethod.POST)
    public ApprClassificationRuleModel createDeptRule(@PathVariable("deptId") Long deptId, @RequestBody ApprClassificationRuleModel model) {
        // The department id from the path selects where the rule is created, and the session user
        // is passed along with the body model.
        return webService.createDeptRule(getSessionUserId(), deptId, model);
    }

    @ResponseBody
    @RequestMapping(value = "/approval/classify/dept/{deptId}/rule/{ruleId}", method = RequestMethod.PUT)
    public ApprClassificationRuleModel updateDeptRule(@PathVariable("ruleId") Long ruleId, @RequestBody ApprClassificationRuleModel model) {
        // Overwrites any id in the body with the path's ruleId, so the path decides which rule is
        // updated; for example, PUT .../rule/7 with a body id of 9 updates rule 7.
        model.setId(ruleId);
        return webService.updateDeptRule(getSessionUserId(), model);
    }

    @ResponseBody
    @RequestMapping(value = "/approval/classify/dept/{deptId}/rule/{ruleId}", method = RequestMethod.GET)
    public ApprClassificationRuleModel getDeptRule(@PathVariable("ruleId") Long ruleId) {
        // Looked up by rule id alone.
        return webService.getDeptRule(ruleId);
    }

    @ResponseBody
    @RequestMapping(value="/approval/classify/dept/{deptId}/rulelist", method= RequestMethod.GET)
    public List<ApprClassificationRuleModel> getDeptRuleList(@PathVariable("deptId") Long deptId){
        // Returns the rules the service finds for the department, in the order the service gives.
        return webService.getDeptRulesByDeptId(deptId);
    }

    @RequestMapping(value="/approval/classify/dept/{deptId}/rule", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteDeptRules(@RequestBody IdListModel idListModel){
        // Deletes every id in the body in one service call and answers with a plain new Response
        // instead of buildOkResponse.
        webService.deleteDeptRules(idListModel.getIds());
        return new Response();
    }

    @RequestMapping(value = "/approval/classify/dept/rule/reorder/{deptId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<ApprClassificationRuleModel>> reorderRules(@PathVariable("deptId") Long deptId, @RequestBody IdListModel idListModel) {
        try {
            // The body's id list gives the new order, and the reordered rules returned by the
            // service are wrapped for the response.
            return buildResponse(webService.reorderRules(deptId, idListModel.getIds()));
        } catch (InvalidReorderArgumentException e) {
            // An InvalidReorderArgumentException from the service becomes a 400 with the generic
            // BAD_REQUEST key, with the original exception as its cause.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }
}
