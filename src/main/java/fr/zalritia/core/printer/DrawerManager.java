package fr.zalritia.core.printer;

import android.database.DatabaseUtils;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.ouvertureTiroir.MotifOuvertureTiroir;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.GetterUtil;

import javax.annotation.Nullable;

public class DrawerManager {
	/**
	 * May be null; openDrawer then returns -1 without queuing.
	 */
	private RCSinglePrinterManager printerManager; // Sans imprimante, l'ouverture du tiroir ne se fait pas.
	TransactionOuvertureCaisse transaction;
	MotifOuvertureTiroir motif;
	DrawerCallback drawerCallback;


	// Constructeur
	private DrawerManager(RCSinglePrinterManager printerManager,@Nullable MotifOuvertureTiroir motif, @Nullable TransactionOuvertureCaisse transaction, DrawerCallback drawerCallback ) {
		this.printerManager = printerManager;
		this.motif      = motif;
		this.transaction = transaction;
		this.drawerCallback = drawerCallback;

	}

	// PRIVATE ---------------------------------------------------------------------------------------------------------------------------------------------



	// Si l'imprimante gère le tiroir caisse,
	// on crée une action d'impression et on l'ajoute à la file du manager d'impression.
	// Retourne l'id de l'action, ou -1 si l'ouverture n'est pas possible.
	private int openDrawer() {
		// The open command is not sent directly but queued as a PrinterAction, so it runs in order
		// with other print jobs on the same manager.
		if (printerManager != null && printerManager.printer.isTiroirCaisse()) {
			PrinterAction printerAction = new PrinterAction(printerManager.wrapperQueue, this);
			printerAction.setCallback(new Runnable() {
				@Override
				public void run() {
					printerManager.printer.openDrawer(printerManager.getPrintingCallback(printerAction));
				}
			});
			printerManager.addToQueue(printerAction);
			return printerAction.id;
		}
		return -1;
	}

	// STATIC ----------------------------------------------------------------------------------------------------------------------------------------------


	// Ouvre le tiroir à partir de la référence d'un motif, sans transaction.
	public static void openDrawer(String ref) {
		openDrawer(ref, null);
	}
	// Ouvre le tiroir à partir de la référence d'un motif et d'une transaction, sans callback.
	public static void openDrawer(String ref, TransactionOuvertureCaisse caisse) {
		Log_Dev.general.i(DrawerManager.class, "mytest", "demande ouverture tiroir");
		openDrawer(ref, caisse, null);
	}
	// Recherche le motif par sa référence puis ouvre le tiroir.
	public static void openDrawer(String ref, TransactionOuvertureCaisse caisse, DrawerCallback drawerCallback) {
		// Escaping adds surrounding quotes, so the value is concatenated into the where clause as
		// a quoted literal.
		ref = DatabaseUtils.sqlEscapeString(ref);
		// The motif may be null when no row matches; the overload below accepts a null motif.
		MotifOuvertureTiroir motif = (MotifOuvertureTiroir) UIFront.get(MotifOuvertureTiroir.class, "ref_motif_ouverture_caisse = " + ref, false);
		openDrawer(motif, caisse, drawerCallback);
	}

	// Ouvre le tiroir avec un motif, une transaction et un callback.
	// Si l'imprimante favorite gère le tiroir caisse, on l'utilise.
	// Sinon on utilise l'imprimante du tiroir caisse de l'appareil.
	// Si aucune imprimante favorite n'est trouvée, on prévient le callback s'il existe.
	public static void openDrawer(@Nullable MotifOuvertureTiroir motif, TransactionOuvertureCaisse transaction, @Nullable DrawerCallback drawerCallback) {
		Log_Dev.caisse.i(DrawerManager.class, "openDrawer", "Ouverture du tiroir caisse, motif : "+ GetterUtil.defaultIfNull(motif, "pas de motif"));
		LMBAbstractPrinter mFavPrinter = LMBPrinterUtils.getFavoriPrinter();
		if(mFavPrinter != null) {
			// Falls back to the device's cash drawer printer only when the favourite printer
			// exists but has no drawer. With no favourite printer, the device printer is never
			// tried.
			if (mFavPrinter.isTiroirCaisse()) {
				DrawerManager drawerManager = new DrawerManager(mFavPrinter.getManager(), motif, transaction, drawerCallback);
				// The returned action id, or -1, is discarded, and the callback is never called on
				// this path.
				drawerManager.openDrawer();
				return;
			}else{
				DeviceModel activeDev = DeviceModel.get();
				LMBAbstractPrinter favPrinter= activeDev.getPrinterForCashDrawer();
				if ( favPrinter != null) {
					DrawerManager printerTypeDrawer = new DrawerManager(favPrinter.getManager(), motif, transaction, drawerCallback);
					printerTypeDrawer.openDrawer();
					return;
				}
			}

		}


		// When both printers exist but neither can open, or the device has no drawer printer, the
		// callback gets nothing.
		if(mFavPrinter == null && drawerCallback != null){ // aucune imprimante favorite
			drawerCallback.onNoPrinter();
		}

	}




	// Le tiroir doit s'ouvrir si le mode d'ouverture correspond
	// et que le type de règlement l'exige ou que le paramètre l'impose pour tous les règlements.
	public static boolean mustOpen(Reglement reg, ReglementMode.OuvertureTiroirCaisseMode mode){
		return mustOpen(reg.getReglementMode(),mode);
	}
	/**
	 * The mode must match exactly; then the payment type decides, unless the global parameter
	 * forces opening for every payment.
	 */
	public static boolean mustOpen(ReglementMode regMode, ReglementMode.OuvertureTiroirCaisseMode openingMode){
		if(regMode.getOuvertureMode() == openingMode){
			return mustOpen(regMode.getReglementType());
		}
		return false;
	}
	private static boolean mustOpen(ReglementType reglementType){
		// Compared as the exact string stored in the configuration.
		return reglementType.mustOpenDrawer() || MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.OPEN_CHASIER_PARAM).equals("open_chaiser_on_all");
	}

	// Indique si le type de règlement a besoin du tiroir caisse.
	public static boolean needDrawer(ReglementMode regMode) {
		return needDrawer(regMode.getReglementType());
	 }

	public static boolean needDrawer(ReglementType reglementType) {
		return reglementType.needDrawer();
	}
}
