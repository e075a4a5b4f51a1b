package fr.zalritia.core.animationMarketing;

import android.util.LongSparseArray;

import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

/**
 * Capacités optionnelles d'un type de condition d'animation marketing, testées par instanceof sur
 * AMConditionsEnum.conditionsCheck.
 */
public interface IConditions {

    /**
     * La condition retient des lignes du document sur lesquelles l'effet s'applique.
     */
    interface effectOnLines {
        List<Long> getMatchinLineIds(LMDocument document, long idAmCondition);
    }

    /**
     * La condition fixe elle-même la quantité, par ligne retenue, sur laquelle l'effet joue.
     */
    interface manageEffetCounts {
        LongSparseArray<Integer> getManagedCount(LMDocument document, Long idAmCondition, List<Long> matchingLineIds, int nbFois);
    }

    /**
     * La condition regroupe les lignes en ensembles (marques, catégories, articles).
     */
    interface manageEffetEnsembles {
        ConditionsCheckEnsembles.EnsembleManager getManagedEnsemble(LMDocument document, Long idAmCondition);
    }

    /**
     * La condition borne le nombre d'applications de l'animation sur le document.
     */
    interface multiApplication {
        int getCount(LMDocument document, long idAmCondition);
    }
}
