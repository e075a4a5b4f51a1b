/*
 * Contract for field status indicators: waiting, valid or invalid, info message, clearing.
 */
package fr.zalritia.commons.graphics.view;

public interface IStateInfos {
    void setWaiting(boolean isWaiting);
    void setState(boolean isOK);
    void addInfos(String msg);
    void clear();
}
