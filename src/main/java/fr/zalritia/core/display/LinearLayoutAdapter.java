/*
 * Fills a LinearLayout with one child view per list item. Existing children are reused by index
 * and repopulated, surplus children are hidden, and missing ones are built with the subclass's
 * createView then populateView and appended. Subclasses supply those two methods. Callers change
 * items and then call a notify method from the main thread, since the views are modified; the
 * async variant builds new views off that thread and adds them back on it.
 */
package fr.zalritia.core.display;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class LinearLayoutAdapter {
    protected LinearLayout linearLayout;
    /**
     * Items are matched to children by position. setItems replaces the list without refreshing, so
     * a notify call must follow.
     */
    protected List<Object> items;

    public LinearLayoutAdapter(LinearLayout linearLayout) {
        this(linearLayout, new ArrayList<>());
    }

    public LinearLayoutAdapter(LinearLayout linearLayout, List items) {
        this.linearLayout = linearLayout;
        this.items = items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public List getItems() {
        return this.items;
    }

    protected void updateViews(){
        // Only existing children are visited; e.g. 5 children and 3 items repopulate children 0 to
        // 2 and set 3 and 4 to GONE, so they take no space.
        int nbChild = linearLayout.getChildCount();
        int i = 0;
        while (i < nbChild){
            View v = linearLayout.getChildAt(i);
            if(i < items.size()){
                Object item = items.get(i);
                v.setVisibility(View.VISIBLE);
                populateView(item, v, i);
            }else{
                v.setVisibility(View.GONE);
            }
            i++;
        }
    }

    public void notifyDataSetChanged(){
        // The reuse pass comes first; createViews starts at the current child count, so it only
        // builds views for items past the last existing child.
        updateViews();
        addViews(createViews());
    }

    public void notifyDataChanged(int position){
        // position must be below both the child count and items.size(); there is no bounds check
        // here.
        View view = linearLayout.getChildAt(position);
        view.setVisibility(View.VISIBLE);
        populateView(items.get(position), view, position);
    }

    public void notifyDataSetChangedAsync(Runnable onFinished){
        updateViews();
        // Views are built on a worker thread started through Utils.ThreadUtils, then attached in a
        // Handler post to the main looper, since addView must run on the UI thread. onFinished
        // runs there after the views are added and may be null.
        Utils.ThreadUtils.createAndStart(this.getClass(), "notifyDataSetChangedAsync", new Runnable() {
            @Override
            public void run() {
                List<View> views = createViews();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        addViews(views);
                        if(onFinished != null){
                            onFinished.run();
                        }
                    }
                });
            }
        });
    }

    private List<View> createViews(){
        int nbChild = linearLayout.getChildCount();

        // Nothing is created when the children already cover all items; e.g. 3 children and 5
        // items builds views for positions 3 and 4.
        if(nbChild >= items.size()){
            return new ArrayList<>();
        }
        List<View> result = new ArrayList<>();
        for (int i = nbChild; i < items.size(); i++) {
            Object item = items.get(i);

            View v = createView(item, i);
            populateView(item, v, i);
            result.add(v);
        }
        return result;
    }

    private void addViews(List<View> views){
        for (View view : views) {
            linearLayout.addView(view);
        }
    }

    public abstract View createView(Object item, int position);
    public abstract void populateView(Object item, View view, int position);

    public ViewGroup getViewGroup() {
        return linearLayout;
    }

    protected LayoutInflater getLayoutInflater(){
        return LayoutInflater.from(linearLayout.getContext());
    }
}
