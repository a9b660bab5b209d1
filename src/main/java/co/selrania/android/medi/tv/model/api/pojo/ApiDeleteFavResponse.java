/*
 * Reads a boolean under the JSON key response; it is false when absent.
 */
package co.selrania.android.medi.tv.model.api.pojo;

public class ApiDeleteFavResponse {

    /*
     * Eg. { "response": true }
     */

    public boolean response;

}
