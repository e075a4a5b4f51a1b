// Stand-in for sunmi.ds.data.DataPacket of Sunmi's dual-screen (DS) SDK (closed, not served by any registry).
package sunmi.ds.data;

import sunmi.ds.callback.ISendCallback;

public class DataPacket {
    private final DSData.DataType dataType;
    private final String recPackName;
    private final String data;
    private final ISendCallback callback;
    private final boolean report;

    private DataPacket(Builder builder) {
        dataType = builder.dataType;
        recPackName = builder.recPackName;
        data = builder.data;
        callback = builder.callback;
        report = builder.report;
    }

    public DSData.DataType getDataType() { return dataType; }
    public String getRecPackName() { return recPackName; }
    public String getData() { return data; }
    public ISendCallback getCallback() { return callback; }
    public boolean isReport() { return report; }

    public static class Builder {
        private final DSData.DataType dataType;
        private String recPackName;
        private String data;
        private ISendCallback callback;
        private boolean report;

        public Builder(DSData.DataType dataType) {
            this.dataType = dataType;
        }

        public Builder recPackName(String recPackName) {
            this.recPackName = recPackName;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder addCallback(ISendCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder isReport(boolean report) {
            this.report = report;
            return this;
        }

        public DataPacket build() {
            return new DataPacket(this);
        }
    }
}
