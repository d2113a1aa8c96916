package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.appr.domain.model.ApprMasterListModel;
import com.evladex.go.appr.domain.model.ApprMasterModel;
import com.evladex.go.appr.repository.ApprMasterRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.domain.model.SimpleUserModel;

/**
 * The company's approval masters: of all documents, of the company folders, of the forms and of
 * the official documents.
 */
@Service
@Transactional
public class ApprMasterWebService {

	@Autowired private ApprMasterRepository masterRepository;
	@Autowired private DocumentService documentService;

	public ApprMasterListModel getApprMasters(Long companyId) {
		ApprMasterListModel model = new ApprMasterListModel();
		for (ApprMaster.MasterType type : ApprMaster.MasterType.values()) {
			model.getMasters().put(type, new ArrayList<>());
		}
		for (ApprMaster master : masterRepository.findByCompanyId(companyId)) {
			model.getMasters().get(master.getMasterType()).add(new SimpleUserModel(documentService.user(master.getUserId())));
		}
		return model;
	}

	/** Replaces the masters of each kind the model holds with the users (of the company) it names. */
	public ApprMasterListModel setApprMasters(Long companyId, ApprMasterListModel model) {
		for (Map.Entry<ApprMaster.MasterType, List<SimpleUserModel>> entry : model.getMasters().entrySet()) {
			masterRepository.deleteByCompanyIdAndMasterType(companyId, entry.getKey());
			for (SimpleUserModel user : entry.getValue()) {
				if (!documentService.user(user.getId()).getCompanyId().equals(companyId)) {
					throw new BadRequestException("user " + user.getId() + " is not of company " + companyId);
				}
				ApprMaster master = new ApprMaster();
				master.setCompanyId(companyId);
				master.setUserId(user.getId());
				master.setMasterType(entry.getKey());
				masterRepository.save(master);
			}
		}
		return getApprMasters(companyId);
	}

	/** The user, with the kind among his master types if he is a master of that kind in his company. */
	public ApprMasterModel isApprDocMaster(Long userId, ApprMaster.MasterType type) {
		ApprMasterModel model = new ApprMasterModel();
		model.setUserId(userId);
		if (documentService.isMaster(userId, documentService.user(userId).getCompanyId(), type)) {
			model.getMasterTypes().add(type);
		}
		return model;
	}
}
