/*
 * Turns an LMBCaracteristique's type into an editable form line. generateField reads the current
 * value from the HasCarac holder, then dispatches on the type to private builders for text,
 * multi-line, date, period, single-choice and multi-choice lines. Each builder returns an
 * anonymous subclass whose save and checkValue forward to an onFieldValidated listener, so
 * checking and storing stay with the caller; the shortest overload supplies a listener that writes
 * straight back into the holder. Text and numeric lines also get an InputFilter from
 * InputFilterFactory that caps length or decimal shape and shows a toast when it rejects input.
 */
package fr.zalritia.commons.graphics.view.input;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Pair;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillField.DatePickerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.MultiInputFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.PeriodPickerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SpinnerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextAreaFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.caracteristique.HasCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Construit l'UI différemment selon le thème (BIG / BASIC)
 */
public class InputGenerator {

	/**
	 * Preset choosing the Big or Basic variants of text lines; it is separate from LINE_STYLE,
	 * which is what drives the spinner choice.
	 */
	public enum STYLE {
		BIG,
		BASIC
	}

	/**
	 * Callback pair used by the generated lines: check decides whether a value is acceptable and
	 * onValidate receives it for storing; the String forms serve single-value lines and the List
	 * forms serve multi-choice lines.
	 */
	public interface onFieldValidated {
		void onValidate(LMBCaracteristique caracteristique, String newValue);

		void onValidate(LMBCaracteristique caracteristique, List<String> newValues);

		boolean check(LMBCaracteristique caracteristique, String newValue);

		boolean check(LMBCaracteristique caracteristique, List<String> newValues);
	}

	/**
	 * Supplies a listener that writes into valueToModify. Blank strings and empty lists are never
	 * written, so clearing a field keeps the old stored value. The check lets anything pass unless
	 * the caracteristique is mandatory, in which case it needs non-blank text or at least one
	 * entry.
	 */
	public static FillFieldLine generateField(Context context, LINE_STYLE style, LMBCaracteristique caracteristique, HasCarac valueToModify) {
		return generateField(context, style, caracteristique, valueToModify, new onFieldValidated() {
			@Override
			public void onValidate(LMBCaracteristique caracteristique, String newValue) {
				if (StringUtils.isNotBlank(newValue)) {
					valueToModify.setCaracValue(caracteristique, newValue);
				}
			}

			@Override
			public boolean check(LMBCaracteristique caracteristique, String newValue) {
				return !caracteristique.isObligatoire() || StringUtils.isNotBlank(newValue);
			}

			@Override
			public void onValidate(LMBCaracteristique caracteristique, List<String> newValues) {
				if (!newValues.isEmpty()) {
					// Lists are stored through List.toString, so the choices "a" and "b" are saved
					// as "[a, b]".
					valueToModify.setCaracValue(caracteristique, newValues.toString());
				}
			}

			@Override
			public boolean check(LMBCaracteristique caracteristique, List<String> newValues) {
				return !caracteristique.isObligatoire() || !newValues.isEmpty();
			}
		});
	}

	/**
	 * Defaults to the BASIC preset and no text listener.
	 */
	public static FillFieldLine generateField(Context context, LINE_STYLE style, LMBCaracteristique caracteristique, HasCarac valueToModify, onFieldValidated listener) {
		return generateField(context, style, STYLE.BASIC, caracteristique, valueToModify, listener, null);
	}

	/**
	 * Returns null for any type not handled in the switch, so callers must cope with a missing
	 * line.
	 */
	public static FillFieldLine generateField(Context context, LINE_STYLE style, STYLE stylePreset, LMBCaracteristique caracteristique, HasCarac valueToModify, onFieldValidated listener, TextFillFieldLine.TextListener textListener) {
		Object currValue;
		// With no holder the current value is null; if reading the holder's value throws
		// NullPointerException, the caracteristique's default object is used instead.
		try {
			currValue = valueToModify != null ? valueToModify.getValueFor(caracteristique).getValue() : null;
		} catch (NullPointerException e) {
			currValue = caracteristique.getDefaultObject();
		}

		switch (caracteristique.getTypeCarac()) {
			case INPUT_SIMPLE:
			case INPUT_NUMBER:
				// For INPUT_NUMBER this is the decimal filter; for INPUT_SIMPLE it is a length
				// filter only when a positive max length exists, otherwise null.
				InputFilter caracFilter = InputFilterFactory.getInstance(context, caracteristique);
				TextFillFieldLine textFillLine = generateCaracTextFillLine(style, stylePreset, caracteristique, listener, currValue);
				if (caracteristique.getTypeCarac().equals(LMBCaracteristique.Type.INPUT_SIMPLE) && caracteristique.getMaxLength() != null && caracteristique.getMaxLength() > 0) {
					textFillLine.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				textFillLine.setOnTextListener(textListener);
				textFillLine.setInputFilter(caracFilter);
				// This call runs after the earlier setInputType, so it fixes the final input type:
				// signed decimal digits for numbers, non-suggesting visible text otherwise.
				if (caracteristique.getTypeCarac() == LMBCaracteristique.Type.INPUT_NUMBER) {
					textFillLine.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				} else {
					textFillLine.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
				return textFillLine;
			case INPUT_LONG:
				TextAreaFillFieldLine textAreaFillFieldLine = generateTextAreaFillLine(style, stylePreset, caracteristique, listener, currValue);
				textAreaFillFieldLine.setOnTextListener(textListener);
				// Multi-line text gets both the character cap and the length filter built from the
				// same max length.
				textAreaFillFieldLine.setMaxCharacters(caracteristique.getMaxLength());
				textAreaFillFieldLine.setMaxLines(caracteristique.getNbRows());
				textAreaFillFieldLine.setInputFilter(InputFilterFactory.getInstance(context, caracteristique));
				textAreaFillFieldLine.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				return textAreaFillFieldLine;
			case PERIOD:
				PeriodPickerFillFieldLine periodPickerFillLine = generatePeriodPickerFillFieldLine(context, style, stylePreset, caracteristique, listener, currValue);
				periodPickerFillLine.setMinStart(caracteristique.getMinStart());
				periodPickerFillLine.setMaxStart(caracteristique.getMaxStart());
				periodPickerFillLine.setMinEnd(caracteristique.getMinEnd());
				periodPickerFillLine.setMaxEnd(caracteristique.getMaxEnd());
				return periodPickerFillLine;
			case DATE:
				DatePickerFillFieldLine datePickerFillLine = generateDatePickerFillFieldLine(context, style, stylePreset, caracteristique, listener, currValue);
				datePickerFillLine.setMinDate(caracteristique.getMinDate());
				datePickerFillLine.setMaxDate(caracteristique.getMaxDate());
				return datePickerFillLine;
			// A visual marker other than AUCUN selects the caracteristique-aware spinner; a null
			// or AUCUN marker falls back to a spinner chosen by line style.
			case CHOIX_SIMPLE:
				LMBCaracteristique.MarqueurVisuel visuel = caracteristique.getMarqueurVisuel();
				if (visuel != null && !visuel.equals(LMBCaracteristique.MarqueurVisuel.AUCUN)) {
					return generateCaracSpinnerField(style, caracteristique, listener, currValue);
				} else {
					return generateSpinnerField(style, caracteristique, listener, currValue);
				}
			case CHOIX_MULTIPLE:
				// Mandatory choices prefix the label with "*", whereas text lines append " *".
				MultiInputFillFieldLine<String> multiFillField = new MultiInputFillFieldLine<String>((caracteristique.isObligatoire() ? "*" : "") + caracteristique.getLib(), style, caracteristique.getLibValues(), null) {
					@Override
					public void save(List<String> newValue) {
						listener.onValidate(caracteristique, newValue);
					}

					@Override
					public boolean checkValue(List<String> newValue) {
						return listener.check(caracteristique, newValue);
					}
				};
				return multiFillField;
			default:
				return null;
		}
	}

	/**
	 * The default date is currValue when it is already a Date. Otherwise its string form is parsed
	 * with the request formatter, then the caracteristique's min date is tried, and only if both
	 * fail is the current time used.
	 */
	private static DatePickerFillFieldLine generateDatePickerFillFieldLine(Context context, LINE_STYLE style, STYLE stylePreset, LMBCaracteristique caracteristique, onFieldValidated listener, Object currValue) {
		Date newDefaultValue;
		if (currValue instanceof Date) {
			newDefaultValue = (Date) currValue;
		} else {
			String defaultStart = GetterUtil.getString(currValue);
			SimpleDateFormat formatter = LMBDateFormatters.getFormatterForRequest(true);

			try {
				newDefaultValue = formatter.parse(defaultStart);
			} catch (ParseException e) {
				try {
					newDefaultValue = formatter.parse(caracteristique.getMinDate());
				} catch (ParseException e1) {
					newDefaultValue = new Date();
				}
			}
		}

		Date finalDefaultDate = newDefaultValue;
		DatePickerFillFieldLine datePickerFillFieldLine = new DatePickerFillFieldLine("", style, finalDefaultDate, Log_User.Element.FICHE_CLIENT_DATE_BIRTHDAY) {
			@Override
			public void save(Date newValue) {
				// An unset picker saves the default date, formatted with the same request
				// formatter used for parsing, so the stored text can be read back by this method.
				Date newN = newValue == null ? finalDefaultDate : newValue;
				if (newN == null) {
					newN = new Date();
				}
				SimpleDateFormat formatter = LMBDateFormatters.getFormatterForRequest(true);
				listener.onValidate(caracteristique, formatter.format(newN));
			}

			@Override
			public boolean checkValue(Date newValue) {
				// The listener checks Date.toString rather than the request format; with the
				// default listener that text is never blank, so a date always passes.
				Date newN = newValue == null ? finalDefaultDate : newValue;
				return listener.check(caracteristique, newN.toString());
			}
		};
		return datePickerFillFieldLine;
	}

	@SuppressWarnings("unchecked")
	private static PeriodPickerFillFieldLine generatePeriodPickerFillFieldLine(Context context, LINE_STYLE style, STYLE stylePreset, LMBCaracteristique caracteristique, onFieldValidated listener, Object currValue) {
		// currValue is expected to be a Pair of dates or null; only null triggers the defaults
		// below.
		Pair<Date, Date> newDefaultValue = (Pair<Date, Date>) currValue;
		if (newDefaultValue == null) {
			SimpleDateFormat formatter = LMBDateFormatters.getFormatterForRequest(true);

			Date dateDeb;
			Date dateFin;
			try {
				// If either default bound fails to parse, the default pair falls back to now for
				// both bounds.
				dateDeb = formatter.parse(caracteristique.getDefaultStart());
				dateFin = formatter.parse(caracteristique.getDefaultEnd());

				newDefaultValue = new Pair<>(dateDeb, dateFin);

			} catch (ParseException e) {
				newDefaultValue = new Pair<>(new Date(), new Date());
			}
		}

		Pair<Date, Date> finalNewDefaultValue = newDefaultValue;
		PeriodPickerFillFieldLine periodPickerFillFieldLine = new PeriodPickerFillFieldLine("", style, newDefaultValue, Log_User.Element.FICHE_CLIENT_DATE_BIRTHDAY) {
			@Override
			public void save(Pair<Date, Date> newValue) {
				Pair<Date, Date> newN = newValue == null ? finalNewDefaultValue : newValue;

				// The saved text uses the display date formatter and the date_from_to string
				// resource, not the request format used to parse the defaults.
				SimpleDateFormat formatter = LMBDateFormatters.getDateFormatter();
				String firstDate = formatter.format(newN.first);
				String secondDate = formatter.format(newN.second);

				listener.onValidate(caracteristique, context.getString(R.string.date_from_to, firstDate, secondDate));
			}

			@Override
			public boolean checkValue(Pair<Date, Date> newValue) {
				Pair<Date, Date> newN = newValue == null ? finalNewDefaultValue : newValue;
				// The check sees Pair.toString, and the line's warning flag is toggled to match
				// the result.
				boolean good = listener.check(caracteristique, newN.toString());
				activeWarning(!good);
				return good;
			}
		};
		return periodPickerFillFieldLine;
	}

	//Privates
	private static TextAreaFillFieldLine generateTextAreaFillLine(LINE_STYLE style, STYLE stylePreset, LMBCaracteristique caracteristique, onFieldValidated listener, Object currValue) {
		// Mandatory multi-line labels get " *" appended; currValue is cast to String to fill the
		// area.
		TextAreaFillFieldLine textFillField = new TextAreaFillFieldLine.Simple(caracteristique.getLib() + (caracteristique.isObligatoire() ? " *" : ""), style, (String) currValue, null) {
			@Override
			public void save(String newValue) {
				// save does nothing when no listener was given.
				if (listener != null) {
					listener.onValidate(caracteristique, newValue);
				}
			}

			@Override
			public boolean checkValue(String newValue) {
				boolean good = listener.check(caracteristique, newValue);
				activeWarning(!good);
				return good;
			}
		};
		return textFillField;
	}

	/**
	 * Big lines validate through the listener alone; Basic lines first run
	 * caracteristique.check(newValue, true) and need both to pass. Neither variant touches the
	 * warning flag.
	 */
	private static TextFillFieldLine generateTextFillLine(LINE_STYLE style, STYLE stylePreset, LMBCaracteristique caracteristique, onFieldValidated listener, Object currValue) {
		final String oblig = " *";
		switch (stylePreset) {
			case BIG:
				TextFillFieldLine.Big textFillField = new TextFillFieldLine.Big(caracteristique.getLib() + (caracteristique.isObligatoire() ? oblig : ""), style, (String) currValue, null) {
					@Override
					public void save(String newValue) {
						if (listener != null) {
							listener.onValidate(caracteristique, newValue);
						}
					}

					@Override
					public boolean checkValue(String newValue) {
						return listener.check(caracteristique, newValue);
					}
				};
				return textFillField;
			default:
				TextFillFieldLine.Basic textFillField2 = new TextFillFieldLine.Basic(caracteristique.getLib() + (caracteristique.isObligatoire() ? oblig : ""), style, (String) currValue, null) {
					@Override
					public void save(String newValue) {
						if (listener != null) {
							listener.onValidate(caracteristique, newValue);
						}
					}

					@Override
					public boolean checkValue(String newValue) {
						return caracteristique.check(newValue, true)
								&& listener.check(caracteristique, newValue);
					}
				};
				return textFillField2;
		}
	}

	/**
	 * Same Big/Basic split as generateTextFillLine, but both variants also call
	 * activeWarning(!good), so the line shows a warning whenever the check fails.
	 */
	private static TextFillFieldLine generateCaracTextFillLine(LINE_STYLE style, STYLE stylePreset, LMBCaracteristique caracteristique, onFieldValidated listener, Object currValue) {
		final String oblig = " *";
		switch (stylePreset) {
			case BIG:
				TextFillFieldLine.Big textFillField = new TextFillFieldLine.Big(caracteristique.getLib() + (caracteristique.isObligatoire() ? oblig : ""), style, (String) currValue, null) {
					@Override
					public void save(String newValue) {
						if (listener != null) {
							listener.onValidate(caracteristique, newValue);
						}
					}

					@Override
					public boolean checkValue(String newValue) {
						boolean good = listener.check(caracteristique, newValue);
						activeWarning(!good);
						return good;
					}
				};
				return textFillField;
			default:
				TextFillFieldLine.Basic textFillField2 = new TextFillFieldLine.Basic(caracteristique.getLib() + (caracteristique.isObligatoire() ? oblig : ""), style, (String) currValue, null) {
					@Override
					public void save(String newValue) {
						if (listener != null) {
							listener.onValidate(caracteristique, newValue);
						}
					}

					@Override
					public boolean checkValue(String newValue) {
						boolean good = caracteristique.check(newValue, true)
								&& listener.check(caracteristique, newValue);
						activeWarning(!good);
						return good;
					}
				};
				return textFillField2;
		}
	}

	/**
	 * The Carac spinner receives the whole caracteristique and its label values; currValue is cast
	 * to String to preselect an entry.
	 */
	private static SpinnerFillFieldLine generateCaracSpinnerField(LINE_STYLE style, LMBCaracteristique caracteristique, onFieldValidated listener, Object currValue) {
		SpinnerFillFieldLine.Carac spinnerFillField = new SpinnerFillFieldLine.Carac<String>(caracteristique, ((caracteristique.isObligatoire() ? "*" : "") + caracteristique.getLib()), style, null, caracteristique.getLibValues(), (String) currValue, null) {
			@Override
			public void save(String newValue) {
				if (listener != null) {
					listener.onValidate(caracteristique, newValue);
				}
			}

			@Override
			public boolean checkValue(String newValue) {
				boolean good = listener.check(caracteristique, newValue);
				activeWarning(!good);
				return good;
			}
		};
		return spinnerFillField;
	}

	/**
	 * Chosen by LINE_STYLE rather than by the preset. BIG and the default branch list label
	 * values, while CLIENT_DATA lists getValues(). Every branch toggles the warning on check.
	 */
	private static SpinnerFillFieldLine generateSpinnerField(LINE_STYLE style, LMBCaracteristique caracteristique, onFieldValidated listener, Object currValue) {
		final String oblig = "*";
		switch (style) {
			case BIG:
				SpinnerFillFieldLine.Big spinnerFillField = new SpinnerFillFieldLine.Big<String>((caracteristique.isObligatoire() ? oblig : "") + caracteristique.getLib(), style, caracteristique.getLib(), caracteristique.getLibValues(), (String) currValue, null) {
					@Override
					public void save(String newValue) {
						if (listener != null) {
							listener.onValidate(caracteristique, newValue);
						}
					}

					@Override
					public boolean checkValue(String newValue) {
						boolean good = listener.check(caracteristique, newValue);
						activeWarning(!good);
						return good;
					}
				};
				return spinnerFillField;
			case CLIENT_DATA:
				SpinnerFillFieldLine.ClientData spinnerFillField2 = new SpinnerFillFieldLine.ClientData<String>((caracteristique.isObligatoire() ? oblig : "") + caracteristique.getLib(), style, caracteristique.getLib(), caracteristique.getValues(), (String) currValue, null) {
					@Override
					public void save(String newValue) {
						if (listener != null) {
							listener.onValidate(caracteristique, newValue);
						}
					}

					@Override
					public boolean checkValue(String newValue) {
						boolean good = listener.check(caracteristique, newValue);
						activeWarning(!good);
						return good;
					}
				};
				return spinnerFillField2;
			default:
				SpinnerFillFieldLine.Basic spinnerFillField3 = new SpinnerFillFieldLine.Basic<String>((caracteristique.isObligatoire() ? oblig : "") + caracteristique.getLib(), style, caracteristique.getLib(), caracteristique.getLibValues(), (String) currValue, null) {
					@Override
					public void save(String newValue) {
						if (listener != null) {
							listener.onValidate(caracteristique, newValue);
						}
					}

					@Override
					public boolean checkValue(String newValue) {
						boolean good = listener.check(caracteristique, newValue);
						activeWarning(!good);
						return good;
					}
				};
				return spinnerFillField3;
		}
	}

	/**
	 * Maps a caracteristique type to the input filter for its text line, or null when no filtering
	 * applies.
	 */
	private static class InputFilterFactory {
		public static InputFilter getInstance(Context context, LMBCaracteristique caracteristique) {
			switch (caracteristique.getTypeCarac()) {
				case INPUT_SIMPLE:
				case INPUT_LONG:
					if (caracteristique.getMaxLength() != null && caracteristique.getMaxLength() > 0) {
						return new InputLengthFilter(caracteristique.getMaxLength(), context);
					} else {
						return null;
					}
				case INPUT_NUMBER:
					// A max value of zero or less means no ceiling, so Double.MAX_VALUE is used; a
					// max of 50 caps input at 50.
					return new InputFilterDecimal(context, (caracteristique.getMaxValue().doubleValue() > 0 ? caracteristique.getMaxValue().doubleValue() : Double.MAX_VALUE), caracteristique.getNumDec());
				default:
					return null;
			}
		}
	}

	/**
	 * Length filter that also posts a toast on the main looper whenever text is cut.
	 */
	private static class InputLengthFilter extends InputFilter.LengthFilter {
		private Context context;

		public InputLengthFilter(int max, Context context) {
			super(max);
			this.context = context;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// All four offsets are zero only when an empty source goes at the start of the field
			// with nothing replaced; answering "" keeps it empty.
			if (start + end + dstart + dend == 0) {
				return "";
			} else {
				// The parent returns null when the edit fits and a shortened or empty replacement
				// otherwise, so any non-null result is taken as reaching the limit.
				CharSequence filter = super.filter(source, start, end, dest, dstart, dend);
				if (filter != null) {
					new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.qte_maximum_carac_atteinte, Toast.LENGTH_SHORT).show());
				}
				return filter;
			}
		}
	}

	/**
	 * Accepts an edit only if the resulting text parses as a decimal with at most _numDecimals
	 * fraction digits and a value no greater than _max; everything else is blocked with a toast.
	 */
	private static class InputFilterDecimal implements InputFilter {
		private Double _max;
		private Integer _numDecimals;
		private Context context;

		public InputFilterDecimal(Context context, Double max, Integer numDecimals) {
			this.context = context;
			this._max = max;
			this._numDecimals = numDecimals;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (start + end + dstart + dend == 0) {
				return "";
			} else {
				try {
					String str = dest.toString();
					// Splices the inserted text into the current text so that the whole value is
					// tested as it would read after the edit.
					String newVal = str.substring(0, dstart) + source.subSequence(start, end) + str.substring(dend);
					BigDecimal input = new BigDecimal(newVal);
					// Rounding up to the allowed scale changes the value only when extra digits
					// exist, and compareTo ignores scale. With two decimals, "1.23" stays 1.23 and
					// is accepted, while "1.234" becomes 1.24, differs and is rejected; "1.20"
					// equals 1.2 and passes.
					BigDecimal formatted = input.setScale(_numDecimals, RoundingMode.CEILING);
					if (input.compareTo(formatted) == 0 && input.doubleValue() <= _max) {
						return null;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.valeur_maximum_option_prepa_depasse, Toast.LENGTH_SHORT).show());

				// Returning "" drops the typed characters and keeps the previous text.
				return "";
			}
		}
	}

	/**
	 * Builds the simpler input widgets: a text field for simple and number types, a spinner for
	 * single choice and checkboxes for multiple choice; other types give null. No current value is
	 * loaded, and the change callbacks attached here have empty bodies.
	 */
	public static AbstractInputField generateField(Activity activity, LMBCaracteristique caracteristique) {
		AbstractInputField field = null;
		switch (caracteristique.getTypeCarac()) {
			case INPUT_SIMPLE:
			case INPUT_NUMBER:
				SimpleInputTextField textFillField = new SimpleInputTextField(null);
				textFillField.setOnValueChange(new SimpleInputTextField.OnValueChange() {
					@Override
					public void newValue(String newValue) {

					}
				});
				field = textFillField;
				break;
			case CHOIX_SIMPLE:
				field = new SpinnerInputField.Basic<String>(caracteristique.getLib(), caracteristique.getValues(), null);
				break;
			case CHOIX_MULTIPLE:
				CheckInputField<String> checkInputField = new CheckInputField<String>(null);
				checkInputField.setPossibilities(caracteristique.getValues());
				checkInputField.setOnCheckChange(new MultiFieldInput.OnCheckChange() {
					@Override
					public void onValueSelected(Object value, boolean isChecked) {

					}
				});
				field = checkInputField;
				break;
			default:
		}
		return field;
	}
}
