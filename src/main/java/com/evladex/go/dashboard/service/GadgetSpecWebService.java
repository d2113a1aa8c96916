package com.evladex.go.dashboard.service;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.DirectoryHelper;
import com.evladex.go.dashboard.domain.GadgetSpec;
import com.evladex.go.dashboard.domain.model.GadgetSpecModel;
import com.evladex.go.dashboard.exception.InvalidDataException;
import com.evladex.go.dashboard.exception.NotFoundGadgetSpecException;
import com.evladex.go.dashboard.repository.GadgetRepository;
import com.evladex.go.dashboard.repository.GadgetSpecRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The gadget specs: each is a JSON file (GadgetSpecModel) kept as "code".json in the gadgetspec
 * folder under the attachment folder; the admin uploads a new one or a changed one, or has the
 * registered specs made to match the folder's files.
 */
@Service
@Transactional
public class GadgetSpecWebService {

	@Autowired private GadgetSpecRepository specRepository;
	@Autowired private GadgetRepository gadgetRepository;
	@Autowired private DirectoryHelper directoryHelper;
	@Autowired private ObjectMapper objectMapper;

	/** The specs offered to users. */
	@Transactional(readOnly = true)
	public List<GadgetSpecModel> getAvailableList(Long actorId) {
		return specRepository.findByAvailableTrueOrderByIdAsc().stream().map(this::toModel).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public List<GadgetSpecModel> getAllList() {
		return specRepository.findAll().stream().map(this::toModel).collect(Collectors.toList());
	}

	/** Registers the spec of a new code (InvalidDataException for a known one) and keeps its file. */
	public GadgetSpecModel createByFile(MultipartFile file) throws IOException {
		GadgetSpecModel model = read(file.getBytes());
		if (specRepository.findByCode(model.getCode()) != null) {
			throw new InvalidDataException("a gadget spec has the code " + model.getCode());
		}
		return save(new GadgetSpec(), model, file.getBytes());
	}

	/** Changes the spec of the file's code (NotFoundGadgetSpecException for an unknown one) and keeps the file. */
	public GadgetSpecModel updateByFile(MultipartFile file) throws IOException {
		GadgetSpecModel model = read(file.getBytes());
		GadgetSpec spec = specRepository.findByCode(model.getCode());
		if (spec == null) {
			throw new NotFoundGadgetSpecException("no gadget spec has the code " + model.getCode());
		}
		return save(spec, model, file.getBytes());
	}

	/** Registers or changes the spec of each file of the folder; the specs so written. */
	public List<GadgetSpecModel> syncSpecsWithFiles() throws IOException {
		List<GadgetSpecModel> synced = new ArrayList<>();
		File[] files = folder().listFiles((dir, name) -> name.endsWith(".json"));
		for (File file : files == null ? new File[0] : files) {
			byte[] content = Files.readAllBytes(file.toPath());
			GadgetSpecModel model = read(content);
			GadgetSpec spec = specRepository.findByCode(model.getCode());
			synced.add(save(spec == null ? new GadgetSpec() : spec, model, content));
		}
		return synced;
	}

	/** Removes the spec, its file and the gadgets made from it. */
	public GadgetSpecModel delete(Long specId) {
		GadgetSpec spec = specId == null ? null : specRepository.findOne(specId);
		if (spec == null) {
			throw new NotFoundGadgetSpecException("gadget spec not found: " + specId);
		}
		gadgetRepository.deleteBySpecId(specId);
		specRepository.delete(spec);
		new File(folder(), spec.getCode() + ".json").delete();
		return toModel(spec);
	}

	/** The spec a file holds; InvalidDataException without a code (letters, digits, "-", "_") and a title. */
	private GadgetSpecModel read(byte[] content) throws IOException {
		GadgetSpecModel model = objectMapper.readValue(content, GadgetSpecModel.class);
		if (model.getCode() == null || !model.getCode().matches("[A-Za-z0-9_-]+") || StringUtil.isEmpty(model.getTitle())) {
			throw new InvalidDataException("a gadget spec needs a code and a title");
		}
		return model;
	}

	private GadgetSpecModel save(GadgetSpec spec, GadgetSpecModel model, byte[] content) throws IOException {
		spec.setCode(model.getCode());
		spec.setTitle(model.getTitle());
		spec.setDescription(model.getDescription());
		spec.setOptions(toJson(model.getOptions()));
		spec.setAvailable(model.isAvailable());
		spec.setUpdatedAt(new Date());
		File folder = folder();
		folder.mkdirs();
		Files.write(new File(folder, model.getCode() + ".json").toPath(), content);
		return toModel(specRepository.save(spec));
	}

	private File folder() {
		return new File(directoryHelper.getAttachDirectory(), "gadgetspec");
	}

	public GadgetSpecModel toModel(GadgetSpec spec) {
		GadgetSpecModel model = new GadgetSpecModel();
		model.setId(spec.getId());
		model.setCode(spec.getCode());
		model.setTitle(spec.getTitle());
		model.setDescription(spec.getDescription());
		model.setOptions(fromJson(spec.getOptions()));
		model.setAvailable(spec.isAvailable());
		return model;
	}

	public String toJson(Map<String, Object> options) {
		try {
			return objectMapper.writeValueAsString(options == null ? new HashMap<>() : options);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Map<String, Object> fromJson(String options) {
		try {
			return options == null ? new HashMap<>() : objectMapper.readValue(options, new TypeReference<Map<String, Object>>() {
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
