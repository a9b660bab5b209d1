/*
 * Persisted subprofile of the account, stored through UserRepository and filled by UserManager
 * from the remote subprofile list, with a flag for the master profile and one for the profile
 * currently active.
 */
package co.selrania.android.medi.core.gigya.data;

import android.support.annotation.NonNull;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import java.util.Calendar;

@Entity(name = "lib_gigya_user", repositoryClass = UserRepository.class)
public class User implements BaseEntity {

    /**
     * Column names for queries on the active and master flags; they match the field names.
     */
    public static final String COLUMN_IS_ACTIVE = "isActive";
    public static final String COLUMN_IS_MASTER = "isMaster";

    @Column
    @PrimaryKey
    @NonNull
    public String id;
    @Column
    @NonNull
    public String firstName;
    @Column
    public String image;
    @Column
    public String gender;
    /**
     * Milliseconds since the epoch; 0 means no known birth date, as UserManager writes 0 when the
     * server sends none.
     */
    @Column
    public long birthDate;
    @Column
    public boolean isMaster;
    @Column
    public String[] channels;
    @Column
    public String pincode;
    @Column
    public boolean isActive;

    @NonNull
    @Override
    public String getId() {
        return id;
    }

    /**
     * Age in whole years, from the device's current date and default time zone; with birthDate 0
     * it counts from 1970.
     */
    public int getAge() {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();

        then.setTimeInMillis(birthDate);

        int year1 = now.get(Calendar.YEAR);
        int month1 = now.get(Calendar.MONTH);
        int day1 = now.get(Calendar.DAY_OF_MONTH);

        int year2 = then.get(Calendar.YEAR);
        int month2 = then.get(Calendar.MONTH);
        int day2 = then.get(Calendar.DAY_OF_MONTH);

        // The year difference is cut by one while this year's birthday has not come yet, for
        // example born on the 15th of the current month with today the 10th.
        int age = year1 - year2;

        if (month2 > month1) {
            age--;
        } else if (month1 == month2 && day2 > day1) {
            age--;
        }

        return age;
    }

}
