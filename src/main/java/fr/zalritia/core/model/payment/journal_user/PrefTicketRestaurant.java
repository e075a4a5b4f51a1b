/*
 * Keeps a tally of amounts in a JSON object whose keys are "0", "1", "2"… and whose entries each
 * hold an amount and a count. incrementValue adds to the count of a matching entry or appends a
 * new entry. getValuesByOccurence reads the same entries back, keeps the three with the highest
 * counts and returns their amounts in ascending order. The constructor stores the caller's JSON
 * object and getPrefUser returns that same object.
 */
package fr.zalritia.core.model.payment.journal_user;

import android.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefTicketRestaurant {

    public static final String COUNT = "count";
    public static final String VALEUR = "valeur";
    /**
     * Entries are found only under the string keys "0" up to length minus one, so any other key is
     * never visited by either scan.
     */
    private JSONObject prefUser;

    public PrefTicketRestaurant(JSONObject jsonPref) {
        this.prefUser = jsonPref;
    }

    /**
     * Si la valeur existe on augmente son compteur, sinon on la créé.
     */
    public void incrementValue(BigDecimal value, int newCount) {
        JSONObject traitement;
        //Sous-Object.
        for (int i = 0; i < prefUser.length(); i++) {
            try {
                String id = String.valueOf(i);
                if (prefUser.has(id)) {
                    traitement = prefUser.getJSONObject(id);
                    // Amounts are compared with compareTo, so 10 and 10.00 count as the same
                    // amount, although BigDecimal.equals would not.
                    if (traitement.has(VALEUR) && new BigDecimal(String.valueOf(traitement.get(VALEUR))).compareTo(value) == 0) {
                        // An entry with the amount but no count is passed over and the search
                        // continues; if nothing matches, a new entry is appended.
                        if (traitement.has(COUNT)) {
                            int itCount = traitement.getInt(COUNT);
                            traitement.put(COUNT, itCount + newCount);
                            prefUser.put(String.valueOf(i), traitement);
                            return;
                        }
                    }
                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject newValue = new JSONObject();
        try {
            newValue.put(VALEUR, (value));
            newValue.put(COUNT, newCount);
            // The new key is the current length, so with keys "0" and "1" the entry goes under "2"
            // and the keys stay consecutive.
            prefUser.put(String.valueOf(prefUser.length()), newValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<BigDecimal> getValuesByOccurence() {
        List<Pair<BigDecimal, Integer>> unorderedValues = new ArrayList<>();
        List<BigDecimal> orderedValues = new ArrayList<>();
        JSONObject traitement;
        for (int i = 0; i < prefUser.length(); i++) {
            try {
                String id = String.valueOf(i);
                if (prefUser.has(id)) {
                    traitement = prefUser.getJSONObject(id);
                    if (traitement.has(VALEUR)) {
                        if (traitement.has(COUNT)) {
                            unorderedValues.add(new Pair<>(new BigDecimal(String.valueOf(traitement.get(VALEUR))), traitement.getInt(COUNT)));
                        }
                    }
                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
        }

        //ici, on sort les 3 plus nombreuses.
        Collections.sort(unorderedValues, (o1, o2) -> Integer.compare(o2.second, o1.second));
        // Takes at most three entries, or all of them if there are fewer; an empty tally gives an
        // empty list.
        for (Pair<BigDecimal, Integer> value : unorderedValues.subList(0, unorderedValues.size() < 3 ? unorderedValues.size() : 3)) {
            orderedValues.add(value.first);
        }
        // The chosen amounts are reordered by value, e.g. amount:count pairs 5:2, 10:7, 20:4, 15:1
        // keep 10, 20, 5 and return [5, 10, 20].
        Collections.sort(orderedValues, BigDecimal::compareTo);
        return orderedValues;
    }

    public JSONObject getPrefUser() {
        return prefUser;
    }
}
