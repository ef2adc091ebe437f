// Stand-in for the device's game tuning service, the remote side of GameTuningService: checks
// the interface token and answers transactions 1 applyProfile, 2 setQuality, 3 setResolution,
// 4 getStatus and 5 setEnabled with one int each.
package com.dorlerio.gameservice;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class DeviceTuningService extends Binder {
    private final int[] values = new int[6];

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 5) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.dorlerio.gameservice.IGameTuningService");
        int answer;
        if (code == 4) {
            answer = values[5] == 1 ? 1 : 0;
        } else {
            values[code] = data.readInt();
            answer = values[code];
        }
        reply.writeNoException();
        reply.writeInt(answer);
        return true;
    }
}
