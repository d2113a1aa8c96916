/*
 * Reads, upserts and deletes a user's JSON document of one kind through the repository; every
 * public method runs in a transaction, and reads are read-only.
 */
package com.evladex.go.mobile.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.mobile.domain.MobileCustomData;
import com.evladex.go.mobile.domain.MobileCustomDataType;
import com.evladex.go.mobile.domain.model.MobileCustomDataModel;
import com.evladex.go.mobile.repository.MobileCustomDataRepository;

import net.sf.json.JSONObject;

/**
 * The JSON documents the mobile app keeps for its user, one per kind.
 */
@Service
@Transactional
public class MobileConfigWebService {

	@Autowired
	private MobileCustomDataRepository repository;

	/** The user's document of the kind; an empty one when none was saved. */
	@Transactional(readOnly = true)
	public MobileCustomDataModel getData(Long userId, MobileCustomDataType dataType) {
		MobileCustomData data = repository.findByUserIdAndDataType(userId, dataType);
		// With no saved row, this yields an empty object rather than null; the type field takes
		// the kind's lowercase value, so MENU gives "menu".
		return new MobileCustomDataModel(dataType.getValue(), data == null ? new JSONObject() : JSONObject.fromObject(data.getValue()));
	}

	public void saveData(Long userId, MobileCustomDataType dataType, MobileCustomDataModel model) {
		// A JSON null object is refused like a missing value, so only real objects are stored.
		if (model.getValue() == null || model.getValue().isNullObject()) {
			throw new BadRequestException("the data must be a JSON object");
		}
		// Updates the existing row for the pair in place, or else creates one, which keeps the
		// user and kind pair unique.
		MobileCustomData data = repository.findByUserIdAndDataType(userId, dataType);
		if (data == null) {
			data = new MobileCustomData();
			data.setUserId(userId);
			data.setDataType(dataType);
		}
		// Stored as JSON text, which getData parses back.
		data.setValue(model.getValue().toString());
		data.setUpdatedAt(new Date());
		repository.save(data);
	}

	public void deleteData(Long userId, MobileCustomDataType dataType) {
		MobileCustomData data = repository.findByUserIdAndDataType(userId, dataType);
		// Deleting a kind that was never saved does nothing.
		if (data != null) {
			repository.delete(data);
		}
	}
}
