/*
 * Robolectric tests of the bindable adapters fed by ArrayListObservable. The filtered adapter must
 * recount its matches and notify observers when the source list changes. BindableViewAdapter may
 * reuse a convert view only when the view's layout tag matches its own layout.
 * BindableRecycleViewAdapter must bind item and position after an insert, pass that position to
 * its click listener, and leave rows without a long-press handler once the listener is cleared. A
 * LoggingService is registered with ServiceProvider before each test.
 */
package co.selrania.android.collections.bindable.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.selrania.android.collections.R;
import co.selrania.android.collections.autocomplete.IFilterable;
import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.ArrayListObservable;
import co.selrania.android.collections.collections.observable.CollectionChangedEventArg;
import co.selrania.android.collections.collections.observable.CollectionObserver;
import co.selrania.android.collections.collections.observable.IObservableCollection;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LogcatLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindableAdaptersTest {
    /**
     * A platform layout id, passed to the adapters and used as the layout tag value that reuse is
     * checked against.
     */
    private static final int LAYOUT = android.R.layout.simple_list_item_1;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Filters by substring: with the filter "an", "banana" and "mango" match and "apple" does not.
     */
    static class Word implements IFilterable {
        final String text;

        Word(String text) {
            this.text = text;
        }

        @Override
        public boolean contains(String filter) {
            return text.contains(filter);
        }
    }

    /**
     * Keeps the last bound item so a test can see what getView bound.
     */
    static class WordView extends View implements IBindableView<Word> {
        Word bound;

        WordView(Context context) {
            super(context);
        }

        @Override
        public void bind(Word item) {
            bound = item;
        }
    }

    static class RowView extends View implements IBindableListViewItem<String> {
        String bound;
        /**
         * Stays -1 until bind runs, so a row that was never bound is easy to tell apart.
         */
        int position = -1;

        RowView(Context context) {
            super(context);
        }

        @Override
        public void bind(String item, int position) {
            bound = item;
            this.position = position;
        }
    }

    @Before
    public void services() {
        ServiceProvider.register(LoggingService.class, new LogcatLoggingService());
    }

    @Test
    public void filteredAdapterFollowsChangesOfTheOriginalAndBindsReusedViews() {
        ArrayListObservable<Word> words = new ArrayListObservable<>();
        words.add(new Word("apple"));
        words.add(new Word("banana"));
        // Only "banana" contains "an", so the filtered count starts at 1.
        FilterableBindableViewAdapter<Word> adapter = new FilterableBindableViewAdapter<>(context, LAYOUT, words, "an");
        assertEquals(1, adapter.getCount());
        final int[] changes = {0};
        // Counts onChanged calls to check one notification per source change.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        Word mango = new Word("mango");
        // The source becomes mango, apple, banana, and two of them contain "an", so the count
        // becomes 2.
        words.add(mango, 0);
        assertEquals(2, adapter.getCount());
        // Index 2 is banana, which leaves only mango; the two source changes give exactly two
        // notifications.
        words.remove(2);
        assertEquals(1, adapter.getCount());
        assertEquals(2, changes[0]);

        WordView view = new WordView(context);
        // Tagging the view with the adapter's own layout id marks it as reusable.
        view.setTag(R.id.TAG_KEY_BINDABLE_VIEW_LAYOUT_ID, LAYOUT);
        // The same view comes back, bound to filtered position 0, which is mango.
        assertSame(view, adapter.getView(0, view, new FrameLayout(context)));
        assertSame(mango, view.bound);
    }

    @Test
    public void viewOfAnotherLayoutOrUntaggedIsInflatedAgain() {
        ArrayListObservable<Word> words = new ArrayListObservable<>();
        words.add(new Word("kiwi"));
        BindableViewAdapter<Word> adapter = new BindableViewAdapter<>(context, LAYOUT, words);
        WordView other = new WordView(context);
        other.setTag(R.id.TAG_KEY_BINDABLE_VIEW_LAYOUT_ID, android.R.layout.simple_list_item_2);

        // A view tagged with another layout is replaced by a new one that carries LAYOUT as its
        // tag.
        View shown = adapter.getView(0, other, new FrameLayout(context));
        assertNotSame(other, shown);
        assertEquals(LAYOUT, shown.getTag(R.id.TAG_KEY_BINDABLE_VIEW_LAYOUT_ID));
        // An untagged view is not reused either.
        assertNotSame(other, adapter.getView(0, new WordView(context), new FrameLayout(context)));
    }

    @Test
    public void recyclerAdapterBindsItemAndPositionAfterACollectionChange() {
        ArrayListObservable<String> items = new ArrayListObservable<>();
        items.add("b");
        // Layout id 0 is passed because onCreateView builds the RowView directly and nothing is
        // inflated.
        final BindableRecycleViewAdapter<String> adapter = new BindableRecycleViewAdapter<String>(context, 0, items) {
            @Override
            protected View onCreateView(int viewType, LayoutInflater inflater, ViewGroup parent) {
                return new RowView(context);
            }
        };
        // The test forwards each collection change to notifyDataSetChanged itself.
        items.subscribe(new CollectionObserver() {
            @Override
            public void onCollectionChanged(IObservableCollection<?> sender, CollectionChangedEventArg e, Collection<Object> oldList) {
                adapter.notifyDataSetChanged();
            }
        });
        final int[] clicked = {-1};
        adapter.setItemClickListener(new BindableRecycleViewAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(Object view, int position) {
                clicked[0] = position;
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Inserting "a" at 0 after setAdapter moves "b" to position 1.
        items.add("a", 0);
        // RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 400);

        RowView second = (RowView) list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("b", second.bound);
        assertEquals(1, second.position);
        second.performClick();
        // The click listener receives the bound position, 1.
        assertEquals(1, clicked[0]);
    }

    @Test
    public void aClearedLongPressListenerLeavesBoundRowsQuiet() {
        ArrayListObservable<String> items = new ArrayListObservable<>();
        items.add("a");
        BindableRecycleViewAdapter<String> adapter = new BindableRecycleViewAdapter<String>(context, 0, items) {
            @Override
            protected View onCreateView(int viewType, LayoutInflater inflater, ViewGroup parent) {
                return new RowView(context);
            }
        };
        final int[] pressed = {0};
        adapter.setLongPressListener(new BindableRecycleViewAdapter.ItemLongPressListener() {
            @Override
            public boolean onItemLongPressed(View view, int position) {
                pressed[0]++;
                return true;
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 400);
        // The row is bound while the long-press listener is still set.
        View row = list.findViewHolderForAdapterPosition(0).itemView;

        adapter.setLongPressListener(null);
        // The second layout pass gives the adapter the chance to bind again after the listener was
        // cleared.
        list.layout(0, 0, 200, 400);

        // performLongClick returns false when nothing handles the press, and the counter staying
        // at 0 shows the old listener is not called.
        assertFalse(row.performLongClick());
        assertEquals(0, pressed[0]);
    }
}
