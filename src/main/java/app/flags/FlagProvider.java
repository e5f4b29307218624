/*
 * Binder-style interface that a flag source implements; each getter receives the flag's name,
 * default and index, and a RemoteException from it makes the Flag subclasses use the default
 * instead.
 */
package app.flags;

import android.os.IInterface;
import android.os.RemoteException;

import config.FlagConfig;

public interface FlagProvider extends IInterface  {
    void init(FlagConfig flagConfig);

    boolean getBooleanFlagValue(String name, boolean defaultValue, int index) throws RemoteException;

    long getLongFlagValue(String name, long defaultValue, int index) throws RemoteException;

    int getIntFlagValue(String name, int defaultValue, int index) throws RemoteException;

    String getStringFlagValue(String name, String defaultValue, int index) throws RemoteException;
}
