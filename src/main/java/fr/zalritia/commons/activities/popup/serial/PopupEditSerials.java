/*
 * Dialog for choosing the serial numbers of one sale line, up to the line's quantity. Serials come
 * in by typing and pressing enter, by a hardware or camera barcode scan, or by tapping a row from
 * the live search list, and each route ends in addSerialToSelected plus a removal from the search
 * results. PopupSerialViewModel owns both adapters and pushes the selected count back through an
 * observer that hides the input once the quantity is reached. Validate writes the selection into
 * the document line, and stopping the dialog always releases the scanner and calls the finish
 * callback.
 */
package fr.zalritia.commons.activities.popup.serial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PopupEditSerials extends Dialog implements BarCodeListener
{
    private final OnSerialFinish onSerialFinish;
    private final LMBDocLineVente docline;
    private final LMBArticle article;

    /**
     * Called by the selected-serials adapter after it has deleted a row.
     */
    interface ItemRemovedListener {
        void onItemRemoved();
    }
    private View sep2;

    private EditText searchEditT;
    private TextView txtAjouter;

    private RecyclerView numRecycler;
    private TextView numTv;

    private TextView qteSaisie;

    private ScannerUtils scannerUtils;

    private PopupSerialViewModel viewModel;

    public PopupEditSerials(Context context, LMBDocLineVente docLine, LMBArticle article, OnSerialFinish onSerialFinish) {
        super(context);
        // The context must be an Activity, or this cast throws. The owner activity is later used
        // for the scanner, the camera and the toasts.
        setOwnerActivity((Activity) context);
        this.onSerialFinish = onSerialFinish;
        this.article = article;
        this.docline = docLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_edit_serials);
        if (CommonsCore.isTabMode()) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        setCanceledOnTouchOutside(false);
        // When serial entry is mandatory, back cannot close the dialog; only the cross button or a
        // successful validation can.
        setCancelable(!article.getGestionSNObligatoire());

        viewModel = new PopupSerialViewModel(docline, article);
        this.txtAjouter = findViewById(R.id.popup_edit_serials_search);
        this.searchEditT = findViewById(R.id.popup_edit_serials_recherche);

        ImageView article_img = findViewById(R.id.popup_edit_serials_img_article);
        List<LMBArticlePhoto> datas = article.getArticlePhotos();
        if (datas.size() > 0) {
            LMBArticlePhoto p = datas.get(0);
            RCPicasso.get().load("file://" + p.getMiniSizeImgPath()).fit().into(article_img);
            article_img.setPadding(0, 0, 0, 0);
        }

        TextView article_lib = findViewById(R.id.popup_edit_serials_lib_article);
        article_lib.setText(article.getLibelle());

        ImageView cross = findViewById(R.id.popup_edit_serials_lib_cross);
        cross.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(getContext(), searchEditT);
            dismiss();
        });

        TextView num = findViewById(R.id.popup_edit_serials_num_voulu);
        num.setText(docline.getQuantity().toPlainString());

        this.qteSaisie = findViewById(R.id.popup_edit_serials_num_saisie);

        // Must be registered before initNumAdapter, which calls this observer straight away and
        // would otherwise hit a null observer. qteSaisie and searchEditT are looked up before this
        // for the same reason.
        viewModel.setQteObserver((observable, saisies) -> {
            if (saisies instanceof Integer) {
                qteSaisie.setText(saisies.toString());
                // The quantity is truncated by intValue, so for a quantity of 2.5 the input hides
                // once 2 serials are selected.
                if ((Integer) saisies >= docline.getQuantity().intValue()) { //TODO: Vérifier avec LMBQuantity
                    if (txtAjouter != null) txtAjouter.setVisibility(View.GONE);
                    searchEditT.setVisibility(View.GONE);
                } else {
                    if (txtAjouter != null) txtAjouter.setVisibility(View.VISIBLE);
                    searchEditT.setVisibility(View.VISIBLE);
                }
            }
        });


        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.serial_adapter_divider, null));

        numTv = findViewById(R.id.popup_edit_serials_num_serie);
        sep2 = findViewById(R.id.separator2);
        numRecycler = findViewById(R.id.popup_edit_serials_num_serie_recycler);
        LinearLayoutManager llmNum = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        numRecycler.setLayoutManager(llmNum);
        // After a deletion the count label is refreshed, the selected section is hidden when it
        // becomes empty, and the search is rerun with the current text. The search excludes
        // selected serials, so the deleted serial can reappear in the results.
        viewModel.initNumAdapter(new ItemRemovedListener() {
            @Override
            public void onItemRemoved() {
                viewModel.removeSerial();
                if (viewModel.getSizeSelectedSerials() == 0) {
                    setTopVisibility(false);
                }
                List<String> result = viewModel.searchFilteredSerialTerms(searchEditT.getText().toString());
                updateSearchSerials(result);
            }
        });
        numRecycler.addItemDecoration(itemDecoration);
        numRecycler.setAdapter(viewModel.getNumAdapter());
        // Starts with the selected section visible only if the line already carried serials.
        setTopVisibility(viewModel.getNumAdapter().getItemCount() > 0);

        scannerUtils = new ScannerUtils(this);
        // Hardware scans arrive through onBarCodeScanned. The scanner is released in onStop.
        scannerUtils.start(getOwnerActivity());
        this.searchEditT.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (KeyboardUtils.pressedEnter(actionId, event)) {
                    String filter = searchEditT.getText().toString();
                    tryAddSerial(filter);
                    return true;
                }
                return false;
            }
        });

        this.searchEditT.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the programmatic clears below. Clearing the text
                // yields an empty result list, which empties the search rows.
                updateSearchSerials(viewModel.searchFilteredSerialTerms(s.toString()));
            }
        });

        ImageView searchImg = findViewById(R.id.popup_edit_serials_recherche_img);
        // Camera scans report back to this dialog as the listener, so they take the same path as
        // hardware scans.
        searchImg.setOnClickListener((v) -> viewModel.scanBarCode(getOwnerActivity(), v, this));

        RecyclerView searchRecyclerView = findViewById(R.id.popup_edit_serials_recherche_recycler);
        LinearLayoutManager llmSearch = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        searchRecyclerView.setLayoutManager(llmSearch);
        searchRecyclerView.addItemDecoration(itemDecoration);
        viewModel.initSearchAdapter(new SearchSerialAdapter.OnClickItem() {
            @Override
            public void onSelectSerial(String serial) {
                // The search adapter has already removed the tapped row before calling here.
                // removeFromSearch also drops any other rows with the same value.
                addSerialToSelected(serial);
                viewModel.removeFromSearch(serial);
                searchEditT.setText("");
            }
        });
        searchRecyclerView.setAdapter(viewModel.getSearchAdapter());

        Button validate = findViewById(R.id.popup_edit_serials_validate);
        validate.setOnClickListener((v) -> {
            // validate fails only when more serials are selected than the line's quantity. Fewer
            // are accepted and saved.
            if (viewModel.validate()) {
                KeyboardUtils.hideKeyboard(getContext(), searchEditT);
                dismiss();
            } else {
                Toast.makeText(getContext(), R.string.error_nombre_article_serial, Toast.LENGTH_LONG).show();
            }
        });

        TextView textView = findViewById(R.id.tv_saisie_obligatoire);
        // Shows the mandatory notice whenever back-button cancelling is disabled above.
        textView.setVisibility(article.getGestionSNObligatoire() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by the enter key and barcode scans. Blank input is ignored without any message.
     */
    private void tryAddSerial(String text) {
        if (StringUtils.isNotBlank(text)) {
            // A format of 0 or lower disables the length check; otherwise the serial length must
            // equal it exactly.
            if (article.getGestionSNFormat() > 0 && article.getGestionSNFormat() != text.length()) {
                RCToast.makeText(getOwnerActivity(),
                        CommonsCore.getResourceString(getOwnerActivity(), R.string.error_format_serial, GetterUtil.getString(article.getGestionSNFormat())));
                return;
            }
            // Clearing the field first empties the search results through the text watcher, and
            // then the serial is added and removed from any remaining search rows.
            searchEditT.setText("");
            KeyboardUtils.hideKeyboard(getContext(), searchEditT);
            addSerialToSelected(text);
            viewModel.removeFromSearch(text);
        }
    }

    /**
     * Runs after any dismissal, whether by the cross, by validation or by cancel. The finish
     * callback fires whether or not the serials were saved.
     */
    @Override
    protected void onStop() {
        super.onStop();
        scannerUtils.destroy();
        onSerialFinish.onFinish();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    @Override
    public void onBarCodeScanned(String code) {
        // A scanned code gets the same length check and add path as typed text.
        tryAddSerial(code);
    }


    public interface OnSerialFinish
    {
        void onFinish();
    }

    /**
     * The size is checked before adding because afterwards it would already be 1. The section is
     * shown on the first serial.
     */
    private void addSerialToSelected(String numSeries)
    {
        if (viewModel.getSizeSelectedSerials() == 0) setTopVisibility(true);
        viewModel.addSelectedSerial(numSeries);
    }

    private void updateSearchSerials(List<String> awaitingResults) {
        viewModel.updateSearchSerials(awaitingResults);
    }


    private void setTopVisibility(boolean top) {
        numTv.setVisibility(top ? View.VISIBLE : View.GONE);
        // Null-checked in case the layout has no such view; txtAjouter gets the same check in the
        // quantity observer.
        if (sep2 != null) sep2.setVisibility(top ? View.VISIBLE : View.GONE);
        numRecycler.setVisibility(top ? View.VISIBLE : View.GONE);
    }
}
