/*
 * Shows which cash drawer the current payment screen uses, as a bloc with an icon and one display
 * line, and lets the user switch drawers on a shared terminal. The constructor takes the current
 * document from DocHolder and adds a TiroirCaisseFieldFillLine. When the line's view is built, it
 * reads the drawer from TerminalCaisseHolder to fill its label. If the terminal is shared, it also
 * shows a change button that opens the drawer picker. Picking a drawer refreshes the label and
 * writes that drawer's key onto every payment held by DocHolder.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.fillField.DummyField;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;

import java.util.List;

/**
 * Subclasses give the title and icon; the layout and view ids come from the overrides below, and
 * initOtherBlocContents reads mLayout, so it must run only after the bloc view has been inflated.
 */
public abstract class TiroirCaisseBloc extends FillFieldBloc {

        protected LMDocument doc;
        protected Activity context;
        private Drawable icone;
        private TiroirCaisseFieldFillLine lineTiroirCaisse;
        private ImageViewColored imgv;

        public TiroirCaisseBloc(Activity context, String titre, Drawable icone) {
            super(titre);
            this.context = context;
            // The document is read once, here; if DocHolder later switches to another current
            // document, this field still points to the old one.
            this.doc = DocHolder.getInstance().getCurrentDoc();
            this.icone = icone;

            init();
        }

        private void init() {
            // The line is kept in a field as well as registered with the bloc, so refresh can
            // update its label later.
            addFieldFillLine(lineTiroirCaisse = new TiroirCaisseFieldFillLine(Log_User.Element.ENCAISSEMENT_CHANGE_TC));
        }

        @Override
        public void initOtherBlocContents() {
            imgv = mLayout.findViewById(R.id.tc_data_bloc_icone);
            imgv.setImageDrawable(icone);
            // The icon is tinted white whatever colours the drawable from the subclass has.
            imgv.setColorId(R.color.blanc);
        }

        @Override
        protected int getBlocViewResId() {
            return R.layout.tc_data_bloc;
        }

        @Override
        public int getTitleResId() {
            return R.id.tc_data_bloc_title;
        }

        @Override
        public int getContainerResId() {
            return R.id.tc_data_bloc_container;
        }

        /**
         * Relabels the drawer line from TerminalCaisseHolder; majLib writes to tcLib, which exists
         * only once initField has inflated the line's view.
         */
        public void refresh() {
            if (lineTiroirCaisse != null) {
                lineTiroirCaisse.majLib();
            }
        }

        /**
         * Inner, not static, class: it uses the outer bloc's context for strings, colours and the
         * picker popup.
         */
        public class TiroirCaisseFieldFillLine extends DummyField {
            TextView tcLib;

            public TiroirCaisseFieldFillLine(Log_User.Element duplicate, Object... param) {
                super(duplicate, param);
            }

            @Override
            protected View initField(LayoutInflater inflater, ViewGroup parent) {
                View toRet = inflater.inflate(R.layout.tiroir_caisse_field, parent, false);

                View changeView = toRet.findViewById(R.id.tc_change);
                tcLib = toRet.findViewById(R.id.tc_lib);

                majLib();

                // Switching drawers is offered only on a shared terminal; otherwise the button is
                // GONE and has no listener.
                boolean canChange = TerminalCaisseHolder.getInstance().isCaissePartage();
                changeView.setVisibility(canChange ? View.VISIBLE : View.GONE);

                if (canChange) {
                    toRet.findViewById(R.id.tc_change).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log_User.logClick(Log_User.Element.ENCAISSEMENT_CHANGER_TIROIR_CAISSE);
                            onClickChangeTC();
                        }
                    });
                }

                return toRet;
            }

            /**
             * With no drawer in TerminalCaisseHolder, the label shows the "no drawer available"
             * string in red; otherwise it shows the drawer's displayable internal reference in
             * black.
             */
            private void majLib() {
                String libTC = "";
                int color = R.color.noir;
                if (TerminalCaisseHolder.getInstance().getTiroirCaisse() != null) {
                    libTC = TerminalCaisseHolder.getInstance().getTiroirCaisse().getDisplayableRefInterne();
                } else {
                    libTC = context.getString(R.string.no_tiroir_caisse_dispo);
                    color = R.color.red;
                }
                // color first holds a resource id and is then replaced by the resolved colour
                // value that setTextColor expects.
                color = context.getResources().getColor(color);
                tcLib.setTextColor(color);
                tcLib.setText(libTC);
            }

            /**
             * Empty on purpose: this line only displays, and a drawer change goes through
             * onClickChangeTC instead.
             */
            @Override
            public void save(Object newDate) {
            }

            public void onClickChangeTC() {
                // The callback receives whatever device the picker returns; only an
                // LMBTiroirCaisse is acted on.
                SwitchDevicePopup.TiroirsCaisse.build(context).open(context,
                        (selectedDevice) -> {
                            if (selectedDevice instanceof LMBTiroirCaisse) {
                                LMBTiroirCaisse tiSelected = (LMBTiroirCaisse) selectedDevice;

                                Log_Dev.caisse.d(TiroirCaisseBloc.class, "onClickChangeTC", "Tiroir caisse s\u00e9l\u00e9ctionn\u00e9 " + tiSelected.getDisplayableRefInterne());

                                majLib();

                                // Each payment already on the current document is moved to the
                                // chosen drawer's key, so payments recorded before the switch
                                // follow it too.
                                List<Reglement> reglements = DocHolder.getInstance().getReglementList();
                                for (Reglement reglement : reglements) {
                                    reglement.setIdTiroirCaisse(tiSelected.getKeyValue());
                                }
                            } else {
                                // A null selection is ignored without a log; any other object that
                                // is not a drawer is logged as an error and changes nothing.
                                if(selectedDevice!=null) Log_Dev.caisse.e(TiroirCaisseBloc.class, "onClickChangeTC", "Tiroir caisse malform\u00e9");
                            }
                        }
                );

            }
        }
}
