/*
 * Holds the code-entry variant of the digital entry settings, which Gson maps to JSON under the
 * @SerializedName keys. The constructor fixes SubType to CODE and sets the iteration count to -1.
 * setUseCase and setStep each check their new value against the other one already stored, so the
 * UseCase/Step pairing is enforced whichever of the two is set second. Mask, specific, encryption
 * and the code value are stored without checks.
 */
package com.alnolix.fr.jc3api.json;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class JsonDigitalEntryCodeSettings extends JsonDigitalEntrySettings {

	@SerializedName("UseCase")
	private JsonEnums.DigitalEntryUseCases useCase;
	
	/**
	 * The constructor sets this to -1 by default, since an int field cannot be null; it is written
	 * through JsonAdapterSkipNegativeInt rather than as a plain number.
	 */
	@JsonAdapter(JsonAdapterSkipNegativeInt.class)
	@SerializedName("NbOfIterations")
	private int nbOfIterations;
	
	@SerializedName("Step")
	private JsonEnums.DigitalEntrySteps step;
	
	@SerializedName("Mask")
	private JsonEnums.DigitalEntryMasks mask;
	
	@SerializedName("Specific")
	private JsonEnums.DigitalEntrySpecifics specific;

	@SerializedName("PrgName")
	private String prgName;
	
	@SerializedName("Encrypted")
	private JsonEnums.DigitalEntryEncrypted encrypted;
	
	@SerializedName("CodeValue")
	private String codeValue;
	
	public JsonDigitalEntryCodeSettings() {
		super();
		setSubType(JsonEnums.DigitalEntrySubTypes.CODE);
		setNbOfIterations(-1);
	}

	
	public JsonEnums.DigitalEntryMasks getMask() {
		return mask;
	}

	public void setMask(JsonEnums.DigitalEntryMasks mask) {
		this.mask = mask;
	}

	public JsonEnums.DigitalEntrySpecifics getSpecific() {
		return specific;
	}

	public void setSpecific(JsonEnums.DigitalEntrySpecifics specific) {
		this.specific = specific;
	}

	public String getPrgName() {
		return prgName;
	}

	public void setPrgName(String prgName) {
		// A null name fails here with NullPointerException; a 16-character name is accepted and a
		// 17-character one throws.
		if (prgName.length() > 16)
			throw new IllegalArgumentException("DigitalEntry PrgName too long : 16 characters max");
		this.prgName = prgName;
	}

	public JsonEnums.DigitalEntryUseCases getUseCase() {
		return useCase;
	}

	public void setUseCase(JsonEnums.DigitalEntryUseCases useCase) {
		// The check runs only when a step is already stored: VERIFICATION needs TRIAL_1, TRIAL_2,
		// TRIAL_3 or TRIAL_LAST, and CREATION needs NEW or CONFIRMATION. Any other use case, or
		// null, is stored unchecked. Example: with step NEW, setUseCase(VERIFICATION) throws. Gson
		// fills fields directly, so deserialized objects skip this check.
		if (step != null &&
			(useCase == JsonEnums.DigitalEntryUseCases.VERIFICATION)) {
				if (step != JsonEnums.DigitalEntrySteps.TRIAL_1 &&
					step != JsonEnums.DigitalEntrySteps.TRIAL_2 &&
					step != JsonEnums.DigitalEntrySteps.TRIAL_3 &&
					step != JsonEnums.DigitalEntrySteps.TRIAL_LAST)
					throw new IllegalArgumentException("Invalid UseCase for the given Step");
		}
		else if (step != null &&
				 (useCase == JsonEnums.DigitalEntryUseCases.CREATION)) {
					if (step != JsonEnums.DigitalEntrySteps.NEW &&
						step != JsonEnums.DigitalEntrySteps.CONFIRMATION)
						throw new IllegalArgumentException("Invalid UseCase for the given Step");
		}
		this.useCase = useCase;
	}

	public JsonEnums.DigitalEntrySteps getStep() {
		return step;
	}

	public void setStep(JsonEnums.DigitalEntrySteps step) {
		// This mirrors setUseCase: with VERIFICATION stored, setStep(NEW) throws, and with no use
		// case any step is accepted. Once VERIFICATION or CREATION is stored, a null step is
		// rejected because null matches none of the allowed values.
		if (useCase != null &&
			useCase == JsonEnums.DigitalEntryUseCases.VERIFICATION) {
			if (step != JsonEnums.DigitalEntrySteps.TRIAL_1 &&
				step != JsonEnums.DigitalEntrySteps.TRIAL_2 &&
				step != JsonEnums.DigitalEntrySteps.TRIAL_3 &&
				step != JsonEnums.DigitalEntrySteps.TRIAL_LAST) {
				throw new IllegalArgumentException("Invalid Step for the given UseCase");
			}
		}
		else if (useCase != null &&
				 useCase == JsonEnums.DigitalEntryUseCases.CREATION) {
			if (step != JsonEnums.DigitalEntrySteps.NEW &&
				step != JsonEnums.DigitalEntrySteps.CONFIRMATION) {
				throw new IllegalArgumentException("Invalid Step for the given UseCase");
			}
		}
		this.step = step;
	}

	public JsonEnums.DigitalEntryEncrypted getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(JsonEnums.DigitalEntryEncrypted encrypted) {
		this.encrypted = encrypted;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}

	
	public int getNbOfIterations() {
		return nbOfIterations;
	}

	public void setNbOfIterations(int nbOfIterations) {
		this.nbOfIterations = nbOfIterations;
	}
}
