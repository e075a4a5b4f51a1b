// Stand-in for com.starmicronics.starioextension.IDisplayCommandBuilder of Star Micronics' StarIO Extension SDK (closed, not served by any registry).
package com.starmicronics.starioextension;

public interface IDisplayCommandBuilder {
    enum InternationalType { USA, France, Germany, UK }

    void appendClearScreen();

    void appendInternational(InternationalType international);

    void append(byte[] data);

    byte[] getPassThroughCommands();
}
