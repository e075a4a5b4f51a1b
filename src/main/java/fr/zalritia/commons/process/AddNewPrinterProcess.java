/*
 * Guides the user through registering a new printer. The user first picks automatic search,
 * network entry or a paired Bluetooth device, and the process runs until the printer is saved.
 * Every path ends in addNewDevice, which refuses a printer already registered, asks for a Bixolon
 * model when needed, makes a first printer the favourite or else checks its connection, then saves
 * it and notifies the listener. Automatic search runs searchDevices on each available brand, and
 * ResultSearchDevice merges their unique results into one list dialog. The searching flag, the
 * progress overlay and resultSearchDevice are shared by these steps: results are kept only while
 * searching is true, and closePopupSearchDevices drops the collected list. A nested
 * SearchAndBindDevices can run Bluetooth discovery and offer pairing one device at a time, holding
 * back the results dialog while prompts remain.
 */
package fr.zalritia.commons.process;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.communication.SpinnerPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBBluetoothPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.printers.LMBNetworkPrinter;
import fr.zalritia.core.printer.printers.LMBXPrinterPrinter;
import fr.zalritia.core.printer.printers.bixolon.LMBBixolonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.activity.ActivityListenable;
import fr.zalritia.core.utils.activity.ActivityListener;
import fr.zalritia.tpe.PaymentDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Process permettant d'ajouter une imprimante.
 * Utilisable avec n'importe quel type de connexion. Se base sur les classes {@link fr.zalritia.core.printer.printers.LMBAbstractPrinter} pour ajouter les appareils
 * Se lance avec la méthode {@link #start(Activity, AddNewPrinterProcessListener)}
 */
public class AddNewPrinterProcess {
    /**
     * Host activity used for every popup, string lookup, activity result and Bluetooth receiver
     * registration.
     */
    private Activity activity;
    /**
     * Receives onNewPrinterAdded once a printer has been marked usable and saved.
     */
    private AddNewPrinterProcessListener listener;

    /**
     * Overlay shown during automatic search. It is dismissed when the results dialog first opens,
     * or when the user taps it to cancel.
     */
    private LMBSVProgressHUD progressHUD;
    /**
     * True from searchDevices until stopSearchDevices. Results that arrive while it is false are
     * dropped, and the results dialog does not open.
     */
    private boolean searching = false;

    /**
     * Collects brand search results. searchDevices creates it lazily and closePopupSearchDevices
     * clears it, so a later search starts from an empty list.
     */
    private ResultSearchDevice resultSearchDevice;
    /**
     * Bluetooth discovery and pairing helper. While it reports devices to bond, the results dialog
     * is deferred.
     */
    private SearchAndBindDevices searchAndBondDevices;
    private int addresseLength;

    //#region Type de recherche
    private Selectable automatiqueSearch = new Selectable() {
        @Override
        public String getLabel(Context context) {
            return CommonsCore.getResourceString(activity, R.string.printer_auto_search);
        }

        @Override
        public long getId() {
            // Id 1 selects automatic search in the first-level listener. The three ids must stay
            // distinct because choices are matched by id, not by object.
            return 1;
        }
    };

    /**
     * Id 2 routes to the popup that chooses the network printer brand.
     */
    private Selectable networkPrinter = new Selectable() {
        @Override
        public String getLabel(Context context) {
            return CommonsCore.getResourceString(activity, R.string.wifi);
        }

        @Override
        public long getId() {
            return 2;
        }
    };

    /**
     * Id 3 routes to the list of paired Bluetooth devices. It is only offered when at least one
     * paired device is not yet registered.
     */
    private Selectable bluetoothDevices = new Selectable() {
        @Override
        public String getLabel(Context context) {
            return CommonsCore.getResourceString(activity, R.string.display_devices_bluetooth);
        }

        @Override
        public long getId() {
            return 3;
        }
    };
    //#endregion

    /**
     * Constructeur privé
     *
     * @param activity
     * @param listener
     */
    private AddNewPrinterProcess(Activity activity, AddNewPrinterProcessListener listener) {
        // The constructor opens the first popup itself, so start keeps no reference. The instance
        // lives on through the listeners it installs.
        this.activity = activity;
        this.listener = listener;
        //Sur Albert, on ne propose pas de choisir le type de connexion, on lance directement la recherche automatique
        if (DeviceModel.get() instanceof DeviceModel.Albert) {
            // On an Albert device the connection type choice is skipped and automatic search
            // starts at once. getAvailableDevices then limits that search to AEVI.
            onClickSearchDevices();
        } else {
            showPrintersChoice();
        }
    }

    /**
     * Méthode static permettant de lancer ce process
     *
     * @param activity
     * @param listener
     */
    public static void start(Activity activity, AddNewPrinterProcessListener listener) {
        // The new instance is discarded here. Its popups and callbacks hold everything needed to
        // continue.
        new AddNewPrinterProcess(activity, listener);
    }

    /**
     * Permet d'afficher la liste des choix possible avec les categories "Automatique" , "Réseau" et "Bluetooth"
     */
    private void showPrintersChoice() {
        // Paired devices are filtered before the popup is built, so the Bluetooth entry can be
        // hidden when none remain. The same filtered list is handed to onDisplayDevicesBluetooth.
        List<BluetoothDevice> pairedDevices = BluetoothUtils.getPairedDevices();
        final List<SelectableBluetoothDevice> items = new ArrayList<>();

        //Pour chaque périphérique bluetooth appairé, on le map dans un Type Selectable pour pouvoir les afficher dans la liste des choix possibles
        for (BluetoothDevice pairedDevice : pairedDevices) {
            // Matching is by Bluetooth address, so a paired device already registered as a printer
            // is left out.
            if (!LMBPrinterUtils.isAlreadyAddedByAddress(pairedDevice.getAddress())) {
                //Si l'imprimante n'est pas déjà ajoutée, on l'ajoute pour être utilisée
                items.add(new SelectableBluetoothDevice(pairedDevice));
            }
        }

        //Affichage le popup avec la liste
        RadioPopupNice popup = new RadioPopupNice(CommonsCore.getResourceString(activity, R.string.select_printer_type));
        popup.setHorizontalButtons();
        popup.addSelectableItem(automatiqueSearch);
        popup.addSelectableItem(networkPrinter);
        // Example: two paired devices that are both already registered leave items empty, and the
        // popup offers only automatic and network.
        if (!items.isEmpty()) {
            popup.addSelectableItem(bluetoothDevices);
        }
        //Définit la réponse à cette liste
        popup.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
            @Override
            public void onChoiceDone(Selectable choice) {
                // The choice is compared by id with the three field selectables. Any other id does
                // nothing.
                long choiceId = choice.getId();
                if (choiceId == networkPrinter.getId()) {
                    //Rehcerche des imprmante en wifi
                    onSearchNetworkDevice();
                } else if (choiceId == automatiqueSearch.getId()) {
                    //Recherche automatique par marque d'imprimante
                    onClickSearchDevices();
                } else if (choiceId == bluetoothDevices.getId()) {
                    //Ajoute une nouvelle imprmante en bluetooth
                    onDisplayDevicesBluetooth(items);
                }
            }
        });
        popup.show(activity);
    }

    /**
     * Permet de lancer la recherche automatique des périphériques
     */
    private void onClickSearchDevices() {
        // The overlay goes up before the searches start, so it is visible while brand results
        // arrive. Tapping it runs OnClickCancelProgressSearchDevices.
        progressHUD = new LMBSVProgressHUD(activity, CommonsCore.getResourceString(activity, R.string.acquisition_periph), true, true);
        progressHUD.showInView();
        progressHUD.setComment(CommonsCore.getResourceString(activity, R.string.acquisition_periph_cancel));
        progressHUD.setOnClickListener(new OnClickCancelProgressSearchDevices());
        searchDevices();
    }

    /**
     * Permet d'arrêter la recherche
     */
    private void stopSearchAndBindDevices() {
        // Does nothing when no helper exists. Clearing the field makes a second call a no-op as
        // well.
        if (searchAndBondDevices != null) {
            searchAndBondDevices.destroy();
            searchAndBondDevices = null;
        }
    }

    /**
     * Appelé si on choisi d'ajouter une imprimante en bluetooth
     * On affiche la liste des périphériques bluetooth appairés qui ne sont pas encore ajoutés.
     *
     * @param items liste des périphériques bluetooth à afficher
     */
    private void onDisplayDevicesBluetooth(final List<SelectableBluetoothDevice> items) {
        //Affichage du popup
        RadioPopupNice popup = new RadioPopupNice(CommonsCore.getResourceString(activity, R.string.display_devices_bluetooth));
        // These items were already filtered against registered printers by showPrintersChoice.
        popup.setSelectableItems(items);
        popup.setHorizontalButtons();
        popup.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
            @Override
            public void onChoiceDone(Selectable choice) {
                //Un périphérique bluetooth est sélectioné, on l'ajoute comme imprimante à utiliser
                LMBAbstractPrinter device = new LMBBluetoothPrinter(((SelectableBluetoothDevice) choice).device);
                addNewDevice(device);
            }
        });
        popup.show(activity);
    }

    /**
     * Appelé si on choisit de rechercher une iimprimante réseau
     */
    private void onSearchNetworkDevice() {
        //On ouvre une fenêtre dans laquelle on peut choisir l'API du type d'imprmante
        RadioPopupNice radioPopupNice = new RadioPopupNice(CommonsCore.getResourceString(activity, R.string.select_printer_type));
        // These ids are separate from the first-level ones: 0 XPrinter, 2 Bixolon, 3 Epson, and 1
        // the free-form network entry. The listener below matches on them.
        radioPopupNice.addSelectableItem(new Selectable() {
            @Override
            public String getLabel(Context context) {
                return CommonsCore.getResourceString(activity, R.string.printer_type_xprinter);
            }

            @Override
            public long getId() {
                return 0;
            }
        });
        radioPopupNice.addSelectableItem(new Selectable() {
            @Override
            public String getLabel(Context context) {
                return CommonsCore.getResourceString(activity, R.string.printer_type_bixolon);
            }

            @Override
            public long getId() {
                return 2;
            }
        });
        radioPopupNice.addSelectableItem(new Selectable() {
            @Override
            public String getLabel(Context context) {
                return CommonsCore.getResourceString(activity, R.string.printer_type_epson);
            }

            @Override
            public long getId() {
                return 3;
            }
        });
        radioPopupNice.addSelectableItem(new Selectable() {
            @Override
            public String getLabel(Context context) {
                return context.getString(R.string.autre);
            }

            @Override
            public long getId() {
                return 1;
            }
        });
        radioPopupNice.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
            @Override
            public void onChoiceDone(Selectable choice) {
                long choiceId = choice.getId();
                if (choiceId == 0) {
                    onClickXPrinterNetwork();
                } else if (choiceId == 2) {
                    onClickBixolonNetwork();
                } else if (choiceId == 3) {
                    onClickEpsonNetwork();
                } else if (choiceId == 1) {
                    onClickAutomaticNetwork();
                }
            }
        });
        radioPopupNice.setHorizontalButtons();
        // Closing this popup also stops the Bluetooth discovery helper if one is running.
        radioPopupNice.setOnDismissListener((dialog) -> {
            stopSearchAndBindDevices();
        });
        radioPopupNice.show(activity);
    }

    /**
     * Appelé si on a choisi d'ajouter une imprimante de type expréimentale. On demande d'entrer une adresse IP, et on suppose que l'imprmante EST UNE XPRINTER
     */
    private void onClickXPrinterNetwork() {
        InputPopupNice inputPopupNice = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.network_printer_title));
        inputPopupNice.setHint("192.168.1.XXX");
        inputPopupNice.setOnValidateListener((adresse) -> {
            // Only blank input is refused; the address format is not checked.
            if (StringUtils.isAnyBlank(adresse)) {
                MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.connect_missing_input), CommonsCore.getResourceString(activity, R.string.error));
                return;
            } else if (LMBPrinterUtils.isAlreadyAddedByAddress(adresse)) {
                LMBAbstractPrinter printerByAddress = LMBPrinterUtils.getByAddress(adresse);
                if (printerByAddress != null) {
                    MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.printer_address_already_exists, printerByAddress.getDeviceName()), CommonsCore.getResourceString(activity, R.string.error));
                    return;
                }
            }
            LMBAbstractPrinter device =
                    new LMBXPrinterPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK,
                            adresse);
            // addNewDevice still checks isAlreadyAdded against the printer object itself.
            addNewDevice(device);
            KeyboardUtils.hideKeyboard(activity);
        });
        inputPopupNice.show(activity);
    }

    /**
     * Objet utilse popur ajouter une imprmante réseau (adresse IP et modèle)
     */
    private class Device {
        /**
         * Mutable holder shared by the address callback and the model callback. The anonymous
         * classes can only capture a final reference, so the typed address is stored here and read
         * once the model is chosen.
         */
        String ip;
        String model;
    }

    /**
     * Appelé si on a choisi d'ajouter une imprimante de type Bixolon. On demande d'entrer une adresse IP, et on suppose que l'imprmante EST UNE BIXOLON
     */
    private void onClickBixolonNetwork() {
        final Device device = new Device();
        InputPopupNice inputPopupNice = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.network_printer_title));
        inputPopupNice.setHint("192.168.1.XXX");
        inputPopupNice.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
            @Override
            public void onValidated(String adresse) {
                // The duplicate address check runs before the model popup, so a known address
                // never reaches the model step.
                if (LMBPrinterUtils.isAlreadyAddedByAddress(adresse)) {
                    LMBAbstractPrinter printerByAddress = LMBPrinterUtils.getByAddress(adresse);
                    if (printerByAddress != null) {
                        MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.printer_address_already_exists, printerByAddress.getDeviceName()), CommonsCore.getResourceString(activity, R.string.error));
                        return;
                    }
                }
                device.ip = adresse;
                // The address is not blank-checked yet. The check below covers address and model
                // together, so a blank address is reported only after the model popup.
                chooseBixolonModel(new OnChooseBixolonModel() {
                    @Override
                    public void onChoose(String modele) {
                        device.model = modele;

                        if (StringUtils.isAnyBlank(device.ip, device.model)) {
                            MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.connect_missing_input), CommonsCore.getResourceString(activity, R.string.warning));
                            return;
                        }
                        // addNewDevice sees an LMBBixolonPrinter and asks for the model again
                        // through chooseBixolonModel. That second choice is applied with
                        // setModelName before saving.
                        LMBAbstractPrinter newPrinter =
                                new LMBBixolonPrinter(activity,
                                        LMBAbstractPrinter.CONNEXION_TYPE.NETWORK,
                                        device.model,
                                        device.ip);
                        addNewDevice(newPrinter);
                        KeyboardUtils.hideKeyboard(activity);
                    }
                });
            }
        });
        inputPopupNice.show(activity);
    }

    /**
     * Interface permettant de communiquer que l'on a choisi un modèle d'imprimante BIxolon
     */
    private interface OnChooseBixolonModel {
        /**
         * Receives the chosen Bixolon model name as a string.
         */
        void onChoose(String modele);
    }

    /**
     * Interface permettant de communiquer que l'on a choisi un modèle d'imprimante Epson
     */
    private interface OnChooseEpsonModel {
        /**
         * Receives the chosen Epson model, already converted to a string.
         */
        void onChoose(String modele);
    }

    /**
     * Appelé si on a choisi d'ajouter une imprimante de type Epson. On demande d'entrer une adresse IP, et on suppose que l'imprmante EST UNE EPSON
     */
    private void onClickEpsonNetwork() {
        // Same flow as the Bixolon entry: address, duplicate check, model popup, then a combined
        // blank check.
        final Device device = new Device();
        InputPopupNice inputPopupNice = new InputPopupNice(CommonsCore.getResourceString(activity, R.string.network_printer_title));
        inputPopupNice.setHint("192.168.1.XXX");
        inputPopupNice.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
            @Override
            public void onValidated(String adresse) {
                if (LMBPrinterUtils.isAlreadyAddedByAddress(adresse)) {
                    LMBAbstractPrinter printerByAddress = LMBPrinterUtils.getByAddress(adresse);
                    if (printerByAddress != null) {
                        MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.printer_address_already_exists, printerByAddress.getDeviceName()), CommonsCore.getResourceString(activity, R.string.error));
                        return;
                    }
                }
                device.ip = adresse;
                chooseEpsonModel(new OnChooseEpsonModel() {
                    @Override
                    public void onChoose(String modele) {
                        device.model = modele;

                        if (StringUtils.isAnyBlank(device.ip, device.model)) {
                            MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.connect_missing_input), CommonsCore.getResourceString(activity, R.string.warning));
                            return;
                        }
                        LMBAbstractPrinter newPrinter =
                                new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK,
                                        device.model+" "+device.ip,
                                        device.ip,
                                        "");
                        addNewDevice(newPrinter);
                        KeyboardUtils.hideKeyboard(activity);
                    }
                });
            }
        });
        inputPopupNice.show(activity);
    }

    /**
     * Offers every value of LMBEpsonPrinter.EpsonModels. On validation, the selected value is
     * passed through GetterUtil.getString and handed to the listener.
     */
    private void chooseEpsonModel(final OnChooseEpsonModel listener) {
        final SpinnerPopupNice modelPopup = new SpinnerPopupNice(activity,
                CommonsCore.getResourceString(activity, R.string.network_printer_title_model),
                Arrays.asList(LMBEpsonPrinter.EpsonModels.values()));
        modelPopup.setOnValidateListener(new SpinnerPopupNice.OnSpinnerPopupValidatedListener() {
            @Override
            public void onValidated() {
                listener.onChoose(GetterUtil.getString(modelPopup.getSelectedItem()));
            }
        });
        modelPopup.show();
    }

    /**
     * Offers the entries of the modelList array resource. The selected item is cast to String
     * before reaching the listener.
     */
    private void chooseBixolonModel(final OnChooseBixolonModel listener) {
        final SpinnerPopupNice modelPopup = new SpinnerPopupNice(activity,
                CommonsCore.getResourceString(activity, R.string.network_printer_title_model),
                CommonsCore.getResourceArray(activity, R.array.modelList));
        modelPopup.setOnValidateListener(new SpinnerPopupNice.OnSpinnerPopupValidatedListener() {
            @Override
            public void onValidated() {
                listener.onChoose((String) modelPopup.getSelectedItem());
            }
        });
        modelPopup.show();
    }

    /**
     * Appelé si on a choisi d'ajouter une imprimante de type inconnue. On demande d'entrer une adresse IP, un nom, et un nom de queue, et un port
     */
    private void onClickAutomaticNetwork() {
        // Built from a custom layout instead of a popup class, so the code dismisses it itself
        // from both the cross and the validate button.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View messagePopupNice = activity.getLayoutInflater().inflate(R.layout.popup_add_network_printer, null, false);
        final EditText edtName = (EditText) messagePopupNice.findViewById(R.id.network_printer_label);
        final EditText edtIpAddress = (EditText) messagePopupNice.findViewById(R.id.network_printer_ipaddress);
        final EditText edtPort = (EditText) messagePopupNice.findViewById(R.id.network_printer_port);
        final EditText edtQueue = (EditText) messagePopupNice.findViewById(R.id.network_printer_queue);
        View deletePrinter = messagePopupNice.findViewById(R.id.cross);
        View validate = messagePopupNice.findViewById(R.id.button);
        // The cross only hides the keyboard and closes the dialog; nothing is saved.
        deletePrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(activity, edtName);
                dialog.dismiss();
            }
        });
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String label = edtName.getText().toString();
                String ipAddress = edtIpAddress.getText().toString();
                String port = edtPort.getText().toString();
                String queue = edtQueue.getText().toString();
                // Duplicates are checked before blank fields, so an already registered address is
                // reported even when other fields are empty.
                if (LMBPrinterUtils.isAlreadyAddedByAddress(ipAddress)) {
                    LMBAbstractPrinter printerByAddress = LMBPrinterUtils.getByAddress(ipAddress);
                    if (printerByAddress != null) {
                        MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.printer_address_already_exists, printerByAddress.getDeviceName()), CommonsCore.getResourceString(activity, R.string.error));
                        return;
                    }
                }
                // All four fields must be filled. If one is missing, a warning appears and the
                // dialog stays open for correction.
                if (StringUtils.isAnyBlank(label, ipAddress, port, queue)) {
                    MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.connect_missing_input), CommonsCore.getResourceString(activity, R.string.warning));
                } else {
                    int portNumber;
                    try {
                        // A non-numeric port such as "91a0" throws NumberFormatException. The same
                        // warning is shown and the dialog stays open.
                        portNumber = Integer.parseInt(port);
                    } catch (NumberFormatException e) {
                        MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.connect_missing_input), CommonsCore.getResourceString(activity, R.string.warning));
                        return;
                    }
                    // Only the label, address and parsed port are given to the printer.
                    LMBAbstractPrinter device = new LMBNetworkPrinter(label, ipAddress, portNumber);
                    addNewDevice(device);
                    KeyboardUtils.hideKeyboard(activity, edtName);
                    // The dialog closes only after addNewDevice has been started.
                    dialog.dismiss();
                }
            }
        });
        dialog.setView(messagePopupNice, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Appelé si le péripérique ajouté l'a déjà été
     */
    private void periphAlreadyUsed() {
        // Shown when addNewDevice finds the printer already registered. Yes reopens the
        // first-level choice; no ends the process.
        YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.periph_already_added),
                CommonsCore.getResourceString(activity, R.string.warning));
        yesNoPopupNice.setYesButtonText(CommonsCore.getResourceString(activity, R.string.yes));
        yesNoPopupNice.setNoButtonText(CommonsCore.getResourceString(activity, R.string.no));
        yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean resultYesNo) {
                if (resultYesNo) {
                    showPrintersChoice();
                }
            }
        });
        yesNoPopupNice.show(this.activity);
    }

    /**
     * Lance les recherches automatique de chaque API popur tous les périphériques
     */
    private void searchDevices() {
        // Set before any brand search starts, so early results are not dropped by onDeviceFound.
        searching = true;
        // Reused across repeated calls, for example after a pairing succeeds. Devices found
        // earlier stay in the list, and an open dialog just refreshes.
        if (resultSearchDevice == null) {
            resultSearchDevice = new ResultSearchDevice("");
        }
        // Every brand reports through the same listener, which merges and deduplicates the
        // results.
        for (LMBAbstractPrinter.DEVICE_MARQUE deviceMarque : getAvailableDevices()) {
            deviceMarque.searchDevices(activity, resultSearchDevice);
        }
    }

    /**
     * Permet de mapper et de renvoyer les périphérique disponible (avec une API connue)
     *
     * @return
     */
    private static List<LMBAbstractPrinter.DEVICE_MARQUE> getAvailableDevices() {
        // On Albert only AEVI is searched; on other devices every brand except AEVI. Example: with
        // brands A, B and AEVI, a non-Albert device searches A and B.
        List<LMBAbstractPrinter.DEVICE_MARQUE> available = new ArrayList<>();
        if (DeviceModel.get() instanceof DeviceModel.Albert) {
            available.add(LMBAbstractPrinter.DEVICE_MARQUE.AEVI);
        } else {
            for (LMBAbstractPrinter.DEVICE_MARQUE dm : LMBAbstractPrinter.DEVICE_MARQUE.values()) {
                if (dm != LMBAbstractPrinter.DEVICE_MARQUE.AEVI) {
                    available.add(dm);
                }
            }
        }
        return available;
    }

    /**
     * Stoppe la recherche de chaque marque de périphérique
     */
    private void stopSearchDevices() {
        // Iterates every brand rather than getAvailableDevices, so the stop covers whichever set
        // was started on either device model.
        for (LMBAbstractPrinter.DEVICE_MARQUE deviceMarque : LMBAbstractPrinter.DEVICE_MARQUE.values()) {
            deviceMarque.stopSearchDevices();
        }
        // Clearing the flag makes late results ignored and stops showPopup from opening the
        // dialog.
        searching = false;
    }

    /**
     * Permet de fermer les popups de recherche et stoppe toutes les recherches par APi
     */
    private void closePopupSearchDevices() {
        // Stops the discovery helper first, then the brand searches, then drops the collected
        // results so the next search builds a fresh list.
        stopSearchAndBindDevices();
        stopSearchDevices();
        resultSearchDevice = null;
    }

    /**
     * Permet d'ajouter une imprmante
     *
     * @param printer imprmante à ajouter
     */
    private void addNewDevice(final LMBAbstractPrinter printer) {
        // isAlreadyAdded compares the whole printer, unlike the address-only checks in the entry
        // popups.
        if (LMBPrinterUtils.isAlreadyAdded(printer)) {
            periphAlreadyUsed();
        } else {
            // Wrapped in a Runnable so it can run at once or only after the Bixolon model has been
            // chosen below.
            final Runnable onDone = new Runnable() {
                @Override
                public void run() {
                    //Si jamais c'est la première imprimante, on la met en favori
                    if (LMBPrinterUtils.getPairedPrinterDevices().isEmpty()) {
                        // Stored first, so that it has the uuid the favourite is kept under.
                        printer.save(false);
                        // The outcome of setting the favourite does not matter: success and
                        // failure both lead to onFinish.
                        UiUtils.Printers.setFavori(activity, printer, new LMBAbstractPrinter.SetFavoriListener() {
                            @Override
                            public void onSuccess() {
                                onFinish();
                            }

                            @Override
                            public void onFailure() {
                                onFinish();
                            }
                        });
                    } else {
                        //Sinon on vérifie la connexion avec
                        final LMBSVProgressHUD loading = new LMBSVProgressHUD(activity).showInView(100);
                        printer.getStatutConnexion(new LMBAbstractPrinter.StatutConnexionListener() {
                            @Override
                            public void onEnd(PaymentDevice.StatutConnexion statutConnexion) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The printer is saved whatever the status. A status other
                                        // than CONNECTED only adds a warning after onFinish.
                                        loading.dismiss();
                                        onFinish();
                                        // The status is read again from the printer rather than
                                        // taken from the callback argument.
                                        if (printer.getStatutConnexion() != PaymentDevice.StatutConnexion.CONNECTED) {
                                            MessagePopupNice.show(activity, activity.getString(R.string.echec_connexion), activity.getString(R.string.warning));
                                        }
                                    }
                                });
                            }
                        });
                    }
                }

                /**
                 * Méthode appelé après le cas favori
                 */
                private void onFinish() {
                    // Marks the printer usable, persists it, then notifies the listener. This is
                    // the last step on both branches above.
                    printer.setUtilisable();
                    printer.saveDevice();
                    listener.onNewPrinterAdded(printer);
                }
            };
            // Every Bixolon printer, whether from search or from network entry, gets its model
            // chosen here before onDone runs.
            if (printer instanceof LMBBixolonPrinter) {
                //On appele onDone lors de la sélection du modèle
                chooseBixolonModel(new OnChooseBixolonModel() {
                    @Override
                    public void onChoose(String modele) {
                        printer.setModelName(modele);
                        onDone.run();
                    }
                });
            } else {
                onDone.run();
            }
        }
    }

    /**
     * Recherche les périphériques bluetooth non appairés et propose de les appairer via popup
     */
    private class SearchAndBindDevices {
        /**
         * Devices already offered for pairing, so repeated discovery broadcasts do not prompt for
         * them twice.
         */
        private List<BluetoothDevice> done = new ArrayList<>();
        /**
         * Queue of found devices waiting for a pairing prompt, consumed from the front.
         */
        private List<BluetoothDevice> toBind = new ArrayList<>();
        /**
         * getDefaultAdapter returns null on hardware without Bluetooth, which the null checks
         * below allow for.
         */
        private BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        private BroadcastReceiver bcr = new DeviceToBondReceiver();
        /**
         * Non-null while a pairing prompt is on screen. It lets only one prompt show at a time and
         * makes hasDevicesToBond true.
         */
        private AlertDialog.Builder dialogDeviceToBind = null;

        public void search() {
            // Does nothing unless the debug holder flag enables in-app binding.
            if (!DebugHolder.USE_IN_APP_BT_BINDING.get()) {
                return;
            }
            if (bta != null) {
                // When the adapter is off, the system is asked to enable it and search is retried
                // from the activity result. The activity must implement ActivityListenable, or the
                // cast below throws.
                if (!bta.isEnabled()) {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    ActivityListenable listenable = (ActivityListenable) activity;
                    ActivityListener activityListener = new ActivityListener();
                    activityListener.setOnActivityResultListener(new ActivityListener.OnActivityResultListener() {
                        @Override
                        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

                            // Must match the request code passed to startActivityForResult below.
                            // On a match search runs again: it starts discovery if Bluetooth is
                            // now on, or asks again otherwise.
                            if (requestCode == 4545) {  // enabler requestCode
                                Toast.makeText(activity, activity.getString(R.string.result) + " : " + resultCode, Toast.LENGTH_SHORT).show();
                                search();
                            }
                            return false;
                        }
                    });
                    listenable.addActivityListener(activityListener);
                    activity.startActivityForResult(enabler, 4545);

                } else {
                    // The one receiver is registered once for each action. destroy unregisters it.
                    IntentFilter dispositifsDetectes = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    IntentFilter finRecherche = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    activity.registerReceiver(bcr, dispositifsDetectes);
                    activity.registerReceiver(bcr, finRecherche);
                    bta.startDiscovery();
                }
            }

        }

        private void showAlertDeviceToBond() {

            // A prompt is already open; its button listener calls back here for the next device.
            if (dialogDeviceToBind != null) {
                return;
            }

            if (toBind != null && !toBind.isEmpty()) {
                // Moving the device to done before prompting keeps the receiver from queueing it
                // again.
                final BluetoothDevice deviceToBond = toBind.remove(0);
                done.add(deviceToBond);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener, and only the positive one tries to
                        // pair.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Jusqu'à 10 tentatives d'appairage
                            int i = 10;
                            // createBond is retried until it returns true or the counter runs out.
                            // Example: two failures then a success leave i at 8, so the brand
                            // searches restart and can find the newly paired printer. Once the
                            // counter reaches 0, no restart happens.
                            while (!deviceToBond.createBond() && i > 0) {
                                i--;
                            }
                            if (i > 0) {
                                stopSearchDevices();
                                searchDevices();
                            }
                        }
                        // The guard is cleared before recursing so the next queued device can be
                        // prompted.
                        dialogDeviceToBind = null;
                        showAlertDeviceToBond();
                    }
                };
                dialogDeviceToBind = new AlertDialog.Builder(activity);
                dialogDeviceToBind.setMessage(CommonsCore.getResourceString(activity, R.string.ask_pairing_device_for_print, deviceToBond.getName()));

                dialogDeviceToBind.setPositiveButton(CommonsCore.getResourceString(activity, R.string.yes), listener);
                dialogDeviceToBind.setNegativeButton(CommonsCore.getResourceString(activity, R.string.no), listener);

                dialogDeviceToBind.show();

            } else {
                // Queue empty: if the results dialog was held back while prompts were pending, it
                // is shown now.
                if (resultSearchDevice != null && resultSearchDevice.hasToShow) {
                    resultSearchDevice.showPopup();
                }

            }
        }

        public void destroy() {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered. That happens when search returned early or only asked to enable
            // Bluetooth, and the catch absorbs it.
            try {
                if (bta != null) {
                    bta.cancelDiscovery();
                }
                if (bcr != null) {
                    activity.unregisterReceiver(bcr);
                }
            } catch (Exception e) {
            }
        }

        public boolean hasDevicesToBond() {
            // Read by showPopup to hold back the results dialog while pairing prompts are open or
            // queued.
            return dialogDeviceToBind != null || !toBind.isEmpty();
        }

        public class DeviceToBondReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // When discovery finds a device
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // On ne traite que les dispositifs nommés et non appairés, pas encore proposés
                    if (device.getName() != null) {
                        // Unnamed devices are ignored. Named ones are skipped if already paired,
                        // already prompted or already queued, compared by address.
                        if (BluetoothUtils
                                .getPairedDeviceByAddress(device.getAddress()) != null) {
                            return;
                        }

                        for (BluetoothDevice bbb : done) {
                            if (bbb.getAddress().equals(device.getAddress())) {
                                return;
                            }
                        }
                        for (BluetoothDevice bbb : toBind) {
                            if (bbb.getAddress().equals(device.getAddress())) {
                                return;
                            }
                        }
                        // Each new device is queued and a prompt is attempted. If a prompt is
                        // already open, the device waits its turn.
                        toBind.add(device);
                        showAlertDeviceToBond();
                    }
                }

                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // The end of discovery is only logged; queued prompts continue as before.
                    LMBLog.e("ConfigPerifWindow", "ACTION_DISCOVERY_FINISHED");
                }
            }
        }
    }

    //#region Listeners

    /**
     * Listener utilisé pour permettre d'ajouter des événements à la popup que l'on lance à la recherche des imprimantes
     */
    private class ResultSearchDevice extends LMBPrinterUtils.DeviceSearchListener {

        /**
         * Returns the object given to the constructor.
         */
        @Override
        public Object getParams() {
            return params;
        }

        /**
         * Brand searches call this, possibly off the main thread, so dialog work is posted to the
         * UI thread.
         */
        @Override
        public void onDeviceFound(final LMBAbstractPrinter device) {
            // Results that arrive after a stop or a cancel are dropped.
            if (!searching)
                return;
            if (!tryAddPrinter(device)) {
                //L'imprimante existe déjà
                return;
            }

            // After a successful add the list is non-empty. showPopup then either opens the dialog
            // or refreshes it.
            if (printers.size() > 0
                    && activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showPopup();
                    }
                });
            }
        }

        /**
         * Set when pending pairing prompts held showPopup back. The pairing helper then opens the
         * results once its queue empties.
         */
        public boolean hasToShow = false;

        private ListView printersListView;

        private AlertDialog dialog;
        /**
         * Unique found printers in arrival order. The adapter reads this list directly, so new
         * entries show after notifyDataSetChanged.
         */
        private List<LMBAbstractPrinter> printers = new ArrayList<>();

        private View.OnClickListener onClickClose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        };

        private Object params;

        private ResultSearchDevice(final Object params) {
            this.params = params;
        }

        /**
         * Ajoute une imprmante à la liste si cette dernière n'existe pas déjà
         *
         * @param printer
         * @return true si l'imprimante a été ajoutée
         */
        private boolean tryAddPrinter(LMBAbstractPrinter printer) {
            // Printers without an address are refused. Duplicates are caught with equals against
            // printers already found and with isAlreadyAdded against registered ones. Example: the
            // same printer reported by two brand searches is kept once.
            if (printer == null || printer.getAddress() == null) {
                return false;
            }
            for (LMBAbstractPrinter aprinter : printers) {
                if (printer.equals(aprinter)) {
                    return false;
                }
            }
            if (!LMBPrinterUtils.isAlreadyAdded(printer)) {
                printers.add(printer);
                return true;
            }
            return false;
        }

        /**
         * Affiche le popup des imprimantes trouvées, sauf si des périphériques bluetooth sont en attente d'association
         */
        private void showPopup() {
            if (!searching) {
                return;
            }
            // The dialog is already open, so the list is only refreshed to show the new entry.
            if (dialog != null) {
                currentAdapter.notifyDataSetChanged();
                return;
            }
            // Pairing prompts come first. hasToShow lets the pairing helper open this dialog
            // later.
            if (searchAndBondDevices != null && searchAndBondDevices.hasDevicesToBond()) {
                hasToShow = true;
                return;
            }
            ViewGroup root = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.message_popup_nice, null, false);
            dialog = new AlertDialog.Builder(activity).create();

            dialog.setView(root, 0, 0, 0, 0);
            View message = root.findViewById(R.id.message);
            message.setVisibility(View.GONE);
            root.findViewById(R.id.cross).setOnClickListener(onClickClose);
            root.findViewById(R.id.popup_nice_container_buttons).setVisibility(View.GONE);
            ((TextView) root.findViewById(R.id.popup_title)).setText(CommonsCore.getResourceString(activity, R.string.peripheriques));
            LinearLayout additionalContent = (LinearLayout) root.findViewById(R.id.additional_content);
            printersListView = new ListView(activity);
            printersListView.setAdapter(currentAdapter);
            additionalContent.addView(printersListView);
            // Back and outside touches cannot close it. The cross is the way out, and it also
            // stops the searches.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The search overlay is dismissed once results are on screen.
            progressHUD.dismiss();
        }

        /**
         * Adapter over printers. A recycled view from the ListView is reused instead of inflating
         * a new row.
         */
        private BaseAdapter currentAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return printers.size();
            }

            @Override
            public Object getItem(int piont) {
                return printers.get(piont);
            }

            @Override
            public long getItemId(int point) {
                return 0;
            }

            @Override
            public View getView(int piont, View view, ViewGroup parent) {
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.object_periph_line, parent, false);
                }

                final LMBAbstractPrinter device = printers.get(piont);
                ((ImageView) view.findViewById(R.id.object_periph_type)).setImageResource(RCCommons.getResPrinter(device.getTypeConnexion()));
                // If the brand has an image, the row shows name and address with that image. If
                // the resource is 0, it shows the type name and device name instead.
                int rValueImage = RCCommons.getResourceImageBrand(device.getMarque());
                if (rValueImage != 0) {
                    ((TextView) view.findViewById(R.id.object_periph_name)).setText(device.getDeviceName() + " " + device.getAddress());
                    ((ImageView) view.findViewById(R.id.object_periph_device)).setImageResource(rValueImage);
                } else {
                    ((TextView) view.findViewById(R.id.object_periph_name)).setText(device.getDisplayableTypeName() + " " + device.getDeviceName());
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The add starts first. Then the dialog closes, all searches stop and the
                        // result list is cleared.
                        addNewDevice(device);
                        close();

                    }
                });

                // Tags the row with the device name for UI test automation lookup.
                Appium.setId(view, Appium.AppiumId.CONFIG_PERIPH, device.getDeviceName());

                return view;
            }
        };

        /**
         * Elève la fenêtre et demande la fin de la recherche
         */
        private void close() {
            // Dismisses and forgets the dialog so a later showPopup builds a new one, then stops
            // all searching.
            dialog.dismiss();
            dialog = null;
            closePopupSearchDevices();
        }

    }

    /**
     * Listener permettant d"afficher la liste des imprimantes
     */
    public interface AddNewPrinterProcessListener {
        void refreshPrinterList();

        /**
         * Called from addNewDevice once the printer has been marked usable and saved.
         */
        void onNewPrinterAdded(LMBAbstractPrinter printer);
    }

    /**
     * Objet utilisé pour la liste des imprimante bluetooth à afficher dans la fenêtre
     */
    private class SelectableBluetoothDevice implements Selectable {

        private BluetoothDevice device;

        private SelectableBluetoothDevice(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public final String getLabel(Context context) {
            // The label shows name and address separated by two spaces.
            return device.getName() + "  " + device.getAddress();
        }
    }

    /**
     * Permet de détecter si on clique sur la popup de recherche des périphériques.
     * A ce moment, on demande d'arreter toutes les recherches
     */
    private class OnClickCancelProgressSearchDevices implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stopping clears searching, so any later brand results are ignored and the results
            // dialog does not open.
            stopSearchDevices();
            progressHUD.dismiss();
        }
    }
    //#endregion
}
