/*
 * Handles an incoming order code: it shows a waiting spinner, looks up the action for the
 * "ccm_code" intent extra, runs it through CCM_CommandeProcess and then returns to
 * AccueilActivity. onCreate has to build the view before manageIntent, because the process
 * listener later hides progressBar and libAction. The two failure callbacks (no article, order no
 * longer valid) show a blocking popup, and dismissing it opens the home screen and finishes this
 * activity. onSuccess navigates at once, while onFinished only records completion in
 * canOpenAccueil, which onResume acts on.
 */
package fr.zalritia.rovercash;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.process.CCM_CommandeProcess;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfos;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

public class RC_Receiver extends RCFragmentActivity {

    private TextView libAction;
    private ProgressBar progressBar;

    /**
     * Set by the listener's onFinished callback, then read and cleared in onResume, so the
     * navigation waits until this activity is next resumed.
     */
    boolean canOpenAccueil = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        manageIntent();
    }

    private void initView() {
        setContentView(R.layout.receiver_activity);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // The cast requires the progress bar's parent in receiver_activity to be a LinearLayout;
        // any other parent type throws ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        progressBar.setVisibility(View.VISIBLE);
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        progressBar.setLayoutParams(params);
        libAction = (TextView) findViewById(R.id.waitloadingtextview);
        libAction.setText(R.string.recherche_commande);
    }

    private void manageIntent() {
        // With no seller held, the app is restarted and the intent extra is never read.
        if(VendeurHolder.getInstance().isNull()) {
            CommonsCore.restartApp(RC_Receiver.this);
        } else {
            String codeCCM = getIntent().getStringExtra("ccm_code");
            Log_Dev.general.i(getClass(), "onCreate", "Code reçu : " + codeCCM);

            final CCM_CommandeActionInfos _ccmToExecute = CCM_CommandeActionInfos.get(codeCCM);
            // When the lookup yields null the activity just finishes, with no message and no
            // navigation to the home screen.
            if (_ccmToExecute != null) {
                CCM_CommandeProcess process = new CCM_CommandeProcess(this, _ccmToExecute, new CCM_CommandeProcess.CCMProcessListener() {
                    @Override
                    public LMDocument.SourceAddArticle getSourceAddArticle() {
                        return null;
                    }

                    @Override
                    public void onNoArticle() {
                        MessagePopupNice mpn = new MessagePopupNice(getActivity().getString(R.string.commande_pas_recup), getActivity().getString(R.string.error));
                        mpn.setOnDismissListener(new Runnable() {
                            @Override
                            public void run() {
                                RCToast.makeText(RC_Receiver.this, "");
                                AccueilActivity.open(RC_Receiver.this);
                                RC_Receiver.this.finish();
                            }
                        });
                        // Made non-cancellable so that the only way out is the dismiss runnable
                        // above, which leaves this screen.
                        mpn.setCancellable(false);
                        mpn.show(RC_Receiver.this);
                    }

                    @Override
                    public void onCommandeInvalidated(int _preCode) {
                        MessagePopupNice mpn = new MessagePopupNice(getActivity().getString(R.string.commande_plus_valide), getActivity().getString(R.string.error));
                        mpn.setOnDismissListener(new Runnable() {
                            @Override
                            public void run() {
                                RCToast.makeText(RC_Receiver.this, "");
                                AccueilActivity.open(RC_Receiver.this);
                                RC_Receiver.this.finish();
                            }
                        });
                        mpn.setCancellable(false);
                        mpn.show(RC_Receiver.this);
                    }

                    @Override
                    public void onFinished(Boolean termine) {
                        // Hides the waiting UI but does not navigate; it only stores the outcome
                        // for onResume.
                        progressBar.setVisibility(View.GONE);
                        libAction.setVisibility(View.GONE);
                        canOpenAccueil = termine;
                    }

                    @Override
                    public void onSuccess(long key) {
                        // Success navigates immediately, independent of the canOpenAccueil flag.
                        AccueilActivity.open(RC_Receiver.this);
                        RC_Receiver.this.finish();
                    }
                });
                process.execute(true);

            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canOpenAccueil) {
            // Cleared before navigating, so a repeated onResume before finish() takes effect
            // cannot open the home screen twice.
            canOpenAccueil = false;
            AccueilActivity.open(RC_Receiver.this);
            RC_Receiver.this.finish();
        }
    }

}
