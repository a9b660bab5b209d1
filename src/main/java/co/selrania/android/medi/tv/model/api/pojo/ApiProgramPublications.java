/*
 * Decoded program-lists reply: a response holding named lists, each with a title, a nid and its
 * program ids. Every level may be null.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.Nullable;

import java.util.List;

public class ApiProgramPublications {

    public @Nullable ApiProgramResponse response;

    public static class ApiProgramResponse {

        public @Nullable List<ProgramList> program_lists;
    }

    public static class ProgramList {

        public @Nullable String title;
        public @Nullable String nid;
        public @Nullable List<String> programs;
    }
}
