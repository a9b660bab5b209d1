// Stand-in for com.branovex.android.player.PlayerControllerPlugin (a plugin contributing a controller component): only the members that the first-commit files call.
package com.branovex.android.player;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

public interface PlayerControllerPlugin {
    interface Component {
        Class<?> id();

        void onOpenBundle(PlayerController controller, Bundle bundle);

        void onOpenState(PlayerController controller, PlayerConfig config);

        void onDestroy(PlayerController controller);
    }

    interface VisualComponent extends Component {
        Collection<Pair<Integer, View>> scanComponentViews(ViewGroup root);

        void onComponentViewsChanged(PlayerController controller);
    }

    Component create(PlayerController controller);
}
