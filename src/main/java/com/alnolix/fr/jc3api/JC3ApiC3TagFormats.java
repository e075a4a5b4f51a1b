/*
 * Lists the C3 parameter formats as constants, each holding the short label string it was built
 * with, which getLabel returns unchanged.
 */
package com.alnolix.fr.jc3api;

/**
 * C3 Parameter formats.
 */
public enum JC3ApiC3TagFormats {
    
    FORMAT_a("a"), FORMAT_an("an"), FORMAT_anp("anp"), FORMAT_ans("ans"), FORMAT_ansc("ansc"), FORMAT_as("as"),
    FORMAT_b("b"), FORMAT_c("c"), FORMAT_n("n"), FORMAT_nlp("nlp"),
    FORMAT_nrp("nrp"), FORMAT_ns("ns"), FORMAT_p("p"), FORMAT_s("s"),
    FORMAT_z1("z1"), FORMAT_z2("z2");

    private String label_;

    private JC3ApiC3TagFormats(final String label) {
        label_ = label;
    }

    public String getLabel() {
        return label_;
    }
    
}
