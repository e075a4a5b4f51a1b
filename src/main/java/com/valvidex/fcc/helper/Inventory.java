/*
 * Serializable pair of Denomination lists, one for notes and one for coins, each starting empty.
 * Getters return the live lists and setters replace them, so callers can change the contents
 * directly. A setter given null makes its getter return null.
 */
package com.valvidex.fcc.helper;

import java.io.Serializable;
import java.util.ArrayList;

public class Inventory implements Serializable {
    private ArrayList<Denomination> notesList;
    private ArrayList<Denomination> coinsList;

    public Inventory() {
        this.notesList = new ArrayList<Denomination>();
        this.coinsList = new ArrayList<Denomination>();
    }


    public ArrayList<Denomination> getNotesList() {
        return notesList;
    }

    public void setNotesList(ArrayList<Denomination> notesList) {
        this.notesList = notesList;
    }

    public ArrayList<Denomination> GetCoinsList() {
        return coinsList;
    }

    public void setCoinsList(ArrayList<Denomination> coinsList) {
        this.coinsList = coinsList;
    }
}
