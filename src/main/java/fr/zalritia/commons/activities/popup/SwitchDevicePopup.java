/*
 * Shows a popup that lists devices of one kind (printers, payment terminals or cash drawers), lets
 * the user pick one, and either stores it as the favourite or just returns it. Each concrete
 * subclass supplies the device list, the current favourite and the way a new favourite is stored.
 * The base onCreate builds the list, the search field, camera scanning, NFC reading and the
 * buttons. Callers configure and start the popup through Builder, whose options travel as a JSON
 * string extra. The chosen device's UUID comes back in the result intent, and setListener turns it
 * back into a device object through a GetterDevice before calling the caller's
 * ChangeDeviceListener.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.activity.ActivityListener;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import nfc.NFC;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class SwitchDevicePopup extends RCPopupActivity {

	/**
	 * Used both as the request code when the popup is started and as the result code meaning the
	 * validated device was returned as changed. setListener relies on this double role.
	 */
	public final static int RESULT_DEVICE_CHANGED = 6453;
	/**
	 * Result code sent when the validated device already was the favourite, so nothing was stored.
	 * setListener maps it to onSet.
	 */
	public final static int RESULT_DEVICE_SELECTED = 6454;
	/**
	 * Extra key under which onFinish puts the chosen device's UUID into the result intent.
	 */
	public static final String UUID_DEVICE_CHANGED = "uuid_device_changed";

	/**
	 * Collects popup options into a JSON object. open serialises it into the "options" extra,
	 * which getOptions parses back inside the popup.
	 */
	public static class Builder{
		private Class classe;
		private GetterDevice getterDevice = null;
		private JSONObject options;

		private Builder(Class classe){
			options = new JSONObject();
			this.classe = classe;
		}

		private Builder(Class classe, GetterDevice getterDevice) {
			options = new JSONObject();

			this.classe = classe;
			this.getterDevice = getterDevice;
		}

		/**
		 * When true, initAllDevices turns modeFavori off, so validating a device returns it
		 * without storing it as favourite.
		 */
		public Builder setDisabledPrinterMode(boolean disabledMode){
			addOption("disabled_printer_mode", disabledMode);
			return this;
		}

		/**
		 * A blank label leaves the layout's own button text in place.
		 */
		public Builder setLibelleBoutonValider(String libelle){
			addOption("lib_button_validate", libelle);
			return this;
		}


		/**
		 * Only TiroirsCaisse reads this key. PaymentDevices sets a fixed title and Printers keeps
		 * the layout's.
		 */
		public Builder setTitle(String title) {
			addOption("title", title);
			return this;
		}

		public Builder addOption(String key, Object value){
			Utils.JSONUtils.put(options, key, value);
			return this;
		}

		/**
		 * The listener is registered before the popup starts, so its result handler is in place
		 * when the popup finishes. setListener only hooks it up when the context is an
		 * RCFragmentActivity.
		 */
		public void open(Context context, ChangeDeviceListener listener){
			if(listener != null){
				setListener(context, listener, getterDevice);
			}

			Intent intent = new Intent(context, classe);
			intent.putExtra("options", options.toString());
			// Only an Activity can receive a result, so from any other context the popup is
			// started plainly and nothing comes back to the caller.
			if(context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, RESULT_DEVICE_CHANGED);
				((Activity) context).overridePendingTransition(R.anim.slide_enter_from_top, 0);
			}else{
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Lists paired printers. Choosing a new one goes through UiUtils.Printers.setFavori, whose
	 * success or failure is forwarded to the popup's own listener.
	 */
	public static class Printers extends SwitchDevicePopup{

		public static Builder build(){
			// The getter turns the UUID from the result intent back into a printer for the
			// caller's ChangeDeviceListener.
			return build(Printers.class, new GetterDevice<LMBAbstractPrinter>() {
				@Override
				public LMBAbstractPrinter getDeviceByUUID(String uuid) {
					return LMBPrinterUtils.get(uuid);
				}
			});
		}

		@Override
		protected List<DeviceWithStatut> getAllDevices() {
			// Elements are copied one by one because a List<LMBAbstractPrinter> cannot be returned
			// as a List<DeviceWithStatut> directly.
			List<LMBAbstractPrinter> pairedPrinterDevices = LMBPrinterUtils.getPairedPrinterDevices();
			List<DeviceWithStatut> allDevices = new ArrayList<>();
			for(LMBAbstractPrinter paperedDevice : pairedPrinterDevices){
				allDevices.add(paperedDevice);
			}
			return allDevices;
		}

		@Override
		protected LMBAbstractPrinter getFavori() {
			return LMBPrinterUtils.getFavoriPrinter();
		}

		@Override
		protected void setFavori(DeviceWithStatut deviceWithStatut, SetFavoriListener setFavoriListener) {
			UiUtils.Printers.setFavori(this, (LMBAbstractPrinter) deviceWithStatut, new LMBAbstractPrinter.SetFavoriListener() {
				@Override
				public void onSuccess() {
					setFavoriListener.onSuccess();
				}

				@Override
				public void onFailure() {
					setFavoriListener.onError();
				}

			});
		}
	}

	/**
	 * Same flow for payment terminals. onCreate replaces the title and search hint set by the base
	 * class.
	 */
	public static class PaymentDevices extends SwitchDevicePopup{

		public static Builder build(){
			Builder builder = build(PaymentDevices.class, new GetterDevice<RCPaymentDevice>() {
				@Override
				public RCPaymentDevice getDeviceByUUID(String uuid) {
					return RCPaymentDevice.Utils.getByUUID(uuid);
				}
			});
			return builder;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			((TextView)findViewById(R.id.txtTitle)).setText(R.string.changement_tpe);
			TextView searchInput = (TextView)findViewById(R.id.searchPrinter);
			// On tablets the hint is shown as is; otherwise it is wrapped in a small tag so it
			// renders in smaller text.
			if(CommonsCore.isTabMode())
				searchInput.setHint(R.string.config_search_tpe);
			else
				searchInput.setHint(Html.fromHtml("<small>" + getString(R.string.config_search_tpe) + "</small>"));

		}

		@Override
		protected List<DeviceWithStatut> getAllDevices() {
			List<RCPaymentDevice> paymentDevices = RCPaymentDevice.Utils.getPaymentDevices();
			List<DeviceWithStatut> allDevices = new ArrayList<>();
			for(RCPaymentDevice paymentDevice : paymentDevices){
				allDevices.add(paymentDevice);
			}
			return allDevices;
		}

		@Override
		protected RCPaymentDevice getFavori() {
			return RCPaymentDevice.Utils.getFavori();
		}

		@Override
		protected void setFavori(DeviceWithStatut deviceWithStatut, SetFavoriListener setFavoriListener) {
			// This listener must also supply a Context, which comes from the popup's own listener
			// and so from the popup activity.
			UiUtils.PaymentDevices.setFavori(this, (RCPaymentDevice) deviceWithStatut, new PaymentDevice.SetFavoriListener() {
				@Override
				public void onSuccess() {
					setFavoriListener.onSuccess();
				}

				@Override
				public void onFailure() {
					setFavoriListener.onError();
				}

				@Override
				public Context getContext() {
					return setFavoriListener.getContext();
				}
			});
		}
	}

	/**
	 * Cash drawers come from TerminalCaisseHolder instead of a device registry, and the caller can
	 * set the title.
	 */
	public static class TiroirsCaisse extends SwitchDevicePopup{

		public static Builder build(Context context){
			Builder builder = build(TiroirsCaisse.class, new GetterDevice<LMBTiroirCaisse>() {
				@Override
				public LMBTiroirCaisse getDeviceByUUID(String uuid) {
					String uuidCol = new LMBTiroirCaisse().getUuidCol();
					// Looks the drawer up in the database by matching its UUID column against the
					// returned UUID.
					return UIFront.get(LMBTiroirCaisse.class, uuidCol + " = '"+ uuid + "'");
				}
			});

			// When the terminal has no drawer yet, the title asks the user to select one.
			// Otherwise onCreate falls back to its default title.
			if (!TerminalCaisseHolder.getInstance().hasTiroir()) {
				builder.setTitle(context.getString(R.string.select_tiroir_caisse));
			}

			return builder;
		}


		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			((TextView)findViewById(R.id.txtTitle)).setText(GetterUtil.getString(options, "title", "Changement de tiroir caisse"));
			EditText searchInput = (EditText)findViewById(R.id.searchPrinter);
			if(CommonsCore.isTabMode())
				searchInput.setHint(R.string.config_search_drawer);
			else
				searchInput.setHint(Html.fromHtml("<small>" + getString(R.string.config_search_drawer) + "</small>"));

		}

		@Override
		protected List<DeviceWithStatut> getAllDevices() {
			List<LMBTiroirCaisse> tiroirCaisseAvailable = TerminalCaisseHolder.getInstance().getTiroirCaisseAvailable();
			List<DeviceWithStatut> allDevices = new ArrayList<>();
			for(LMBTiroirCaisse tiroirCaisse : tiroirCaisseAvailable){
				allDevices.add(tiroirCaisse);
			}
			return allDevices;
		}

		@Override
		protected LMBTiroirCaisse getFavori() {
			return TerminalCaisseHolder.getInstance().getTiroirCaisse();
		}

		@Override
		protected void setFavori(DeviceWithStatut deviceWithStatut, SetFavoriListener setFavoriListener) {
			// Storing the drawer completes within this call, so success is reported right away and
			// onError is never called here.
			TerminalCaisseHolder.getInstance().setTiroirCaisse((LMBTiroirCaisse) deviceWithStatut, getString(R.string.select_popup), true);
			setFavoriListener.onSuccess();
		}
	}

	/**
	 * onSelected receives the resolved device after a RESULT_DEVICE_CHANGED result, or null when
	 * the popup ends with any other code than the two device results. onSet does nothing unless
	 * overridden.
	 */
	public interface ChangeDeviceListener<T>{
		public void onSelected(T selectedDevice);
		default public void onSet(T selectedDevice){

		};

	}

	/**
	 * Resolves the UUID from the result intent into the device object handed to
	 * ChangeDeviceListener.
	 */
	public interface GetterDevice<T>{
		public T getDeviceByUUID(String UUID);
	}


	/**
	 * Lets subclasses report the outcome of setFavori back to onValidate. getContext returns the
	 * popup activity.
	 */
	private interface SetFavoriListener{
		void onSuccess();
		void onError();
		Context getContext();
	}

	/**
	 * Turned off by the disabled_printer_mode option. Validation then returns the selection
	 * without calling setFavori.
	 */
	protected boolean modeFavori = true;
	/**
	 * allDevices is the full list from the subclass, and devices is the list shown before any
	 * search. onBarcodeScanned filters names in devices but matches identification values in
	 * allDevices.
	 */
	protected List<DeviceWithStatut> allDevices;
	protected List<DeviceWithStatut> devices = new ArrayList<>();
	/**
	 * Current selection. It starts as the favourite, changes on row clicks, and is reset to the
	 * favourite when setFavori fails.
	 */
	protected DeviceWithStatut deviceSelected;
	private NFC nfc;
	protected JSONObject options;

	protected DeviceAdapter deviceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The current favourite is the initial selection, so its row is marked when the list is
		// first drawn.
		deviceSelected =  getFavori();
		super.onCreate(savedInstanceState);

		setContentView(CommonsCore.isTabMode() ? R.layout.popup_switch_printer : R.layout.p_popup_switch_printer);

		// Options must be parsed before initAllDevices, which reads the printer mode and the
		// button label from them.
		getOptions();

		initAllDevices();

		View viewById = findViewById(R.id.btnClose);
		viewById.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log_User.logClick(Log_User.Element.POPUP_SWITCH_DEVICE_CROSS);
				KeyboardUtils.hideKeyboard(getActivity());
				// Closing with the cross sets no result, so a registered listener gets
				// onSelected(null).
				onFinish(null, false);
			}
		});
		DisplayUtils.clickEffect(viewById);

		deviceAdapter = new DeviceAdapter((LinearLayout) findViewById(R.id.containerPrinters));
		deviceAdapter.setItems(devices);
		deviceAdapter.notifyDataSetChanged();

		final TextView search = ((TextView)findViewById(R.id.searchPrinter));
		// Each edit refilters the list through the same path as scanned codes, so typing either a
		// device name or its identification value works.
		search.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String code = search.getText().toString();
				onBarcodeScanned(code);
			}
		});

		// The base hint names printers. PaymentDevices and TiroirsCaisse replace it after this
		// method returns.
		if(CommonsCore.isTabMode())
			search.setHint(R.string.config_search_printer);
		else
			search.setHint(Html.fromHtml("<small>" + getString(R.string.config_search_printer) + "</small>"));

		viewById = findViewById(R.id.btnScan);
		viewById.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
			@Override
			public void performClick(View v) {
				ScannerUtils.startCamera(SwitchDevicePopup.this, new BarCodeListener() {
					@Override
					public void onBarCodeScanned(String barcode) {
						onBarcodeScanned(barcode);
					}
				});
			}
		});
		DisplayUtils.addRippleEffect(viewById);

		// NFC tag IDs are handled like scanned barcodes. The reader is stopped in onFinish.
		nfc = NFC.start(this, new ActivityListener(), new NFC.OnReceivedID() {
			@Override
			protected void run(String s) {
				onBarcodeScanned(s);
			}
		});

		TextView btnValider = (TextView) findViewById(R.id.btnValider);
		btnValider.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
			@Override
			public void performClick(View v) {
				onValidate();
			}
		});
		DisplayUtils.addRippleEffect(btnValider);
	}

	protected abstract DeviceWithStatut getFavori();
	protected abstract List<DeviceWithStatut> getAllDevices();
	protected abstract void setFavori(DeviceWithStatut deviceWithStatut, SetFavoriListener setFavoriListener);

	private void getOptions(){
		options = Utils.JSONUtils.getJSONObject(getIntent().getStringExtra("options"));
	}

	private void initAllDevices() {
		allDevices = getAllDevices();

		// Both branches copy every device into the displayed list; the option only changes
		// modeFavori.
		if(GetterUtil.getBoolean(options, "disabled_printer_mode", false)){
			modeFavori = false;
			for(DeviceWithStatut device : allDevices){
				devices.add(device);
			}
		}else {
			for(DeviceWithStatut device : allDevices){
				devices.add((device));
			}
		}

		String libelleBoutonValider = GetterUtil.getString(options, "lib_button_validate", "");
		if(StringUtils.isNotBlank(libelleBoutonValider)){
			((TextView)findViewById(R.id.btnValider)).setText(libelleBoutonValider);
		}
	}

	private final void onValidate(){
		// There are four outcomes. With no selection the popup ends with no result. With the
		// current favourite it ends with RESULT_DEVICE_SELECTED. With another device and
		// modeFavori off it ends with RESULT_DEVICE_CHANGED without storing anything. Otherwise
		// setFavori runs, and the popup only closes once that succeeds.
		if(deviceSelected != null){
			if(!deviceSelected.isFavori()) {
				if(modeFavori) {
					setFavori(deviceSelected, new SetFavoriListener() {
						@Override
						public void onSuccess() {
							// The device is marked usable and saved before the popup returns it as
							// changed.
							deviceSelected.setUtilisable();
							deviceSelected.saveDevice();

							onFinish(deviceSelected, true);
						}

						@Override
						public void onError() {
							// On failure the popup stays open. The device is saved only if
							// setUtilisable returns true, and the selection mark goes back to the
							// favourite.
							if(deviceSelected.setUtilisable()){
								deviceSelected.saveDevice();
							}

							deviceSelected = getFavori();//on réassigne la sélection à l'actuel.
							deviceAdapter.notifyDataSetChanged();
						}

						@Override
						public Context getContext() {
							return getActivity();
						}
					});
				}else{
					onFinish(deviceSelected, true);
				}
			}else{
				onFinish(deviceSelected, false);
			}
		}else{
			onFinish(null, false);
		}
	}

	/**
	 * Builds the visible list in two passes. The first keeps devices whose name contains the code,
	 * ignoring case. The second adds any other device whose identification value equals the code
	 * exactly. For example, code "bar" keeps a device named "Caisse Bar", while an empty code
	 * matches every name and so shows every displayed device.
	 */
	protected void onBarcodeScanned(String code) {
		List<DeviceWithStatut> res = new ArrayList<>();

		for(DeviceWithStatut statut : devices){
			if(statut.getName().toLowerCase().contains(code.toLowerCase())){
				res.add(statut);
			}
		}

		for(DeviceWithStatut statut : allDevices){
			// The contains check stops a device already found by name from being added twice.
			if(!res.contains(statut)){
				try {
					if (statut.getIdentificationValue().equals(code)) {
						res.add(statut);
					}
				}catch (Exception e){// device without a usable identification value: ignored
				}
			}
		}

		// The adapter now shows the filtered list. devices itself is left unchanged for the next
		// search.
		deviceAdapter.setItems(res);
		deviceAdapter.notifyDataSetChanged();
	}

	/**
	 * Draws one row per device into a LinearLayout. Every notifyDataSetChanged redraws all rows,
	 * so the selection mark moves.
	 */
	private class DeviceAdapter extends LinearLayoutAdapter {

		public DeviceAdapter(LinearLayout contentView) {
			super(contentView);
			// Clears any views already in the container so that only adapter rows are shown.
			contentView.removeAllViews();
		}

		@Override
		public View createView(Object item, int position) {
			return getLayoutInflater().inflate(R.layout.p_switch_printer_item_line, null);
		}

		@Override
		public void populateView(Object item, View view, int position) {
			final DeviceWithStatut device = (DeviceWithStatut) item;
			((TextView) view.findViewById(R.id.txt_label_item)).setText(device.getName());

			View selected = view.findViewById(R.id.img_selected_item);
			// The mark compares UUIDs, so a row is marked even when it is a different object from
			// deviceSelected. INVISIBLE keeps the icon's space in unselected rows.
			if(deviceSelected != null && device.getUUID().equals( deviceSelected.getUUID())){
				selected.setVisibility(View.VISIBLE);
			}else{
				selected.setVisibility(View.INVISIBLE);
			}

			view.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					// Clicking the selected row again does nothing. Any other row becomes the
					// selection, and all rows are redrawn.
					if(deviceSelected != device){
						deviceSelected = device;
						notifyDataSetChanged();
					}
				}
			});
			DisplayUtils.addRippleEffect(R.color.gris_clair, view);
		}
	}

	/**
	 * Stops NFC, then sets a result only for a non-null device. The result is
	 * RESULT_DEVICE_CHANGED when modificationRealisee is true and RESULT_DEVICE_SELECTED
	 * otherwise, with the UUID in the activity's own intent either way.
	 */
	protected void onFinish(DeviceWithStatut deviceWithStatut, boolean modificationRealisee) {
		nfc.stop();

		if(deviceWithStatut != null){
			String uuid = deviceWithStatut.getUUID();
			getIntent().putExtra(UUID_DEVICE_CHANGED, uuid);
			if(modificationRealisee){
				setResult(RESULT_DEVICE_CHANGED, getIntent());
			}else{
				setResult(RESULT_DEVICE_SELECTED, getIntent());
			}
		}

		finish();
	}

	/**
	 * Registers a one-shot handler on the calling RCFragmentActivity. On the first result with
	 * request code RESULT_DEVICE_CHANGED, it unregisters itself, resolves the returned UUID with
	 * the getter and calls onSelected or onSet. Any other result code, such as a close without a
	 * result, gives onSelected(null). Other contexts get no handler.
	 */
	protected static void setListener(Context context, final ChangeDeviceListener listener, final GetterDevice getter) {
		if(listener!=null) {
			if (context instanceof RCFragmentActivity) {
				final RCFragmentActivity activity = ((RCFragmentActivity)context);
				final ActivityListener activityListener = new ActivityListener();
				activityListener.setOnActivityResultListener(new ActivityListener.OnActivityResultListener() {
					@Override
					public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
						if (requestCode == RESULT_DEVICE_CHANGED) {
							activity.removeActivityListener(activityListener);
							if (resultCode == SwitchDevicePopup.RESULT_DEVICE_CHANGED) {
								String uuidDeviceChanged = data.getStringExtra(UUID_DEVICE_CHANGED);
								Object device = getter.getDeviceByUUID(uuidDeviceChanged);
								listener.onSelected(device);
							} else if (resultCode == SwitchDevicePopup.RESULT_DEVICE_SELECTED) {
								String uuidDeviceChanged = data.getStringExtra(UUID_DEVICE_CHANGED);
								Object device = getter.getDeviceByUUID(uuidDeviceChanged);
								listener.onSet(device);
							} else {
								listener.onSelected(null);
							}
						}
						return false;
					}
				});

				activity.addActivityListener(activityListener);
			}
		}
	}

	/**
	 * Used by each subclass's build to tie the popup class to its device getter.
	 */
	static Builder build(Class classe, GetterDevice getterDevice){
		return new Builder(classe, getterDevice);
	}

}
