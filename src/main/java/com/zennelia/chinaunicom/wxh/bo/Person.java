/*
 * Carries an id, a display name and a phone number as a Parcelable, and CREATOR rebuilds an
 * instance from a Parcel. equals and hashCode use only id and phone. Two entries that differ only
 * in name therefore count as one in lists and sets.
 */
package com.zennelia.chinaunicom.wxh.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An SMS recipient: a contact picked in ContactPickerFragment (its contact id) or a number typed
 * in SmsEditFragment (id -1). Travels in Bundles, and two entries are the same recipient when id
 * and phone agree.
 */
public class Person implements Parcelable {
    private int id;
    private String name;
    private String phone;

    public Person() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them: int id, then name, then phone.
     * Changing one order without the other would swap values between fields.
     */
    protected Person(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phone = in.readString();
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Person)) {
            return false;
        }
        Person other = (Person) o;
        // Phone is compared null-safely. Two entries with the same id and no phone are equal.
        return id == other.id && (phone == null ? other.phone == null : phone.equals(other.phone));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects always share a hash. A null phone
        // adds 0, so id 5 with no phone hashes to 155.
        return 31 * id + (phone == null ? 0 : phone.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phone);
    }
}
