/*
 * Listens to the twelve keys inside parentView and maps the id of the clicked view to a Value. It
 * passes that value to the current OnClickValue. The minus and comma keys are also kept as
 * TextViews so callers can hide them or relabel the minus key.
 */
package fr.zalritia.tpe.ui;

import android.view.View;
import android.widget.TextView;

import fr.zalritia.tpe.R;

/**
 * Gestion des événements du clavier de l'activity (0 à 9, -, virgule)
 */
public class PinPad implements View.OnClickListener {

	/**
	 * Each constant holds in str the character its key stands for.
	 */
	public enum Value {
		ZERO("0"), UN("1"), DEUX("2"), TROIS("3"), QUATRE("4"), CINQ("5"), SIX("6"), SEPT("7"), HUIT("8"),
		NEUF("9"), MINUS("-"), COMMA(",");

		public String str;

		private Value(String str) {
			this.str = str;
		}
	}

	private OnClickValue listener;
	private TextView minus, comma;

	/**
	 * Interface à implémenter afin de recevoir les actions
	 * sur les touches du clavier
	 */
	public interface OnClickValue {
		void onClick(Value value);
	}

	/**
	 * Initialise les touches du clavier.
	 *
	 * @param parentView vue contenant les touches.
	 */
	public PinPad(View parentView, OnClickValue listener) {
		this.listener = listener;

		parentView.findViewById(R.id.un).setOnClickListener(this);
		parentView.findViewById(R.id.deux).setOnClickListener(this);
		parentView.findViewById(R.id.trois).setOnClickListener(this);
		parentView.findViewById(R.id.quatre).setOnClickListener(this);
		parentView.findViewById(R.id.cinq).setOnClickListener(this);
		parentView.findViewById(R.id.six).setOnClickListener(this);
		parentView.findViewById(R.id.sept).setOnClickListener(this);
		parentView.findViewById(R.id.huit).setOnClickListener(this);
		parentView.findViewById(R.id.neuf).setOnClickListener(this);
		parentView.findViewById(R.id.zero).setOnClickListener(this);
		parentView.findViewById(R.id.moins).setOnClickListener(this);
		parentView.findViewById(R.id.virgule).setOnClickListener(this);

		// The minus and comma views are looked up again to keep references for the show and text
		// methods. Both must be TextViews or the cast fails.
		minus = (TextView) parentView.findViewById(R.id.moins);
		comma = (TextView) parentView.findViewById(R.id.virgule);
	}

	/**
	 * Clicks after this call go to the new listener. If it is null, the next key press throws.
	 */
	public void setListener(OnClickValue listener) {
		this.listener = listener;
	}

	public void showMinus(boolean show) {
		// INVISIBLE keeps the key's space in the layout, so the other keys do not move.
		minus.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void setMinusText(String str) {
		minus.setText(str);
	}

	public void showComma(boolean show) {
		comma.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}


	/**
	 * Gestion de l'appui sur une touche du clavier
	 */
	@Override
	public void onClick(View v) {
		// Each id is compared in turn and at most one matches. An id outside the twelve keys sends
		// nothing.
		int id = v.getId();

		if (id == R.id.un) {
			listener.onClick(Value.UN);
		}

		if (id == R.id.deux) {
			listener.onClick(Value.DEUX);
		}

		if (id == R.id.trois) {
			listener.onClick(Value.TROIS);
		}

		if (id == R.id.quatre) {
			listener.onClick(Value.QUATRE);
		}

		if (id == R.id.cinq) {
			listener.onClick(Value.CINQ);
		}

		if (id == R.id.six) {
			listener.onClick(Value.SIX);
		}

		if (id == R.id.sept) {
			listener.onClick(Value.SEPT);
		}

		if (id == R.id.huit) {
			listener.onClick(Value.HUIT);
		}

		if (id == R.id.neuf) {
			listener.onClick(Value.NEUF);
		}

		if (id == R.id.zero) {
			listener.onClick(Value.ZERO);
		}

		if (id == R.id.moins) {
			listener.onClick(Value.MINUS);
		}

		if (id == R.id.virgule) {
			listener.onClick(Value.COMMA);
		}

	}
}
