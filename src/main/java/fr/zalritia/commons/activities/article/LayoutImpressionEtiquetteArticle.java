/*
 * Builds a label-printing panel for one article, with a printer chooser, a barcode chooser, a copy
 * count and a print button. getView puts the favourite printer first, then the other usable
 * printers. It hides the printer spinner when there is exactly one usable printer, and hides the
 * barcode spinner when the article has one barcode. On click, the count is parsed and
 * printEtiquette queues that many label jobs for the chosen printer and barcode, then starts
 * printing; after that the listener's onPrintStart is called. listCodeBarre is shared by getView,
 * the barcode spinner's listener and printEtiquette, so getView must run before any print.
 */
package fr.zalritia.commons.activities.article;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.adapter.BarCodeSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.LMBAbstractSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.EtiquetteArticleWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

public class LayoutImpressionEtiquetteArticle {

    private Activity activity;

    private LMBArticle article;
    private Spinner spinnerCodeBarre;
    private TextView txtChoixCodeBarre;

    /**
     * Rows of the barcode spinner, where type 0 is a header and type 1 is a code. The list stays
     * empty when the article has a single barcode, and printEtiquette then falls back on
     * article.getCodeBarre().
     */
    private List<BarCodeSpinnerAdapter.BarcodeSpinnerModel> listCodeBarre;
    private OnPrintListener onPrintListener;

    public LayoutImpressionEtiquetteArticle(Activity activity, LMBArticle article, OnPrintListener onPrintListener) {
        this.activity = activity;
        this.article = article;
        this.onPrintListener = onPrintListener;
    }

    public ViewGroup getView() {
        final ViewGroup layoutImpression = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fiche_article_impression_barcode, null, false);
        final TextView txtChoixImprimante = layoutImpression.findViewById(R.id.txt_choix_imprimante);
        final Spinner spinnerImprimante = layoutImpression.findViewById(R.id.spinner_imprimante);
        txtChoixCodeBarre = layoutImpression.findViewById(R.id.txt_choix_code_barre);
        spinnerCodeBarre = layoutImpression.findViewById(R.id.spinner_code_barre);
        final EditText edtNbImpression = layoutImpression.findViewById(R.id.edt_nb_impression);
        final Button btnImprimer = layoutImpression.findViewById(R.id.btn_imprimer);

        DisplayUtils.addRippleEffect(btnImprimer);

        // The favourite goes in first so it is the spinner's first, default entry; the loop below
        // skips favourites so it is not listed twice.
        final List<LMBAbstractPrinter> listeImprimante = new ArrayList<>();
        LMBAbstractPrinter favoriPrinter = LMBPrinterUtils.getFavoriPrinter();
        if(favoriPrinter != null){
            listeImprimante.add(favoriPrinter);
        }

        List<LMBAbstractPrinter> printers = LMBPrinterUtils.getUsablePrinterDevices();
        for (LMBAbstractPrinter printer : printers) {
            if(!printer.isFavori()){
                listeImprimante.add(printer);
            }
        }

        // The test uses the usable printers, not listeImprimante. With exactly one usable printer
        // its name is shown as text; with none or several, the spinner is shown.
        if (printers.size() == 1) {
            txtChoixImprimante.setText(activity.getResources().getString(R.string.printer_name, printers.get(0).getDisplayableName()));
            spinnerImprimante.setVisibility(View.GONE);
        } else {
            spinnerImprimante.setVisibility(View.VISIBLE);
            // The empty string is passed to the adapter as its default text.
            LMBAdvancedSpinnerAdapter<LMBAbstractPrinter> adapterPrinter = new PrinterAdapter("", listeImprimante);
            adapterPrinter.setBaseLayoutID(R.layout.spinner_base_bold);
            spinnerImprimante.setAdapter(adapterPrinter);
        }

        // With a single barcode the spinner is hidden, and the empty listCodeBarre makes
        // printEtiquette skip reading it.
        if (article.getCodeBarreList().size() == 1) {
            listCodeBarre = new ArrayList<>();
            spinnerCodeBarre.setVisibility(View.GONE);
            txtChoixCodeBarre.setText(activity.getResources().getString(R.string.article_code_barre, article.getCodeBarre()));
        } else {
            listCodeBarre = generateBarcodeList();
            spinnerCodeBarre.setVisibility(View.VISIBLE);
            BarCodeSpinnerAdapter adapterCodeBarre = new BarCodeSpinnerAdapter(listCodeBarre);
            adapterCodeBarre.setBaseLayoutID(R.layout.spinner_base_bold);
            spinnerCodeBarre.setAdapter(adapterCodeBarre);
            spinnerCodeBarre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A header entry cannot be chosen: move to the first code below it
                    if (listCodeBarre.get(i).type == 0) {
                        // i + 1 is always in range, because generateBarcodeList adds a header only
                        // when at least one code follows it.
                        spinnerCodeBarre.setSelection(i + 1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }


        // The count defaults to one copy; focusing the field empties it so the user can type a new
        // count without deleting the "1".
        edtNbImpression.setText("1");
        edtNbImpression.setOnFocusChangeListener((view, b) -> {
            if (b) {
                edtNbImpression.setText("");
            }
        });

        // The field loses focus and the keyboard is hidden on Done or Enter; returning false
        // leaves the event to the default handling.
        edtNbImpression.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER)) {
                edtNbImpression.clearFocus();
                KeyboardUtils.hideKeyboard(activity, edtNbImpression);
            }
            return false;
        });

        btnImprimer.setOnClickListener(view -> {
            // Only a count above zero prints; zero or less shows the error toast instead.
            int nbImpression = GetterUtil.getInt(edtNbImpression.getText().toString());
            if (nbImpression > 0) {
                // With several usable printers the spinner selection is used; with exactly one,
                // that printer is used directly. With none, nothing is queued but onPrintStart is
                // still called.
                if (printers.size() > 1) {
                    printEtiquette((LMBAbstractPrinter) spinnerImprimante.getSelectedItem(), nbImpression);
                }else if(printers.size() > 0) {
                    printEtiquette(printers.get(0), nbImpression);
                }
                onPrintListener.onPrintStart();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.nombre_impression_erreur), Toast.LENGTH_SHORT).show();
            }
        });
        return layoutImpression;
    }

    /**
     * Builds the spinner rows: a barcode header followed by the non-empty codes 1 to 3, then a
     * supplementary header followed by each extra code. Example: codes "A", "", "C" with extras
     * ["D"] give header, A, C, header, D, which is five rows.
     */
    private List<BarCodeSpinnerAdapter.BarcodeSpinnerModel> generateBarcodeList() {
        List<BarCodeSpinnerAdapter.BarcodeSpinnerModel> listCodeBarre = new ArrayList<>();
        String codeBarre1 = article.getCodeBarre1();
        String codeBarre2 = article.getCodeBarre2();
        String codeBarre3 = article.getCodeBarre3();

        if (!codeBarre1.isEmpty() || !codeBarre2.isEmpty() || !codeBarre3.isEmpty()) {
            listCodeBarre.add(new BarCodeSpinnerAdapter.BarcodeSpinnerModel(CommonsCore.getResourceString(activity, R.string.code_barre), 0));
            if (!codeBarre1.isEmpty()) {
                listCodeBarre.add(new BarCodeSpinnerAdapter.BarcodeSpinnerModel(codeBarre1, 1));
            }
            if (!codeBarre2.isEmpty()) {
                listCodeBarre.add(new BarCodeSpinnerAdapter.BarcodeSpinnerModel(codeBarre2, 1));
            }
            if (!codeBarre3.isEmpty()) {
                listCodeBarre.add(new BarCodeSpinnerAdapter.BarcodeSpinnerModel(codeBarre3, 1));
            }
        }
        List<String> listCodeBarreSupp = article.getCodeBarresSupp();
        if (listCodeBarreSupp.size() > 0) {
            listCodeBarre.add(new BarCodeSpinnerAdapter.BarcodeSpinnerModel(CommonsCore.getResourceString(activity, R.string.code_barre_supp), 0));
            for (String code : listCodeBarreSupp) {
                listCodeBarre.add(new BarCodeSpinnerAdapter.BarcodeSpinnerModel(code, 1));
            }
        }
        return listCodeBarre;
    }

    /**
     * Queues nb identical jobs, then Print sends them to the printer. The barcode is the selected
     * spinner row's text when listCodeBarre has more than one row; otherwise it is the article's
     * own barcode.
     */
    private void printEtiquette(LMBAbstractPrinter printer, int nb) {
        for (int i = 0; i < nb; i++) {
            RCSinglePrinterManager.Queue(printer, new EtiquetteArticleWrapper(activity, listCodeBarre.size() > 1 ? spinnerCodeBarre.getSelectedItem().toString() : article.getCodeBarre(), article));
        }
        // onDone does nothing. onFailed goes through runOnUiThread, so the toast is shown on the
        // UI thread whichever thread reports the failure.
        RCSinglePrinterManager.Print(printer, new LMBPrintingCallback() {
            @Override
            public void onDone() {

            }

            @Override
            public void onFailed(String erreurMessage) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.echec_impression_, erreurMessage), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

    /**
     * Shows each printer by its toString, with " (fav)" added for the favourite.
     */
    private static class PrinterAdapter extends LMBAdvancedSpinnerAdapter<LMBAbstractPrinter>{
        public PrinterAdapter(String defaultText, List<LMBAbstractPrinter> datas) {
            super(defaultText, datas);
            setSpinnerDataDisplayer(new LMBAbstractSpinnerAdapter.StdSpinnerDataDisplayer<LMBAbstractPrinter>(){
                @Override
                public String dataToString(LMBAbstractPrinter data) {
                    String str = data.toString();
                    if(data.isFavori()){
                        str += " (fav)";
                    }
                    return str;
                }
            });
        }
    }

    /**
     * Called by the print button right after printEtiquette returns, whether or not a printer was
     * found.
     */
    public interface OnPrintListener{
        void onPrintStart();
    }
}
