/*
 * Service-side base for Binder stubs: it registers itself under a descriptor and, after checking
 * the caller's token, passes interface codes to onInterfaceTransact, which subclasses override to
 * dispatch their methods.
 */
package ipc.base;

public class BaseStub extends android.os.Binder implements android.os.IInterface {
    protected BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        // Codes above 0xFFFFFF are system transactions handled by Binder itself
        if (code <= 16777215) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        return onInterfaceTransact(code, data, reply, flags);
    }

    protected boolean onInterfaceTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        // Returning false reports the code as unhandled, and the sending side's transact then
        // returns false.
        return false;
    }
}
