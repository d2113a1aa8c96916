package com.evladex.go.ehr.attnd.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.ExcelResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.ehr.attnd.component.ExcelDownloadHelper;
import com.evladex.go.ehr.attnd.domain.model.AttndCompanyStatusModel;
import com.evladex.go.ehr.attnd.domain.model.AttndExcelStatModel;
import com.evladex.go.ehr.attnd.domain.model.AttndStatModel;
import com.evladex.go.ehr.attnd.service.AttndConfigWebService;
import com.evladex.go.ehr.attnd.service.AttndStatWebService;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 통계 컨트롤러
 */
@Controller
public class AttndStatController extends ApiController {

    @Autowired
    AttndStatWebService statWebService;
    @Autowired
    AttndConfigWebService configWebService;
    @Autowired
    ExcelDownloadHelper excelDownloadHelper;


    /**
     * 일일 통계 정보 조회
     *
     * @param baseDate   기준일
     * @param page       페이지 번호
     * @param offset     페이지 내 사용자 수
     * @param property   정렬 프로퍼티
     * @param direction  정렬 방향
     * @param searchType 검색 타입
     * @param keyword    검색 문자열
     * @param deptId     조직 아이디
     * @return ResponseWrapper<PageModel<AttndStatModel>> 일일 통계
     */
    @RequestMapping(value = "/ehr/attnd/stat/daily", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<PageModel<AttndStatModel>> getDailyStat(@RequestParam("basedate") String baseDate,
                                                            @RequestParam(value = "page", defaultValue = "0") int page,
                                                            @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                            @RequestParam(value = "property", required = false) String property,
                                                            @RequestParam(value = "direction", required = false) String direction,
                                                            @RequestParam(value = "searchtype", required = false) String searchType,
                                                            @RequestParam(value = "keyword", required = false) String keyword,
                                                            @RequestParam(value = "deptid", required = false) Long deptId) {

        PageModel<AttndStatModel> statPageModels = statWebService.getDailyStat(getSessionUserId(), getSessionCompanyId(), baseDate, page, offset, property, direction, searchType, keyword, deptId);

        return buildResponse(statPageModels);
    }


    /**
     * 일일 통계 정보 엑셀 다운로드
     *
     * @param baseDate   기준일
     * @param property   정렬 프로퍼티
     * @param direction  정렬 방향
     * @param searchType 검색 타입
     * @param keyword    검색 문자열
     * @param deptId     조직 아이디
     * @return ExcelResponse
     */
    @RequestMapping(value = "/ehr/attnd/stat/daily/download", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    public
    @ResponseBody
    ExcelResponse excelDownloadDailyStat(@RequestParam("basedate") String baseDate,
                                         @RequestParam(value = "property", required = false) String property,
                                         @RequestParam(value = "direction", required = false) String direction,
                                         @RequestParam(value = "searchtype", required = false) String searchType,
                                         @RequestParam(value = "keyword", required = false) String keyword,
                                         @RequestParam(value = "deptid", required = false) Long deptId) {

        List<AttndExcelStatModel> statModels = statWebService.getExcelDailyStat(getSessionUserId(), getSessionCompanyId(), baseDate, property, direction, searchType, keyword, deptId);

        List<AttndCompanyStatusModel> companyStatusModels = configWebService.getCompanyStatues(getSessionCompanyId());
        DateTime baseDateTime = new DateTime(baseDate);
        XSSFWorkbook wb = excelDownloadHelper.getStatHeader(companyStatusModels, baseDateTime.toDate(), baseDateTime.toDate());

        return new ExcelResponse(wb, 0, 2, statModels, messageSourceHelper.getMessage("attnd.record.excel.stat.header") + "_" + baseDate + ".xlsx", Charset.forName("UTF-8"));
    }


    /**
     * 주간 통계 정보 조회<br/>
     * 주간 통계는 시작일과 종료일을 받아서 처리함
     *
     * @param startBaseDate 시작일
     * @param endBaseDate   종료일
     * @param page          페이지 번호
     * @param offset        페이지 내 사용자 수
     * @param property      정렬 프로퍼티
     * @param direction     정렬 방향
     * @param searchType    검색 타입
     * @param keyword       검색 문자열
     * @param deptId        조직 아이디
     * @return ResponseWrapper<PageModel<AttndStatModel>> 주간 통계
     */
    @RequestMapping(value = "/ehr/attnd/stat/weekly", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<PageModel<AttndStatModel>> getWeeklyStat(@RequestParam("startdate") String startBaseDate,
                                                             @RequestParam("enddate") String endBaseDate,
                                                             @RequestParam(value = "page", defaultValue = "0") int page,
                                                             @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                             @RequestParam(value = "property", required = false) String property,
                                                             @RequestParam(value = "direction", required = false) String direction,
                                                             @RequestParam(value = "searchtype", required = false) String searchType,
                                                             @RequestParam(value = "keyword", required = false) String keyword,
                                                             @RequestParam(value = "deptid", required = false) Long deptId) {

        PageModel<AttndStatModel> statPageModels = statWebService.getWeeklyStat(getSessionUserId(), getSessionCompanyId(), startBaseDate, endBaseDate, page, offset, property, direction, searchType, keyword, deptId);

        return buildResponse(statPageModels);
    }

    /**
     * 주간 통계 정보 엑셀 다운로드<br/>
     *
     * @param startBaseDate 시작일
     * @param endBaseDate   종료일
     * @param property      정렬 프로퍼티
     * @param direction     정렬 방향
     * @param searchType    검색 타입
     * @param keyword       검색 문자열
     * @param deptId        조직 아이디
     * @return ExcelResponse 주간 통계 엑셀
     */
    @RequestMapping(value = "/ehr/attnd/stat/weekly/download", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    public
    @ResponseBody
    ExcelResponse excelDownloadWeeklyStat(@RequestParam("startdate") String startBaseDate,
                                          @RequestParam("enddate") String endBaseDate,
                                          @RequestParam(value = "property", required = false) String property,
                                          @RequestParam(value = "direction", required = false) String direction,
                                          @RequestParam(value = "searchtype", required = false) String searchType,
                                          @RequestParam(value = "keyword", required = false) String keyword,
                                          @RequestParam(value = "deptid", required = false) Long deptId) {

        List<AttndExcelStatModel> statModels = statWebService.getExcelWeeklyStat(getSessionUserId(), getSessionCompanyId(), startBaseDate, endBaseDate, property, direction, searchType, keyword, deptId);

        List<AttndCompanyStatusModel> companyStatusModels = configWebService.getCompanyStatues(getSessionCompanyId());

        DateTime startDate = new DateTime(startBaseDate);
        DateTime endDate = new DateTime(endBaseDate);

        XSSFWorkbook wb = excelDownloadHelper.getStatHeader(companyStatusModels, startDate.toDate(), endDate.toDate());

        return new ExcelResponse(wb, 0, 2, statModels, messageSourceHelper.getMessage("attnd.record.excel.stat.header") + "_" + startBaseDate + "_" + endBaseDate + ".xlsx", Charset.forName("UTF-8"));

    }

    /**
     * 월간 통계 정보 조회
     *
     * @param baseDate   기준일
     * @param page       페이지 번호
     * @param offset     페이지 내 사용자 수
     * @param property   정렬 프로퍼티
     * @param direction  정렬 방향
     * @param searchType 검색 타입
     * @param keyword    검색 문자열
     * @param deptId     조직 아이디
     * @return ResponseWrapper<PageModel<AttndStatModel>> 월간 통계
     */
    @RequestMapping(value = "/ehr/attnd/stat/monthly", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<PageModel<AttndStatModel>> getMonthlyStat(@RequestParam("basedate") String baseDate,
                                                              @RequestParam(value = "page", defaultValue = "0") int page,
                                                              @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                              @RequestParam(value = "property", required = false) String property,
                                                              @RequestParam(value = "direction", required = false) String direction,
                                                              @RequestParam(value = "searchtype", required = false) String searchType,
                                                              @RequestParam(value = "keyword", required = false) String keyword,
                                                              @RequestParam(value = "deptid", required = false) Long deptId) {


        PageModel<AttndStatModel> statPageModels = statWebService.getMonthlyStat(getSessionUserId(), getSessionCompanyId(), baseDate, page, offset, property, direction, searchType, keyword, deptId);

        return buildResponse(statPageModels);
    }


    /**
     * 월간 통계 정보 엑셀 다운로드
     *
     * @param baseDate   기준일
     * @param property   정렬 프로퍼티
     * @param direction  정렬 방향
     * @param searchType 검색 타입
     * @param keyword    검색 문자열
     * @param deptId     조직 아이디
     * @return ExcelResponse 월간 통계
     */
    @RequestMapping(value = "/ehr/attnd/stat/monthly/download", method = RequestMethod.GET, produces = {"application/vnd.ms-excel", "application/json"})
    public
    @ResponseBody
    ExcelResponse excelDownloadMonthlyStat(@RequestParam("basedate") String baseDate,
                                           @RequestParam(value = "property", required = false) String property,
                                           @RequestParam(value = "direction", required = false) String direction,
                                           @RequestParam(value = "searchtype", required = false) String searchType,
                                           @RequestParam(value = "keyword", required = false) String keyword,
                                           @RequestParam(value = "deptid", required = false) Long deptId) {

        List<AttndExcelStatModel> statModels = statWebService.getExcelMonthlyStat(getSessionUserId(), getSessionCompanyId(), baseDate, property, direction, searchType, keyword, deptId);

        List<AttndCompanyStatusModel> companyStatusModels = configWebService.getCompanyStatues(getSessionCompanyId());


        DateTime baseDateTime = new DateTime(baseDate);

        DateTime startDate = baseDateTime.dayOfMonth().withMinimumValue();
        DateTime endDate = baseDateTime.dayOfMonth().withMaximumValue();

        XSSFWorkbook wb = excelDownloadHelper.getStatHeader(companyStatusModels, startDate.toDate(), endDate.toDate());

        return new ExcelResponse(wb, 0, 2, statModels, messageSourceHelper.getMessage("attnd.record.excel.stat.header") + "_" + baseDate + ".xlsx", Charset.forName("UTF-8"));
    }


    /**
     * 근태 상태 - 회사 레벨 단위
     *
     * @return ResponseWrapper<List<AttndCompanyStatusModel>> 근태 상태 모델
     */
    @RequestMapping(value = "/ehr/attnd/company/statuses", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<List<AttndCompanyStatusModel>> getCompanyStatues() {
        List<AttndCompanyStatusModel> companyStatusModels = configWebService.getCompanyStatues(getSessionCompanyId());

        return buildResponse(companyStatusModels);
    }
}
