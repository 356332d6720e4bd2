/*
 * Client-side base for Binder proxies. A subclass builds a request with obtainRequestParcel, which
 * starts it with the interface token, then writes its arguments and passes the request to
 * transact. transact sends it and returns the reply after rethrowing any exception the service
 * reported.
 */
package ipc.base;

public class BaseProxy implements android.os.IInterface {
    private final android.os.IBinder remote;
    private final String descriptor;

    protected BaseProxy(android.os.IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final android.os.IBinder asBinder() {
        return this.remote;
    }

    /**
     * The request is always recycled here, and the caller owns the returned reply and must recycle
     * it; on a RuntimeException the reply is recycled before rethrowing.
     */
    protected final android.os.Parcel transact(int code, android.os.Parcel data) throws android.os.RemoteException {
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected final android.os.Parcel obtainRequestParcel() {
        android.os.Parcel request = android.os.Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }
}
