package co.selrania.android.medi.tv.model.api.pojo;

import co.selrania.android.medi.tv.model.database.entity.Program;

import java.util.List;

/**
 * Holds a title together with a list of Program entities.
 */
public class ProgramsList {
    public String title;
    public List<Program> programs;
}
