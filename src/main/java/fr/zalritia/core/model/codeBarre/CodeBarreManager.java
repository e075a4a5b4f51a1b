/*
 * Chooses how barcodes are built and read back. Sales under the "quantieme" numbering rule use
 * GLCodeBarre, and everything else uses the per-type counter in LMBCodeBarreIndex. A separate
 * generate method builds a credit-note code from fixed-width numeric fields.
 */
package fr.zalritia.core.model.codeBarre;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

public class CodeBarreManager {


	/**
	 * Générarion du code barre en fonction de l'objet client
	 */
	public static <T extends WithBarCode> String generateBarCode(T withBarCode){

		String barCode;

		// String.matches needs the whole value to match, so the rule must be exactly "quantieme".
		// Even under that rule, an object that is not a sale still goes to the index generator.
		if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.INFO_REGLE_NUMEROTATION).matches("quantieme") && withBarCode instanceof LMBVente) {

			barCode = GLCodeBarre.generateCodeBarre(((LMBVente) withBarCode).getKeyValue());
		}
		else {

			barCode = LMBCodeBarreIndex.generateBarCode(withBarCode);
		}

		return barCode;
	}


	public static String getCodeBarreNumber(String prefixCodeDocument, String barCode){

		String codeBarreNumber = "";

		// Reading chooses the GL parser from the application template, not from the numbering rule
		// that generation checks.
		if(ApplicationTemplate.isGL()){

			codeBarreNumber = GLCodeBarre.getCodeBarreNumber(prefixCodeDocument, barCode);
		}
		else{

			codeBarreNumber = LMBCodeBarreIndex.getCodeBarreNumber(barCode);
		}

		return codeBarreNumber;
	}

	/**
	 * Fields are concatenated with minimum widths 1, 3, 2, 4 and 6. App id 1, till 5, type 3,
	 * random part 42 and key 123 give "1005030042000123"; the random part is 0 to 999.
	 */
	public static String generate(int barCodeType, LMBClientAvoir avoir) {
		StringBuilder sb = new StringBuilder();
		sb.append(format(LMBUUID.getApplicationId(), 1));
		long idCaisseConf = GetterUtil.getLong(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_ID), 0L);
		sb.append(format(idCaisseConf, 3));
		sb.append(format(avoir.getTypeObjectIdForLmUuid().getID(), 2));
		sb.append(format((int) (Math.random() * 1000), 4));
		sb.append(format(avoir.getKeyValue(), 6));
		return sb.toString();
	}

	private static String format(Object obj, int length) {
		// Each value passes through its string form into BigDecimal, so a non-numeric value throws
		// NumberFormatException. %0Nd pads to a minimum width but never truncates.
		return String.format(RoverCashLanguage.getCurrentLocale(),"%0" + length + "d", new BigDecimal(String.valueOf(obj)).intValue());
	}

}
