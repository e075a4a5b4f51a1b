/*
 * Agenda screen that places a calendar fragment beside a content fragment under a header showing
 * the selected date. It keeps the selected date and the display mode, day or week. Both fragments
 * share one OnDataRefresh, which routes each incoming code: it stores the new date, refreshes the
 * header and forwards a code to one or both fragments. A period menu switches modes by rebuilding
 * the layout constraints. getContentLayout inflates the layout and then calls initContent, which
 * must find the views before it creates the fragments, refreshes the header and builds the menu.
 */
package fr.zalritia.rovercash.tablet.ui.activity.agenda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.agenda.LMBEvenement;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AgendaActivity extends LMBTabletActivity {
	private ConstraintLayout mainLayout;

	private TextView txtSelectedJour;
	private TextView txtSelectedDate;

	private LinearLayout agendaSelectorContainer;
	private LinearLayout calendarContainer;
	private Date dateSelected;

	private BarMenuSelector menuPeriode;

	private AgendaCalendarFrag calendarFrag;
	private AgendaContenuFragment contenuFragment;
	/**
	 * Stays -1 until initContent sets CODE_DAY; refreshDate treats any value other than CODE_WEEK
	 * as day format.
	 */
	private int codeModeAgenda = -1;
	/**
	 * CODE_DAY and CODE_WEEK are used both as values of codeModeAgenda and as the refresh codes
	 * that MenuItem sends to the content fragment.
	 */
	static final int CODE_WEEK = 200;
	static final int CODE_DAY = 100;
	static final int ON_NEW_DATE_SELECTED = 782;

	private OnDataRefresh onDataRefresh = new OnDataRefresh() {
		@Override
		public void onDataRefresh(LMBRefreshData data) {

				// Each case casts data.obj to the type it expects: a Date for 11, 30 and
				// ON_NEW_DATE_SELECTED, an LMBEvenement for 21. Code 20 passes data through
				// without reading it.
				switch (data.code) {
					case 11 :{
						// Code 11 switches the menu to DAY, stores the date and hands the original
						// data to the calendar; the header is not redrawn here.
						menuPeriode.setSelectedItem(MenuItem.DAY);
						dateSelected = (Date) data.obj;
						calendarFrag.refresh(data);
						break;
					}
					case 30 : {
						dateSelected = (Date) data.obj;

						refreshDate();
						// Code 30 asks the content fragment for the week view of the new date and
						// leaves the calendar alone.
						contenuFragment.refresh(new LMBRefreshData(CODE_WEEK, dateSelected));
						break;
					}
					case 20 : {
						calendarFrag.refresh(data);
						break;
					}
					case 21 : {
						menuPeriode.setSelectedItem(MenuItem.DAY);
						LMBEvenement evenement = (LMBEvenement) data.obj;
						// An event that has an original date is placed on that date rather than on
						// its own date.
						dateSelected = evenement.getDateOriginale() != null ? evenement.getDateOriginale() : evenement.getDate();
						calendarFrag.refresh(data);
						break;
					}
					// This is the last case, so its missing break does not fall into any other
					// case. Both fragments are refreshed with code 10 and the new date.
					case ON_NEW_DATE_SELECTED : {
						dateSelected = (Date) data.obj;
						refreshDate();
						contenuFragment.refresh(new LMBRefreshData(10, dateSelected));
						calendarFrag.refresh(new LMBRefreshData(10, dateSelected));
					}
				}
		}
	};

	/**
	 * Items that are not MenuItem values are ignored.
	 */
	private BarMenuSelector.OnSelectedItemListener onSelectedItemPeriodeListener = item -> {
		if(item instanceof MenuItem){
			MenuItem menuItem = (MenuItem) item;
			changeModeAffichageFragments(menuItem);
		}
	};

	@Override
	public String getPageTitle() {
		return CommonsCore.getResourceString(this, R.string.agenda_activity);
	}

	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
		mainLayout = (ConstraintLayout) inflater.inflate(R.layout.agenda_activity, container, false);

		initContent();

		return mainLayout;
	}

	private void initContent() {
		// The agenda opens on the current moment.
		dateSelected = Calendar.getInstance().getTime();
		txtSelectedJour = Appium.findView(mainLayout, R.id.agenda_txt_titre_jour, Appium.AppiumId.AGENDA_SELECTED_DATE);
		txtSelectedDate = Appium.findView(mainLayout, R.id.agenda_txt_titre_date, Appium.AppiumId.AGENDA_SELECTED_DATE);

		agendaSelectorContainer = Appium.findView(mainLayout, R.id.agenda_menu_date_container, Appium.AppiumId.AGENDA_DATE_MENU_CONTAINER);
		FrameLayout agendaContainer = Appium.findView(mainLayout, R.id.agenda_agenda_container, Appium.AppiumId.AGENDA_AGENDA_CONTAINER);
		calendarContainer = mainLayout.findViewById(R.id.agenda_calendar_container);

		contenuFragment = new AgendaContenuFragment(this, agendaContainer, onDataRefresh);
		contenuFragment.show();

		calendarFrag = new AgendaCalendarFrag(this, calendarContainer, onDataRefresh);
		calendarFrag.show();

		Appium.findView(mainLayout, R.id.agenda_txt_add_event, Appium.AppiumId.AGENDA_ADD_NEW_EVENT).setOnClickListener(addNewEventListener);

		// The mode is set before refreshDate so the first header uses the day format.
		codeModeAgenda = CODE_DAY;
		refreshDate();
		initMenuSelector();
	}

	/**
	 * Works on a copy of the current constraints: it clears the right edge of the agenda container
	 * and reconnects it. In day mode it goes to guideline15 and the calendar is shown; in week
	 * mode it goes to the parent's right edge and the calendar is hidden, so the content spans the
	 * full width. The copy is applied only after the header and the content fragment have been
	 * updated.
	 */
	private void changeModeAffichageFragments(MenuItem menuItem) {
		ConstraintSet c = new ConstraintSet();
		c.clone(mainLayout);
		c.clear(R.id.agenda_agenda_container, ConstraintSet.RIGHT);
		// The mode is chosen by comparing labels, so any item whose label differs from DAY's is
		// treated as week.
		if(MenuItem.DAY.lib.equals(menuItem.lib)){
			codeModeAgenda = CODE_DAY;
			calendarContainer.setVisibility(View.VISIBLE);
			c.connect(R.id.agenda_agenda_container, ConstraintSet.RIGHT, R.id.guideline15, ConstraintSet.LEFT);
			calendarFrag.show(new LMBRefreshData(-1));
		}else{
			codeModeAgenda = CODE_WEEK;
			calendarContainer.setVisibility(View.GONE);
			calendarFrag.hide();
			c.connect(R.id.agenda_agenda_container, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		}
		refreshDate();
		contenuFragment.show(new LMBRefreshData(menuItem.getCodeRefresh(), dateSelected));
		c.applyTo(mainLayout);
	}

	/**
	 * Builds the header from dateSelected with French names. In week mode it shows the month name
	 * and the year. In day mode it shows the weekday name, then "day month year", for example 5,
	 * the month name and the year joined by spaces.
	 */
	private void refreshDate(){
		Calendar c = Calendar.getInstance();
		c.setTime(dateSelected);
		String jour;
		String date;

		if(codeModeAgenda == CODE_WEEK){
			jour = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.FRANCE);
			date = String.valueOf(c.get(Calendar.YEAR));
		}else {
			jour = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE);
			date = c.get(Calendar.DAY_OF_MONTH)
								+ " " + c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.FRANCE)
								+ " " + c.get(Calendar.YEAR);
		}
		// Java gives these French names in lowercase, so the first letter is capitalised: a
		// weekday such as "mardi" becomes "Mardi".
		jour = jour.substring(0, 1).toUpperCase() + jour.substring(1);
		txtSelectedJour.setText(jour);
		txtSelectedDate.setText(date);


	}

	private View.OnClickListener addNewEventListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The lambda reads dateSelected when the popup calls it back, so the refresh uses the
			// date selected at that moment.
			AgendaAddEventPopup.open(AgendaActivity.this, dateSelected, () ->
					contenuFragment.refresh(new LMBRefreshData(10, dateSelected)));
		}
	};

	private void initMenuSelector() {
		// The menu is built from every MenuItem in declaration order, DAY then WEEK, and the
		// listener is attached before init.
		menuPeriode = new BarMenuSelector<>(this, agendaSelectorContainer, Arrays.asList(MenuItem.values()),
				R.layout.agenda_bar_menu_tv);
		menuPeriode.setOnSelectedItemListener(onSelectedItemPeriodeListener);

		menuPeriode.init();
	}

	/**
	 * Each item's label is read from resources when the enum is first loaded. The same appium
	 * string is returned by both getAppiumId and getActionName.
	 */
	public enum MenuItem implements BarMenuSelector.BarMenuItem{
		DAY(CommonsCore.getResourceString(R.string.calendar_day), CODE_DAY, "AgendaActivity_DAY"),
		WEEK(CommonsCore.getResourceString(R.string.calendar_week), CODE_WEEK, "AgendaActivity_WEEk");

		private String lib;
		private int codeRefresh;
		private String appium;

		MenuItem(String lib, int codeRefresh, String appium){
			this.lib = lib;
			this.codeRefresh = codeRefresh;
			this.appium = appium;
		}

		@Override
		public String getAppiumId() {
			return appium;
		}

		@Override
		public String toString() {
			return lib;
		}

		public int getCodeRefresh(){
			return codeRefresh;
		}

		@Override
		public String getActionName() {
			return appium;
		}
	}


}
