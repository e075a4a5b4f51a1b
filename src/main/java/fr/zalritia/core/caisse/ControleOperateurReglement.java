/*
 * Pairs an operator label with a `ControleReglement`. Both values are set once in the constructor
 * and are only read back afterwards.
 */
package fr.zalritia.core.caisse;

public class ControleOperateurReglement {
    private String operateurReglement;
    private ControleReglement controleReglement;

    public ControleOperateurReglement(String operateurReglement, ControleReglement controleReglement) {
        this.operateurReglement = operateurReglement;
        this.controleReglement = controleReglement;
    }

    public String getOperateurReglement() {
        return operateurReglement;
    }

    public ControleReglement getControleReglement() {
        return controleReglement;
    }

}
