// Stand-in for com.starmicronics.stario.PortInfo of Star Micronics' StarIO SDK (closed, not served by any registry).
package com.starmicronics.stario;

public class PortInfo {
    private final String portName;
    private final String macAddress;
    private final String modelName;

    PortInfo(String portName, String macAddress, String modelName) {
        this.portName = portName;
        this.macAddress = macAddress;
        this.modelName = modelName;
    }

    public String getPortName() { return portName; }
    public String getMacAddress() { return macAddress; }
    public String getModelName() { return modelName; }
}
