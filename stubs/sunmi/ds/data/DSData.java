// Stand-in for sunmi.ds.data.DSData of Sunmi's dual-screen (DS) SDK (closed, not served by any registry).
package sunmi.ds.data;

public class DSData {
    public enum DataType {
        DATA,
        CMD,
        FILE
    }
}
