package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.FavoriteFormModel;
import com.evladex.go.appr.service.FavoriteFormWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 문서 즐겨찾기 Controller 클래스.
 *
 */
@Controller
public class FavoriteFormController extends ApiController {

    @Autowired
    private FavoriteFormWebService webService;

    /**
     * 특정 사용자의 문서 즐겨찾기 서식 리스트를 조회한다.
     *
     * @return List<FavoriteFormModel> 문서 즐겨찾기 서식 리스트
     * <br>
     * ex)<br/>
     * {
     * <ul>"numberOfElements":1,
     * "last":true,
     * "totalElements":1,
     * "totalPages":1,
     * "first":true,
     * "size":1,
     * "number":0,
     * "elements":[
     * <ul>{"id":1,
     * "ownerId":1,
     * "formId":1,
     * "deptId":1,
     * "formName":"새 일반양식",
     * "deptName":"경영지원팀",
     * "used":false,
     * "seq":0,"last":true,"first":true}</ul>
     * ]</ul>
     * }<br/>
     */
    @RequestMapping(value = "/approval/favorite", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<FavoriteFormModel>> getFavoriteFormList() {
        return buildResponse(webService.getFavoriteFormList(this.getSessionUserId()));
    }

    /**
     * 문서 즐겨찾기 서식 리스트에 새로운 서식을 추가한다.
     *
     * @param model 서식 추가를 위해 전달받은 FavoriteFormModel 객체
     * @return Response 응답 메시지
     */
    @RequestMapping(value = "/approval/favorite", method = RequestMethod.POST)
    @ResponseBody
    public Response addFavoriteForm(@RequestBody FavoriteFormModel model) {
        webService.addFavoriteForm(this.getSessionUserId(), model.getDeptId(), model.getFormId());

        return buildOkResponse();
    }

    /**
     * 문서 즐겨찾기 서식 리스트의 순서를 변경한다.
     *
     * @return Response 응답 메시지
     */
    @RequestMapping(value = "/approval/favorite", method = RequestMethod.PUT)
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    public Response setFavoriteFormSeq(@RequestBody IdListRequest requestIds) {
        webService.setFavoriteFormSeq(this.getSessionUserId(), requestIds.getIds());
        return buildOkResponse();
    }

    /**
     * 문서 즐겨찾기 서식 리스트에서 특정 서식들을 삭제한다.
     *
     * @param requestIds 삭제할 id 목록
     * @return Response 응답 메시지
     */
    @RequestMapping(value = "/approval/favorite", method = RequestMethod.DELETE)
    @ResponseBody
    public Response removeFavoriteForm(@RequestBody IdListRequest requestIds) {
        webService.removeFavoriteForm(requestIds.getIds());

        return buildOkResponse();
    }

}
