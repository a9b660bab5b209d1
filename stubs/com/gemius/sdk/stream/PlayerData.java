// Stand-in for the audience-measurement SDK (com.gemius.sdk.stream, not served by any registry):
// the player's own settings, none of which the app sets.
package com.gemius.sdk.stream;

public class PlayerData {
}
