/*
 * Contract: implementers return norme and operation-type strings and initialise NF data.
 */
package fr.zalritia.core.nf525;

public interface DocContentNormeNFBehavior {
    String getNorme();
    String getTypeOp();
    void initNormeNFDatas();
}
