/*
 * Groups wrappers that are printed together, each queue taking the next id from a static counter
 * shared by all instances. Wrappers are added through the constructors or the queue methods, can
 * be built up front with initJsonWrappers, then exported with toJSONArray or counted with
 * getNbOrdres.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.CommonsCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LMBWrapperQueue {

    private static int ID = 0;

    private int id;

    private List<LMBWrapper> queue = new ArrayList<>();

    public LMBWrapperQueue(){
        id = ID++;
    }

    public LMBWrapperQueue(LMBWrapper wrapper){
        queue.add(wrapper);
        id = ID++;
    }

    /**
     * Copies the other queue's list; the wrapper objects themselves are shared between both
     * queues, not cloned.
     */
    public LMBWrapperQueue(LMBWrapperQueue queue){
        this.queue.addAll(queue.getQueue());
        id = ID++;
    }

    public void queueWrapper(LMBWrapper wrapper){
        queue.add(wrapper);
    }

    public void queueWrappers(LMBWrapperQueue queue){
        for(LMBWrapper w : queue.getQueue()){
            queueWrapper(w);
        }
    }

    public void initJsonWrappers(){
        Context context = CommonsCore.getContext();
        List<LMBWrapper> wrappers = getQueue();
        for(int i=0; i < wrappers.size(); i++){
            LMBWrapper wrapper = wrappers.get(i);
            boolean init = false;
            if(i == 0){
                init = true;
            } else {
                // A wrapper equal to the one just before it is not rebuilt, so [A, A, B]
                // initializes indices 0 and 2; initJsonWrapper is called directly, so an already
                // built wrapper is rebuilt.
                if(!wrapper.equals(wrappers.get(i-1))){
                    init = true;
                }
            }
            if(init){
                System.err.println("Init wrapper "+i);
                wrapper.initJsonWrapper(context);
            }
        }
    }

    public int getId() {
        return id;
    }

    public List<LMBWrapper> getQueue() {
        return queue;
    }

    public boolean isEmpty(){
        return queue==null||queue.isEmpty();
    }

    public int getNbOrdres(){
        if(queue==null){
            return 0;
        }
        int nb = 0;
        for(LMBWrapper wrapper : queue){
            // Wrappers not built yet contribute 0.
            nb+= wrapper.getNbOrdres();
        }
        return nb;
    }

    public JSONArray toJSONArray(){
        JSONArray array = new JSONArray();
        try {
            for (LMBWrapper w : queue) {
                // Builds any missing wrapper through the deprecated getJsonWrapper(); an exception
                // stops the loop, and the array then holds only the wrappers before it.
                array.put(w.getJsonWrapper().getArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }
}
