// Stand-in for the ad-insertion SDK's URL poller (com.velnodex.util.poller, not served by any
// registry): GETs one URL on its own thread, now or after a delay, and hands each response to its
// listeners.
package com.velnodex.util.poller;

import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSourceImpl;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;
import com.velnodex.util.net.YoHttpResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UrlPoller {
    private final String mUrl;
    private final EventSourceImpl<YoHttpResponse> mListeners = new EventSourceImpl<YoHttpResponse>();
    private final List<Future<?>> mPolls = new CopyOnWriteArrayList<Future<?>>();
    private final ScheduledExecutorService mExecutor;

    /**
     * @param url    the URL to poll
     * @param daemon whether the polling thread is a daemon thread
     */
    public UrlPoller(String url, final boolean daemon) {
        mUrl = url;
        mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "UrlPoller");
                thread.setDaemon(daemon);
                return thread;
            }
        });
    }

    public void addListener(EventListener<YoHttpResponse> listener) {
        mListeners.addListener(listener);
    }

    public void poll() {
        pollDelayed(0);
    }

    public void pollDelayed(int delayMillis) {
        if (mExecutor.isShutdown()) {
            return;
        }
        for (Future<?> poll : mPolls) {
            if (poll.isDone()) {
                mPolls.remove(poll);
            }
        }
        mPolls.add(mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                mListeners.notify(HttpUtils.getAll(new YoHttpRequest(mUrl, null, null, null)));
            }
        }, delayMillis, TimeUnit.MILLISECONDS));
    }

    public void cancelAllPolls() {
        for (Future<?> poll : mPolls) {
            poll.cancel(false);
        }
        mPolls.clear();
    }

    public void shutdown() {
        cancelAllPolls();
        mExecutor.shutdown();
    }
}
