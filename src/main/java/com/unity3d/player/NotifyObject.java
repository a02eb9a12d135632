/*
 * Serializable notification description (texts, icon, parameter, times, first time, type and
 * target activity class) carried as a string through Java serialization. toBytes returns the raw
 * serialized bytes, to turns the same bytes into a String via ISO-8859-1, and from reverses to,
 * which is how AlarmService rebuilds the object from its "KEY_NOTIFY" extra.
 */
package com.unity3d.player;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class NotifyObject implements Serializable {
    public String title;
    public int icon;
    public String subText;
    public String content;

    public String param;
    /**
     * Starts as an empty list, so a freshly built object has no null times.
     */
    public List<Long> times =new ArrayList<>();

    public Long firstTime;
    public Integer type;

    public NotifyObject() {}

    public static byte[] toBytes(NotifyObject notifyObject) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream outputStream = new ObjectOutputStream(byteArrayOutputStream);

        outputStream.writeObject(notifyObject);
        outputStream.close();

        byte[] datas = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return datas;
    }

    public static String to(NotifyObject notifyObject) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream outputStream = new ObjectOutputStream(byteArrayOutputStream);

        outputStream.writeObject(notifyObject);
        outputStream.close();

        byte[] datas = byteArrayOutputStream.toByteArray();
        // ISO-8859-1 maps each byte to one char of equal value, so from gets back the exact bytes;
        // a multi-byte charset could alter invalid byte sequences.
        final String serialized = new String(datas, "ISO-8859-1");
        byteArrayOutputStream.close();
        return serialized;
    }
    public static NotifyObject from(String value) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(value.getBytes("ISO-8859-1"));
        ObjectInputStream inputStream = new ObjectInputStream(byteArrayInputStream);

        // The cast throws ClassCastException when the stream holds a different type.
        NotifyObject notifyObject = (NotifyObject) inputStream.readObject();
        inputStream.close();
        byteArrayInputStream.close();

        return notifyObject;
    }
    /**
     * Class objects are serializable, so the target activity class survives the round trip with
     * the other fields.
     */
    public Class<? extends Activity> activityClass;
}
