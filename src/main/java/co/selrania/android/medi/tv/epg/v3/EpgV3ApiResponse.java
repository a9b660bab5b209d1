package co.selrania.android.medi.tv.epg.v3;

import java.util.List;
import java.util.Map;

/**
 * Top-level envelope of the EPG v3 schedule response: a date plus, per channel key, the list of
 * that channel's entries.
 */
public class EpgV3ApiResponse {

    public Response response;

    public static class Response {
        public Map<String, List<EpgV3ApiItem>> channels;
        public String date;
    }
}
