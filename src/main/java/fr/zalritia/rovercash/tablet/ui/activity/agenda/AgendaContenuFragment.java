/*
 * Shows a day or week agenda in a three-page ViewPager whose middle page holds the displayed
 * period. Swiping to a side page reports the neighbouring day or week, and the pager then jumps
 * back to the middle. The outer fragment owns the mode (100 day, 200 week) and the searched date
 * as static fields. Every page reads them when it draws, and refresh updates them from
 * LMBRefreshData and asks the adapter to redraw. Each PageContenuFragment draws a 24-row hour
 * grid, hour labels, a current-time line and, in week mode, a day header with column separators.
 * Only the middle page loads events, through LMBGetEventListTask, and places them by time and
 * duration.
 */
package fr.zalritia.rovercash.tablet.ui.activity.agenda;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import fr.zalritia.commons.agenda.LMBGetEventListTask;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.model.agenda.LMBEvenement;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.rovercash.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class AgendaContenuFragment extends LMBRefreshFragments {

    /**
     * CODE_DATE is the only code refresh reloads on. The week header sends CODE_SHOW_DATE, a
     * week-mode swipe sends CODE_DATE_WEEK and a day-mode event tap sends CODE_DETAIL, each
     * through onDataRefresh.
     */
    final static int CODE_DATE = 10;
    final static int CODE_SHOW_DATE = 11;
    final static int CODE_DATE_WEEK = 30;
    final static int CODE_DETAIL = 20;
    final static int CODE_SHOW_DETAIL = 21;

    // 100 : vue jour, 200 : vue semaine
    private static int codeModeAgenda = 100;

    /**
     * Created in initView. refresh dereferences it, so refresh must not run before initView.
     */
    private PageContenuAdapter viewPagerAdapter;

    /**
     * Static, so the outer fragment and all three pages share it. initView and refresh set it, and
     * PageContenuFragment.initEvenementsAgenda moves it to Monday midnight in week mode, so every
     * later read sees that shift.
     */
    private static Date searchedDate;

    /**
     * Resets the static mode to day view on each construction, since a static value would
     * otherwise carry over from an earlier instance.
     */
    AgendaContenuFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
        codeModeAgenda = 100;
    }

    @Override
    public View initView() {
        // Builds today at hour, minute and second zero as the first searched date, before any page
        // can read it.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar.set(year, month, day, 0, 0, 0);
        searchedDate = calendar.getTime();

        View pagerView = getLayoutInflater().inflate(R.layout.agenda_activity_detail_pager_fragment, container, false);
        ViewPager pager = (ViewPager) pagerView.findViewById(R.id.agenda_pager);
        // The adapter keeps the pager so it can jump back to the middle page after a swipe.
        viewPagerAdapter = new PageContenuAdapter(((FragmentActivity) activity).getSupportFragmentManager(), pager);
        pager.setAdapter(viewPagerAdapter);
        pager.setOnPageChangeListener(viewPagerAdapter);
        // Starts on the middle page so there is one page to swipe to on each side; false skips the
        // animation.
        pager.setCurrentItem(1, false);
        // Does nothing while middleFragment is still null. In that case the middle page starts its
        // own load from onCreateView, because its index is 1.
        viewPagerAdapter.initEvenementsAgenda();

        return pagerView;
    }

    @Override
    public Integer getIdFragment() {
        return AGENDA_CONTENU_FRAGMENT_ID;
    }

    @Override
    public void refresh(LMBRefreshData refreshData) {
        // Every refresh code overwrites the static date with obj, including codes that trigger no
        // reload. obj must therefore be a Date; it is taken from midnight, as the day query starts there.
        searchedDate = DateUtils.truncate((Date) refreshData.obj, Calendar.DATE);
        boolean actionDemandee = false;
        // Worked example: code 10 always reloads. Code 200 while in day mode switches to week and
        // reloads. Code 200 again only stores the date and mode, without reloading.
        if (refreshData.code == CODE_DATE) {
            actionDemandee = true;
        }
        //Changement de mode d'affichage (jour ou semaine)
        if (refreshData.code == 100 || refreshData.code == 200) {
            // Only a real mode change forces a reload; the assignment below runs either way.
            if (codeModeAgenda != refreshData.code) {
                actionDemandee = true;
            }
            codeModeAgenda = refreshData.code;
        }
        // Each page's grid rebuild is posted to its layout, and the event query's execute is
        // posted after it. On the same looper, the middle page therefore queries only after its
        // grid is rebuilt.
        if (actionDemandee) {
            viewPagerAdapter.refreshView();
            viewPagerAdapter.initEvenementsAgenda();
        }
    }

    /**
     * Serves exactly three pages and also listens to the pager. Selecting page 0 or 2 turns into a
     * date one period earlier or later, reported through onDataRefresh. Once scrolling is idle,
     * all pages are redrawn and the pager jumps back to page 1 without animation.
     */
    private class PageContenuAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * One cached fragment per position, created lazily by getItem and reused so refreshView
         * and initEvenementsAgenda can reach them directly.
         */
        private PageContenuFragment leftFragment;
        private PageContenuFragment middleFragment;
        private PageContenuFragment rightFragment;

        /**
         * Offset of the last selected page from the middle: -1 for page 0, +1 for page 2, and 0
         * once the jump back is done.
         */
        private int indexChanged = 0;
        /**
         * False only while onPageSelected calls the listener, so an event load reached from inside
         * that call returns at once.
         */
        private boolean canRefresh = true;

        private ViewPager viewPager;

        public PageContenuAdapter(FragmentManager fm, ViewPager viewPager) {
            super(fm);
            this.viewPager = viewPager;
        }

        /**
         * Positions 0 to 2 return the cached fragment whose index equals the position. Only the
         * middle one gets the refresh listener. Any other position gets an uncached fragment with
         * the default index 1.
         */
        @Override
        public PageContenuFragment getItem(int position) {
            if (position == 0) {
                if (leftFragment == null) {
                    leftFragment = new PageContenuFragment();
                    leftFragment.setIndex(0);
                }
                return leftFragment;
            } else if (position == 1) {
                if (middleFragment == null) {
                    middleFragment = new PageContenuFragment();
                    middleFragment.setIndex(1);
                }
                middleFragment.setRefreshData(onDataRefresh);
                return middleFragment;
            } else if (position == 2) {
                if (rightFragment == null) {
                    rightFragment = new PageContenuFragment();
                    rightFragment.setIndex(2);
                }
                return rightFragment;
            } else {
                return new PageContenuFragment();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Selecting the middle page reports nothing. This includes the programmatic jump back
            // from onPageScrollStateChanged.
            if (position == 1) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(searchedDate);
            // Example: page 0 gives -1. A searched Wednesday then becomes Tuesday in day mode, or
            // the Wednesday one week earlier in week mode.
            indexChanged = position - 1;
            // Puts the middle grid back at the first visible hour before the pager returns to it.
            middleFragment.resetScroll();
            canRefresh = false;

            // The mode chooses the unit and the code. Week mode adds weeks and sends
            // CODE_DATE_WEEK; day mode adds days and sends code 782. Both carry the new date as
            // obj, and searchedDate itself is not changed here.
            if (codeModeAgenda == 200) {
                calendar.add(Calendar.WEEK_OF_YEAR, indexChanged);
                onDataRefresh.onDataRefresh(new LMBRefreshData(CODE_DATE_WEEK, calendar.getTime()));
            } else {
                calendar.add(Calendar.DAY_OF_YEAR, indexChanged);
                onDataRefresh.onDataRefresh(new LMBRefreshData(782, calendar.getTime()));
            }

            canRefresh = true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Acts only when scrolling is idle and a side page was selected. It redraws every page
            // and reloads the middle one from whatever searchedDate then holds. It then jumps back
            // to page 1 and clears indexChanged, so later idle states do nothing.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (indexChanged != 0) {
                    viewPagerAdapter.refreshView();
                    viewPagerAdapter.initEvenementsAgenda();
                    viewPager.setCurrentItem(1, false);
                    indexChanged = 0;
                }
            }
        }

        /**
         * Rebuilds the grid of each page that exists, without loading events. Each rebuild is
         * posted to that page's layout, so the page must already have its view.
         */
        public void refreshView() {
            if (leftFragment != null) {
                leftFragment.initContent(false);
            }
            if (middleFragment != null) {
                middleFragment.initContent(false);
            }
            if (rightFragment != null) {
                rightFragment.initContent(false);
            }
        }

        /**
         * Fixed at three so the middle page always has one neighbour on each side.
         */
        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Ignored while canRefresh is false. Otherwise only the middle page loads events, and
         * nothing happens while it has not been created.
         */
        public void initEvenementsAgenda() {
            if (!canRefresh) {
                return;
            }
            if (middleFragment != null) {
                middleFragment.initEvenementsAgenda();
            }
        }
    }

    /**
     * One agenda page: an hour-label column, a grid area holding rows, separators, the time marker
     * and event views, and a week header. All drawing reads the outer static codeModeAgenda and
     * searchedDate, so each page follows the current mode and date.
     */
    public static class PageContenuFragment extends Fragment {
        private View layout;

        private RelativeLayout relativeLayoutHeures;
        private RelativeLayout relativeLayoutViews;
        private RelativeLayout relativeLayoutEnteteSemaine;
        private ScrollView scrollAgenda;
        private OnDataRefresh onDataRefresh;

        /**
         * Hour whose label is left blank because the current-time label covers it; -1 blanks none.
         * Set by initHeureCourante and read by initHeuresAgenda.
         */
        private int heureMasquee = -1;
        /**
         * Measured width of the grid area in pixels, read at each grid rebuild. Column, separator
         * and week event widths divide it by 6.
         */
        private int widthTotal;
        /**
         * Page position 0, 1 or 2. The default 1 makes onCreateView load events, and the week
         * header is offset by index - 1 weeks.
         */
        private int index = 1;
        /**
         * Current-time line. It is created once and kept across grid rebuilds.
         */
        private View viewMarqueurHeure;

        /**
         * Event views added by the last load, kept so the next load removes exactly those.
         */
        private List<View> eventViews = new ArrayList<>();

        //Constantes
        private final static int PREMIERE_HEURE = 0;
        /**
         * PREMIERE_HEURE to DERNIERE_HEURE inclusive gives 24 rows and 24 labels.
         */
        private final static int DERNIERE_HEURE = 23;
        /**
         * Top offsets for week and day mode. getTopMarginDependingOnMode adds them to pixel
         * margins as they are, without dp conversion.
         */
        private final static int MARGIN_TOP_WEEK = 10;
        private final static int MARGIN_TOP_JOUR = 40;
        /**
         * Height of one hour row in dp. Positions from calculPositionSelonHeure and heights from
         * getHauteurSelonDuree use this unit before conversion.
         */
        private final static int TAILLE_VUES = 80;
        /**
         * With TAILLE_VUES this gives the vertical scroll offset 80 × 7 = 560 used by resetScroll
         * and initContenuAgenda.
         */
        private final static int PREMIERE_HEURE_VISIBLE = 7;

        public void setIndex(int index) {
            this.index = index;
        }

        public void setRefreshData(OnDataRefresh onDataRefresh) {
            this.onDataRefresh = onDataRefresh;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            layout = inflater.inflate(R.layout.agenda_activity_detail_fragment, container, false);

            relativeLayoutEnteteSemaine = (RelativeLayout) layout.findViewById(R.id.relative_layout_entete_semaine);
            relativeLayoutHeures = (RelativeLayout) layout.findViewById(R.id.relative_layout_heures);
            relativeLayoutViews = (RelativeLayout) layout.findViewById(R.id.relative_layout_views);
            scrollAgenda = (ScrollView) layout.findViewById(R.id.scroll_agenda_detail);
            // Only the middle page (index 1) asks initContent to also load events.
            initContent(index == 1);
            return layout;
        }

        /**
         * Posts the rebuild to the layout's queue, so it runs after the current layout pass, when
         * relativeLayoutViews has a measured width. The event load is posted once more so it comes
         * after the rebuild. layout must already exist, so onCreateView must have run.
         */
        public void initContent(final boolean initEvenementsAgenda) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    initContenuAgenda();
                    if(initEvenementsAgenda){
                        layout.post(new Runnable() {
                            @Override
                            public void run() {
                                initEvenementsAgenda();
                            }
                        });
                    }
                }
            });
        }

        public void resetScroll() {
            // Same offset as the posted scroll at the end of initContenuAgenda.
            scrollAgenda.scrollTo(0, TAILLE_VUES * PREMIERE_HEURE_VISIBLE);
        }

        private void initContenuAgenda() {
            // Read first because the header, separators and events all divide it. Before the first
            // measure it would be 0.
            widthTotal = relativeLayoutViews.getMeasuredWidth();
            relativeLayoutHeures.removeAllViews();
            // Clears everything but the time marker, which is reused.
            relativeLayoutViewRemoveAllViews();
            initViewContenuAgenda();
            if (codeModeAgenda == 200) {
                relativeLayoutEnteteSemaine.setVisibility(View.VISIBLE);
                initHeaderSemaineAgenda();
                initSeparatorsSemaine();
            } else {
                relativeLayoutEnteteSemaine.setVisibility(View.GONE);
            }

            // initHeureCourante must run before initHeuresAgenda because it sets heureMasquee,
            // which decides which hour label is blank.
            initHeureCourante();
            initHeuresAgenda();
            // Brings the marker back in front of the rows just added.
            afficheMarqueurHeure();

            //On scroll jusqu'a la premiere heure visible.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the new rows are laid out and the scroll range
                    // exists.
                    scrollAgenda.scrollTo(0, TAILLE_VUES * PREMIERE_HEURE_VISIBLE);
                }
            });
        }

        //Methodes INIT VUES AGENDA
        private void initHeureCourante() {
            Calendar calendar = Calendar.getInstance();
            int heure = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            //On met a jour l'heure
            String txt = DisplayUtils.getStringHeureDeuxChiffres(heure) + ":" + DisplayUtils.getStringHeureDeuxChiffres(minute);
            // Position in dp within the 24-hour column. Example: 14:05 gives 14 × 80 + 6 = 1126.
            int marginTop = calculPositionSelonHeure(heure, minute);
            TypefaceTextView txtViewCurrentTime = new TypefaceTextView(getActivity(), null);
            txtViewCurrentTime.setText(txt);
            txtViewCurrentTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            txtViewCurrentTime.setTextSize(14);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Converted to pixels, shifted by the mode margin and raised 10 dp so the text sits
            // over the marker line.
            params.topMargin = DisplayUtils.convertDpToPixelInt(marginTop, getActivity()) + getTopMarginDependingOnMode() - DisplayUtils.convertDpToPixelInt(10, getActivity());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            txtViewCurrentTime.setLayoutParams(params);
            relativeLayoutHeures.addView(txtViewCurrentTime);

            // Worked: 1126 % 80 = 6 ≤ 12, so the 14:00 label is blanked. At 14:52 the position is
            // 1189, and 1189 % 80 = 69 ≥ 68, so the 15:00 label is blanked instead. For remainders
            // 13 to 67 the field keeps its previous value.
            int modulo = marginTop % TAILLE_VUES;
            if (modulo <= 12) {
                heureMasquee = heure;
            } else if (modulo >= TAILLE_VUES - 12) {
                heureMasquee = heure + 1;
            }
        }

        /**
         * Adds the marker to the grid area once; later calls only move it.
         */
        private void initMarqueurHeure() {
            viewMarqueurHeure = new View(getActivity());
            viewMarqueurHeure.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ak_red));
            relativeLayoutViews.addView(viewMarqueurHeure);
        }

        private void afficheMarqueurHeure() {
            if (viewMarqueurHeure == null) {
                initMarqueurHeure();
            }
            Calendar calendar = Calendar.getInstance();
            int marginTop = calculPositionSelonHeure(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, Float.valueOf(DisplayUtils.convertDpToPixel(1, getActivity())).intValue());
            params.topMargin = DisplayUtils.convertDpToPixelInt(marginTop, getActivity()) + getTopMarginDependingOnMode();
            viewMarqueurHeure.setLayoutParams(params);
            relativeLayoutViews.bringChildToFront(viewMarqueurHeure);
        }

        /**
         * Builds 24 labels, each as tall as a row, in one vertical column. The 10 dp raise lines
         * each label up around the top of its row. The blanked hour still gets an empty label, so
         * later labels keep their place.
         */
        private void initHeuresAgenda() {
            LinearLayout linearLayoutHeures = new LinearLayout(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.topMargin = getTopMarginDependingOnMode() - DisplayUtils.convertDpToPixelInt(10, getActivity());
            linearLayoutHeures.setLayoutParams(params);
            linearLayoutHeures.setOrientation(LinearLayout.VERTICAL);
            linearLayoutHeures.removeAllViews();

            for (int i = PREMIERE_HEURE; i <= DERNIERE_HEURE; i++) {
                TextView txtViewHeure = (TextView) getActivity().getLayoutInflater().inflate(R.layout.view_txt_heure, null);
                if (i != heureMasquee) {
                    String txt = DisplayUtils.getStringHeureDeuxChiffres(i);
                    txtViewHeure.setText(getActivity().getResources().getString(R.string.heure_dynamic_minutes, txt));
                }
                txtViewHeure.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Float.valueOf(DisplayUtils.convertDpToPixel(TAILLE_VUES, getActivity())).intValue()));
                linearLayoutHeures.addView(txtViewHeure);
            }
            relativeLayoutHeures.addView(linearLayoutHeures);
        }

        /**
         * Grid rows: 24 row views of TAILLE_VUES dp below the mode margin, with 20 dp left free at
         * the bottom.
         */
        private void initViewContenuAgenda() {
            LinearLayout linearLayoutViews = new LinearLayout(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.topMargin = getTopMarginDependingOnMode();
            params.bottomMargin = DisplayUtils.convertDpToPixelInt(20, getActivity());
            linearLayoutViews.setLayoutParams(params);
            linearLayoutViews.setOrientation(LinearLayout.VERTICAL);
            linearLayoutViews.removeAllViews();

            for (int i = PREMIERE_HEURE; i <= DERNIERE_HEURE; i++) {
                View viewHeure = getActivity().getLayoutInflater().inflate(R.layout.view_agenda_heure, null);
                viewHeure.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Float.valueOf(DisplayUtils.convertDpToPixel(TAILLE_VUES, getActivity())).intValue()));
                linearLayoutViews.addView(viewHeure);
            }
            relativeLayoutViews.addView(linearLayoutViews);
        }

        /**
         * Retourne la marge a appliquer en fonction du mode d'affichage (nombre de jours a afficher).
         *
         * @return La taille voulue
         */
        private int getTopMarginDependingOnMode() {
            return codeModeAgenda == 200 ? MARGIN_TOP_WEEK : MARGIN_TOP_JOUR;
        }

        /**
         * Collects the children first and removes them afterwards, because removing while walking
         * the indices would shift the rest and skip some. The marker stays, so viewMarqueurHeure
         * still points at an attached view.
         */
        private void relativeLayoutViewRemoveAllViews() {
            List<View> views = new ArrayList<>();
            for (int i = 0; i < relativeLayoutViews.getChildCount(); i++) {
                if (relativeLayoutViews.getChildAt(i) != viewMarqueurHeure) {
                    views.add(relativeLayoutViews.getChildAt(i));
                }
            }
            for (View view : views) {
                relativeLayoutViews.removeView(view);
            }
        }

        /**
         * Week header only. It is rebuilt from scratch each time, one clickable cell per day
         * returned by AgendaUtilSemaineDisplay.getListJoursSemaine.
         */
        private void initHeaderSemaineAgenda() {
            relativeLayoutEnteteSemaine.removeAllViews();
            LinearLayout linearLayoutViews = new LinearLayout(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            linearLayoutViews.setLayoutParams(params);
            linearLayoutViews.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutViews.removeAllViews();

            Date dateDepart = searchedDate;
            if (codeModeAgenda == 200) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(searchedDate);
                // Page offset: index 0 shows the week before the searched date, 1 the same week
                // and 2 the week after.
                calendar.add(Calendar.WEEK_OF_YEAR, index - 1);
                dateDepart = calendar.getTime();
            }
            List<AgendaUtilSemaineDisplay.JourSemaine> lstJoursSemaine =
                    AgendaUtilSemaineDisplay.getListJoursSemaine(getActivity().getApplicationContext(), dateDepart);
            for (final AgendaUtilSemaineDisplay.JourSemaine jour : lstJoursSemaine) {
                View viewHeureJour = getActivity().getLayoutInflater().inflate(R.layout.view_agenda_jour, null);

                //On affiche le nom du jour
                TextView txtViewNomJour = (TextView) viewHeureJour.findViewById(R.id.txt_jour_semaine);
                txtViewNomJour.setText(jour.getNom());
                //On affiche le numero du jour
                TextView txtViewNumeroJour = (TextView) viewHeureJour.findViewById(R.id.txt_jour_number);
                txtViewNumeroJour.setText(String.valueOf(jour.getNumber()));

                // Each day cell is one sixth of the grid width, matching the separators and week
                // event widths.
                viewHeureJour.setLayoutParams(new ViewGroup.LayoutParams(widthTotal / 6, Float.valueOf(DisplayUtils.convertDpToPixel(TAILLE_VUES, getActivity())).intValue()));
                viewHeureJour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a day reports CODE_SHOW_DATE with that day's date as obj.
                        onDataRefresh.onDataRefresh(new LMBRefreshData(AgendaContenuFragment.CODE_SHOW_DATE, jour.getDate()));
                    }
                });
                linearLayoutViews.addView(viewHeureJour);
            }
            relativeLayoutEnteteSemaine.addView(linearLayoutViews);
        }

        /**
         * Tres utile pour l'affichage. Simule les cases de l'agenda.
         */
        private void initSeparatorsSemaine() {
            // The same separator layout goes into the header and the grid, so the day columns line
            // up.
            relativeLayoutEnteteSemaine.addView(initSeparators());
            relativeLayoutViews.addView(initSeparators());
        }

        private LinearLayout initSeparators() {
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.removeAllViews();
            for (int i = 0; i < 5; i++) {
                View viewSeparator = new View(getActivity());
                viewSeparator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gris_clair));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.convertDpToPixelInt(1, getActivity()),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(widthTotal / 6, 0, 0, 0);
                viewSeparator.setLayoutParams(params);
                linearLayout.addView(viewSeparator);
            }
            return linearLayout;
        }

        //Methodes AGENDA VIEWS : EVENEMENTS
        public void initEvenementsAgenda() {
            // Clears the previous events and moves the marker to the current time before querying
            // again.
            removeEventsViews();
            afficheMarqueurHeure();
            if (codeModeAgenda == 200) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(searchedDate);
                // In week mode the shared searchedDate moves to Monday midnight of its calendar
                // week, as counted from the default locale's first day. This changes it for the
                // outer fragment and every page.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                searchedDate = calendar.getTime();
            }
            // The query runs from searchedDate to getDateFinDependingOnMode. That end is 23:59:59
            // of the same day, or of that week's Saturday in week mode.
            final LMBGetEventListTask getEventListTask = new LMBGetEventListTask(getActivity(), searchedDate, getDateFinDependingOnMode(searchedDate),
                    new LMBGetEventListTask.OnGetEventResultListener() {
                        @Override
                        public void onFailNoConnection() {
                            // Each callback checks getActivity, so a detached page shows nothing.
                            // It posts to the UI thread before showing a toast or touching views.
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> RCToast.makeText(getActivity(), activity.getResources().getString(R.string.agenda_connexion_required_get), Toast.LENGTH_SHORT));
                            }
                        }

                        @Override
                        public void onFailRequest() {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> RCToast.makeText(getActivity(), activity.getResources().getString(R.string.error_occured), Toast.LENGTH_SHORT));
                            }
                        }

                        @Override
                        public void onTaskAccomplished(final List<LMBEvenement> lstEvenementsRecus) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public synchronized void run() {
                                        List<LMBEvenement> lstEventEtudies = new ArrayList<>();
                                        if (codeModeAgenda == 200) {
                                            // Week mode appends generated copies of multi-day
                                            // events to the received list itself and sorts it, so
                                            // copies fall in order. Collections.sort needs
                                            // LMBEvenement to be Comparable.
                                            lstEvenementsRecus.addAll(gestionEvenementsPlusieursJours(lstEvenementsRecus));
                                            Collections.sort(lstEvenementsRecus);
                                        }
                                        int indexEvent = 0;
                                        for (int i = 0; i < lstEvenementsRecus.size(); i++) {
                                            LMBEvenement event = lstEvenementsRecus.get(i);
                                            // Keeps only events of the searched day or week.
                                            // indexEvent always equals lstEventEtudies.size(), so
                                            // get(indexEvent - 1) is the last kept event.
                                            if (getConditionAffichageDependingOnMode(event)) {
                                                if (lstEventEtudies.size() > 0 && lstEventEtudies.get(indexEvent - 1) != null) {
                                                    LMBEvenement eventPredecesseur = lstEventEtudies.get(indexEvent - 1);
                                                    // Only an event on the same day as the last kept one
                                                    // is linked to it; gestionPredecesseur gets the kept
                                                    // list so far.
                                                    if (event.isMemeJour(eventPredecesseur)) {
                                                        event.gestionPredecesseur(lstEventEtudies, eventPredecesseur, true);
                                                    }
                                                }
                                                // Records the event's position in the kept list.
                                                event.setIdList(indexEvent);
                                                lstEventEtudies.add(event);
                                                indexEvent++;
                                            }
                                        }
                                        for (LMBEvenement event : lstEventEtudies) {
                                            addViewEvenement(event);
                                        }
                                        // Brings the time marker back in front of the new event
                                        // views.
                                        afficheMarqueurHeure();
                                    }
                                });
                            }
                        }
                    });
            // execute is posted so the query starts after any grid rebuild already queued on this
            // layout, such as the one from initContent.
            layout.post(new Runnable() {
                @Override
                public void run() {
                    getEventListTask.execute();
                }
            });
        }

        /**
         * Supprime les evenements déjà affichés.
         */
        private void removeEventsViews() {
            // Detaches each view from whatever parent holds it, then forgets them all. A view
            // already removed by a grid rebuild has no parent and is skipped.
            for (View view : eventViews) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
            eventViews.clear();
        }

        /**
         * Met en charge les evenements qui durent plus d'un jour (ex : de lundi a mardi).
         *
         * @param lstEvenementsRecus Le liste des evenements récupérés par la tablette
         * @return Les evenements supplémentaires récupérés.
         */
        private List<LMBEvenement> gestionEvenementsPlusieursJours(List<LMBEvenement> lstEvenementsRecus) {
            // Returns only the generated extra events; the received list is not changed here. Each
            // multi-day event is asked for copies covering the days left in its week.
            List<LMBEvenement> lstEventsAEtudier = new ArrayList<>();
            for (int i = 0; i < lstEvenementsRecus.size(); i++) {
                LMBEvenement currentEvent = lstEvenementsRecus.get(i);
                if (currentEvent.isOnMoreThanOneDay()) {
                    lstEventsAEtudier.addAll(currentEvent.generateEventsForNextDays(AgendaUtilSemaineDisplay.getNbJoursRestantsInWeek(currentEvent.getDate())));
                }
            }
            return lstEventsAEtudier;
        }

        /**
         * Indique si l'evenement doit etre affiche pour le jour ou la semaine recherche.
         *
         * @param lmbEvenement L'evenement a tester
         * @return true si l'evenement est a afficher
         */
        private boolean getConditionAffichageDependingOnMode(LMBEvenement lmbEvenement) {
            // Day mode keeps events on the same calendar day as searchedDate; week mode defers to
            // LMBEvenement.isSameWeek. Any other mode shows nothing.
            if (codeModeAgenda == 100) {
                return DateUtils.isSameDay(searchedDate, lmbEvenement.getDate());
            } else if (codeModeAgenda == 200) {
                return LMBEvenement.isSameWeek(searchedDate, lmbEvenement.getDate());
            }
            return false;
        }

        /**
         * Permet de retourner la date de fin de la requete a effectuer
         *
         * @param dateRecherchee La date recherchée
         * @return La date de fin correspondante (23 heures, 59 minutes et 59 secondes)
         */
        private Date getDateFinDependingOnMode(Date dateRecherchee) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateRecherchee);
            // Day mode returns the same date at 23:59:59. Week mode returns the Saturday of the
            // same calendar week at 23:59:59; a Monday start gives the following Saturday. Any
            // other mode returns null.
            if (codeModeAgenda == 100) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                return calendar.getTime();
            } else if (codeModeAgenda == 200) {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                return calendar.getTime();
            }
            return null;
        }

        /**
         * Each view is tracked so removeEventsViews can detach it on the next load.
         */
        private void addViewEvenement(LMBEvenement event) {
            View viewEvenement = createVueEvenement(event);
            relativeLayoutViews.addView(viewEvenement);
            eventViews.add(viewEvenement);
        }

        private View createVueEvenement(final LMBEvenement event) {
            final LinearLayout linearLayoutEvenement =
                    (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.view_agenda_evenement, null);
            // The view id is the event id, so a later event can be placed RIGHT_OF its predecessor
            // by that id.
            linearLayoutEvenement.setId(event.getIdEvent());
            TextView txtViewEventHeure = (TextView) linearLayoutEvenement.findViewById(R.id.view_evenement_heure);
            TextView txtViewEventDetail = (TextView) linearLayoutEvenement.findViewById(R.id.view_evenement_detail);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(event.getDate());
            // Only events without an original date show their start time.
            if (event.getDateOriginale() == null) {
                String stringHeure = DisplayUtils.getStringHeureDeuxChiffres(calendar.get(Calendar.HOUR_OF_DAY));
                String stringMinute = DisplayUtils.getStringHeureDeuxChiffres(calendar.get(Calendar.MINUTE));
                txtViewEventHeure.setText(getActivity().getResources().getString(R.string.heure_minutes_dynamic, stringHeure, stringMinute));
            } else {
                txtViewEventHeure.setVisibility(View.GONE);
            }
            txtViewEventDetail.setText(event.getDetail(getActivity()));

            final int hauteurResponsive = DisplayUtils.convertDpToPixelInt(getHauteurSelonDuree(event), getActivity());
            linearLayoutEvenement.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            // Added with WRAP_CONTENT and kept invisible, so the first layout measures its natural
            // size before it is placed.
            linearLayoutEvenement.setVisibility(View.INVISIBLE);
            linearLayoutEvenement.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so placement runs a single time. If the measure is still
                    // zero, nothing is placed and the view stays invisible.
                    DisplayUtils.removeGlobalLayoutListener(linearLayoutEvenement, this);
                    if (linearLayoutEvenement.getMeasuredHeight() > 0 && linearLayoutEvenement.getMeasuredWidth() > 0) {
                        int largeurResponsive = calculEventWidthDependingOnMode(event);
                        // If the wrapped content is taller than the duration allows, time and text
                        // go side by side on a single line.
                        if (linearLayoutEvenement.getMeasuredHeight() > hauteurResponsive) {
                            setHorizontalOrientationEvenementView(linearLayoutEvenement);
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(event.getDate());
                        // Top in pixels: the time position converted from dp plus the mode margin.
                        // Example: 9:45 gives 779 dp before conversion.
                        int marginTop = DisplayUtils.convertDpToPixelInt(calculPositionSelonHeure(calendar.get(
                                Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)), getActivity()) +
                                getTopMarginDependingOnMode();
                        // Height is clamped so the view ends no lower than the bottom of the grid
                        // area.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(largeurResponsive,
                                getHauteurMaxVue(hauteurResponsive, marginTop, relativeLayoutViews.getMeasuredHeight()));
                        params.topMargin = marginTop;

                        // Placed right of its predecessor when that predecessor has none itself,
                        // or when isArrierePredecesseurAussiPredecesseur holds. Otherwise week
                        // mode shifts it into its day column, and day mode leaves it at the left
                        // edge.
                        if (event.getPredecesseur() != null && (event.getPredecesseur().getPredecesseur() == null
                                || event.isArrierePredecesseurAussiPredecesseur())) {
                            params.addRule(RelativeLayout.RIGHT_OF, event.getPredecesseur().getIdEvent());
                        } else if (codeModeAgenda == 200) {
                            int leftMargin = AgendaUtilSemaineDisplay.calculLeftMarginDependingOnDayOfTheWeek(event, widthTotal);
                            params.leftMargin = leftMargin;
                        }
                        ViewTreeObserver viewTreeObserver = linearLayoutEvenement.getViewTreeObserver();
                        // The second listener is registered on the observer fetched before
                        // setLayoutParams. It shows the view after the layout that applies the
                        // final params.
                        linearLayoutEvenement.setLayoutParams(params);
                        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                DisplayUtils.removeGlobalLayoutListener(linearLayoutEvenement, this);
                                linearLayoutEvenement.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
            linearLayoutEvenement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only day mode opens the detail, sending CODE_DETAIL with the event as obj.
                    if (codeModeAgenda == 100) {
                        onDataRefresh.onDataRefresh(new LMBRefreshData(CODE_DETAIL, event));
                    }
                }
            });
            return linearLayoutEvenement;
        }

        /**
         * Single line so the content fits the shorter height.
         */
        private void setHorizontalOrientationEvenementView(LinearLayout linearLayout) {
            TextView txtViewEventDetail = (TextView) linearLayout.findViewById(R.id.view_evenement_detail);
            txtViewEventDetail.setMaxLines(1);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        }

        /**
         * Retourne le largeur d'un evenement (TextView).
         *
         * @param event L'evenement en question
         * @return La largeur en pixels a utiliser
         */
        private int calculEventWidthDependingOnMode(LMBEvenement event) {
            // Example: widthTotal 1200 and coefficient 2 give 100 px in week mode and 600 in day
            // mode. Integer division truncates, and a coefficient of 0 throws ArithmeticException.
            return codeModeAgenda == 200 ? widthTotal / event.getCoeffReduction() / 6 : widthTotal / event.getCoeffReduction();
        }

        /**
         * Permet de calculer le top margin de maniere a correspondre a l'heure de l'evenement pour le placer dans cette
         * heure.
         *
         * @param heure l'heure a placer
         * @param minute les minutes a placer
         * @return Le top margin necessaire pour placer l'evenement.
         */
        private int calculPositionSelonHeure(int heure, int minute) {
            if (heure < PREMIERE_HEURE) {
                heure = PREMIERE_HEURE;
                minute = 0;
            }
            // One minute is TAILLE_VUES / 60 = 1.3333 dp (four decimals, half up), and intValue
            // truncates the product. Example: 9:45 gives 720 + 59 = 779, in dp for callers to
            // convert.
            BigDecimal bigDecimalTailleHeure = new BigDecimal(TAILLE_VUES);
            BigDecimal bigDecimalMinute = new BigDecimal(minute);
            bigDecimalTailleHeure = bigDecimalTailleHeure.divide(new BigDecimal(60), 4,
                    BigDecimal.ROUND_HALF_UP);
            return (heure * TAILLE_VUES) + bigDecimalTailleHeure.multiply(bigDecimalMinute).intValue();
        }

        /**
         * Permet de retourner la hauteur de la vue pour un evenement grace a la duree de l'evenement. EN PIXELS
         *
         * @param event l'evenement a étudier
         * @return La hauteur en pixels a utiliser
         */
        private int getHauteurSelonDuree(LMBEvenement event) {
            int hauteurResultat = 0;
            // Examples: 30 min gives 41, 60 gives 80, 90 gives 119 + 1 = 120 and 45 gives 59 + 1 =
            // 60. The result is in dp and the caller converts it.
            switch (event.getDuree()) {
                case 30:
                    hauteurResultat = TAILLE_VUES / 2 + 1;
                    break;
                case 60:
                    hauteurResultat = TAILLE_VUES;
                    break;
                default:
                    BigDecimal bigDecimalTailleHeure = new BigDecimal(TAILLE_VUES);
                    BigDecimal bigDecimalDurree = new BigDecimal(event.getDuree());
                    bigDecimalTailleHeure = bigDecimalTailleHeure.divide(new BigDecimal(60), 4,
                            BigDecimal.ROUND_HALF_UP);
                    hauteurResultat = bigDecimalTailleHeure.multiply(bigDecimalDurree).intValue() + 1;
                    break;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(event.getDate());
            int heure = calendar.get(Calendar.HOUR_OF_DAY);
            // Removes one row height for each hour the event starts before PREMIERE_HEURE.
            if (heure < PREMIERE_HEURE) {
                int heuresEnMoins = PREMIERE_HEURE - heure;
                hauteurResultat = hauteurResultat - (heuresEnMoins * TAILLE_VUES);
            }
            return hauteurResultat;
        }

        /**
         * Permet de s'assurer que les vues generees ne dépassent pas la hauteur du parent (cela pourrait poser des
         * problemes de superposition).
         *
         * @param hauteurVue             La hauteur que nous voudrions accorder a la vue.
         * @param marginTop              Le margin top de la vue
         * @param hauteurRelativeLayout  La hauteur du parent contenant toutes les vues de l'agenda
         * @return La vraie hauteur autorisee pour la vue.
         */
        private int getHauteurMaxVue(int hauteurVue, int marginTop, int hauteurRelativeLayout) {
            // Example: height 200, top 1800 and parent 1900 give 100.
            if (hauteurVue + marginTop > hauteurRelativeLayout) {
                return hauteurRelativeLayout - marginTop;
            }
            return hauteurVue;
        }
    }
}
