package com.evladex.go.ehr.attnd.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.ehr.attnd.domain.model.AttndAccessAllowIpModel;
import com.evladex.go.ehr.common.domain.EhrAccessAllowIp;
import com.evladex.go.ehr.common.repository.EhrAccessAllowIpRepository;

/**
 * The addresses a company's attendance may be kept from (beside those of its address setting).
 */
@Service
@Transactional
public class AttndAccessAllowIpWebService {

	@Autowired
	private EhrAccessAllowIpRepository accessAllowIpRepository;

	public PageModel<AttndAccessAllowIpModel> getAttndAccessAllowIps(Long companyId, int page, int offset, String keyword, String direction, String property) {
		return OrgReader.toPageModel(accessAllowIpRepository.findByCompanyIdAndWorkPlaceIdIsNullAndIpContaining(companyId, keyword == null ? "" : keyword,
				PageUtil.createPage(page, offset, direction, property)), rows -> rows.stream().map(AttndAccessAllowIpWebService::toModel).collect(Collectors.toList()));
	}

	public AttndAccessAllowIpModel createAttndAccessAllowIp(Long companyId, AttndAccessAllowIpModel model) {
		EhrAccessAllowIp row = new EhrAccessAllowIp();
		row.setCompanyId(companyId);
		return save(row, model);
	}

	public AttndAccessAllowIpModel updateAttndAccessAllowIp(AttndAccessAllowIpModel model) {
		return save(get(model.getId()), model);
	}

	public AttndAccessAllowIpModel getAttndAccessAllowIp(long id) {
		return toModel(get(id));
	}

	public void deleteAttndAccessAllowIps(IdsModel idsModel) {
		idsModel.getIds().forEach(id -> accessAllowIpRepository.delete(get(id)));
	}

	/** Whether another address of the company than excludeIp is the address. */
	public boolean isDuplicatedIp(Long companyId, String excludeIp, String ip) {
		return isDuplicated(accessAllowIpRepository.findByCompanyIdAndWorkPlaceIdIsNull(companyId), excludeIp, ip);
	}

	public static boolean isDuplicated(List<EhrAccessAllowIp> rows, String excludeIp, String ip) {
		return rows.stream().map(EhrAccessAllowIp::getIp).anyMatch(each -> each.equals(ip) && !each.equals(excludeIp));
	}

	/** An address or a prefix ending with '*', not already one of the same list. */
	public static void checkAddress(String ip, List<EhrAccessAllowIp> others, Long id) {
		if (ip == null || !ip.matches("[0-9A-Fa-f.:]+\\*?") || others.stream().anyMatch(row -> row.getIp().equals(ip) && !row.getId().equals(id))) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
	}

	private AttndAccessAllowIpModel save(EhrAccessAllowIp row, AttndAccessAllowIpModel model) {
		String ip = model.getIp() == null ? null : model.getIp().trim();
		checkAddress(ip, accessAllowIpRepository.findByCompanyIdAndWorkPlaceIdIsNull(row.getCompanyId()), row.getId());
		row.setIp(ip);
		row.setDescription(model.getDescription());
		return toModel(accessAllowIpRepository.save(row));
	}

	private EhrAccessAllowIp get(Long id) {
		EhrAccessAllowIp row = id == null ? null : accessAllowIpRepository.findOne(id);
		if (row == null || row.getWorkPlaceId() != null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return row;
	}

	private static AttndAccessAllowIpModel toModel(EhrAccessAllowIp row) {
		AttndAccessAllowIpModel model = new AttndAccessAllowIpModel();
		BeanUtils.copyProperties(row, model);
		return model;
	}
}
