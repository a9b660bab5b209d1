// Stand-in for com.branovex.android.player.Playlist (the SDK's playlist interface): only the members that the first-commit files implement.
package com.branovex.android.player;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.List;

public interface Playlist {
    void open(Bundle bundle);

    void open(PlayerConfig config);

    void open(List<? extends Parcelable> items);

    void addItem(int index, PlayerConfig config);

    void removeItem(PlayerConfig config);

    void swap(PlayerConfig a, PlayerConfig b);

    PlayerConfig getCurrentItem();

    List<PlayerConfig> getPlaylist();

    PlayerConfig nextItem();

    PlayerConfig previousItem();

    void seekWith(long offset);

    void release();

    int getSize();
}
