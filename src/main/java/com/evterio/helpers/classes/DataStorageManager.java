/*
 * Persists one object to a private file with Java serialization and reads it back. The caller
 * builds an instance with the file key, plus the object when writing, then calls write() or
 * read(). Each public method checks the external storage state and picks one of two private pairs
 * of helpers, each pair a catching wrapper around a throwing worker. Both pairs build the same
 * path, the app files directory joined with fileKey. Every failure is printed rather than thrown,
 * so read() reports it only as null.
 */
package com.evterio.helpers.classes;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataStorageManager {
    private Context context;
    private String fileKey;
    /**
     * Value serialized by write(). The two-argument constructor leaves it null, and write() then
     * stores a null object. A non-null value must be Serializable, otherwise writeObject throws
     * NotSerializableException, which the wrapper catches and prints.
     */
    private Object object;
    private File myExternalFile;

    public DataStorageManager(Context context, String fileKey) {
        this.context = context;
        this.fileKey = fileKey;
    }

    public DataStorageManager(Context context, String fileKey, Object object) {
        this.context = context;
        this.fileKey = fileKey;
        this.object = object;
    }

    private void writeInternal() {
        try {
            writeInternalObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeInternalObject() throws Exception {
        // For key "meals" the path is the files directory, then the separator, then meals. A
        // separator inside fileKey points into a subdirectory, and FileOutputStream does not
        // create missing directories.
        String key = context.getFilesDir().getAbsolutePath() + File.separator + fileKey;
        // FileOutputStream truncates any existing file, so each write replaces the previous object
        // instead of appending to it.
        FileOutputStream file = new FileOutputStream(key);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(file);
            oos.writeObject(object);
            oos.close();
        } finally {
            // Runs even if the stream constructor or writeObject throws, so the file handle is
            // released on failure. If oos.close already closed it, this second close has no
            // effect.
            file.close();
        }
    }

    private Object readInternal() {
        Object object = null;
        try {
            object = readInternalObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    private Object readInternalObject() throws Exception {
        String key = context.getFilesDir().getAbsolutePath() + File.separator + fileKey;
        // A missing file throws FileNotFoundException here, which readInternal catches, so a read
        // before any write yields null.
        FileInputStream file = new FileInputStream(key);
        try {
            ObjectInputStream ois = new ObjectInputStream(file);
            Object object = ois.readObject();
            return object;
        } finally {
            file.close();
        }
    }

    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    private static boolean isSDAvailable() {
        // Writable only when the state is exactly MEDIA_MOUNTED. Read-only, unmounted or absent
        // storage all send callers to the internal helpers.
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
            return true;
        } else {
            return false;
        }
    }


    private void saveToExternal() {
        try {
            writeExternalObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeExternalObject() throws Exception {
        String key = context.getFilesDir().getAbsolutePath() + File.separator + fileKey;
        File dir = new File(key);
        FileOutputStream file = new FileOutputStream(dir);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(file);
            oos.writeObject(object);
            oos.close();
        } finally {
            file.close();
        }
    }

    private Object readExternal() {
        Object object = null;
        try {
            object = readExternalObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    private Object readExternalObject() throws Exception {
        Object object = null;
        String key = context.getFilesDir().getAbsolutePath() + File.separator + fileKey;
        File dir = new File(key);
        // Unlike the internal reader, this one skips reading when the file is missing and returns
        // null without throwing.
        if (dir.exists()) {
            FileInputStream file = new FileInputStream(dir);
            try {
                ObjectInputStream ois = new ObjectInputStream(file);
                object = ois.readObject();
            } finally {
                file.close();
            }
        }
        return object;
    }


    public void write() {
        if (isSDAvailable()) {
            saveToExternal();
        } else {
            writeInternal();
        }
    }

    public Object read() {
        // Returns null when nothing has been written yet, when the file cannot be deserialized, or
        // when its class is not found. A non-null result is typed Object and needs a cast.
        return isSDAvailable() ? readExternal(): readInternal();
    }
}
