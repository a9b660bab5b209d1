package co.selrania.android.navigation;

import android.os.Bundle;

import java.util.List;

/**
 * The url parameters of a matched route: their names in route order, and their values by name.
 */
class RouteMatchResult {

    List<String> keys;

    Bundle values;
}
