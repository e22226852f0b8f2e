/*
 * Receives Binder transactions addressed to the DSInterface descriptor and maps each numbered call
 * to one of the abstract DSInterface methods that a subclass implements. The caller writes the
 * descriptor token first and then the arguments in the order each case reads them. Results go back
 * into the reply parcel after a no-exception header. Attaching the interface in the constructor
 * lets a caller in the same process get this object back through queryLocalInterface instead of
 * marshalling parcels.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DSInterfaceStub extends Binder implements DSInterface
{
    public DSInterfaceStub()
    {
        // The descriptor registered here must match the string checked by enforceInterface and the
        // one returned for INTERFACE_TRANSACTION, or proxies on the other side will reject the
        // binder.
        attachInterface(this, "com.galsanix.vividruntime.launcher.DSInterface");
    }

    @Override
    public IBinder asBinder()
    {
        // The stub is itself the Binder, so it returns itself instead of a separate object.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        boolean handled = true;
        switch (code)
        {
        default:
            // Codes other than the interface query and 1 to 20 go to Binder's default handling,
            // and its return value becomes this method's result.
            handled = super.onTransact(code, data, reply, flags);
            break;

        case IBinder.INTERFACE_TRANSACTION:
            // The interface query gets only the descriptor string, with no enforceInterface check
            // and no exception header.
            reply.writeString("com.galsanix.vividruntime.launcher.DSInterface");
            break;

        case 1:
            // enforceInterface checks the token the caller wrote before the arguments and throws
            // SecurityException on a mismatch, so the method never runs with misaligned data.
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            // Java evaluates arguments left to right, so the five readString calls fill the
            // parameters in the order the caller wrote them.
            addInstallList(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
            // The proxy's readException expects this header before anything else in the reply.
            reply.writeNoException();
            break;

        case 2:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            addUninstallList(data.readString(), data.readString());
            reply.writeNoException();
            break;

        case 3:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            addFileDownloadList(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            break;

        case 4:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            addFileUninstallList(data.readString(), data.readString());
            reply.writeNoException();
            break;

        case 5:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            int count = getDownloadCount();
            reply.writeNoException();
            // The int result must come after the no-exception header, because the caller reads the
            // header first.
            reply.writeInt(count);
            break;

        case 6:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            // The int read from the parcel selects which download entry to report on; cases 7 to
            // 12 and 19 take the same kind of argument.
            int state = getDownloadStatus(data.readInt());
            reply.writeNoException();
            reply.writeInt(state);
            break;

        case 7:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            int progress = getDownloadPercent(data.readInt());
            reply.writeNoException();
            reply.writeInt(progress);
            break;

        case 8:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            String id = getDownloadId(data.readInt());
            reply.writeNoException();
            reply.writeString(id);
            break;

        case 9:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            String title = getDownloadTitle(data.readInt());
            reply.writeNoException();
            reply.writeString(title);
            break;

        case 10:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            String developer = getDownloadDeveloper(data.readInt());
            reply.writeNoException();
            reply.writeString(developer);
            break;

        case 11:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            String filename = getDownloadFilename(data.readInt());
            reply.writeNoException();
            reply.writeString(filename);
            break;

        case 12:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            String arg1 = getDownloadArg1(data.readInt());
            reply.writeNoException();
            reply.writeString(arg1);
            break;

        case 13:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            resumeDownload();
            reply.writeNoException();
            break;

        case 14:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            cancelDownload(data.readString());
            reply.writeNoException();
            break;

        case 15:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            pauseDownload();
            reply.writeNoException();
            break;

        case 16:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            stopIfIdle();
            reply.writeNoException();
            break;

        case 17:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            int status = getNetworkState();
            reply.writeNoException();
            reply.writeInt(status);
            break;

        case 18:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            int errorCode = getLastError();
            reply.writeNoException();
            reply.writeInt(errorCode);
            break;

        case 19:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            int size = getDownloadSize(data.readInt());
            reply.writeNoException();
            reply.writeInt(size);
            break;

        case 20:
            data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
            // The paused flag travels as an int rather than a boolean, matching the method's int
            // return type.
            int paused = isDownloadPaused();
            reply.writeNoException();
            reply.writeInt(paused);
            break;
        }
        return handled;
    }
}
