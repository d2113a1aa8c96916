/*
 * Reads and writes a user's HR card. The card is split into a basic section, one detail record and
 * twelve list sections, each list section backed by its own repository. saveAll sends each section
 * of the posted model that is present to the info web service, together with the matching
 * repository and HRCardTable constant. getAll collects the same sections into a map keyed by
 * section name and adds the editable flags. getProfile and getAll both check isAccessRole before
 * returning data. Activity logs are paged per user.
 */
package com.evladex.go.ehr.hrcard.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.ehr.hrcard.domain.HRCardTable;
import com.evladex.go.ehr.hrcard.domain.model.HRCardModel;
import com.evladex.go.ehr.hrcard.domain.model.HRCardUserModel;
import com.evladex.go.ehr.hrcard.repository.HRCardAbroadTripRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardAcademicRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardAppointRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardCareerRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardDetailRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardDutyRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardEduRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardEvaluationRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardFamilyRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardLanguageRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardLicenseRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardMilitaryRepository;
import com.evladex.go.ehr.hrcard.repository.HRCardRewardRepository;
import com.evladex.go.ehr.hrcard.service.HRCardInfoWebService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class HRCardInfoApiController extends ApiController {

    /**
     * The service does not hold the section repositories itself. Each call below passes in the
     * repository and HRCardTable constant for the section it handles, so one pair of update and
     * get methods serves every section.
     */
    @Autowired
    private HRCardInfoWebService infoWebService;

    /**
     * Detail is the only repository-backed section treated as a single record: it is saved with
     * updateEntity and read back as the first element of its list.
     */
    @Autowired
    private HRCardDetailRepository detailRepo;

    @Autowired
    private HRCardDutyRepository dutyRepo;

    @Autowired
    private HRCardAppointRepository appointRepo;

    @Autowired
    private HRCardCareerRepository careerRepo;

    @Autowired
    private HRCardRewardRepository rewardRepo;

    @Autowired
    private HRCardEduRepository eduRepo;

    @Autowired
    private HRCardLicenseRepository licenseRepo;

    @Autowired
    private HRCardLanguageRepository languageRepo;

    @Autowired
    private HRCardAcademicRepository academicRepo;

    @Autowired
    private HRCardFamilyRepository familyRepo;

    @Autowired
    private HRCardMilitaryRepository militaryRepo;

    @Autowired
    private HRCardEvaluationRepository evaluationRepo;

    @Autowired
    private HRCardAbroadTripRepository abroadRepo;

    /**
     * Accepts both POST and PUT on the same path. Sections are handled in a fixed order: basic,
     * then detail, then the twelve lists. A section that is null, or a list that is empty, gets no
     * update call at all. Because of this, sending an empty list does not clear that section
     * through this endpoint.
     */
    @RequestMapping(value = "/ehr/hrcard/info/{userId}", method = {RequestMethod.POST, RequestMethod.PUT})
    public
    @ResponseBody
    Response saveAll(@PathVariable("userId") String userId,
                     @RequestBody HRCardModel model) {

        // Basic info goes through its own updateBasicInfo method rather than the generic
        // repository path used by every other section.
        if (model.getBasic() != null) {
            infoWebService.updateBasicInfo(userId, model.getBasic());
        }

        if (model.getDetail() != null) {
            // Detail is one object rather than a list, so only null is checked here, not
            // emptiness.
            infoWebService.updateEntity(userId, model.getDetail(), detailRepo, HRCardTable.DETAIL);
        }

        // CollectionUtil.isNotEmtpy is false for both null and empty lists, so each list section
        // below is skipped in either case.
        if (CollectionUtil.isNotEmtpy(model.getDuty())) {
            infoWebService.updateEntities(userId, model.getDuty(), dutyRepo, HRCardTable.DUTY);
        }

        if (CollectionUtil.isNotEmtpy(model.getAppoint())) {
            infoWebService.updateEntities(userId, model.getAppoint(), appointRepo, HRCardTable.APPOINT);
        }

        if (CollectionUtil.isNotEmtpy(model.getCareer())) {
            infoWebService.updateEntities(userId, model.getCareer(), careerRepo, HRCardTable.CAREER);
        }

        if (CollectionUtil.isNotEmtpy(model.getReward())) {
            infoWebService.updateEntities(userId, model.getReward(), rewardRepo, HRCardTable.REWARD);
        }

        if (CollectionUtil.isNotEmtpy(model.getEdu())) {
            infoWebService.updateEntities(userId, model.getEdu(), eduRepo, HRCardTable.EDU);
        }

        if (CollectionUtil.isNotEmtpy(model.getLicense())) {
            infoWebService.updateEntities(userId, model.getLicense(), licenseRepo, HRCardTable.LICENSE);
        }

        if (CollectionUtil.isNotEmtpy(model.getLanguage())) {
            infoWebService.updateEntities(userId, model.getLanguage(), languageRepo, HRCardTable.LANGUAGE);
        }

        if (CollectionUtil.isNotEmtpy(model.getAcademic())) {
            infoWebService.updateEntities(userId, model.getAcademic(), academicRepo, HRCardTable.ACADEMIC);
        }

        if (CollectionUtil.isNotEmtpy(model.getFamily())) {
            infoWebService.updateEntities(userId, model.getFamily(), familyRepo, HRCardTable.FAMILY);
        }

        if (CollectionUtil.isNotEmtpy(model.getMilitary())) {
            infoWebService.updateEntities(userId, model.getMilitary(), militaryRepo, HRCardTable.MILITARY);
        }

        if (CollectionUtil.isNotEmtpy(model.getEvaluation())) {
            infoWebService.updateEntities(userId, model.getEvaluation(), evaluationRepo, HRCardTable.EVALUATION);
        }

        if (CollectionUtil.isNotEmtpy(model.getAbroad())) {
            infoWebService.updateEntities(userId, model.getAbroad(), abroadRepo, HRCardTable.ABROAD);
        }

        // The response is the same plain OK whichever sections were sent, including a body in
        // which every section was null or empty.
        return this.buildOkResponse();
    }

    @RequestMapping(value = "/ehr/hrcard/info/profile/{userId}", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<HRCardUserModel> getProfile(@PathVariable("userId") String userId) {

        // The role check runs before the profile is loaded, so a denied caller gets
        // UnauthorizedException and no service read takes place.
        if (!infoWebService.isAccessRole(userId)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }

        return buildResponse(infoWebService.getProfile(userId));
    }

    @RequestMapping(value = "/ehr/hrcard/info/{userId}", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<Map<String, Object>> getAll(@PathVariable("userId") String userId) {

        // The map keys match the section names used by HRCardModel's getters, so the client reads
        // the same structure that it posts back to saveAll.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("basic", infoWebService.getBasicInfo(userId));
        // If getEntities returns an empty list for detail, get(0) throws IndexOutOfBoundsException
        // and the whole request fails.
        resultMap.put("detail", infoWebService.getEntities(userId, detailRepo, HRCardTable.DETAIL).get(0));
        resultMap.put("duty", infoWebService.getEntities(userId, dutyRepo, HRCardTable.DUTY));
        resultMap.put("appoint", infoWebService.getEntities(userId, appointRepo, HRCardTable.APPOINT));
        resultMap.put("career", infoWebService.getEntities(userId, careerRepo, HRCardTable.CAREER));
        resultMap.put("reward", infoWebService.getEntities(userId, rewardRepo, HRCardTable.REWARD));
        resultMap.put("edu", infoWebService.getEntities(userId, eduRepo, HRCardTable.EDU));
        resultMap.put("license", infoWebService.getEntities(userId, licenseRepo, HRCardTable.LICENSE));
        resultMap.put("language", infoWebService.getEntities(userId, languageRepo, HRCardTable.LANGUAGE));
        resultMap.put("academic", infoWebService.getEntities(userId, academicRepo, HRCardTable.ACADEMIC));
        resultMap.put("family", infoWebService.getEntities(userId, familyRepo, HRCardTable.FAMILY));
        resultMap.put("military", infoWebService.getEntities(userId, militaryRepo, HRCardTable.MILITARY));
        resultMap.put("evaluation", infoWebService.getEntities(userId, evaluationRepo, HRCardTable.EVALUATION));
        resultMap.put("abroad", infoWebService.getEntities(userId, abroadRepo, HRCardTable.ABROAD));
        // The entries from getEditable are merged at the top level of the same map. A key that
        // matched a section name would replace that section.
        resultMap.putAll(infoWebService.getEditable(userId));

        // This check comes after every section has been loaded. On denial the filled map is
        // discarded and only the exception reaches the caller.
        if (!infoWebService.isAccessRole(userId)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }

        return buildResponse(resultMap);
    }

    /**
     * Here the user id is bound as a Long, where the other endpoints use a String. Paging defaults
     * to page 0 with 20 entries per page.
     */
    @RequestMapping(value = "/ehr/hrcard/info/logs/{userId}/actionlogs", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<PageModel<ActionLogModel>> getActivityLogs(@PathVariable("userId") Long userId,
                                                               @RequestParam(value = "page", defaultValue = "0") int page,
                                                               @RequestParam(value = "offset", defaultValue = "20") int offset) {

        PageModel<ActionLogModel> actionLogs = infoWebService.getActivityLog(userId, page, offset);

        return buildResponse(actionLogs);
    }
}
