/*
 * Holds a set of key strings (public, device, private, decrypt) in one DataType.KeyData and stores
 * it with Java object serialization. encrypt fills that data through NeuPlayer after the native
 * library has been loaded and initialised once per process; if either step fails it still returns
 * an instance, but with an empty KeyData. read and write move the whole object through object
 * streams, and the chained setters change the same KeyData that getData hands to other code in
 * this package.
 */
package com.garlavo.media.control;

import android.content.Context;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class MediaEncryption implements Serializable {

    private static final long serialVersionUID = -548492387678694058L;

    private static boolean sLibraryLoaded      = false;

    private static boolean sLibraryInitialized = false;

    private final DataType.KeyData     mData;


    public MediaEncryption() {
        this(null);
    }

    private MediaEncryption(DataType.KeyData keyData) {
        // A null argument, which the public constructor and a failed encrypt pass, gets a fresh
        // empty KeyData, so the getters never dereference null.
        mData = (keyData != null) ? keyData : new DataType.KeyData();
    }


    public static MediaEncryption encrypt(Context context, String deviceKey) {
        DataType.KeyData keyData = null;

        if (initTools(context.getApplicationContext())) {
            // Generate the key data from the given seed.
            if (deviceKey == null) deviceKey = "";
            keyData = NeuPlayer.generateKeyData(deviceKey);
        }

        return new MediaEncryption(keyData);
    }

    public static MediaEncryption read(File file) throws IOException, ClassNotFoundException {
        return read(new FileInputStream(file));
    }

    public static MediaEncryption read(InputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream objectIn = null;

        try {
            objectIn = new ObjectInputStream(in);
            return (MediaEncryption) objectIn.readObject();

        } finally {
            // Closing the ObjectInputStream here also closes the stream it wraps.
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    public void write(File file) throws IOException {
        // Stays true if opening or writing the stream throws, so the partly written file is
        // deleted before the exception propagates.
        boolean failure = true;

        try {
            write(new FileOutputStream(file));
            failure = false;

        } finally {
            if (failure) {
                // Remove the invalid file because an exception has occurred
                file.delete();
            }
        }
    }

    public void write(OutputStream out) throws IOException {
        ObjectOutputStream objectOut = null;

        try {
            objectOut = new ObjectOutputStream(out);
            // Serialises this object together with mData, so writing works only if
            // DataType.KeyData is itself serializable.
            objectOut.writeObject(this);
            objectOut.close();

        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    public String getPublicKey() {
        return mData.publicKey;
    }

    public MediaEncryption setPublicKey(String publicKey) {
        mData.publicKey = publicKey;
        return this;
    }

    public String getDeviceKey() {
        return mData.deviceKey;
    }

    public MediaEncryption setDeviceKey(String deviceKey) {
        mData.deviceKey = deviceKey;
        return this;
    }

    public String getPrivateKey() {
        return mData.privateKey;
    }

    public MediaEncryption setPrivateKey(String privateKey) {
        mData.privateKey = privateKey;
        return this;
    }

    public String getDecryptKey() {
        return mData.decryptKey;
    }

    public MediaEncryption setDecryptKey(String decryptKey) {
        mData.decryptKey = decryptKey;
        return this;
    }

    /**
     * Returns the live KeyData, not a copy, so a caller's changes show through the getters.
     */
    DataType.KeyData getData() {
        return mData;
    }


    /**
     * Loads and then initialises the native library, each at most once per process. A flag is set
     * only after its step succeeds, so a failure returns false and the step is tried again on the
     * next call. The method is synchronized so two callers cannot run the steps twice.
     */
    private static synchronized boolean initTools(Context context) {
        if (!sLibraryLoaded) {
            if (!NeuPlayer.loadLibrary(context)) return false;
            sLibraryLoaded = true;
        }

        if (!sLibraryInitialized) {
            if (!NeuPlayer.init()) return false;
            sLibraryInitialized = true;
        }

        return true;
    }

}
