package co.selrania.android.medi.tv.model.core

import android.net.Uri
import android.support.v4.util.Pair
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy

/**
 * Base model to perform a search or get all request
 * Makes it easy to build a query parameter string and parse it back into the model values
 */
abstract class BaseRequest() {

    /**
     * this() runs the field initialisers first, so any value found by parse overrides the
     * defaults.
     */
    constructor(url: String) : this() {
        parse(url)
    }

    /**
     * Should we include hidden resources
     */
    @JvmField
    var includeHidden: Boolean = false

    /**
     * Search query, a free text search
     */
    @JvmField
    var searchQuery: String? = null

    /**
     * Value of the withApi query parameter, true by default
     */
    @JvmField
    var withApi: Boolean = true

    /**
     * Should return a restricted set of resources
     * -1: Undefined - Do nothing (This will behave like we didn't use it)
     * 1 or more: A restriction, how many max will be returned
     */
    @JvmField
    var limit: Int = -1

    /**
     * Ids to restrict the result to, allows for several to be passed
     */
    @JvmField
    var ids: Array<String>? = null

    /**
     * The way the result should be ordered
     */
    @JvmField
    var orderBys: Array<OrderBy>? = null

    /**
     * Shortcut over the first entry of orderBys. Setting it replaces the whole array with one
     * element, and setting null clears it.
     */
    var orderBy: OrderBy?
        get() = orderBys?.firstOrNull()
        set(value) {
            orderBys = if (value == null) null else arrayOf(value)
        }

    /**
     * Pairs with a null value are skipped. The first kept pair gets "?" and the rest get "&", e.g.
     * [(a,1),(b,null),(c,x)] gives "?a=1&c=x". An empty list gives "".
     */
    private fun buildUri(pairs: List<Pair<String, Any?>>): String {
        var first = true
        var result = ""
        pairs.forEach {
            if (it.second != null) {
                result += (if (first) "?" else "&") + it.first + "=" + Uri.encode(it.second.toString())
                first = false
            }
        }
        return result
    }

    /**
     * Convert the model to query parameter format so we can directly use them in urls
     */
    fun toQueryParameters(): String {
        // Subclass pairs come first and the base parameters are appended after them.
        val queryPairs = getQueryPairs()

        // includeHidden and withApi are never null, so they are always written. searchQuery is
        // dropped while it is null.
        queryPairs.add(Pair(INCLUDE_HIDDEN, includeHidden))
        queryPairs.add(Pair(SEARCH_QUERY, searchQuery))
        queryPairs.add(Pair(WITH_API, withApi))
        // limit is only sent when it is positive, so both -1 and 0 are left out.
        if (limit > 0) queryPairs.add(Pair(LIMIT, limit))
        // Each id becomes its own repeated key, e.g. ["a","b"] gives "ids=a&ids=b".
        ids?.forEach { queryPairs.add(Pair(IDS, it)) }

        return buildUri(queryPairs)
    }

    /**
     * @param queryParams A String containing query parameters to be converted in the model
     * (e.g. "v=2&f=1") this will become [v:2, f:1]
     */
    fun parse(queryParams: String) {
        // Splitting on "?" as well as "&" also accepts a leading "?" or a path prefix. In
        // "path?a=1" the "path" token has no "=" and is dropped later.
        val spreadByAmp: Array<String> = queryParams.split("[&?]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val pairs: MutableList<Pair<String, String>> = mutableListOf()

        // Only tokens of exactly key=value are kept. "a=" splits to ["a"] and "a=b=c" splits to
        // three parts, so both are ignored.
        spreadByAmp.map { it.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() }
            .forEach { if (it.count() == 2) pairs.add(Pair(it.get(0), Uri.decode(it.get(1)))) }

        // Base keys are read first. The subclass then receives the same full list, base keys
        // included.
        parseBaseParams(pairs)
        parseParams(pairs)
    }

    private fun parseBaseParams(params: List<Pair<String, String>>) {
        val ids = mutableListOf<String>()

        params.forEach {
            when (it.first) {
                // Only "true", in any case, gives true. Any other text gives false.
                INCLUDE_HIDDEN -> includeHidden = it.second.toBoolean()
                WITH_API -> withApi = it.second.toBoolean()
                SEARCH_QUERY -> searchQuery = it.second
                // A non-numeric value throws NumberFormatException out of parse.
                LIMIT -> limit = it.second!!.toInt()
                IDS -> it.second?.let { id -> ids.add(id) }
            }
        }

        // ids is only replaced when at least one id was parsed. Otherwise the previous value
        // stays.
        if (ids.count() > 0) this.ids = ids.toTypedArray()
    }

    protected abstract fun getQueryPairs(): MutableList<Pair<String, Any?>>

    protected abstract fun parseParams(params: List<Pair<String, String>>)

    /**
     * Inline function to turn a string into an ascending order by
     */
    inline fun String.asc(): OrderBy {
        return OrderBy.create(this, Order.ASC)
    }

    /**
     * Inline function to turn a string into an descending order by
     */
    inline fun String.desc(): OrderBy {
        return OrderBy.create(this, Order.DESC)
    }

    /**
     * These keys are used both to write and to read parameters, so renaming one changes the query
     * format both ways.
     */
    companion object {
        val INCLUDE_HIDDEN = "includeHidden"
        val SEARCH_QUERY = "searchQuery"
        val LIMIT = "limit"
        val IDS = "ids"

        val WITH_API = "withApi"
    }
}
