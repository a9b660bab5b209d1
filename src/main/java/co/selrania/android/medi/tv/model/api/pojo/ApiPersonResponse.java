/*
 * Holds a decoded persons feed reply, in which the person list and its total sit inside a nested
 * response object. getPersons converts each ApiPerson into a database Person entity.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.NonNull;

import co.selrania.android.medi.tv.model.database.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class ApiPersonResponse {

    public static class Response {

        public List<ApiPerson> persons;
        public int total;
    }

    public Response response;

    @NonNull
    public List<Person> getPersons () {
        ArrayList<Person> persons = new ArrayList<>();

        // A missing response or a missing person list both give an empty list, never null.
        if (response != null && response.persons != null) {
            for (ApiPerson person : response.persons) {
                persons.add(person.asPerson());
            }
        }

        return persons;
    }
}
