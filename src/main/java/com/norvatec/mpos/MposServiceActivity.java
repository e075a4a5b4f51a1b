/*
 * Builds its layout in code: a centered column of title, hidden amount, message and a column of
 * answer buttons. onCreate registers four local receivers, each mapping one event to a show method
 * or to finish, and announces the screen only after that; onDestroy unregisters them before
 * announcing the stop. Every show method clears the buttons first, so only the latest question can
 * be answered. The style and color helpers turn intent extras into fonts, sizes and colors, with
 * fixed fallbacks.
 */
package com.norvatec.mpos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * The screen of the mPOS service: it shows the messages of the payment, the questions asked to
 * the merchant (one button per possible answer) and the amount prompts. MposService drives it
 * through local broadcasts: "..._showMessage", "..._showUiRequest", "..._showPromptMsgProxy" and
 * "..._close"; the screen answers with "..._started", "..._stoped" and "..._uiRequest" (extra
 * "response"). The look comes from the skin extras of the starting intent.
 */
public class MposServiceActivity extends Activity {

	private TextView titleView;
	private TextView messageView;
	private TextView amountView;
	private LinearLayout choicesView;

	private final BroadcastReceiver showMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showMessage(intent.getStringExtra("msg"));
		}
	};

	private final BroadcastReceiver showUiRequestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing msg extra becomes an empty title; a missing choices list leaves the title
			// on screen with no buttons.
			showUiRequest(intent.getStringExtra("msg"), intent.getStringArrayListExtra("responseToChoices"));
		}
	};

	private final BroadcastReceiver showPromptMsgProxyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showPrompt(intent.getStringExtra("msg"), intent.getStringExtra("amount"));
		}
	};

	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishing leads to onDestroy, which unregisters the receivers and sends the stopped
			// broadcast.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent doubles as the skin: every style lookup reads its extras, here and
		// again for each button in showUiRequest.
		Intent skin = getIntent();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		// 16 dp in pixels: on a screen of density 2.0, dp(16) is 32.
		int padding = dp(16);
		root.setPadding(padding, padding, padding, padding);
		root.setBackgroundColor(color(skin.getStringExtra("backgroundColor"), Color.WHITE));

		titleView = new TextView(this);
		titleView.setGravity(Gravity.CENTER);
		style(titleView, skin, "requestTitle", 20f, Color.BLACK);
		root.addView(titleView);

		amountView = new TextView(this);
		amountView.setGravity(Gravity.CENTER);
		style(amountView, skin, "transactionAmount", 28f, Color.BLACK);
		amountView.setVisibility(View.GONE);
		root.addView(amountView);

		messageView = new TextView(this);
		messageView.setGravity(Gravity.CENTER);
		style(messageView, skin, "msg", 18f, Color.DKGRAY);
		root.addView(messageView);

		choicesView = new LinearLayout(this);
		choicesView.setOrientation(LinearLayout.VERTICAL);
		root.addView(choicesView);

		setContentView(root);

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(showMessageReceiver, new IntentFilter("MposServiceActivity_event_showMessage"));
		lbm.registerReceiver(showUiRequestReceiver, new IntentFilter("MposServiceActivity_event_showUiRequest"));
		lbm.registerReceiver(showPromptMsgProxyReceiver, new IntentFilter("MposServiceActivity_event_showPromptMsgProxy"));
		lbm.registerReceiver(closeReceiver, new IntentFilter("MposServiceActivity_event_close"));
		// Sent only after all four receivers are registered, so a show broadcast that the service
		// sends in reply is not lost.
		lbm.sendBroadcast(new Intent("MposServiceActivity_event_started"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.unregisterReceiver(showMessageReceiver);
		lbm.unregisterReceiver(showUiRequestReceiver);
		lbm.unregisterReceiver(showPromptMsgProxyReceiver);
		lbm.unregisterReceiver(closeReceiver);
		// Sent after unregistering, so no show or close broadcast reaches this screen once the
		// stopped event goes out.
		lbm.sendBroadcast(new Intent("MposServiceActivity_event_stoped"));
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// the payment flow decides when the screen closes
	}

	private void showMessage(String msg) {
		choicesView.removeAllViews();
		// Clears the title and buttons of any earlier question but leaves the amount view as the
		// last prompt set it.
		titleView.setText("");
		messageView.setText(msg != null ? msg : "");
	}

	private void showUiRequest(String msg, ArrayList<String> choices) {
		choicesView.removeAllViews();
		titleView.setText(msg != null ? msg : "");
		messageView.setText("");
		if (choices == null) {
			return;
		}
		Intent skin = getIntent();
		for (final String choice : choices) {
			Button button = new Button(this);
			button.setText(choice);
			style(button, skin, "requestButton", 18f, Color.BLACK);
			// The background is replaced only when this extra is present, so without it the
			// platform's button look stays; an unparsable value gives light grey.
			String background = skin.getStringExtra("requestButtonBackgroundColor");
			if (background != null) {
				button.setBackgroundColor(color(background, Color.LTGRAY));
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the buttons first means a second tap can't send another answer to
					// the same question.
					choicesView.removeAllViews();
					Intent response = new Intent("MposServiceActivity_event_uiRequest");
					// The answer is the button's own label, so the service must match it against
					// the exact strings it sent in responseToChoices.
					response.putExtra("response", choice);
					LocalBroadcastManager.getInstance(MposServiceActivity.this).sendBroadcast(response);
				}
			});
			choicesView.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	private void showPrompt(String msg, String amount) {
		choicesView.removeAllViews();
		titleView.setText("");
		amountView.setText(amount != null ? amount : "");
		// A null amount hides the view instead of leaving an empty line; an empty string still
		// shows it.
		amountView.setVisibility(amount != null ? View.VISIBLE : View.GONE);
		messageView.setText(msg != null ? msg : "");
	}

	/**
	 * Applies the skin of one element: extras prefix + "Font" (typeface name), "FontSize" (sp)
	 * and "FontColor" ("#RRGGBB").
	 */
	private static void style(TextView view, Intent skin, String prefix, float defaultSize, int defaultColor) {
		String font = skin.getStringExtra(prefix + "Font");
		if (font != null) {
			view.setTypeface(Typeface.create(font, Typeface.NORMAL));
		}
		float size = skin.getFloatExtra(prefix + "FontSize", defaultSize);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		view.setTextColor(color(skin.getStringExtra(prefix + "FontColor"), defaultColor));
	}

	private static int color(String value, int defaultColor) {
		if (value == null) {
			return defaultColor;
		}
		try {
			// Accepts forms such as "#RRGGBB", "#AARRGGBB" and some color names: "#FF0000" gives
			// opaque red, while a malformed string throws and falls back to the default.
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return defaultColor;
		}
	}

	private int dp(int value) {
		// Converts density-independent pixels to whole pixels, truncating: 16 dp at density 1.5
		// gives 24 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
