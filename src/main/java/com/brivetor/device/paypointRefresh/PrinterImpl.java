/*
 * Drives a serial-attached printer: each constructor opens a SerialPort at the stored path and
 * baud rate and wraps it in a PrinterAPI. Command buffers from PrinterAPI and byte lists built
 * here pass through sendToPrinter to the port's writePrinter. The port, its two streams and the
 * PrinterAPI are one shared set that reconnectPrinter closes and recreates together when the path
 * or baud rate changes, and hasPaper queries through the saved stream pair.
 */
package com.brivetor.device.paypointRefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.brivetor.device.enums.Alignment;
import com.brivetor.device.enums.Language;
import com.brivetor.device.exceptions.UnsupportedPeripheralMethodException;
import com.brivetor.device.exceptions.UnsupportedPeripheralMethodValueException;
import com.brivetor.device.logger.Logger;
import com.brivetor.device.logger.LoggerFactory;
import com.brivetor.device.peripherals.Printer;
import com.jalmetro.paypoint.register2.printer.PrinterAPI;
import com.jalmetro.paypoint.register2.printer.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PrinterImpl implements Printer {

    private Context context;
    //Printer will be at index 1 of /dev/ttyUSB
    private String printerPath = "/dev/ttyUSB" + 1;

    //Set the baud rate to 9600 and flags to 0
    private int baudRate = 9600;
    private int flags = 0;

    private static final Logger logger = LoggerFactory.getDefaultLogger();
    private String TAG = "PrinterImpl";

    private SerialPort serialPort;
    private OutputStream spOutputStream;
    private InputStream spInputStream;
    private PrinterAPI printerAPI;

    /**
     * An IOException while opening is only logged; fields not yet assigned stay null, so the
     * failure surfaces later in output calls rather than here.
     */
    public PrinterImpl(Context context) {
        try {
            this.context = context;
            serialPort=new SerialPort(this.context,new File(printerPath), baudRate,flags);
            printerAPI = new PrinterAPI(serialPort);
            spOutputStream = serialPort.getOutputStream();
            spInputStream = serialPort.getInputStream();
        } catch (IOException e) {
            logger.e(TAG,"Exception while opening SerialPort during initialization of Printer",e);
        }
    }

    /**
     * Stores the given baud rate first, so a later reconnectPrinter reopens at that rate too.
     */
    @Deprecated
    public PrinterImpl(Context context, int baudRate) {
        try {
        this.context = context;
        this.baudRate = baudRate;
        this.serialPort=new SerialPort(this.context,new File(printerPath), baudRate,flags);
        this.printerAPI = new PrinterAPI(serialPort);
        this.spOutputStream = serialPort.getOutputStream();
        this.spInputStream = serialPort.getInputStream();
        } catch (IOException e) {
            logger.e(TAG,"Exception while opening SerialPort during initialization of Printer",e);
        }
    }

    /**
     * Also replaces the device path before opening; reconnectPrinter later reuses both stored
     * values.
     */
    @Deprecated
    public PrinterImpl(Context context, int baudRate, String printerPath) {
        try {
            this.context = context;
            this.printerPath = printerPath;
            this.baudRate = baudRate;
            this.serialPort = new SerialPort(this.context,new File(this.printerPath), this.baudRate,flags);
            this.printerAPI = new PrinterAPI(serialPort);
            this.spOutputStream = serialPort.getOutputStream();
            this.spInputStream = serialPort.getInputStream();
        } catch (IOException e) {
            logger.e(TAG,"Exception while opening SerialPort during initialization of Printer",e);
        }
    }

    @Override
    public void setBold(boolean bold) {
        // Passing false sends PrinterAPI's normal-style command rather than a separate bold-off
        // command.
        if(bold){
            sendToPrinter(printerAPI.SetBold());
        }else {
            sendToPrinter(printerAPI.SetNormal());
        }

    }

    @Override
    public void setAlignment(Alignment alignment) {

        ArrayList<Byte> buffer = null;
        // Any value other than LEFT or RIGHT falls through to centred alignment.
        switch (alignment){
            case LEFT:
                buffer = printerAPI.AlignLeft();
                break;

            case RIGHT:
                buffer = printerAPI.AlignRight();
                break;

            default:
                buffer = printerAPI.AlignCenter();
                break;
        }
        sendToPrinter(buffer);
    }

    @Override
    public void setLanguage(Language language) throws UnsupportedPeripheralMethodException {
        // English is accepted and sends nothing; every other language throws the value exception.
        if(language != Language.ENGLISH)
        {
            throw new UnsupportedPeripheralMethodValueException("Unsupported Language", "Printer",
                    "setLanguage", "language", language.toString()+"");
        }
    }

    @Override
    public void setChineseMode(boolean chineseMode) throws UnsupportedPeripheralMethodException {
        if(chineseMode){
            sendToPrinter(printerAPI.SetChineseMode());
        }else{
            sendToPrinter(printerAPI.CancelChineseMode());
        }
    }

    @Override
    public void setFontSize(int width, int height) {
        // Width and height are each masked to their low 8 bits and OR-ed into one size byte after
        // the two fixed bytes; width 16 and height 1 give 17, and overlapping bits merge rather
        // than add.
        Byte gsLeftByte = (byte)29;
        Byte exclByte = (byte)33;
        Byte widthByte = (byte)(width & 255);
        Byte heightByte = (byte)(height & 255);
        Byte sizeByte = (byte)(widthByte | heightByte);

        ArrayList<Byte> sizeCommand = new ArrayList<>();
        sizeCommand.add(gsLeftByte);
        sizeCommand.add(exclByte);
        sizeCommand.add(sizeByte);

        sendToPrinter(sizeCommand);


    }

    @Override
    public void print(String text) {
        // The text bytes are followed by the bytes 10 and 13 (line feed, carriage return).
        ArrayList<Byte> textBytes = toByteArray(text);
        sendToPrinter(textBytes);
    }

    @Override
    public void print(byte[] data) {
        // Raw bytes go out unchanged with nothing appended, unlike print(String).
        sendToPrinter(data);
    }

    @Override
    public void printImage(Bitmap bitmap, int width, int height, int x, int y) {

        // A fixed three-byte prefix goes first, then the helper's left-alignment bytes, then the
        // bitmap as encoded by the helper's decodeBitmap.
        byte[] bFont = new byte[]{0x1B, 0x21, 0x1 | 0x2};
        sendToPrinter(bFont);
        byte[] command = new RongtaPrinterHelper().decodeBitmap(bitmap);
        sendToPrinter(RongtaPrinterHelper.ESC_ALIGN_LEFT);
        sendToPrinter(command);
    }

    @Override
    public void feed(int lines) {
        // print_feed is called once per line, so a zero or negative count feeds nothing.
        for(int j=0;j<lines;j++){
            printerAPI.print_feed();
        }
    }

    @Override
    public void printBarcode(String barcode, boolean barcodeBelow, int width, int height) {
        int level = width;
        // Slots 2, 5 and 8 of this template are overwritten below with the width, the height and
        // the below-text choice; the other bytes stay fixed.
        int[] command = new int[] { 0x1D, 0x77, 0x00, 0x1D, 0x68, 0x00, 0x1D, 0x48, 0x00, 0x1D, 0x6B, 0x04 };

        if (barcodeBelow) {
            command[8] = 0x32;
        }
        // Every slot becomes a single byte when copied into the list, so values over 255 wrap;
        // width 3 and height 80 give a list starting 0x1D 0x77 3 0x1D 0x68 80.
        command[2] = level;
        command[5] = (byte) height;

        // The barcode text uses the platform default charset, and a single 0 byte is appended
        // after it.
        byte[] test = barcode.getBytes();

        ArrayList<Byte> commandList = new ArrayList<>();
        for(int i=0;i<command.length;i++){
            commandList.add((byte)command[i]);
        }
        for(int i=0;i<test.length;i++){
            commandList.add(test[i]);
        }
        commandList.add((byte)0x00);

        sendToPrinter(commandList);
    }

    @Override
    public boolean hasPaper() throws IOException {
        return printerAPI.isPaperAvailable(spOutputStream,spInputStream);
    }

    private byte[] getPrinterBaudRateCommand(int bRate) {
        byte[] printerBaudRateCommand = null;

        // Only the six listed rates have a command, and the commands differ only in their third
        // byte; any other rate returns null.
        switch (bRate) {
            case 4800:
                printerBaudRateCommand =  new byte[] {0x1f, 0x73, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
                break;
            case 9600:
                printerBaudRateCommand =  new byte[] {0x1f, 0x73, 0x1, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
                break;
            case 19200:
                printerBaudRateCommand =  new byte[] {0x1f, 0x73, 0x2, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
                break;
            case 38400:
                printerBaudRateCommand =  new byte[] {0x1f, 0x73, 0x3, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
                break;
            case 57600:
                printerBaudRateCommand =  new byte[] {0x1f, 0x73, 0x4, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
                break;
            case 115200:
                printerBaudRateCommand =  new byte[] {0x1f, 0x73, 0x5, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
                break;
            default:

        }
        return printerBaudRateCommand;
    }

    private void setPrinterBaudRate(int bRate) {

        byte[] printerBaudRateCommand = getPrinterBaudRateCommand(bRate);
        // For an unsupported rate nothing is sent to the printer.
        if(printerBaudRateCommand == null) {
            Log.d(TAG, "baud rate not supported");
        } else {
            print(printerBaudRateCommand);
        }

    }

    /**
     * Changes only the host side: stores the rate and reopens the port at it, sending nothing to
     * the printer.
     */
    private void setSerialPortBaudRate(int baudRate) {
        this.baudRate = baudRate;
        reconnectPrinter();
    }

    @Override
    public void setBaudRate(int baudRate) {
        // Because the port is reopened at each supported rate in turn and the command is sent
        // three times at each, it reaches the printer whichever of these six rates it listens at;
        // a printer at 19200 asked for 115200 gets it on the third pass.
        int[] baudRates = new int[] { 4800, 9600, 19200, 38400, 57600, 115200 };
        for (int i=0; i<baudRates.length; i++) {
            setSerialPortBaudRate(baudRates[i]);
            setPrinterBaudRate(baudRate);
            setPrinterBaudRate(baudRate);
            setPrinterBaudRate(baudRate);
            try {
                // An interruption is only printed and the loop goes on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The host ends at the requested rate even when that rate had no printer command and every
        // pass only logged.
        setSerialPortBaudRate(baudRate);
    }

    @Override
    public void setPrinterPath(String path) {

        // Reconnects only when the path actually changes; if the stored path is null, the new path
        // is neither stored nor opened.
        if(this.printerPath != null && !this.printerPath.equals(path)) {
            this.printerPath = path;
            reconnectPrinter();

        }
    }

    /**
     * Each close step has its own catch, so a failure on one stream still lets the other stream
     * and the port close. If reopening throws, only the log shows it and the fields keep the
     * closed objects.
     */
    private void reconnectPrinter() {

        //Close existing SP connection and create a new SP
        try {

            if(spInputStream != null)
                spInputStream.close();
        } catch (IOException e) {
            logger.e(TAG, "Exception while closing SerialPort InputStream", e);
        }

        try {
            if(spOutputStream != null) {
                spOutputStream.flush();
                spOutputStream.close();
            }
        } catch (IOException e) {
            logger.e(TAG, "Exception while closing SerialPort OutputStream", e);
        }

        if(serialPort != null) {
            serialPort.close();
        }

        try {
            serialPort = new SerialPort(context, new File(printerPath), baudRate,flags);
            printerAPI = new PrinterAPI(serialPort);
            spOutputStream = serialPort.getOutputStream();
            spInputStream = serialPort.getInputStream();
        } catch (IOException e) {
            logger.e(TAG, "Exception while opening SerialPort", e);
        }

    }

    private byte[] convertFromListByteArrayTobyteArray(List<Byte> byteList)
    {
        // Also clears the passed list, so a buffer from PrinterAPI is empty afterwards.
        byte[] byteArray = new byte[byteList.size()];
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = byteList.get(i).byteValue();
        }
        byteList.clear();
        return byteArray;
    }

    private void sendToPrinter(List<Byte> list){
        byte[] byteArray = convertFromListByteArrayTobyteArray(list);
        sendToPrinter(byteArray);
    }

    private void sendToPrinter(byte[] byteArray){
        // Needs serialPort from a successful open; after a failed constructor this throws
        // NullPointerException.
        serialPort.writePrinter(byteArray,byteArray.length);
    }

    //Convert string to byte array
    private ArrayList<Byte> toByteArray(String text) {
        // Null text yields just the two trailing bytes; "AB" yields 65, 66, 10, 13.
        ArrayList<Byte> arrayList = new ArrayList<>();
        if (text != null) {
            byte[] textBytes = text.getBytes();
            int length = textBytes.length;
            int index = 0;
            while (index < length) {
                arrayList.add(textBytes[index]);
                index++;
            }
        }
        arrayList.add((byte)10);
        arrayList.add((byte)13);

        return arrayList;
    }

}
