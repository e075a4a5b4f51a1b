/*
 * Declares four yes/no queries that tell which kind of sales document an implementing object is.
 */
package fr.zalritia.core.holder;

public interface CheckVente {
    boolean isCommande();

    boolean isVente();

    boolean isDevis();

    boolean isBonLivraison();
}
