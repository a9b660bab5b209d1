/*
 * Base RecyclerView adapter that keeps its rows in mItems and replaces them only on the handler's
 * thread. parseData and handleDataUpdate both post a task that calls setItems and then
 * notifyDataSetChanged under UPDATE_LOCK. A list built on a background thread is therefore applied
 * in posting order and never while another replacement is running. Subclasses implement loadData
 * and may override setItems to keep their own references in step.
 */
package be.zentevan.vtm.hetnieuws.core.data.adapter;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.orm.base.BaseEntity;

import java.util.List;
import java.util.Vector;

public abstract class SyncedBaseAdapter<T extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<T> {

    @NonNull
    protected final Object UPDATE_LOCK = new Object();
    protected final Object BG_UPDATE_LOCK = new Object();
    protected List<? extends BaseEntity> mItems = new Vector<>();

    /**
     * Bound to the Looper of the thread that constructs the adapter, which must have one; posted
     * updates run on that thread.
     */
    protected final Handler mHandler = new Handler();

    public SyncedBaseAdapter() {
        super();
        // Ids are not stable, which matches getItemId returning -1 for every position.
        setHasStableIds(false);
    }

    /**
     * An empty adapter and a filled one take different calls, but both end in the same posted
     * replacement.
     */
    public void parseData(@NonNull Vector<Article> articles) {
        if (mItems.size() == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (UPDATE_LOCK) {
                        setItems(articles);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            handleDataUpdate((Vector) mItems, articles);
        }
    }


    /**
     * The new list takes effect only when the posted task runs, so mItems and the item count keep
     * the old list until then.
     */
    protected void handleDataUpdate(List<BaseEntity> oldInfos, final List<? extends BaseEntity> newInfos) {
        //Post the update on the main thread to make sure we don't update simultaneously twice
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (UPDATE_LOCK) {
                    setItems(newInfos);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Notifies the adapter of each action, except the last one in the list.
     */
    private void performActions(List<Action> actions) {
        for (int i = 0; i < actions.size() - 1; i++) {
            Action action = actions.get(i);
            switch (action.action) {
                case Action.ADD:
                    notifyItemInserted(action.position);
                    break;
                case Action.MOVE:
                    notifyItemMoved(action.position, action.newPosition);
                    break;
                case Action.REMOVE:
                    notifyItemRemoved(action.position);
                    break;
                case Action.UPDATE:
                    notifyItemChanged(action.position);

                    break;
            }
        }
    }

    /**
     * One list change: its kind, its position, and for MOVE the target position.
     */
    class Action {
        public static final int UPDATE = 1;
        public static final int REMOVE = 2;
        public static final int ADD = 3;
        public static final int MOVE = 4;

        private int action;
        private int position;
        private int newPosition;

        public Action(int action, int position) {
            this.action = action;
            this.position = position;
        }

        public Action(int action, int position, int newPosition) {
            this.action = action;
            this.position = position;
            this.newPosition = newPosition;
        }
    }

    /**
     * Returns the index of the first entry whose id equals object's id, skipping null entries, or
     * -1 if there is none; every entry's id must be non-null.
     */
    private int indexWithId(BaseEntity object, List<? extends BaseEntity> items) {
        for (int i = 0; i < items.size(); i++) {
            BaseEntity item = items.get(i);
            if (item != null && item.getId().equals(object.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same id match as indexWithId, but over every entry without skipping nulls.
     */
    private boolean containsWithId(BaseEntity object, List<? extends BaseEntity> items) {
        for (BaseEntity item : items) {
            if (item.getId().equals(object.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in the adapter.
     */
    public void setItems(List<? extends BaseEntity> items) {
        mItems = items;
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    public abstract void loadData();
}
