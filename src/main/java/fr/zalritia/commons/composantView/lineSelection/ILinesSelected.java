/*
 * Callback that receives the lines once a selection is confirmed.
 */
package fr.zalritia.commons.composantView.lineSelection;

import fr.zalritia.core.objectTools.LineAndQtes;

import java.util.List;

public interface ILinesSelected {
    void onDone(List<LineAndQtes> lineAndQtes);
}
