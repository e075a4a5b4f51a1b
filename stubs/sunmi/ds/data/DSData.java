// Stand-in for sunmi.ds.data.DSData of Sunmi's dual-screen (DS) SDK (closed, not served by any registry).
package sunmi.ds.data;

public class DSData {
    /**
     * Kind of packet sent to the customer screen; typeCode is its code on the link.
     */
    public enum DataType {
        DATA(1),
        CMD(2),
        FILE(4);

        public final int typeCode;

        DataType(int typeCode) {
            this.typeCode = typeCode;
        }
    }
}
