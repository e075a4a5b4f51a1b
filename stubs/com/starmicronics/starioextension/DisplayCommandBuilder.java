// Stand-in for the customer display command builder that StarIoExt.createDisplayCommandBuilder returns in Star
// Micronics' StarIO Extension SDK (closed, not served by any registry). Text goes out as it is, commands as
// ESC"[NAME args]" tokens, as in CommandBuilder.
package com.starmicronics.starioextension;

import java.io.ByteArrayOutputStream;

class DisplayCommandBuilder implements IDisplayCommandBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Override
    public void appendClearScreen() {
        CommandBuilder.token(out, "CLEAR");
    }

    @Override
    public void appendInternational(InternationalType international) {
        CommandBuilder.token(out, "INTERNATIONAL " + international);
    }

    @Override
    public void append(byte[] data) {
        if (data != null) {
            out.write(data, 0, data.length);
        }
    }

    @Override
    public byte[] getPassThroughCommands() {
        return out.toByteArray();
    }
}
