/*
 * Records traffic with the card reader and the server as text entries when Constants.DUMP_DATA is
 * on, and reads such recordings back. Each entry is the order name, ':', the Base64 of the
 * message's Jackson JSON and ';', for example 'dongle_write:xyz;'. Entries go into one shared
 * static queue. init must run before any dump call while the flag is on, because only init creates
 * that queue. On the reading side, load returns raw text, asQueue splits it into entries and
 * filter keeps one side's entries.
 */
package com.zenrovia.mpos.sdk.util;

import android.app.Application;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixleria.mpos.domain.Message;
import com.zenrovia.mpos.sdk.Constants;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Dump
{
    static final String TAG = Dump.class.getSimpleName();

    public static final String END_DATA = ";";
    public static final String START_DATA = ":";
    public static final String END_FILE = "#END#";

    /**
     * This is a concurrent queue once init has created it; it stays null if init never ran or the
     * flag is off.
     */
    private static Queue<String> dumps;

    /**
     * toString gives the lowercase prefix written before ':' in each entry; filter later matches
     * the 'dongle' or 'server' part of that prefix.
     */
    public enum Order
    {
        DONGLE_RECEIVE ("dongle_receive"),
        DONGLE_WRITE ("dongle_write"),
        SERVER_SEND ("server_send"),
        SERVER_RECEIVE ("server_receive");

        private final String value;
        Order (String value)
        {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public static void init()
    {
        if (Constants.DUMP_DATA)
            dumps = new ConcurrentLinkedQueue<>();
    }

    public static void dumpStringData(Order order, String stringedMessage)
    {
        if (Constants.DUMP_DATA)
            dumps.add(order + Dump.START_DATA + stringedMessage + Dump.END_DATA);
    }

    public static void dump (Order order, Message message)
    {
        if (Constants.DUMP_DATA)
        {
            try
            {
                dumpStringData (order, Strings.toBase64 (Json.mapper.writeValueAsString (message)));
            }
            catch (JsonProcessingException e) { e.printStackTrace(); }
        }
    }
    
    public static void dumpList (Order order, List<Message> messages)
    {
        if (Constants.DUMP_DATA)
        {
            // A null list still leaves an entry, 'order:;', with no data between the two markers.
            if (messages == null)
                dumps.add(order + Dump.START_DATA + Dump.END_DATA);
            else
            {
                try
                {
                    // A writer bound to List<Message> keeps the element type during serialization.
                    // It uses a fresh ObjectMapper rather than Json.mapper, so the shared mapper's
                    // settings don't apply here.
                    dumpStringData(order, Strings.toBase64 (new ObjectMapper().writerWithType(new TypeReference<List<Message>>(){}).writeValueAsString(messages)));
                }
                catch (JsonProcessingException e) { e.printStackTrace(); }
            }
        }
    }

    public static void display()
    {
        if (Constants.DUMP_DATA && dumps != null)
        {
            // Entries already end in ';' and a newline is added after each one, so the log shows
            // one entry per line, followed by the '#END#' marker.
            String dump = "";
            for (String entry : dumps)
            {
                dump += entry + "\n";
            }
            dump += Dump.END_FILE;
            Log.w(TAG, "Dump : \n" + dump);
        }
    }


    public static Queue<String> asQueue (String data)
    {
        Queue<String> queue = new LinkedBlockingQueue<>();

        if (data.length() > 0)
        {
            // StringTokenizer drops empty tokens, so ';;' yields nothing between the two
            // separators. The newlines that display writes stay at the start of the next token,
            // and filter's contains check still matches them.
            StringTokenizer tokenizer = new StringTokenizer(data, ";");
            while (tokenizer.hasMoreElements())
                queue.add((String) tokenizer.nextElement());
        }

        return queue;
    }

    public static Queue<String> filter (String type, Queue<String> queue)
    {
        Queue<String> result = new LinkedBlockingQueue<>();

        for (String data : queue)
        {
            if (data.contains(type))
                result.add(data);
        }
        // The end marker is always appended, even when nothing matched, so the result is never
        // empty.
        result.add (Dump.END_FILE);
        return result;
    }

    public static Queue<String> loadDongleOrders (int resource)
    {
        // 'dongle' matches both dongle_receive and dongle_write entries, and they keep their
        // recorded order.
        return filter("dongle", asQueue(load(resource)));
    }
    
    public static Queue<String> loadServerOrders (int resource)
    {
        return filter("server", asQueue(load(resource)));
    }
    
    public static String load (int fileId )
    {
        InputStream is = null;
        try
        {
            // On Android the id is a raw resource read through the injected Application. Otherwise
            // only the five dongle resource ids map to .dmp file names, which are read from a path
            // relative to the working directory.
            if (JVM.OS == JVM.Type.ANDROID)
            {
                is = Injector.get(Application.class).getResources().openRawResource(fileId);
            }
            else
            {
                String fileName = "";
                if (fileId == R.raw.dongle_start) fileName = "dongle_start.dmp";
                if (fileId == R.raw.dongle_restart) fileName = "dongle_restart.dmp";
                if (fileId == R.raw.dongle_pay) fileName = "dongle_pay.dmp";
                if (fileId == R.raw.dongle_cancel) fileName = "dongle_cancel.dmp";
                if (fileId == R.raw.dongle_credit) fileName = "dongle_credit.dmp";
                    
                File f = new File( "../sdk/src/main/res/raw/" + fileName );
                is = new FileInputStream(f);
            }
        }
        catch (FileNotFoundException e) { e.printStackTrace(); }
        
        return Strings.read (is);
    }

    public static String extractData(String line)
    {
        // Returns everything after the first ':', so 'server_send:xyz' gives 'xyz'; asQueue has
        // already removed the trailing ';'.
        return line.substring(line.indexOf(Dump.START_DATA)+1, line.length());
    }
}
