/*
 * Carries the person filters that are read from and written to URL query parameters. parseParams
 * collects repeated programId[], tag[] and type[] values into arrays. getQueryPairs emits one pair
 * per array element under the same keys, so parsing those pairs again gives the same values in the
 * same order.
 */
package co.selrania.android.medi.tv.model.persons;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import co.selrania.android.medi.tv.model.core.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class PersonRequest extends BaseRequest {


    public static final String PROGRAM_ID = "programId[]";
    public static final String TAG = "tag[]";
    public static final String TYPE = "type[]";

    @Nullable public String[] programIds = null;
    @Nullable public String[] tags = null;
    @Nullable public String[] types = null;



    public PersonRequest() {
    }

    public PersonRequest(@NonNull String url) {
        parse(url);
    }

    @Override
    protected void parseParams(@NonNull List<? extends Pair<String, String>> params) {

        List<String> programIds = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        List<String> types = new ArrayList<>();

        // Keys other than the three array keys are ignored here; repeated keys accumulate in
        // order, so programId[]=1&programId[]=2 gives programIds [1, 2].
        for(Pair<String, String> param: params)
        {
            switch(param.first) {

                case PROGRAM_ID:
                    programIds.add(param.second);
                    break;
                case TAG:
                    tags.add(param.second);
                    break;
                case TYPE:
                    types.add(param.second);
                    break;
            }
        }

        // Fields are only set when values were found, so absent filters stay null rather than
        // becoming empty arrays, which matches the null checks in PersonRepository.
        if(programIds.size() != 0) {
            this.programIds = programIds.toArray(new String[programIds.size()]);
        }

        if(tags.size() != 0) {
            this.tags = tags.toArray(new String[tags.size()]);
        }

        if(types.size() != 0) {
            this.types = types.toArray(new String[types.size()]);
        }
    }

    @Override
    @NonNull
    protected List<Pair<String, Object>> getQueryPairs()
    {
        // Null arrays contribute no pairs, and each field is written once per value; for example
        // tags [a, b] gives tag[]=a and tag[]=b.
        ArrayList<Pair<String, Object>> queryPairs = new ArrayList<>();

        if(programIds != null) {
            for (String programId : programIds) {
                queryPairs.add(new Pair<String, Object>(PROGRAM_ID, programId));
            }
        }

        if(tags != null) {
            for (String tag : tags) {
                queryPairs.add(new Pair<String, Object>(TAG, tag));
            }
        }

        if(types != null) {
            for (String type : types) {
                queryPairs.add(new Pair<String, Object>(TYPE, type));
            }
        }


        return queryPairs;
    }
}
